// Stand-in (not the game's code): text metrics with a line height of 9 and a fixed advance per
// character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts 6 wide here, while the game's font measures each glyph.
        return text.length() * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / ADVANCE));
    }
}
