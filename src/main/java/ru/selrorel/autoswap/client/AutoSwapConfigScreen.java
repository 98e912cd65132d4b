/*
 * Hosts the mod's configuration editor inside a vanilla screen. The constructor keeps an optional
 * starting config, and each init hands it to the view, lays the view out for the current size and
 * adds Reset, Done and Cancel buttons on the view's footer row. Every frame stores the graphics
 * object in gfx before the view renders, so the DrawSurface methods, which all forward to gfx,
 * draw only into the frame being built. Mouse input goes to the view first and reaches vanilla
 * handling only when the view leaves it unconsumed. Through Host, the view can open the item
 * picker and turn an item id into a stack.
 */
package ru.selrorel.autoswap.client;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapConfig;

/**
 * Thin Screen wrapper around {@link ConfigScreenView}, hosted by vanilla's {@link Screen}.
 */
public final class AutoSwapConfigScreen extends Screen implements DrawSurface, ConfigScreenView.Host {

    private final Screen parent;
    /**
     * Holds the result of copy() on the constructor argument, or null when none was given; it is
     * handed to ensureConfig on every init.
     */
    private final AutoSwapConfig initialConfig;
    private final ConfigScreenView view;

    /**
     * Replaced at the start of each extractRenderState and null until the first frame.
     */
    private GuiGraphicsExtractor gfx;

    public AutoSwapConfigScreen(Screen parent) {
        this(parent, null);
    }

    public AutoSwapConfigScreen(Screen parent, AutoSwapConfig initialConfig) {
        super(Component.translatable("autoswap.config.title"));
        this.parent = parent;
        this.initialConfig = initialConfig == null ? null : initialConfig.copy();
        this.view = new ConfigScreenView(this, getTitle());
    }

    @Override
    protected void init() {
        // init runs again whenever the screen is resized or shown anew, so the view is re-laid out
        // from the current width, height and font each time.
        view.ensureConfig(initialConfig);
        view.layout(this.width, this.height, this.font);

        // Reset is 70 wide at the left edge; Cancel ends at the right edge and Done sits 6 pixels
        // left of it. With right = 400, Done spans 254 to 324 and Cancel spans 330 to 400.
        int y = view.footerButtonY(this.height);
        int left = view.getViewportLeft();
        int right = view.getViewportRight();

        // Reset leaves the current config alone and opens a new screen seeded with defaults and
        // the same parent, so cancelling there still returns to the parent without saving.
        this.addRenderableWidget(Button.builder(Component.translatable("autoswap.config.reset"), b ->
                        this.minecraft.gui.setScreen(new AutoSwapConfigScreen(parent, AutoSwapConfig.defaults())))
                .bounds(left, y, 70, 20)
                .build());

        // Saves the view's current config, shows the overlay message only when a player exists,
        // then returns to the parent.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> {
            AutoSwapCommon.saveConfig(view.getConfig());
            if (this.minecraft.player != null) {
                this.minecraft.player.sendOverlayMessage(
                        Component.translatable("autoswap.message.saved"));
            }
            this.minecraft.gui.setScreen(parent);
        }).bounds(right - 140 - 6, y, 70, 20).build());

        // Cancel discards edits by leaving without saving.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> this.minecraft.gui.setScreen(parent))
                .bounds(right - 70, y, 70, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        // Stash the vanilla graphics surface for the duration of this frame so DrawSurface calls can
        // forward into it.
        this.gfx = gg;
        // The view draws before super, so the vanilla buttons are drawn over its output.
        view.render(this, this.font, this.width, this.height, mouseX, mouseY);
        super.extractRenderState(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The view gets first claim on each click; true means it consumed the event.
        if (view.onMouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (view.onMouseDragged(event.x(), event.button())) {
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (view.onMouseReleased(event.button())) {
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Only the vertical position and vertical delta are passed to the view.
        if (view.onMouseScrolled(mouseY, deltaY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void onClose() {
        // Closing by key behaves like Cancel and saves nothing.
        this.minecraft.gui.setScreen(parent);
    }

    // ConfigScreenView.Host

    @Override
    public void openPicker(Consumer<String> onPicked) {
        // The picker gets this screen as its parent, so leaving it returns here and runs init
        // again.
        this.minecraft.gui.setScreen(new OffhandItemPickerScreen(this, onPicked));
    }

    @Override
    public ItemStack resolveStack(String id) {
        // An id that tryParse rejects, or that names no registered item, yields ItemStack.EMPTY
        // rather than null.
        Identifier loc = Identifier.tryParse(id);
        if (loc != null) {
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(loc);
            if (item.isPresent()) {
                return new ItemStack(item.get());
            }
        }
        return ItemStack.EMPTY;
    }

    // DrawSurface — render primitives forwarded to the vanilla GuiGraphicsExtractor

    @Override
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        // Each DrawSurface method forwards to the gfx stored for the current frame.
        gfx.fill(x1, y1, x2, y2, argb);
    }

    @Override
    public void drawText(Component text, int x, int y, int color) {
        gfx.text(font, text, x, y, color);
    }

    @Override
    public void drawCenteredText(Component text, int centerX, int y, int color) {
        gfx.centeredText(font, text, centerX, y, color);
    }

    @Override
    public void drawItem(ItemStack stack, int x, int y) {
        gfx.item(stack, x, y);
    }

    @Override
    public void beginClip(int x1, int y1, int x2, int y2) {
        gfx.enableScissor(x1, y1, x2, y2);
    }

    @Override
    public void endClip() {
        gfx.disableScissor();
    }

    @Override
    public void queueItemTooltip(ItemStack stack, int mouseX, int mouseY) {
        // Tooltips are queued for the next frame instead of being drawn at once.
        gfx.setTooltipForNextFrame(font, stack, mouseX, mouseY);
    }

    @Override
    public void queueTextTooltip(Component text, int mouseX, int mouseY) {
        gfx.setTooltipForNextFrame(font, text, mouseX, mouseY);
    }
}
