/*
 * Builds a scrollable settings screen that edits a working AutoSwapConfig and writes it back only
 * when Done is pressed. init sizes a centered column, lays out a row list from
 * AutoSwapConfigLayout.SECTIONS with precomputed content offsets, and adds Reset, Done and Cancel
 * buttons in the footer. Rendering and mouse handling walk the same row list, turning each row's
 * content offset into screen space by subtracting scrollOffset, so drawing and hit testing agree.
 * The master enable row sits fixed above the scrolled viewport, and a clicked slider keeps
 * receiving drag events until the left button is released. Editing the offhand item list changes
 * that row's height, so the whole row list is rebuilt and the scroll clamped again.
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
 * Row objects hold only layout positions; every value they show or change is read from and written
 * to the config field, so all rows share one working copy.
 */
public class NeoForgeAutoSwapConfigScreen extends Screen {

    private static final int CONTENT_MAX_WIDTH = 360;
    private static final int CONTENT_MIN_WIDTH = 260;

    /**
     * Header and footer heights are reserved outside the scrolled viewport; the master row plus
     * its gap sits between the header and the viewport top.
     */
    private static final int HEADER_HEIGHT = 50;
    private static final int FOOTER_HEIGHT = 36;

    /**
     * Vertical spacing in pixels for the scrolled rows; rebuildRows adds these up to give each row
     * its content offset and the total contentHeight.
     */
    private static final int MASTER_ROW_HEIGHT = 26;
    private static final int MASTER_BOTTOM_GAP = 10;
    private static final int SECTION_HEADER_HEIGHT = 16;
    private static final int SECTION_TOP_GAP = 10;
    private static final int SECTION_BOTTOM_GAP = 4;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    private static final int SLIDER_ROW_HEIGHT = 20;
    /**
     * Pieces of the offhand list row: its height is header plus one item strip per entry plus the
     * add strip, and the remove button is a hit area at the right end of each strip.
     */
    private static final int OFFHAND_HEADER_HEIGHT = 14;
    private static final int OFFHAND_ITEM_HEIGHT = 20;
    private static final int OFFHAND_ITEM_ICON_SIZE = 16;
    private static final int OFFHAND_ITEM_ICON_GAP = 6;
    private static final int OFFHAND_ADD_HEIGHT = 18;
    private static final int OFFHAND_REMOVE_BUTTON_WIDTH = 16;

    /**
     * When the scrollbar is shown, rows give up SCROLLBAR_WIDTH plus 4 pixels of width so they do
     * not run under it.
     */
    private static final int SCROLLBAR_WIDTH = 3;

    private static final int FOOTER_BUTTON_WIDTH = 70;
    private static final int FOOTER_BUTTON_GAP = 6;

    /**
     * ARGB colors passed to the fill and text calls.
     */
    private static final int COLOR_BACKDROP = 0xE6101015;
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

    /**
     * Screen restored on Done, Cancel and close.
     */
    private final Screen parent;
    /**
     * Preset config the screen opens with, such as defaults from Reset; null means start from the
     * current saved snapshot.
     */
    private final AutoSwapConfig initialConfig;
    /**
     * Working config that every row reads and mutates; assigned only on the first init so edits
     * survive later init calls.
     */
    private AutoSwapConfig config;
    /**
     * Layout rows in top-to-bottom order, rebuilt by rebuildRows; includes a MasterRow entry that
     * the scrolled loops skip.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Screen-space bounds of the scrolled region, recomputed on each init.
     */
    private int viewportLeft;
    private int viewportRight;
    private int viewportTop;
    private int viewportBottom;
    /**
     * Total height of the scrolled content from rebuildRows, measured from the viewport top.
     */
    private int contentHeight;
    /**
     * Pixels scrolled, kept within 0 to max(0, contentHeight minus viewport height) by
     * clampScroll; a double because wheel deltas can be fractional, truncated to int when rows are
     * positioned.
     */
    private double scrollOffset;
    /**
     * Slider that took the last handled left click, held so drags keep updating it even when the
     * pointer leaves its row; cleared on left release.
     */
    private SliderRow draggingSlider;

    public NeoForgeAutoSwapConfigScreen(Screen parent) {
        this(parent, null);
    }

    public NeoForgeAutoSwapConfigScreen(Screen parent, AutoSwapConfig initialConfig) {
        super(Component.translatable("autoswap.config.title"));
        this.parent = parent;
        // Stored via copy(); init copies it again before the screen starts editing.
        this.initialConfig = initialConfig == null ? null : initialConfig.copy();
    }

