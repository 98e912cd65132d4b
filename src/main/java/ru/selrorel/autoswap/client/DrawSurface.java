/*
 * Drawing operations that layout code calls instead of the game's graphics object.
 * OffhandItemInputScreen implements it by forwarding each call to the graphics extractor of the
 * frame being built.
 */
package ru.selrorel.autoswap.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

interface DrawSurface {
    void fill(int x1, int y1, int x2, int y2, int color);

    void drawText(Component text, int x, int y, int color);

    void drawCenteredText(Component text, int centerX, int y, int color);

    void drawItem(ItemStack stack, int x, int y);

    void beginClip(int x1, int y1, int x2, int y2);

    void endClip();

    void queueItemTooltip(ItemStack stack, int x, int y);

    void queueTextTooltip(Component text, int x, int y);
}
