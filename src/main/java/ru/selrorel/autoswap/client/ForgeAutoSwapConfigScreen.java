/*
 * Draws and edits the AutoSwap settings as one screen: a fixed header and master toggle, a
 * scrolling list of section headers, feature toggles, a double-jump slider and an offhand item
 * list, and a Reset / Done / Cancel footer. `init` must run before any drawing or clicking,
 * because it picks the working `config`, works out the viewport bounds and builds `rows` with
 * fixed content offsets. Drawing and click handling both place each row at `viewportTop + contentY
 * - scrollOffset` and measure the same content width, so they agree on where each row is. Edits
 * change only the `config` field, and `AutoSwapCommon.saveConfig` is called only from Done.
 * `draggingSlider` links a slider click to the drag and release events that follow it.
 */
package ru.selrorel.autoswap.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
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
import ru.selrorel.autoswap.AutoSwapConfigLayout;
import ru.selrorel.autoswap.AutoSwapFeature;

/**
 * Configuration screen with a master mod toggle, a scrolling viewport in
 * the middle, and a Reset / Done / Cancel footer pinned to the bottom.
 * Section groupings come from {@link AutoSwapConfigLayout}.
 */
public class ForgeAutoSwapConfigScreen extends Screen {
    // ───────────────────────────────── Layout constants ──────────────────────
    private static final int CONTENT_MAX_WIDTH = 360;
    /**
     * The content column is `width - 40` clamped to 260..360; a 340-wide screen gives 300, a
     * 1000-wide screen gives 360, and a 250-wide screen still gives 260, wider than `width - 40`.
     */
    private static final int CONTENT_MIN_WIDTH = 260;
    /**
     * The master row starts at y = 50, so the scrolling viewport begins at 50 + 26 + 10 = 86.
     */
    private static final int HEADER_HEIGHT = 50;
    /**
     * The viewport ends at `height - 36`; the 20-high footer buttons sit at `height - 36 + 8`,
     * centred in this strip.
     */
    private static final int FOOTER_HEIGHT = 36;
    private static final int MASTER_ROW_HEIGHT = 26;
    private static final int MASTER_BOTTOM_GAP = 10;
    /**
     * Worked spacing: the first section header takes content y 0..16, its first toggle starts at
     * 20 (16 + 4), and each toggle after it moves down 22 (20 + 2).
     */
    private static final int SECTION_HEADER_HEIGHT = 16;
    private static final int SECTION_TOP_GAP = 10;
    private static final int SECTION_BOTTOM_GAP = 4;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    private static final int SLIDER_ROW_HEIGHT = 20;
    /**
     * The offhand list is this header plus one 20-high entry per item plus an 18-high Add strip,
     * so three items make 14 + 60 + 18 = 92.
     */
    private static final int OFFHAND_HEADER_HEIGHT = 14;
    private static final int OFFHAND_ITEM_HEIGHT = 20;
    private static final int OFFHAND_ITEM_ICON_SIZE = 16;
    private static final int OFFHAND_ITEM_ICON_GAP = 6;
    private static final int OFFHAND_ADD_HEIGHT = 18;
    private static final int OFFHAND_REMOVE_BUTTON_WIDTH = 16;
    /**
     * When the scrollbar shows, the content is narrowed by this width plus 4 px of spacing, 7 px
     * in all.
     */
    private static final int SCROLLBAR_WIDTH = 3;
    private static final int FOOTER_BUTTON_WIDTH = 70;
    private static final int FOOTER_BUTTON_GAP = 6;

    // ───────────────────────────────── Colors ────────────────────────────────
    private static final int COLOR_BACKDROP = 0xE6101015;
    /**
     * Colors are ARGB ints with alpha in the top byte, so a 0x40 or 0x60 prefix gives a
     * translucent fill.
     */
    private static final int COLOR_DIVIDER = 0x40FFFFFF;
    private static final int COLOR_PANEL = 0x40222530;
    private static final int COLOR_PANEL_HOVER = 0x60353948;
    private static final int COLOR_MASTER_BG = 0xCC2563EB;
    private static final int COLOR_MASTER_BG_HOVER = 0xFF3B82F6;
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_SUBTITLE = 0xFF9CA3AF;
    private static final int COLOR_SECTION = 0xFF93C5FD;
    private static final int COLOR_LABEL = 0xFFE5E7EB;
    private static final int COLOR_LABEL_MUTED = 0xFF6B7280;
    private static final int COLOR_ON = 0xFF22C55E;
    private static final int COLOR_OFF = 0xFF6B7280;
    private static final int COLOR_SCROLL_TRACK = 0x301C1E26;
    private static final int COLOR_SCROLL_THUMB = 0xB0FFFFFF;