    @Override
    protected void init() {
        // init can run more than once on the same screen, for example after a resize or on return
        // from the item picker, so only the first call loads the config and later calls keep
        // unsaved edits.
        if (config == null) {
            config = initialConfig != null ? initialConfig.copy() : AutoSwapCommon.getConfigSnapshot();
        }

        // Column width is the window width minus 40, kept within 260 to 360: a 1000-pixel window
        // gives 360 and a 250-pixel window still gives 260, which then extends past the sides.
        int contentWidth = Math.max(CONTENT_MIN_WIDTH, Math.min(CONTENT_MAX_WIDTH, width - 40));
        this.viewportLeft = (width - contentWidth) / 2;
        this.viewportRight = viewportLeft + contentWidth;
        // Viewport starts below the header and the fixed master row: 50 + 26 + 10 = 86.
        this.viewportTop = HEADER_HEIGHT + MASTER_ROW_HEIGHT + MASTER_BOTTOM_GAP;
        this.viewportBottom = height - FOOTER_HEIGHT;

        // Rows are laid out before the buttons so contentHeight is current when clampScroll runs
        // at the end.
        rebuildRows();

        // Footer buttons sit 8 pixels into the 36-pixel footer; Reset aligns with the left column
        // edge, Done and Cancel with the right.
        int footerCenterY = height - FOOTER_HEIGHT + 8;
        // Reset replaces this screen with a fresh one seeded with defaults; nothing is saved until
        // Done is pressed there.
        addRenderableWidget(Button.builder(Component.translatable("autoswap.config.reset"),
                b -> minecraft.gui.setScreen(new NeoForgeAutoSwapConfigScreen(parent, AutoSwapConfig.defaults())))
                .bounds(viewportLeft, footerCenterY, FOOTER_BUTTON_WIDTH, 20).build());
        // Done saves the working config, shows a confirmation overlay only when a player exists,
        // then returns to the parent.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> {
                    AutoSwapCommon.saveConfig(config);
                    if (minecraft.player != null) {
                        minecraft.player.sendOverlayMessage(Component.translatable("autoswap.message.saved"));
                    }
                    minecraft.gui.setScreen(parent);
                })
                .bounds(viewportRight - FOOTER_BUTTON_WIDTH * 2 - FOOTER_BUTTON_GAP, footerCenterY, FOOTER_BUTTON_WIDTH, 20).build());
        // Cancel leaves without saving, so changes held in config are dropped.
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> minecraft.gui.setScreen(parent))
                .bounds(viewportRight - FOOTER_BUTTON_WIDTH, footerCenterY, FOOTER_BUTTON_WIDTH, 20).build());

        // Re-clamps the kept scrollOffset in case the new size or row list shortened the scroll
        // range.
        clampScroll();
    }

    /**
     * Assigns each scrolled row a fixed content offset starting at 0 at the viewport top. In the
     * first section the header is at 0, its first toggle at 16 + 4 = 20 and the next toggle at 20
     * + 20 + 2 = 42; later sections start SECTION_TOP_GAP below the previous row's trailing gap.
     */
    private void rebuildRows() {
        rows.clear();
        // The master row has no content offset; it stays in the list but is drawn and clicked
        // separately at a fixed position.
        rows.add(new MasterRow(MASTER_ROW_HEIGHT));

        int contentY = 0;
        boolean firstSection = true;
        for (AutoSwapConfigLayout.Section section : AutoSwapConfigLayout.SECTIONS) {
            if (!firstSection) {
                contentY += SECTION_TOP_GAP;
            }
            firstSection = false;
            rows.add(new SectionHeaderRow(section.translationKey(), contentY, SECTION_HEADER_HEIGHT));
            contentY += SECTION_HEADER_HEIGHT + SECTION_BOTTOM_GAP;
            for (var feature : section.features()) {
                rows.add(new ToggleRow(feature, contentY, ROW_HEIGHT));
                contentY += ROW_HEIGHT + ROW_GAP;
                // The double-jump window slider goes directly below the ELYTRA_DOUBLE_JUMP toggle.
                if (feature == AutoSwapFeature.ELYTRA_DOUBLE_JUMP) {
                    rows.add(new SliderRow(contentY, SLIDER_ROW_HEIGHT));
                    contentY += SLIDER_ROW_HEIGHT + ROW_GAP;
                }
                // The offhand list follows the anchor feature; its height is read from the current
                // list size, so the layout must be rebuilt whenever that list changes.
                if (feature == AutoSwapConfigLayout.OFFHAND_LIST_ANCHOR) {
                    OffhandItemsRow row = new OffhandItemsRow(contentY);
                    rows.add(row);
                    contentY += row.height() + ROW_GAP;
                }
            }
        }
        contentHeight = contentY;
    }

    /**
     * Rows below the offhand list carry offsets computed from its old height, so the whole list is
     * rebuilt, which also makes a new OffhandItemsRow with an empty icon cache, and the scroll
     * range is rechecked.
     */
    private void onOffhandItemsChanged() {
        rebuildRows();
        clampScroll();
    }

    private void openOffhandItemInput() {
        // The picker gets this screen as its return target; the callback ignores a null result and
        // an id already in the list, so this path adds no duplicates.
        minecraft.gui.setScreen(new OffhandItemPickerScreen(this, normalized -> {
            if (normalized == null || config.offhandItems.contains(normalized)) {
                return;
            }
            config.offhandItems.add(normalized);
            onOffhandItemsChanged();
        }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: backdrop, fixed header and master row, viewport dividers, clipped
        // rows, scrollbar, then super draws the footer buttons on top.
        gg.fill(0, 0, width, height, COLOR_BACKDROP);

        renderHeader(gg);
        renderMaster(gg, mouseX, mouseY);
        gg.fill(viewportLeft, viewportTop - 1, viewportRight, viewportTop, COLOR_DIVIDER);
        gg.fill(viewportLeft, viewportBottom, viewportRight, viewportBottom + 1, COLOR_DIVIDER);

        // Scissor clips rows that straddle the viewport edges.
        gg.enableScissor(viewportLeft, viewportTop, viewportRight, viewportBottom);
        int contentLeft = viewportLeft;
        // The width reserved here must match mouseClicked and mouseDragged so hit tests line up
        // with what was drawn.
        int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
        int contentWidth = contentRight - contentLeft;

        for (Row row : rows) {
            if (!(row instanceof ScrolledRow scrolled)) {
                continue;
            }
            // Content offset to screen y: with viewportTop 86, a row at offset 42 and scrollOffset
            // 30, the row draws at 98.
            int rowScreenY = viewportTop + scrolled.contentY() - (int) scrollOffset;
            // Rows wholly above or below the viewport are skipped.
            if (rowScreenY + scrolled.height() < viewportTop || rowScreenY > viewportBottom) {
                continue;
            }
            scrolled.render(gg, contentLeft, rowScreenY, contentWidth, mouseX, mouseY, partialTick);
        }
        gg.disableScissor();

        renderScrollbar(gg);
        super.extractRenderState(gg, mouseX, mouseY, partialTick);
    }

    private void renderHeader(GuiGraphicsExtractor gg) {
        gg.centeredText(font, title, width / 2, 14, COLOR_TITLE);
        Component subtitle = Component.translatable("autoswap.config.subtitle");
        gg.centeredText(font, subtitle, width / 2, 28, COLOR_SUBTITLE);
    }

    private void renderMaster(GuiGraphicsExtractor gg, int mouseX, int mouseY) {
        // Fixed at the header bottom and not scrolled; this hover band matches the first check in
        // mouseClicked.
        int top = HEADER_HEIGHT;
        boolean hovered = mouseX >= viewportLeft && mouseX < viewportRight
                && mouseY >= top && mouseY < top + MASTER_ROW_HEIGHT;
        boolean enabled = AutoSwapFeature.MOD_ENABLED.get(config);
        int bg = hovered ? COLOR_MASTER_BG_HOVER : COLOR_MASTER_BG;
        // A disabled mod swaps the accent background for grey.
        if (!enabled) {
            bg = hovered ? 0xCC4B5563 : 0x884B5563;
        }
        gg.fill(viewportLeft, top, viewportRight, top + MASTER_ROW_HEIGHT, bg);
        // Text is centred vertically: (26 minus font line height) / 2 pixels below the row top.
        int textY = top + (MASTER_ROW_HEIGHT - font.lineHeight) / 2;
        gg.text(font, Component.translatable(AutoSwapFeature.MOD_ENABLED.translationKey()),
                viewportLeft + 10, textY, 0xFFFFFFFF);
        // Pill is 38 pixels in from the right edge and 7 down, which centres its 12-pixel height
        // in the 26-pixel row.
        drawPill(gg, enabled, viewportRight - 38, top + 7);
    }

    private void renderScrollbar(GuiGraphicsExtractor gg) {
        if (!needsScrollbar()) {
            return;
        }
        int trackLeft = viewportRight - SCROLLBAR_WIDTH;
        gg.fill(trackLeft, viewportTop, viewportRight, viewportBottom, COLOR_SCROLL_TRACK);
        int viewportH = viewportBottom - viewportTop;
        // Thumb length is the viewport height scaled by the visible fraction, at least 16 pixels;
        // the long cast keeps the product of the heights from overflowing int. Viewport 200 with
        // content 400 gives a 100-pixel thumb.
        int thumbH = Math.max(16, (int) ((long) viewportH * viewportH / contentHeight));
        // Maps scrollOffset over 0 to (content minus viewport) onto 0 to (viewport minus thumb);
        // with the numbers above, offset 100 puts the thumb 50 pixels down. Math.max keeps the
        // divisor at least 1.
        int thumbY = viewportTop + (int) (scrollOffset * (viewportH - thumbH) / Math.max(1, contentHeight - viewportH));
        gg.fill(trackLeft, thumbY, viewportRight, thumbY + thumbH, COLOR_SCROLL_THUMB);
    }

    private boolean needsScrollbar() {
        // True only when content is taller than the viewport; this also decides whether rows give
        // up width for the bar.
        return contentHeight > viewportBottom - viewportTop;
    }

    private void clampScroll() {
        // Content shorter than the viewport gives maxScroll 0, pinning the offset to the top.
        int maxScroll = Math.max(0, contentHeight - (viewportBottom - viewportTop));
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Wheel events outside the viewport band fall through to the default handling.
        if (mouseY < viewportTop || mouseY > viewportBottom) {
            return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }
        // Each wheel unit moves 18 pixels; a positive deltaY lowers the offset, scrolling toward
        // the top.
        scrollOffset -= deltaY * 18;
        clampScroll();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // The master row is tested first, in its own band above the viewport, and flips
        // MOD_ENABLED directly.
        if (button == 0 && mouseY >= HEADER_HEIGHT && mouseY < HEADER_HEIGHT + MASTER_ROW_HEIGHT
                && mouseX >= viewportLeft && mouseX < viewportRight) {
            AutoSwapFeature.MOD_ENABLED.set(config, !AutoSwapFeature.MOD_ENABLED.get(config));
            return true;
        }
        // Only left clicks inside the viewport reach the rows; the viewport bounds are inclusive
        // here.
        if (button != 0 || mouseY < viewportTop || mouseY > viewportBottom
                || mouseX < viewportLeft || mouseX > viewportRight) {
            return super.mouseClicked(event, doubleClick);
        }
        int contentLeft = viewportLeft;
        int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
        int contentWidth = contentRight - contentLeft;

        for (Row row : rows) {
            if (!(row instanceof ScrolledRow scrolled)) {
                continue;
            }
            int rowScreenY = viewportTop + scrolled.contentY() - (int) scrollOffset;
            // Rows whose screen band does not contain the pointer are skipped; the first row that
            // reports handling the click consumes it.
            if (mouseY < rowScreenY || mouseY > rowScreenY + scrolled.height()) {
                continue;
            }
            if (mouseX < contentLeft || mouseX > contentRight) {
                continue;
            }
            // Coordinates are passed relative to the row's top-left corner, along with the row
            // width used when drawing.
            if (scrolled.onClick(mouseX - contentLeft, mouseY - rowScreenY, contentWidth, button)) {
                // A handled click on the slider starts a drag that mouseDragged continues.
                if (scrolled instanceof SliderRow slider) {
                    draggingSlider = slider;
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Drag events go to the slider captured in mouseClicked whatever the vertical position; x
        // is made row-relative the same way as for a click.
        if (draggingSlider != null && event.button() == 0) {
            int contentLeft = viewportLeft;
            int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
            draggingSlider.onDrag(event.x() - contentLeft, contentRight - contentLeft);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Left release ends any slider drag.
        if (draggingSlider != null && event.button() == 0) {
            draggingSlider = null;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Closing the screen returns to the parent without saving.
        minecraft.gui.setScreen(parent);
    }

    /**
     * Draws a 28x12 toggle pill: a translucent track in the state color, a 6x6 dot at the right
     * when on and at the left when off, and ON or OFF text on the side away from the dot.
     */
    private void drawPill(GuiGraphicsExtractor gg, boolean enabled, int x, int y) {
        int color = enabled ? COLOR_ON : COLOR_OFF;
        // Keeps the RGB of the state color and replaces its alpha with 0x40 for the track.
        gg.fill(x, y, x + 28, y + 12, (color & 0x00FFFFFF) | 0x40000000);
        int dotX = enabled ? x + 28 - 4 - 6 : x + 4;
        gg.fill(dotX, y + 3, dotX + 6, y + 9, color);
        Component label = enabled ? Component.literal("ON") : Component.literal("OFF");
        int textX = enabled ? x + 4 : x + 12;
        gg.text(font, label, textX, y + 2, enabled ? 0xFFE6F8EC : 0xFFD1D5DB);
    }

    /**
     * Marker type for everything in rows; only ScrolledRow entries take part in the drawing and
     * click loops.
     */
    private interface Row {
    }

    /**
     * Rows placed inside the scrolled content; contentY is the offset from the viewport top before
     * scrolling.
     */
    private interface ScrolledRow extends Row {
        int contentY();
        int height();
        void render(GuiGraphicsExtractor gg, int left, int top, int width, int mouseX, int mouseY, float partialTick);

        /**
         * Returning false lets a click continue to later rows and then to super.
         */
        default boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            return false;
        }
    }

    /**
     * Only fills the first slot of rows; the master row itself is drawn by renderMaster.
     */
    private record MasterRow(int height) implements Row {
    }

    /**
     * Static nested class, so it reaches the font through Minecraft.getInstance rather than
     * through the screen.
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
            gg.text(font,
                    Component.translatable(translationKey),
                    left + 2,
                    top + (height - mc.font.lineHeight) / 2,
                    COLOR_SECTION);
            // The divider starts 6 pixels after the title text and runs to 2 pixels from the right
            // edge, 2 pixels above the row bottom.
            int lineY = top + height - 2;
            gg.fill(left + 2 + mc.font.width(Component.translatable(translationKey)) + 6,
                    lineY,
                    left + width - 2,
                    lineY + 1,
                    COLOR_DIVIDER);
        }
    }

    /**
     * Inner class so it can read the screen's config and font and call drawPill.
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
            boolean hovered = mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height;
            gg.fill(left, top, left + width, top + height, hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);
            boolean enabled = feature.get(config);
            // Labels turn muted while the mod is disabled, but the row still shows its own state
            // and stays clickable.
            boolean modEnabled = AutoSwapFeature.MOD_ENABLED.get(config);
            int labelColor = modEnabled ? COLOR_LABEL : COLOR_LABEL_MUTED;
            gg.text(font, Component.translatable(feature.translationKey()),
                    left + 8, top + (height - font.lineHeight) / 2, labelColor);
            drawPill(gg, enabled, left + width - 38, top + (height - 12) / 2);
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            if (button != 0) {
                return false;
            }
            // Flips the feature in the working config; nothing is saved until Done.
            feature.set(config, !feature.get(config));
            return true;
        }
    }

    /**
     * Edits config.doubleJumpWindowMs over 120 to 500 ms; the track lies between the label and the
     * value text, so its ends move with their widths.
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
            boolean hovered = mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height;
            gg.fill(left, top, left + width, top + height, hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);
            Component label = Component.translatable("autoswap.config.double_jump_window");
            int labelW = font.width(label);
            gg.text(font, label, left + 8, top + (height - font.lineHeight) / 2, COLOR_LABEL);
            String valueText = config.doubleJumpWindowMs + " ms";
            int valueW = font.width(valueText);
            gg.text(font, valueText, left + width - 8 - valueW, top + (height - font.lineHeight) / 2, COLOR_SUBTITLE);
            int trackLeft = left + 8 + labelW + 10;
            int trackRight = left + width - 12 - valueW;
            int trackY = top + height / 2;
            // Track and knob are skipped when 10 pixels or fewer remain between label and value.
            if (trackRight > trackLeft + 10) {
                gg.fill(trackLeft, trackY, trackRight, trackY + 1, COLOR_DIVIDER);
                // Maps the value to 0..1 over the 380 ms span; 310 ms gives t = 0.5 and the knob
                // at the track middle.
                double t = (config.doubleJumpWindowMs - 120) / 380.0;
                int knobX = trackLeft + (int) (t * (trackRight - trackLeft));
                gg.fill(knobX - 2, trackY - 3, knobX + 3, trackY + 4, COLOR_SECTION);
            }
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            if (button != 0) {
                return false;
            }
            // A click jumps the value to the pointer position; mouseClicked then holds this row
            // for dragging.
            onDrag(xInRow, rowWidth);
            return true;
        }

        /**
         * Recomputes the same track bounds as render but relative to the row's left edge, since
         * xInRow is row-relative.
         */
        void onDrag(double xInRow, int rowWidth) {
            Component label = Component.translatable("autoswap.config.double_jump_window");
            int labelW = font.width(label);
            String valueText = config.doubleJumpWindowMs + " ms";
            int valueW = font.width(valueText);
            int trackLeft = 8 + labelW + 10;
            int trackRight = rowWidth - 12 - valueW;
            // With no room for a track the drag is ignored.
            if (trackRight <= trackLeft) {
                return;
            }
            // Pointer position is clamped to the track, so x before it gives 120 and past it 500;
            // a pointer a quarter along gives round(120 + 95) = 215.
            double t = Math.max(0, Math.min(1, (xInRow - trackLeft) / (trackRight - trackLeft)));
            config.doubleJumpWindowMs = (int) Math.round(120 + t * 380);
        }
    }

    /**
     * Lists the offhand item ids with icon, name and remove button, followed by an add strip; the
     * row grows by 20 pixels per entry.
     */
    private final class OffhandItemsRow implements ScrolledRow {
        private final int y;
        /**
         * Resolved icon and name per id, filled lazily while drawing and dropped with the row on
         * each rebuild.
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
            // Three entries give 14 + 60 + 18 = 92 pixels; a null list counts as empty.
            int items = Math.max(0, config.offhandItems == null ? 0 : config.offhandItems.size());
            return OFFHAND_HEADER_HEIGHT + items * OFFHAND_ITEM_HEIGHT + OFFHAND_ADD_HEIGHT;
        }

        @Override
        public void render(GuiGraphicsExtractor gg, int left, int top, int width, int mouseX, int mouseY, float partialTick) {
            int innerLeft = left + 8;
            int innerRight = left + width - 8;
            Component header = Component.translatable("autoswap.config.offhand_items.header");
            // Header text only; onClick ignores clicks on this band.
            gg.text(font, header, innerLeft, top + (OFFHAND_HEADER_HEIGHT - font.lineHeight) / 2, COLOR_LABEL);

            List<String> items = config.offhandItems == null ? List.of() : config.offhandItems;
            int itemTop = top + OFFHAND_HEADER_HEIGHT;
            for (int i = 0; i < items.size(); i++) {
                String id = items.get(i);
                // Each entry takes a 20-pixel strip directly under the header.
                int rowTop = itemTop + i * OFFHAND_ITEM_HEIGHT;
                boolean hovered = mouseX >= left && mouseX < left + width
                        && mouseY >= rowTop && mouseY < rowTop + OFFHAND_ITEM_HEIGHT;
                gg.fill(left, rowTop, left + width, rowTop + OFFHAND_ITEM_HEIGHT, hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);

                ResolvedOffhandItem resolved = resolve(id);
                int iconX = innerLeft;
                int iconY = rowTop + (OFFHAND_ITEM_HEIGHT - OFFHAND_ITEM_ICON_SIZE) / 2;
                // Unresolved ids show a grey box with a question mark instead of an item icon.
                if (resolved.known()) {
                    gg.item(resolved.stack(), iconX, iconY);
                } else {
                    gg.fill(iconX, iconY, iconX + OFFHAND_ITEM_ICON_SIZE, iconY + OFFHAND_ITEM_ICON_SIZE, 0x40444A5A);
                    int qW = font.width("?");
                    gg.text(font, Component.literal("?"),
                            iconX + (OFFHAND_ITEM_ICON_SIZE - qW) / 2,
                            iconY + (OFFHAND_ITEM_ICON_SIZE - font.lineHeight) / 2,
                            COLOR_LABEL_MUTED);
                }

                // Remove button is the right 16 pixels inside the 8-pixel margin, matching the hit
                // test in onClick.
                int removeLeft = innerRight - OFFHAND_REMOVE_BUTTON_WIDTH;
                int labelLeft = iconX + OFFHAND_ITEM_ICON_SIZE + OFFHAND_ITEM_ICON_GAP;
                int labelRight = removeLeft - 4;
                int labelColor = resolved.known() ? COLOR_LABEL : COLOR_LABEL_MUTED;
                // The name is cut with an ellipsis so it stops 4 pixels before the remove button.
                drawTruncatedText(gg, resolved.label(), labelLeft, labelRight,
                        rowTop + (OFFHAND_ITEM_HEIGHT - font.lineHeight) / 2, labelColor);

                boolean removeHover = mouseX >= removeLeft && mouseX < innerRight
                        && mouseY >= rowTop && mouseY < rowTop + OFFHAND_ITEM_HEIGHT;
                int removeBg = removeHover ? 0xCC7F1D1D : 0x66000000;
                gg.fill(removeLeft, rowTop + 2, innerRight, rowTop + OFFHAND_ITEM_HEIGHT - 2, removeBg);
                Component cross = Component.literal("\u00d7");
                int crossW = font.width(cross);
                gg.text(font, cross,
                        removeLeft + (OFFHAND_REMOVE_BUTTON_WIDTH - crossW) / 2,
                        rowTop + (OFFHAND_ITEM_HEIGHT - font.lineHeight) / 2,
                        0xFFFEE2E2);

                // Tooltip shows when hovering the strip but not its remove button: the item's own
                // tooltip for a registry item, otherwise a translated message carrying the raw id.
                if (hovered && !removeHover) {
                    if (resolved.known() && !resolved.stack().isEmpty()) {
                        gg.setTooltipForNextFrame(font, resolved.stack(), mouseX, mouseY);
                    } else {
                        gg.setTooltipForNextFrame(font,
                                Component.translatable("autoswap.config.offhand_items.unknown", id),
                                mouseX, mouseY);
                    }
                }
            }

            // The add strip follows the last entry.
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
                    addHover ? 0xFF22C55E : COLOR_LABEL);
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            if (button != 0) {
                return false;
            }
            // Clicks on the header band do nothing and fall through.
            if (yInRow < OFFHAND_HEADER_HEIGHT) {
                return false;
            }
            List<String> items = config.offhandItems == null ? List.of() : config.offhandItems;
            // Strip index from row-relative y: y 40 gives 40 minus 14 = 26, so index 1.
            int withinItems = (int) yInRow - OFFHAND_HEADER_HEIGHT;
            int itemIndex = withinItems / OFFHAND_ITEM_HEIGHT;
            if (itemIndex < items.size()) {
                int removeLeft = rowWidth - 8 - OFFHAND_REMOVE_BUTTON_WIDTH;
                // Only the remove area deletes the entry; a click elsewhere in the strip is still
                // consumed with no change.
                if (xInRow >= removeLeft && xInRow < rowWidth - 8) {
                    config.offhandItems.remove(itemIndex);
                    // Removing shrinks this row, so the rows are rebuilt and this row object is
                    // replaced.
                    onOffhandItemsChanged();
                }
                return true;
            }
            int addBlockStart = OFFHAND_HEADER_HEIGHT + items.size() * OFFHAND_ITEM_HEIGHT;
            // The add strip opens the picker; a click below it is left unhandled.
            if (yInRow >= addBlockStart && yInRow < addBlockStart + OFFHAND_ADD_HEIGHT) {
                openOffhandItemInput();
                return true;
            }
            return false;
        }

        private ResolvedOffhandItem resolve(String id) {
            // Caching per id means the registry lookup runs once per id until the row is rebuilt.
            return resolvedCache.computeIfAbsent(id, OffhandItemsRow::resolveOnce);
        }

        /**
         * Blank ids become an unknown entry with an empty label; ids that fail to parse or are
         * absent from the item registry become unknown entries labelled with the raw id; found
         * items give a one-item stack and its hover name.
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
            return new ResolvedOffhandItem(ItemStack.EMPTY, Component.literal(id), false);
        }

        /**
         * Draws the text unchanged when it fits; otherwise trims the plain string to the width
         * left after an ellipsis and appends three dots. The trimmed form is a literal, so styling
         * of the original component is lost.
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
     * known is true only for ids found in the item registry; stack is EMPTY otherwise.
     */
    private record ResolvedOffhandItem(ItemStack stack, Component label, boolean known) {
    }

}
