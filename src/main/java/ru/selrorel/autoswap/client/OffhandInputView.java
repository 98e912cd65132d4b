/*
 * Computes positions for the item-id screen's text field and two buttons from the screen size, and
 * draws its backdrop, title and hint through a DrawSurface. layout must run before the getters are
 * read; until then they all return 0.
 */
package ru.selrorel.autoswap.client;

import net.minecraft.network.chat.Component;

/**
 * Pure layout + rendering helpers for {@link OffhandItemInputScreen}.
 */
final class OffhandInputView {
    static final int FIELD_WIDTH = 220;
    static final int FIELD_HEIGHT = 20;
    static final int BUTTON_WIDTH = 80;
    static final int BUTTON_HEIGHT = 20;
    static final int BUTTON_GAP = 8;

    private static final int COLOR_BACKDROP = 0xE6101015;
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_HINT = 0xFF9CA3AF;

    private final Component title;

    private int fieldX;
    private int fieldY;
    private int buttonsY;
    private int confirmButtonX;
    private int cancelButtonX;

    OffhandInputView(final Component title) {
        this.title = title;
    }

    /**
     * Example: on a 400x300 screen, the field is placed at x 90, y 140, the buttons at y 172,
     * confirm at x 116 and cancel at x 204.
     */
    void layout(final int width, final int height) {
        final int centerX = width / 2;
        this.fieldX = centerX - FIELD_WIDTH / 2;
        this.fieldY = height / 2 - FIELD_HEIGHT / 2;
        this.buttonsY = this.fieldY + FIELD_HEIGHT + 12;
        final int buttonsTotalWidth = BUTTON_WIDTH * 2 + BUTTON_GAP;
        final int buttonsLeft = centerX - buttonsTotalWidth / 2;
        this.confirmButtonX = buttonsLeft;
        this.cancelButtonX = buttonsLeft + BUTTON_WIDTH + BUTTON_GAP;
    }

    int getFieldX() {
        return this.fieldX;
    }

    int getFieldY() {
        return this.fieldY;
    }

    int getButtonsY() {
        return this.buttonsY;
    }

    int getConfirmButtonX() {
        return this.confirmButtonX;
    }

    int getCancelButtonX() {
        return this.cancelButtonX;
    }

    /**
     * Positions are computed from the given size rather than from the layout fields. The title
     * sits 24 px above the field top and the hint 36 px below the field bottom, just under the
     * buttons; for height 300 that gives y 116 and y 196.
     */
    void render(final DrawSurface gfx, final int width, final int height) {
        gfx.fill(0, 0, width, height, COLOR_BACKDROP);
        gfx.drawCenteredText(this.title, width / 2, height / 2 - FIELD_HEIGHT / 2 - 24, COLOR_TITLE);
        final Component hint = Component.translatable("autoswap.config.offhand_items.input_hint");
        gfx.drawCenteredText(hint, width / 2, height / 2 + FIELD_HEIGHT / 2 + 4 + 32, COLOR_HINT);
    }
}
