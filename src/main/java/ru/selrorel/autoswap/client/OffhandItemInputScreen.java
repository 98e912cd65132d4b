/*
 * Screen where the player types an item id. The Done button is enabled only while
 * AutoSwapConfig.normalizeItemId accepts the text. Confirming passes the normalized id to the
 * callback once and returns to the parent screen; cancel or close returns without calling the
 * callback. Layout and static drawing come from OffhandInputView, which draws through this screen
 * acting as its DrawSurface.
 */
package ru.selrorel.autoswap.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import ru.selrorel.autoswap.AutoSwapConfig;

public final class OffhandItemInputScreen extends Screen implements DrawSurface {

    private final Screen parent;
    private final Consumer<String> onConfirm;
    private final OffhandInputView view;

    private EditBox itemIdField;
    private Button confirmButton;
    /**
     * Prevents delivering twice, for example when Enter and the button both fire before the screen
     * changes.
     */
    private boolean delivered;
    /**
     * Graphics of the frame currently being extracted; the DrawSurface methods depend on it being
     * set by extractRenderState.
     */
    private GuiGraphicsExtractor gfx;

    public OffhandItemInputScreen(final Screen parent, final Consumer<String> onConfirm) {
        super(Component.translatable("autoswap.config.offhand_items.input_title"));
        this.parent = parent;
        this.onConfirm = onConfirm;
        this.view = new OffhandInputView(this.getTitle());
    }

    @Override
    protected void init() {
        // Layout is recomputed on every init, so widget positions follow the current screen size.
        this.view.layout(this.width, this.height);

        this.itemIdField = new EditBox(this.font, this.view.getFieldX(), this.view.getFieldY(),
            OffhandInputView.FIELD_WIDTH, OffhandInputView.FIELD_HEIGHT,
            Component.translatable("autoswap.config.offhand_items.input_title"));
        this.itemIdField.setMaxLength(128);
        // setValue below may call the responder before confirmButton exists, which is why
        // updateConfirmEnabled checks for null.
        this.itemIdField.setResponder(value -> this.updateConfirmEnabled());
        this.itemIdField.setValue("");
        this.addRenderableWidget(this.itemIdField);
        this.setInitialFocus(this.itemIdField);

        this.confirmButton = Button.builder(CommonComponents.GUI_DONE, button -> this.confirm())
            .bounds(this.view.getConfirmButtonX(), this.view.getButtonsY(),
                OffhandInputView.BUTTON_WIDTH, OffhandInputView.BUTTON_HEIGHT)
            .build();
        this.addRenderableWidget(this.confirmButton);

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> this.minecraft.gui.setScreen(this.parent))
            .bounds(this.view.getCancelButtonX(), this.view.getButtonsY(),
                OffhandInputView.BUTTON_WIDTH, OffhandInputView.BUTTON_HEIGHT)
            .build());

        // Sets the initial button state now that both widgets exist.
        this.updateConfirmEnabled();
    }

    private void updateConfirmEnabled() {
        if (this.confirmButton != null && this.itemIdField != null) {
            // A null result means the text is not an accepted id.
            this.confirmButton.active = AutoSwapConfig.normalizeItemId(this.itemIdField.getValue()) != null;
        }
    }

    private void confirm() {
        if (this.delivered) {
            return;
        }
        // Validated again here because Enter reaches confirm even when the button is inactive.
        final String normalized = AutoSwapConfig.normalizeItemId(this.itemIdField.getValue());
        if (normalized == null) {
            return;
        }
        // Marked before the callback so that a re-entrant call cannot deliver a second time.
        this.delivered = true;
        this.onConfirm.accept(normalized);
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor gg, final int mouseX, final int mouseY, final float partialTick) {
        // Stored before view.render, which calls back into fill and drawCenteredText on this
        // object.
        this.gfx = gg;
        // Backdrop and text are drawn before super, so the widgets appear on top of them.
        this.view.render(this, this.width, this.height);
        super.extractRenderState(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        final int keyCode = event.key();
        // Enter и Enter на цифровой клавиатуре подтверждают ввод
        if (keyCode == 257 || keyCode == 335) {
            this.confirm();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Escape and other close requests go back to the parent without calling onConfirm.
        this.minecraft.gui.setScreen(this.parent);
    }

    // --- DrawSurface adapter ----------------------------------------------

    @Override
    public void fill(final int x1, final int y1, final int x2, final int y2, final int color) {
        // Outside extractRenderState, gfx still holds the previous frame's object, or null before
        // the first frame.
        this.gfx.fill(x1, y1, x2, y2, color);
    }

    @Override
    public void drawText(final Component text, final int x, final int y, final int color) {
        this.gfx.text(this.font, text, x, y, color);
    }

    @Override
    public void drawCenteredText(final Component text, final int centerX, final int y, final int color) {
        this.gfx.centeredText(this.font, text, centerX, y, color);
    }

    @Override
    public void drawItem(final ItemStack stack, final int x, final int y) {
        this.gfx.item(stack, x, y);
    }

    @Override
    public void beginClip(final int x1, final int y1, final int x2, final int y2) {
        // Each scissor region opened here must be closed by a matching endClip.
        this.gfx.enableScissor(x1, y1, x2, y2);
    }

    @Override
    public void endClip() {
        this.gfx.disableScissor();
    }

    @Override
    public void queueItemTooltip(final ItemStack stack, final int x, final int y) {
        this.gfx.setTooltipForNextFrame(this.font, stack, x, y);
    }

    @Override
    public void queueTextTooltip(final Component text, final int x, final int y) {
        this.gfx.setTooltipForNextFrame(this.font, text, x, y);
    }
}
