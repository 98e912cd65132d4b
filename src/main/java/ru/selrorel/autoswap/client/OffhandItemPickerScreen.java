/*
 * Lets the user pick an item from the item registry and hands its id string to a callback. A list
 * of every item except air is built on first request, cached in a static field and given to the
 * view, which filters it from the search box's text and renders it. Choosing an entry calls
 * confirm, which delivers the id only once and returns to the parent. The Type ID button replaces
 * this screen with a text input screen that gets the same parent and callback.
 */
package ru.selrorel.autoswap.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

public final class OffhandItemPickerScreen extends Screen implements DrawSurface, OffhandPickerView.Host {

    /**
     * Static, so it is built lazily on first use and then shared by every picker instance.
     */
    private static List<OffhandItemEntry> cachedItems;

    private final Screen parent;
    private final Consumer<String> onConfirm;
    private final OffhandPickerView view;

    private EditBox searchField;
    /**
     * Makes sure the callback runs at most once per picker.
     */
    private boolean delivered;

    private GuiGraphicsExtractor gfx;

    public OffhandItemPickerScreen(Screen parent, Consumer<String> onConfirm) {
        super(Component.translatable("autoswap.config.offhand_items.picker_title"));
        this.parent = parent;
        this.onConfirm = onConfirm;
        this.view = new OffhandPickerView(this, getTitle());
    }

    @Override
    protected void init() {
        // Layout comes first because the search box and button positions are read from the view.
        view.layout(this.width, this.height);

        searchField = new EditBox(this.font, view.getSearchX(), view.getSearchY(), 220, 20,
                Component.translatable("autoswap.config.offhand_items.picker_search_hint"));
        searchField.setMaxLength(64);
        searchField.setHint(Component.translatable("autoswap.config.offhand_items.picker_search_hint"));
        // The responder is attached before the value is cleared, so the view learns of query
        // changes through onQueryChanged.
        searchField.setResponder(view::onQueryChanged);
        searchField.setValue("");
        this.addRenderableWidget(searchField);
        // Focus starts in the search box, so typing filters straight away.
        this.setInitialFocus(searchField);

        int y = view.getFooterButtonY();
        this.addRenderableWidget(Button.builder(Component.translatable("autoswap.config.offhand_items.picker_type_id"),
                        b -> openInput())
                .bounds(view.getTypeIdButtonX(), y, 110, 20)
                .build());
        // Cancel returns to the parent without calling onConfirm.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b ->
                        this.minecraft.gui.setScreen(parent))
                .bounds(view.getCancelButtonX(), y, 110, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        this.gfx = gg;
        view.render(this, this.font, this.width, this.height, mouseX, mouseY);
        super.extractRenderState(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (view.onMouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (view.onMouseScrolled(mouseY, deltaY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Both the main and keypad Enter keys try to confirm through the view; if it declines, the
        // key goes to vanilla handling.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (view.onConfirmKey()) {
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(parent);
    }

    // OffhandPickerView.Host

    @Override
    public List<OffhandItemEntry> getAllItems() {
        // Built on first call and reused afterwards.
        if (cachedItems == null) {
            cachedItems = buildItemIndex();
        }
        return cachedItems;
    }

    @Override
    public void confirm(String id) {
        // Later confirms, such as a click followed by Enter, are ignored.
        if (delivered) {
            return;
        }
        delivered = true;
        // The callback runs before the screen switch, so the parent already holds the chosen id
        // when it is shown again.
        onConfirm.accept(id);
        this.minecraft.gui.setScreen(parent);
    }

    @Override
    public void openInput() {
        // The input screen gets this picker's parent, not the picker, so leaving it goes straight
        // back past the picker.
        this.minecraft.gui.setScreen(new OffhandItemInputScreen(parent, onConfirm));
    }

    /**
     * Skips air and any item without a registry key. Each entry keeps the stack, the raw id, and
     * lowercase copies of the id and display name, made with Locale.ROOT so case folding does not
     * depend on the user's locale. Display names are read once, in the language active when the
     * cache is built.
     */
    private static List<OffhandItemEntry> buildItemIndex() {
        List<OffhandItemEntry> entries = new ArrayList<>(BuiltInRegistries.ITEM.size());
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }
            Identifier key = BuiltInRegistries.ITEM.getKey(item);
            if (key == null) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            String id = key.toString();
            String displayName = stack.getHoverName().getString();
            entries.add(new OffhandItemEntry(stack, id, id.toLowerCase(Locale.ROOT), displayName.toLowerCase(Locale.ROOT)));
        }
        // List.copyOf makes the shared cache unmodifiable for everyone who receives it.
        return List.copyOf(entries);
    }

    // DrawSurface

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
