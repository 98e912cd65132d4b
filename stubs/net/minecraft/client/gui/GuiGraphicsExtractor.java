// Stand-in (not the game's renderer): draws a screen onto an image at twice the GUI size (fills,
// text in a fixed-advance font, scissor, a blank square for an item icon, a tooltip last) and keeps
// each text drawn with its position.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private static final int SCALE = 2;

    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    private Runnable tooltip;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8 * SCALE));
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2) * SCALE, Math.min(y1, y2) * SCALE, Math.abs(x2 - x1) * SCALE, Math.abs(y2 - y1) * SCALE);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, String value, int x, int y, int color) {
        Rectangle clip = scissors.peek();
        if (clip == null || (y + font.lineHeight > clip.y && y < clip.y + clip.height)) {
            texts.add(String.format("%4d %4d  %s", x, y, value));
        }
        g.setColor(new Color(color, true));
        for (int i = 0; i < value.length(); i++) {
            g.drawString(value.substring(i, i + 1), (x + i * Font.ADVANCE) * SCALE, (y + 7) * SCALE);
        }
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFFC6C6C6);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // The new clip replaces the outer one instead of being intersected with it, as the game's
        // scissor stack does.
        scissors.push(new Rectangle(x1, y1, x2 - x1, y2 - y1));
        g.setClip(x1 * SCALE, y1 * SCALE, (x2 - x1) * SCALE, (y2 - y1) * SCALE);
    }

    public void disableScissor() {
        // An unmatched call throws NoSuchElementException from the deque here, while the game
        // throws IllegalStateException on scissor stack underflow.
        scissors.pop();
        Rectangle clip = scissors.peek();
        g.setClip(clip == null ? null : new Rectangle(clip.x * SCALE, clip.y * SCALE, clip.width * SCALE, clip.height * SCALE));
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setTooltipForNextFrame(font, stack.getHoverName(), x, y);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = () -> {
            fill(x + 10, y - 14, x + 16 + font.width(text), y - 1, 0xF0100010);
            text(font, text, x + 13, y - 12, 0xFFFFFFFF);
        };
    }

    /**
     * Draws the queued tooltip over everything and hands back the picture.
     */
    public BufferedImage finish() {
        if (tooltip != null) {
            tooltip.run();
        }
        g.dispose();
        return image;
    }

    public List<String> texts() {
        return texts;
    }
}