    // ───────────────────────────── Row model ─────────────────────────────────
    private interface Row {
    }

    /**
     * Holds the master toggle's place at the head of `rows`; it is not a `ScrolledRow`, so the
     * draw and click loops skip it, and `renderMaster` and `mouseClicked` handle it at a fixed y.
     */
    private record MasterRow(int height) implements Row {
    }

    /**
     * `contentY` is an offset from the top of the scrolled content; `onClick` gets coordinates
     * relative to the row's top-left corner and returns true to consume the click.
     */
    private interface ScrolledRow extends Row {
        int contentY();

        int height();

        void render(GuiGraphicsExtractor gg, int left, int top, int width, int mouseX, int mouseY, float partialTick);

        default boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            return false;
        }
    }

    /**
     * Static because it never reads the config; it draws the section title and a divider from 6 px
     * past the title's end to the row's right edge.
     */
    private static final class SectionHeaderRow implements ScrolledRow {
        private final String translationKey;
        private final int y;
        private final int height;

        SectionHeaderRow(String translationKey, int y, int height) {
            this.translationKey = translationKey;
            this.y = y;
            this.height = height;
        }

        @Override
        public int contentY() {
            return y;
        }

        @Override
        public int height() {
            return height;
        }

        @Override
        public void render(GuiGraphicsExtractor gg, int left, int top, int width, int mouseX, int mouseY, float partialTick) {
            Minecraft mc = Minecraft.getInstance();
            Font font = mc.font;
            gg.text(font, Component.translatable(translationKey), left + 2,
                    top + (height - font.lineHeight) / 2, COLOR_SECTION);
            // The divider sits 2 px above the row's bottom, under the title text.
            int lineY = top + height - 2;
            gg.fill(left + 2 + mc.font.width(Component.translatable(translationKey)) + 6,
                    lineY, (left + width - 2), lineY + 1, COLOR_DIVIDER);
        }
    }

    /**
     * An inner (non-static) class, so it can read the screen's `config` and `font` directly.
     */
    private final class ToggleRow implements ScrolledRow {
        private final AutoSwapFeature feature;
        private final int y;
        private final int height;

        ToggleRow(AutoSwapFeature feature, int y, int height) {
            this.feature = feature;
            this.y = y;
            this.height = height;
        }

        @Override
        public int contentY() {
            return y;
        }

        @Override
        public int height() {
            return height;
        }

        @Override
        public void render(GuiGraphicsExtractor gg, int left, int top, int width, int mouseX, int mouseY, float partialTick) {
            boolean hovered = mouseX >= left && mouseX < left + width
                    && mouseY >= top && mouseY < top + height;
            gg.fill(left, top, left + width, top + height, hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);

            boolean enabled = feature.get(config);
            boolean modEnabled = AutoSwapFeature.MOD_ENABLED.get(config);
            // When the master switch is off the label is greyed, but the toggle can still be
            // clicked and changed.
            int labelColor = modEnabled ? COLOR_LABEL : COLOR_LABEL_MUTED;
            gg.text(font, Component.translatable(feature.translationKey()),
                    left + 8, top + (height - font.lineHeight) / 2, labelColor);

            // The 28x12 pill sits 8 px in from the right edge; for a 20-high row, `(20 - 12) / 2`
            // puts it at top + 4.
            ForgeAutoSwapConfigScreen.this.drawPill(gg, enabled,
                    left + width - 8 - 30, top + (height - 12) / 2);
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            // Only the left button flips the feature; any other button returns false and the click
            // is not consumed.
            if (button != 0) {
                return false;
            }
            feature.set(config, !feature.get(config));
            return true;
        }
    }

    /**
     * Edits `config.doubleJumpWindowMs` over 120..500 ms, laid out straight along a track between
     * the label and the value text.
     */
    private final class SliderRow implements ScrolledRow {
        private final int y;
        private final int height;

        SliderRow(int y, int height) {
            this.y = y;
            this.height = height;
        }

        @Override
        public int contentY() {
            return y;
        }

        @Override
        public int height() {
            return height;
        }

        @Override
        public void render(GuiGraphicsExtractor gg, int left, int top, int width, int mouseX, int mouseY, float partialTick) {
            boolean hovered = mouseX >= left && mouseX < left + width
                    && mouseY >= top && mouseY < top + height;
            gg.fill(left, top, left + width, top + height,
                    hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);

            Component label = Component.translatable("autoswap.config.double_jump_window");
            int labelW = font.width(label);
            gg.text(font, label, left + 8, top + (height - font.lineHeight) / 2, COLOR_LABEL);

            String valueText = config.doubleJumpWindowMs + " ms";
            int valueW = font.width(valueText);
            gg.text(font, valueText, left + width - 8 - valueW,
                    top + (height - font.lineHeight) / 2, COLOR_SUBTITLE);

            // The track starts 10 px after the label and ends 12 px before the value text; it is
            // drawn only when it is more than 10 px long.
            int trackLeft = left + 8 + labelW + 10;
            int trackRight = left + width - 12 - valueW;
            int trackY = top + height / 2;
            if (trackRight > trackLeft + 10) {
                gg.fill(trackLeft, trackY, trackRight, trackY + 1, COLOR_DIVIDER);
                // The value maps linearly onto the track; 310 ms gives t = (310 - 120) / 380 =
                // 0.5, which puts the knob at the middle.
                double t = (config.doubleJumpWindowMs - 120) / 380.0;
                int knobX = trackLeft + (int) (t * (trackRight - trackLeft));
                // The knob is 5 px wide and 7 px tall, centred on the 1 px track line.
                gg.fill(knobX - 2, trackY - 3, knobX + 3, trackY + 4, COLOR_SECTION);
            }
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            if (button != 0) {
                return false;
            }
            onDrag(xInRow, rowWidth);
            return true;
        }

        /**
         * Works out the same track bounds as `render`, but in row-local x (no `left`), so the two
         * must be changed together. The value text width is measured from the current value, so
         * the track's right end moves when the digit count changes. Example: labelW 100, valueW
         * 30, rowWidth 300 give a track of 118..258, and x = 188 gives t = 0.5 and 310 ms.
         */
        void onDrag(double xInRow, int rowWidth) {
            Component label = Component.translatable("autoswap.config.double_jump_window");
            int labelW = font.width(label);
            String valueText = config.doubleJumpWindowMs + " ms";
            int valueW = font.width(valueText);
            int trackLeft = 8 + labelW + 10;
            int trackRight = rowWidth - 12 - valueW;
            // A track with no width leaves the value unchanged rather than dividing by zero or a
            // negative span.
            if (trackRight <= trackLeft) {
                return;
            }
            // Clamping pins drags past either end to exactly 120 or 500 ms.
            double t = Math.max(0.0, Math.min(1.0, (xInRow - trackLeft) / (trackRight - trackLeft)));
            config.doubleJumpWindowMs = (int) Math.round(120 + t * 380);
        }
    }

    /**
     * Owns three visual regions: a header, one entry row per configured item,
     * and an "Add item" row. Removals edit {@link AutoSwapConfig#offhandItems}
     * directly; additions go through the item picker screen.
     */
    private final class OffhandItemsRow implements ScrolledRow {
        /**
         * Only the top offset is fixed at construction; the height is read live from the list's
         * current size.
         */
        private final int y;
        /**
         * Caches lookups by id string for the life of this row object; `rebuildRows` makes a new
         * row, so the cache is dropped after every add or remove.
         */
        private final Map<String, ResolvedOffhandItem> resolvedCache = new HashMap<>();

        OffhandItemsRow(int y) {
            this.y = y;
        }

        @Override
        public int contentY() {
            return y;
        }

        @Override
        public int height() {
            // A null list counts as zero items, so the row is then just the header plus the Add
            // strip, 32 px.
            int items = Math.max(0, config.offhandItems == null ? 0 : config.offhandItems.size());
            return OFFHAND_HEADER_HEIGHT
                    + items * OFFHAND_ITEM_HEIGHT
                    + OFFHAND_ADD_HEIGHT;
        }

        @Override
        public void render(GuiGraphicsExtractor gg, int left, int top, int width, int mouseX, int mouseY, float partialTick) {
            int innerLeft = left + 8;
            int innerRight = left + width - 8;

            gg.text(font, Component.translatable("autoswap.config.offhand_items.header"),
                    innerLeft, top + (OFFHAND_HEADER_HEIGHT - font.lineHeight) / 2,
                    COLOR_LABEL);

            // A null list is drawn as empty, so only the header and the Add strip appear.
            List<String> items = config.offhandItems == null
                    ? List.of()
                    : config.offhandItems;
            int itemTop = top + OFFHAND_HEADER_HEIGHT;
            for (int i = 0; i < items.size(); i++) {
                String id = items.get(i);
                int rowTop = itemTop + i * OFFHAND_ITEM_HEIGHT;
                boolean hovered = mouseX >= left && mouseX < left + width
                        && mouseY >= rowTop && mouseY < rowTop + OFFHAND_ITEM_HEIGHT;
                gg.fill(left, rowTop, left + width, rowTop + OFFHAND_ITEM_HEIGHT,
                        hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);

                // Resolving goes through the cache, so the registry lookup and `ItemStack`
                // creation happen once per id and not every frame.
                ResolvedOffhandItem resolved = resolve(id);

                int iconX = innerLeft;
                int iconY = rowTop + (OFFHAND_ITEM_HEIGHT - OFFHAND_ITEM_ICON_SIZE) / 2;
                // A registered item shows its icon; any other id shows a grey box with "?" and its
                // label in the muted color.
                if (resolved.known()) {
                    gg.item(resolved.stack(), iconX, iconY);
                } else {
                    gg.fill(iconX, iconY,
                            iconX + OFFHAND_ITEM_ICON_SIZE, iconY + OFFHAND_ITEM_ICON_SIZE,
                            0x40444A5A);
                    gg.text(font, Component.literal("?"),
                            iconX + (OFFHAND_ITEM_ICON_SIZE - font.width("?")) / 2,
                            iconY + (OFFHAND_ITEM_ICON_SIZE - font.lineHeight) / 2,
                            COLOR_OFF);
                }

                // The remove button fills the 16 px at the inner right edge; the label stops 4 px
                // before it and is cut with an ellipsis when too long.
                int removeLeft = innerRight - OFFHAND_REMOVE_BUTTON_WIDTH;
                int labelLeft = iconX + OFFHAND_ITEM_ICON_SIZE + OFFHAND_ITEM_ICON_GAP;
                int labelRight = removeLeft - 4;
                int labelColor = resolved.known() ? COLOR_LABEL : COLOR_OFF;
                drawTruncatedText(gg, resolved.label(), labelLeft, labelRight,
                        rowTop + (OFFHAND_ITEM_HEIGHT - font.lineHeight) / 2, labelColor);

                boolean removeHover = mouseX >= removeLeft && mouseX < innerRight
                        && mouseY >= rowTop && mouseY < rowTop + OFFHAND_ITEM_HEIGHT;
                int removeBg = removeHover ? 0xCC7F1D1D : 0x66000000;
                gg.fill(removeLeft, rowTop + 2,
                        innerRight, rowTop + OFFHAND_ITEM_HEIGHT - 2, removeBg);
                Component x = Component.literal("×");
                gg.text(font, x,
                        removeLeft + (OFFHAND_REMOVE_BUTTON_WIDTH - font.width(x)) / 2,
                        rowTop + (OFFHAND_ITEM_HEIGHT - font.lineHeight) / 2,
                        0xFFFEE2E2);
            }

            // The Add strip follows straight after the last item, so with no items it starts just
            // below the header.
            int addTop = itemTop + items.size() * OFFHAND_ITEM_HEIGHT;
            boolean addHover = mouseX >= left && mouseX < left + width
                    && mouseY >= addTop && mouseY < addTop + OFFHAND_ADD_HEIGHT;
            gg.fill(left, addTop, left + width, addTop + OFFHAND_ADD_HEIGHT,
                    addHover ? COLOR_PANEL_HOVER : COLOR_PANEL);
            Component addLabel = Component.translatable("autoswap.config.offhand_items.add");
            int addLabelW = font.width(addLabel);
            gg.text(font, addLabel,
                    left + (width - addLabelW) / 2,
                    addTop + (OFFHAND_ADD_HEIGHT - font.lineHeight) / 2,
                    addHover ? COLOR_ON : COLOR_LABEL);
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            if (button != 0) {
                return false;
            }
            if (yInRow < OFFHAND_HEADER_HEIGHT) {
                return false;
            }
            List<String> items = config.offhandItems == null
                    ? List.of()
                    : config.offhandItems;
            // Finds the item under the cursor; yInRow 40 gives withinItems 26 and index 1, the
            // second item.
            int withinItems = (int) yInRow - OFFHAND_HEADER_HEIGHT;
            int itemIndex = withinItems / OFFHAND_ITEM_HEIGHT;
            if (itemIndex < items.size()) {
                int removeLeft = rowWidth - 8 - OFFHAND_REMOVE_BUTTON_WIDTH;
                // This x span matches the drawn button, because `innerRight` is `width - 8` in
                // row-local terms. A click elsewhere on an item is consumed but changes nothing.
                if (xInRow >= removeLeft && xInRow < rowWidth - 8) {
                    // The list is non-null here, because a non-empty `items` can only come from
                    // the field itself.
                    config.offhandItems.remove(itemIndex);
                    // The rows must be rebuilt because every row below this one moves up by one
                    // item height and `contentHeight` shrinks.
                    onOffhandItemsChanged();
                }
                return true;
            }
            int addBlockStart = OFFHAND_HEADER_HEIGHT + items.size() * OFFHAND_ITEM_HEIGHT;
            // `yInRow` is already at or past `addBlockStart` here, so only the bottom limit
            // narrows it; a click exactly on the row's bottom edge falls through and returns
            // false.
            if (yInRow >= addBlockStart && yInRow < addBlockStart + OFFHAND_ADD_HEIGHT) {
                openOffhandItemInput();
                return true;
            }
            return false;
        }

        private ResolvedOffhandItem resolve(String id) {
            return resolvedCache.computeIfAbsent(id, OffhandItemsRow::resolveOnce);
        }

        /**
         * Null or empty ids give a blank unknown entry; an id that parses and is registered gives
         * a stack labelled with its hover name; anything else shows the raw id as its label.
         */
        private static ResolvedOffhandItem resolveOnce(String id) {
            if (id == null || id.isEmpty()) {
                return new ResolvedOffhandItem(ItemStack.EMPTY, Component.literal(""), false);
            }
            Identifier loc = Identifier.tryParse(id);
            if (loc != null) {
                Optional<Item> item = BuiltInRegistries.ITEM.getOptional(loc);
                if (item.isPresent()) {
                    ItemStack stack = new ItemStack(item.get());
                    return new ResolvedOffhandItem(stack, stack.getHoverName(), true);
                }
            }
            return new ResolvedOffhandItem(
                    ItemStack.EMPTY,
                    Component.literal(id),
                    false
            );
        }

        /**
         * Text that fits is drawn as it is; otherwise it is cut to `maxWidth` minus the width of
         * "..." and the ellipsis is added, so the result stays within `maxWidth`.
         */
        private void drawTruncatedText(GuiGraphicsExtractor gg, Component text, int left, int right, int y, int color) {
            int maxWidth = Math.max(0, right - left);
            if (maxWidth <= 0) {
                return;
            }
            String raw = text.getString();
            if (font.width(raw) <= maxWidth) {
                gg.text(font, text, left, y, color);
                return;
            }
            int ellipsisW = font.width("...");
            String fit = font.plainSubstrByWidth(raw, Math.max(0, maxWidth - ellipsisW));
            gg.text(font, Component.literal(fit + "..."), left, y, color);
        }
    }

    /**
     * `known` is true only for ids found in the item registry; `stack` is `ItemStack.EMPTY` for
     * all others.
     */
    private record ResolvedOffhandItem(ItemStack stack, Component label, boolean known) {
    }

    // ───────────────────────────────── State ─────────────────────────────────
    private final Screen parent;
    /**
     * Copied at construction, and copied again in `init`, so edits on this screen never reach the
     * object the caller passed in.
     */
    private final AutoSwapConfig initialConfig;
    /**
     * Set only on the first `init`; later `init` calls, such as after a resize, keep it, so
     * unsaved edits survive.
     */
    private AutoSwapConfig config;
    private final List<Row> rows = new ArrayList<>();

    private int viewportLeft;
    private int viewportRight;
    private int viewportTop;
    private int viewportBottom;
    private int contentHeight;
    /**
     * Pixel offset into the content, kept within 0..max(0, contentHeight - viewport height) by
     * `clampScroll`.
     */
    private double scrollOffset;
    /**
     * Set when the slider consumes a left click and cleared on left release; while it is set,
     * drags move that slider even when the cursor leaves its row.
     */
    private SliderRow draggingSlider;

    public ForgeAutoSwapConfigScreen(Screen parent) {
        this(parent, null);
    }

    public ForgeAutoSwapConfigScreen(Screen parent, AutoSwapConfig initialConfig) {
        super(Component.translatable("autoswap.config.title"));
        this.parent = parent;
        this.initialConfig = initialConfig == null ? null : initialConfig.copy();
    }

    @Override
    protected void init() {
        if (config == null) {
            // An explicit starting config (such as the defaults passed by Reset) wins; otherwise
            // the screen starts from `AutoSwapCommon.getConfigSnapshot()`.
            config = initialConfig != null ? initialConfig.copy() : AutoSwapCommon.getConfigSnapshot();
        }
        int contentWidth = Math.max(CONTENT_MIN_WIDTH, Math.min(CONTENT_MAX_WIDTH, width - 40));
        viewportLeft = (width - contentWidth) / 2;
        viewportRight = viewportLeft + contentWidth;
        viewportTop = HEADER_HEIGHT + MASTER_ROW_HEIGHT + MASTER_BOTTOM_GAP;
        viewportBottom = height - FOOTER_HEIGHT;

        // Must run before `clampScroll`, because it sets the `contentHeight` that the clamp uses.
        rebuildRows();

        int footerCenterY = height - FOOTER_HEIGHT + (FOOTER_HEIGHT - 20) / 2;
        // Reset saves nothing; it opens a fresh screen seeded with defaults and the same parent,
        // and those defaults are stored only if Done is then pressed.
        addRenderableWidget(Button.builder(Component.translatable("autoswap.config.reset"),
                button -> minecraft.gui.setScreen(new ForgeAutoSwapConfigScreen(parent, AutoSwapConfig.defaults())))
                .bounds(viewportLeft, footerCenterY, FOOTER_BUTTON_WIDTH, 20).build());

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE,
                button -> {
                    // Done is the only path that persists `config`; the overlay message is skipped
                    // when no player exists, for example in the main menu.
                    AutoSwapCommon.saveConfig(config);
                    if (minecraft.player != null) {
                        minecraft.player.sendOverlayMessage(Component.translatable("autoswap.message.saved"));
                    }
                    minecraft.gui.setScreen(parent);
                })
                .bounds(viewportRight - FOOTER_BUTTON_WIDTH * 2 - FOOTER_BUTTON_GAP, footerCenterY,
                        FOOTER_BUTTON_WIDTH, 20).build());

        // Cancel returns to the parent and drops every edit, since nothing has been saved.
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL,
                button -> minecraft.gui.setScreen(parent))
                .bounds(viewportRight - FOOTER_BUTTON_WIDTH, footerCenterY, FOOTER_BUTTON_WIDTH, 20).build());

        // Keeps an offset carried over from before a resize inside the new scroll range.
        clampScroll();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, COLOR_BACKDROP);

        renderHeader(guiGraphics);
        renderMaster(guiGraphics, mouseX, mouseY);

        // One-pixel dividers just above and just below the viewport frame the scrolling area.
        guiGraphics.fill(viewportLeft, viewportTop - 1, viewportRight, viewportTop, COLOR_DIVIDER);
        guiGraphics.fill(viewportLeft, viewportBottom, viewportRight, viewportBottom + 1, COLOR_DIVIDER);

        // Scissoring clips rows that are only partly inside the viewport, so they can't draw over
        // the master row or the footer.
        guiGraphics.enableScissor(viewportLeft, viewportTop, viewportRight, viewportBottom);
        int contentLeft = viewportLeft;
        // Must match the width used in `mouseClicked` and `mouseDragged`, or clicks would land on
        // the wrong x.
        int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
        int contentWidth = contentRight - contentLeft;
        for (Row row : rows) {
            if (row instanceof ScrolledRow scrolled) {
                // The scroll offset is truncated to whole pixels, the same way as in
                // `mouseClicked`.
                int rowScreenY = viewportTop + scrolled.contentY() - (int) scrollOffset;
                // Rows wholly above or below the viewport are skipped; rows that are partly
                // visible are drawn and clipped.
                if (rowScreenY + scrolled.height() < viewportTop || rowScreenY > viewportBottom) {
                    continue;
                }
                scrolled.render(guiGraphics, contentLeft, rowScreenY, contentWidth, mouseX, mouseY, partialTick);
            }
        }
        guiGraphics.disableScissor();

        renderScrollbar(guiGraphics);
        // Called after `disableScissor`, so its drawing is not clipped to the viewport.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderHeader(GuiGraphicsExtractor gg) {
        gg.centeredText(font, title, width / 2, 14, COLOR_TITLE);
        Component subtitle = Component.translatable("autoswap.config.subtitle");
        gg.centeredText(font, subtitle, width / 2, 28, COLOR_SUBTITLE);
    }

    private void renderMaster(GuiGraphicsExtractor gg, int mouseX, int mouseY) {
        // The master row sits at a fixed y outside the scrolled content and never moves with
        // `scrollOffset`.
        int top = HEADER_HEIGHT;
        boolean hovered = mouseX >= viewportLeft && mouseX < viewportRight
                && mouseY >= top && mouseY < top + MASTER_ROW_HEIGHT;
        boolean enabled = AutoSwapFeature.MOD_ENABLED.get(config);
        int bg = hovered ? COLOR_MASTER_BG_HOVER : COLOR_MASTER_BG;
        // When the mod is disabled, the blue background is replaced by grey, a stronger grey on
        // hover.
        if (!enabled) {
            bg = hovered ? 0xCC4B5563 : 0x884B5563;
        }
        gg.fill(viewportLeft, top, viewportRight, top + MASTER_ROW_HEIGHT, bg);
        gg.text(font, Component.translatable(AutoSwapFeature.MOD_ENABLED.translationKey()),
                viewportLeft + 10, top + (MASTER_ROW_HEIGHT - font.lineHeight) / 2, COLOR_TITLE);
        // The pill is 7 px down from the row top, which centres its 12 px height in the 26 px row.
        drawPill(gg, enabled, viewportRight - 38, top + 7);
    }

    private void renderScrollbar(GuiGraphicsExtractor gg) {
        if (!needsScrollbar()) {
            return;
        }
        int trackLeft = viewportRight - SCROLLBAR_WIDTH;
        gg.fill(trackLeft, viewportTop, viewportRight, viewportBottom, COLOR_SCROLL_TRACK);
        int viewportH = viewportBottom - viewportTop;
        // The thumb height is viewport² / content, at least 16 px; a 200 px viewport over 400 px
        // of content gives 100. The `long` keeps the product from overflowing.
        int thumbH = Math.max(16, (int) ((long) viewportH * viewportH / contentHeight));
        // Scrolling 100 of a possible 200 px with a 100 px thumb gives 100 * (200 - 100) / 200 =
        // 50 px down the track.
        int thumbY = viewportTop + (int) (scrollOffset * (viewportH - thumbH) / Math.max(1, contentHeight - viewportH));
        gg.fill(trackLeft, thumbY, viewportRight, thumbY + thumbH, COLOR_SCROLL_THUMB);
    }

    private boolean needsScrollbar() {
        return contentHeight > viewportBottom - viewportTop;
    }

    private void clampScroll() {
        // Content shorter than the viewport gives a maximum of 0, which pins the list to the top.
        int maxScroll = Math.max(0, contentHeight - (viewportBottom - viewportTop));
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (mouseY >= viewportTop && mouseY <= viewportBottom) {
            // Each wheel step moves 18 px, and a positive deltaY lowers the offset, scrolling back
            // toward the top. Only the y range is checked, so the wheel works anywhere across the
            // screen's width.
            scrollOffset -= deltaY * 18.0;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Checked before the viewport so the fixed master row always takes its own clicks.
        if (button == 0 && mouseY >= HEADER_HEIGHT && mouseY < HEADER_HEIGHT + MASTER_ROW_HEIGHT
                && mouseX >= viewportLeft && mouseX < viewportRight) {
            AutoSwapFeature.MOD_ENABLED.set(config, !AutoSwapFeature.MOD_ENABLED.get(config));
            return true;
        }

        // Bounds are inclusive on the bottom and right edges, unlike the master row test.
        if (button == 0 && mouseY >= viewportTop && mouseY <= viewportBottom
                && mouseX >= viewportLeft && mouseX <= viewportRight) {
            int contentLeft = viewportLeft;
            int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
            int contentWidth = contentRight - contentLeft;
            for (Row row : rows) {
                if (row instanceof ScrolledRow scrolled) {
                    int rowScreenY = viewportTop + scrolled.contentY() - (int) scrollOffset;
                    // A row's bottom edge counts as inside it; the first matching row in list
                    // order gets the click.
                    if (mouseY < rowScreenY || mouseY > rowScreenY + scrolled.height()) {
                        continue;
                    }
                    // Clicks on the scrollbar strip fall outside `contentRight` and reach no row.
                    if (mouseX < contentLeft || mouseX > contentRight) {
                        continue;
                    }
                    // Coordinates become row-local, which `SliderRow.onDrag` and the offhand hit
                    // tests depend on.
                    if (scrolled.onClick(mouseX - contentLeft, mouseY - rowScreenY, contentWidth, button)) {
                        // Only a slider that consumed the click starts a drag; toggles and list
                        // clicks leave `draggingSlider` unset.
                        if (scrolled instanceof SliderRow slider) {
                            draggingSlider = slider;
                        }
                        return true;
                    }
                }
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingSlider != null && event.button() == 0) {
            int contentLeft = viewportLeft;
            int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
            // Every row starts at `viewportLeft`, so the slider's local x is the cursor x minus
            // that and needs no row lookup.
            draggingSlider.onDrag(event.x() - contentLeft, contentRight - contentLeft);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingSlider != null && event.button() == 0) {
            draggingSlider = null;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, returns to the parent without saving, the same as
        // Cancel.
        minecraft.gui.setScreen(parent);
    }

    private void drawPill(GuiGraphicsExtractor gg, boolean enabled, int x, int y) {
        int color = enabled ? COLOR_ON : COLOR_OFF;
        // The mask keeps the state color's RGB and sets alpha to 0x40, giving a faint track behind
        // the solid dot.
        gg.fill(x, y, x + 28, y + 12, color & 0x00FFFFFF | 0x40000000);
        // The 6 px dot sits at the right end when on and the left end when off; the text goes on
        // the other side.
        int dotX = enabled ? x + 28 - 4 - 6 : x + 4;
        gg.fill(dotX, y + 3, dotX + 6, y + 9, color);
        Component label = enabled ? Component.literal("ON") : Component.literal("OFF");
        int textX = enabled ? x + 4 : x + 12;
        gg.text(font, label, textX, y + 2, enabled ? 0xFFE6F8EC : 0xFFD1D5DB);
    }

    /**
     * Rebuilds the flat row list from {@link AutoSwapConfigLayout#SECTIONS}.
     * Each section emits a header row plus one {@link ToggleRow} per feature,
     * skipping KEEP_WEAPON_ON_ENTITY; some features are followed by extra rows
     * (weapon toggle, double-jump slider, offhand item list).
     */
    private void rebuildRows() {
        // Clearing first lets this be called again after list edits without leaving duplicate
        // rows.
        rows.clear();
        rows.add(new MasterRow(MASTER_ROW_HEIGHT));
        // The running offset from the top of the scrolled content; every row stores the value at
        // its own start.
        int contentY = 0;
        boolean firstSection = true;
        for (AutoSwapConfigLayout.Section section : AutoSwapConfigLayout.SECTIONS) {
            // The gap goes only between sections, so the first header sits at content y 0.
            if (!firstSection) {
                contentY += SECTION_TOP_GAP;
            }
            firstSection = false;
            rows.add(new SectionHeaderRow(section.translationKey(), contentY, SECTION_HEADER_HEIGHT));
            contentY += SECTION_HEADER_HEIGHT + SECTION_BOTTOM_GAP;
            for (AutoSwapFeature feature : section.features()) {
                // This feature never gets a row of its own here.
                if (feature == AutoSwapFeature.KEEP_WEAPON_ON_ENTITY) {
                    continue;
                }
                rows.add(new ToggleRow(feature, contentY, ROW_HEIGHT));
                contentY += ROW_HEIGHT + ROW_GAP;
                if (feature == AutoSwapFeature.AUTO_SELECT_TOOL) {
                    // The weapon toggle is inserted directly after the tool toggle, no matter
                    // which section it belongs to in the layout.
                    rows.add(new ToggleRow(AutoSwapFeature.AUTO_SELECT_WEAPON, contentY, ROW_HEIGHT));
                    contentY += ROW_HEIGHT + ROW_GAP;
                }
                if (feature == AutoSwapFeature.ELYTRA_DOUBLE_JUMP) {
                    rows.add(new SliderRow(contentY, SLIDER_ROW_HEIGHT));
                    contentY += SLIDER_ROW_HEIGHT + ROW_GAP;
                }
                // The list follows the anchor feature's toggle; its current height is read here,
                // so adding or removing items later needs a rebuild to move the rows below it.
                if (feature == AutoSwapConfigLayout.OFFHAND_LIST_ANCHOR) {
                    OffhandItemsRow row = new OffhandItemsRow(contentY);
                    rows.add(row);
                    contentY += row.height() + ROW_GAP;
                }
            }
        }
        // The total includes the `ROW_GAP` after the last row, so the list ends with a small
        // margin when scrolled fully down.
        contentHeight = contentY;
    }

    private void onOffhandItemsChanged() {
        // Rebuild first so `contentHeight` is current, then clamp; removing an item while scrolled
        // to the bottom would otherwise leave the offset past the new end.
        rebuildRows();
        clampScroll();
    }

    private void openOffhandItemInput() {
        // The picker's callback ignores null results and ids already in the list, so each item
        // appears at most once.
        minecraft.gui.setScreen(new OffhandItemPickerScreen(this, normalized -> {
            if (normalized == null || config.offhandItems.contains(normalized)) {
                return;
            }
            config.offhandItems.add(normalized);
            onOffhandItemsChanged();
        }));
    }
}
