/*
 * Draws the AutoSwap settings screen and turns mouse input into edits on a working copy of the
 * config. Shown top to bottom, it has a fixed title header, a fixed master on/off row, a clipped,
 * scrollable viewport of rows built from AutoSwapConfigLayout sections, and a footer strip
 * reserved for the caller's buttons. layout sets the viewport bounds and rebuilds the rows, and
 * render and the click, drag and scroll handlers all read those bounds and rows. A click on the
 * slider stores it in draggingSlider, drag events then move it, and a left release clears it. The
 * Host resolves item ids to stacks and opens an item picker for the offhand list.
 */
package ru.selrorel.autoswap.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapConfig;
import ru.selrorel.autoswap.AutoSwapConfigLayout;
import ru.selrorel.autoswap.AutoSwapFeature;

final class ConfigScreenView {
    /**
     * Callbacks the view needs from its screen: resolveStack turns an item id into a stack for
     * offhand icons, and openPicker reports a chosen id through the consumer. The consumer below
     * ignores null results.
     */
    interface Host {
        ItemStack resolveStack(String itemId);
        void openPicker(Consumer<String> onResult);
    }

    /**
     * Package-visible so the owning screen can place its footer buttons; the viewport ends
     * FOOTER_HEIGHT pixels above the screen bottom.
     */
    static final int FOOTER_HEIGHT = 36;
    static final int FOOTER_BUTTON_WIDTH = 70;
    static final int FOOTER_BUTTON_GAP = 6;

    /**
     * The content column is as wide as the screen minus 40, kept within 260..360 and centred
     * horizontally.
     */
    private static final int CONTENT_MAX_WIDTH = 360;
    private static final int CONTENT_MIN_WIDTH = 260;
    private static final int HEADER_HEIGHT = 50;
    private static final int MASTER_ROW_HEIGHT = 26;
    private static final int MASTER_BOTTOM_GAP = 10;
    private static final int SECTION_HEADER_HEIGHT = 16;
    private static final int SECTION_TOP_GAP = 10;
    private static final int SECTION_BOTTOM_GAP = 4;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    private static final int SLIDER_ROW_HEIGHT = 20;
    private static final int OFFHAND_HEADER_HEIGHT = 14;
    private static final int OFFHAND_ITEM_HEIGHT = 20;
    private static final int OFFHAND_ITEM_ICON_SIZE = 16;
    private static final int OFFHAND_ITEM_ICON_GAP = 6;
    private static final int OFFHAND_ADD_HEIGHT = 18;
    private static final int OFFHAND_REMOVE_BUTTON_WIDTH = 16;
    private static final int SCROLLBAR_WIDTH = 3;

    /**
     * Colours are ARGB, with the top byte as alpha.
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

    private final Host host;
    private final Component title;
    /**
     * Starts with a MasterRow, followed by scrolled rows in ascending contentY. Only ScrolledRow
     * entries are drawn in the viewport or hit-tested.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Working copy that the rows edit in place; it stays null until ensureConfig runs.
     */
    private AutoSwapConfig config;
    private Font font;

    private int screenWidth;
    private int viewportLeft;
    private int viewportRight;
    private int viewportTop;
    private int viewportBottom;
    private int contentHeight;
    /**
     * Pixels scrolled from the top of the content, kept within 0..(contentHeight - viewport
     * height) by clampScroll.
     */
    private double scrollOffset;
    /**
     * Slider that received the last accepted left click; a left release sets it back to null.
     */
    private SliderRow draggingSlider;

    ConfigScreenView(Host host, Component title) {
        this.host = host;
        this.title = title;
    }

    /**
     * Only the first call sets config, so later calls, such as after a resize, keep the edits
     * already made. A non-null initial is copied rather than edited directly.
     */
    void ensureConfig(AutoSwapConfig initial) {
        if (config == null) config = initial != null ? initial.copy() : AutoSwapCommon.getConfigSnapshot();
    }

    AutoSwapConfig getConfig() { return config; }
    int getViewportLeft() { return viewportLeft; }
    int getViewportRight() { return viewportRight; }

    /**
     * Footer buttons sit 8 px below the footer top; for example, a screen height of 240 gives 240
     * - 36 + 8 = 212.
     */
    int footerButtonY(int screenHeight) {
        return screenHeight - FOOTER_HEIGHT + 8;
    }

    /**
     * Example: a screen width of 320 gives min(360, 280) = 280, then max(260, 280) = 280, so the
     * viewport spans x 20..300. viewportTop is always 50 + 26 + 10 = 86.
     */
    void layout(int screenWidth, int screenHeight, Font font) {
        this.font = font;
        this.screenWidth = screenWidth;
        int contentWidth = Math.max(CONTENT_MIN_WIDTH, Math.min(CONTENT_MAX_WIDTH, screenWidth - 40));
        this.viewportLeft = (screenWidth - contentWidth) / 2;
        this.viewportRight = viewportLeft + contentWidth;
        this.viewportTop = HEADER_HEIGHT + MASTER_ROW_HEIGHT + MASTER_BOTTOM_GAP;
        this.viewportBottom = screenHeight - FOOTER_HEIGHT;
        // Rows are rebuilt before clamping because contentHeight is only known after the rebuild,
        // and a taller viewport may lower the maximum scroll.
        rebuildRows();
        clampScroll();
    }

    void render(DrawSurface surface, Font font, int screenWidth, int screenHeight, int mouseX, int mouseY) {
        this.font = font;
        // Drawn in this order: backdrop, header, master row, viewport dividers, clipped rows, then
        // the scrollbar outside the clip.
        surface.fill(0, 0, screenWidth, screenHeight, COLOR_BACKDROP);

        renderHeader(surface);
        renderMaster(surface, mouseX, mouseY);

        surface.fill(viewportLeft, viewportTop - 1, viewportRight, viewportTop, COLOR_DIVIDER);
        surface.fill(viewportLeft, viewportBottom, viewportRight, viewportBottom + 1, COLOR_DIVIDER);

        surface.beginClip(viewportLeft, viewportTop, viewportRight, viewportBottom);
        int contentLeft = viewportLeft;
        // When the scrollbar shows, 7 px (3 px track plus 4 px gap) is taken off the right side.
        // onMouseClicked and onMouseDragged repeat this calculation, so hit-testing matches what
        // is drawn.
        int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
        int contentWidth = contentRight - contentLeft;
        for (Row row : rows) {
            if (!(row instanceof ScrolledRow)) continue;
            ScrolledRow scrolled = (ScrolledRow) row;
            // Converts the row's content offset to a screen y; the cast drops the fractional part
            // of the scroll.
            int rowScreenY = viewportTop + scrolled.contentY() - (int) scrollOffset;
            // Rows wholly above or below the viewport are skipped; rows that are partly visible
            // are drawn and cut off by the clip.
            if (rowScreenY + scrolled.height() < viewportTop || rowScreenY > viewportBottom) continue;
            scrolled.render(surface, font, contentLeft, rowScreenY, contentWidth, mouseX, mouseY);
        }
        surface.endClip();
        renderScrollbar(surface);
    }

    private void renderHeader(DrawSurface surface) {
        surface.drawCenteredText(title, screenWidth / 2, 14, COLOR_TITLE);
        surface.drawCenteredText(
                Component.translatable("autoswap.config.subtitle"),
                screenWidth / 2, 28, COLOR_SUBTITLE
        );
    }

    /**
     * The master row sits at y 50, outside the scrolled viewport, so it never moves with the
     * scroll.
     */
    private void renderMaster(DrawSurface surface, int mouseX, int mouseY) {
        int top = HEADER_HEIGHT;
        boolean hovered = mouseX >= viewportLeft && mouseX < viewportRight
                && mouseY >= top && mouseY < top + MASTER_ROW_HEIGHT;
        boolean enabled = AutoSwapFeature.MOD_ENABLED.get(config);
        int bg = hovered ? COLOR_MASTER_BG_HOVER : COLOR_MASTER_BG;
        // While the mod is disabled, a grey background replaces the blue one, with more alpha when
        // hovered.
        if (!enabled) bg = hovered ? 0xCC4B5563 : 0x884B5563;
        surface.fill(viewportLeft, top, viewportRight, top + MASTER_ROW_HEIGHT, bg);
        int textY = top + (MASTER_ROW_HEIGHT - font.lineHeight) / 2;
        surface.drawText(
                Component.translatable(AutoSwapFeature.MOD_ENABLED.translationKey()),
                viewportLeft + 10, textY, COLOR_TITLE
        );
        // The 28 px pill sits 38 px from the right edge, leaving a 10 px margin; top + 7 centres
        // its 12 px height in the 26 px row.
        drawPill(surface, enabled, viewportRight - 38, top + 7);
    }

    private void renderScrollbar(DrawSurface surface) {
        if (!needsScrollbar()) return;
        int trackLeft = viewportRight - SCROLLBAR_WIDTH;
        surface.fill(trackLeft, viewportTop, viewportRight, viewportBottom, COLOR_SCROLL_TRACK);
        int viewportHeight = viewportBottom - viewportTop;
        // The thumb height is proportional to the visible fraction, with a minimum of 16; the long
        // product avoids int overflow. Example: viewport 120 and content 300 give 14400 / 300 =
        // 48.
        int thumbHeight = Math.max(16, (int) ((long) viewportHeight * viewportHeight / contentHeight));
        // Maps the scroll onto the free track length. Example: offset 90, maximum scroll 180 and
        // travel 120 - 48 = 72 give a thumb 36 px below viewportTop. Math.max(1, ...) keeps the
        // divisor non-zero.
        int thumbY = viewportTop + (int) (scrollOffset * (viewportHeight - thumbHeight) / Math.max(1, contentHeight - viewportHeight));
        surface.fill(trackLeft, thumbY, viewportRight, thumbY + thumbHeight, COLOR_SCROLL_THUMB);
    }

    private boolean needsScrollbar() {
        return contentHeight > (viewportBottom - viewportTop);
    }

    private void clampScroll() {
        int maxScroll = Math.max(0, contentHeight - (viewportBottom - viewportTop));
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    /**
     * Only the vertical position is checked. Each wheel unit moves 18 px, and a positive deltaY
     * lowers the offset, which scrolls toward the top.
     */
    boolean onMouseScrolled(double mouseY, double deltaY) {
        if (mouseY < viewportTop || mouseY > viewportBottom) return false;
        scrollOffset -= deltaY * 18;
        clampScroll();
        return true;
    }

    boolean onMouseClicked(double mouseX, double mouseY, int button) {
        // The master row is checked first, because it lies outside the viewport bounds tested
        // below.
        if (button == 0 && mouseY >= HEADER_HEIGHT && mouseY < HEADER_HEIGHT + MASTER_ROW_HEIGHT
                && mouseX >= viewportLeft && mouseX < viewportRight) {
            AutoSwapFeature.MOD_ENABLED.set(config, !AutoSwapFeature.MOD_ENABLED.get(config));
            return true;
        }
        if (button == 0 && mouseY >= viewportTop && mouseY <= viewportBottom
                && mouseX >= viewportLeft && mouseX <= viewportRight) {
            int contentLeft = viewportLeft;
            int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
            int contentWidth = contentRight - contentLeft;
            // Rows are tried in list order and the first one whose onClick returns true takes the
            // click. Rows that decline, such as section headers, let the loop continue. Row bounds
            // are inclusive at both edges.
            for (Row row : rows) {
                if (!(row instanceof ScrolledRow)) continue;
                ScrolledRow scrolled = (ScrolledRow) row;
                int rowScreenY = viewportTop + scrolled.contentY() - (int) scrollOffset;
                if (mouseY < rowScreenY || mouseY > rowScreenY + scrolled.height()) continue;
                if (mouseX < contentLeft || mouseX > contentRight) continue;
                // Coordinates are passed relative to the row's left and top edges.
                if (scrolled.onClick(mouseX - contentLeft, mouseY - rowScreenY, contentWidth, button)) {
                    // Only a slider that accepted the click starts a drag.
                    if (scrolled instanceof SliderRow) draggingSlider = (SliderRow) scrolled;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the x position matters. The content width is recalculated the same way render does it,
     * so the slider track lines up.
     */
    boolean onMouseDragged(double mouseX, int button) {
        if (draggingSlider == null || button != 0) return false;
        int contentLeft = viewportLeft;
        int contentRight = viewportRight - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
        draggingSlider.onDrag(mouseX - contentLeft, contentRight - contentLeft);
        return true;
    }

    boolean onMouseReleased(int button) {
        if (draggingSlider == null || button != 0) return false;
        draggingSlider = null;
        return true;
    }

    private void drawPill(DrawSurface surface, boolean enabled, int x, int y) {
        int color = enabled ? COLOR_ON : COLOR_OFF;
        // The background uses the state colour with its alpha forced to 0x40. The 6x6 dot sits at
        // the right when on and at the left when off, and the label takes the other side.
        surface.fill(x, y, x + 28, y + 12, (color & 0x00FFFFFF) | 0x40000000);
        int dotX = enabled ? x + 28 - 4 - 6 : x + 4;
        surface.fill(dotX, y + 3, dotX + 6, y + 9, color);
        Component label = enabled ? Component.literal("ON") : Component.literal("OFF");
        int textX = enabled ? x + 4 : x + 12;
        surface.drawText(label, textX, y + 2, enabled ? 0xFFE6F8EC : 0xFFD1D5DB);
    }

    private void rebuildRows() {
        rows.clear();
        rows.add(new MasterRow(MASTER_ROW_HEIGHT));
        // contentY builds up row by row. Example: the first header is at 0, its first toggle at 16
        // + 4 = 20, and the next toggle at 42; each section after the first starts 10 px lower.
        // contentHeight keeps the trailing ROW_GAP.
        int contentY = 0;
        boolean firstSection = true;
        for (AutoSwapConfigLayout.Section section : AutoSwapConfigLayout.SECTIONS) {
            if (!firstSection) contentY += SECTION_TOP_GAP;
            firstSection = false;
            rows.add(new SectionHeaderRow(section.translationKey(), contentY, SECTION_HEADER_HEIGHT));
            contentY += SECTION_HEADER_HEIGHT + SECTION_BOTTOM_GAP;
            for (AutoSwapFeature feature : section.features()) {
                rows.add(new ToggleRow(feature, contentY, ROW_HEIGHT));
                contentY += ROW_HEIGHT + ROW_GAP;
                // The slider row is placed right under the ELYTRA_DOUBLE_JUMP toggle, and the
                // offhand list right under the OFFHAND_LIST_ANCHOR toggle.
                if (feature == AutoSwapFeature.ELYTRA_DOUBLE_JUMP) {
                    rows.add(new SliderRow(contentY, SLIDER_ROW_HEIGHT));
                    contentY += SLIDER_ROW_HEIGHT + ROW_GAP;
                }
                if (feature == AutoSwapConfigLayout.OFFHAND_LIST_ANCHOR) {
                    OffhandItemsRow offhand = new OffhandItemsRow(contentY);
                    rows.add(offhand);
                    // The height of the offhand row depends on the current item count, so any
                    // change to the list requires a rebuild to shift the rows below it.
                    contentY += offhand.height() + ROW_GAP;
                }
            }
        }
        contentHeight = contentY;
    }

    /**
     * A rebuild gives later rows new contentY values and creates a new offhand row with an empty
     * cache; clampScroll follows because the content may have shrunk.
     */
    private void onOffhandItemsChanged() {
        rebuildRows();
        clampScroll();
    }

    private void openOffhandItemInput() {
        // Null results and ids already in the list are ignored. Otherwise the id is appended to
        // the working config and the rows are rebuilt.
        host.openPicker(normalized -> {
            if (normalized == null || config.offhandItems.contains(normalized)) return;
            config.offhandItems.add(normalized);
            onOffhandItemsChanged();
        });
    }

    /**
     * Marker type. MasterRow implements only this, so the viewport loops skip it.
     */
    private interface Row {}

    private interface ScrolledRow extends Row {
        int contentY();
        int height();
        void render(DrawSurface surface, Font font, int left, int top, int width, int mouseX, int mouseY);
        /**
         * By default a row declines the click, so onMouseClicked keeps looking at the rows after
         * it.
         */
        default boolean onClick(double xInRow, double yInRow, int rowWidth, int button) { return false; }
    }

    private record MasterRow(int height) implements Row {}

    /**
     * Draws its label with a divider line that runs from 6 px after the label text to the right
     * edge, 2 px above the row bottom. It keeps the default onClick.
     */
    private static final class SectionHeaderRow implements ScrolledRow {
        private final String translationKey;
        private final int y;
        private final int height;

        SectionHeaderRow(String translationKey, int y, int height) {
            this.translationKey = translationKey; this.y = y; this.height = height;
        }

        @Override public int contentY() { return y; }
        @Override public int height() { return height; }

        @Override
        public void render(DrawSurface surface, Font font, int left, int top, int width, int mouseX, int mouseY) {
            Component label = Component.translatable(translationKey);
            surface.drawText(label, left + 2, top + (height - font.lineHeight) / 2, COLOR_SECTION);
            int lineY = top + height - 2;
            surface.fill(left + 2 + font.width(label) + 6, lineY, left + width - 2, lineY + 1, COLOR_DIVIDER);
        }
    }

    /**
     * Inner class, so it reads and flips the outer config directly. Its label is greyed out while
     * the master switch is off, but it still toggles.
     */
    private final class ToggleRow implements ScrolledRow {
        private final AutoSwapFeature feature;
        private final int y;
        private final int height;

        ToggleRow(AutoSwapFeature feature, int y, int height) {
            this.feature = feature; this.y = y; this.height = height;
        }

        @Override public int contentY() { return y; }
        @Override public int height() { return height; }

        @Override
        public void render(DrawSurface surface, Font font, int left, int top, int width, int mouseX, int mouseY) {
            boolean hovered = mouseX >= left && mouseX < left + width
                    && mouseY >= top && mouseY < top + height;
            surface.fill(left, top, left + width, top + height, hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);
            boolean enabled = feature.get(config);
            boolean modEnabled = AutoSwapFeature.MOD_ENABLED.get(config);
            int labelColor = modEnabled ? COLOR_LABEL : COLOR_LABEL_MUTED;
            surface.drawText(
                    Component.translatable(feature.translationKey()),
                    left + 8, top + (height - font.lineHeight) / 2, labelColor
            );
            // Centres the 12 px pill vertically; for a 20 px row the offset is (20 - 12) / 2 = 4.
            drawPill(surface, enabled, left + width - 38, top + (height - 12) / 2);
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            if (button != 0) return false;
            feature.set(config, !feature.get(config));
            return true;
        }
    }

    /**
     * Edits config.doubleJumpWindowMs. The track is drawn between the label and the "N ms" value
     * text.
     */
    private final class SliderRow implements ScrolledRow {
        private final int y;
        private final int height;

        SliderRow(int y, int height) {
            this.y = y; this.height = height;
        }

        @Override public int contentY() { return y; }
        @Override public int height() { return height; }

        @Override
        public void render(DrawSurface surface, Font font, int left, int top, int width, int mouseX, int mouseY) {
            boolean hovered = mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height;
            surface.fill(left, top, left + width, top + height, hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);
            Component label = Component.translatable("autoswap.config.double_jump_window");
            int labelW = font.width(label);
            surface.drawText(label, left + 8, top + (height - font.lineHeight) / 2, COLOR_LABEL);
            Component valueText = Component.literal(config.doubleJumpWindowMs + " ms");
            int valueW = font.width(valueText);
            surface.drawText(valueText, left + width - 8 - valueW, top + (height - font.lineHeight) / 2, COLOR_SUBTITLE);

            int trackLeft = left + 8 + labelW + 10;
            int trackRight = left + width - 12 - valueW;
            int trackY = top + height / 2;

            // The track and knob are drawn only when more than 10 px is free between the label and
            // the value.
            if (trackRight > trackLeft + 10) {
                surface.fill(trackLeft, trackY, trackRight, trackY + 1, COLOR_DIVIDER);
                // Maps 120..500 ms onto 0..1; for example, 310 ms gives 190 / 380 = 0.5, which
                // puts the knob in the middle of the track.
                double t = (config.doubleJumpWindowMs - 120) / 380.0;
                int knobX = trackLeft + (int) (t * (trackRight - trackLeft));
                surface.fill(knobX - 2, trackY - 3, knobX + 3, trackY + 4, COLOR_SECTION);
            }
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            if (button != 0) return false;
            onDrag(xInRow, rowWidth);
            return true;
        }

        // Maps the horizontal position on the track to a window of 120..500 ms.
        void onDrag(double xInRow, int rowWidth) {
            // The track is computed again in row-relative coordinates and must stay in step with
            // render. The width of the value text comes from the current value, so the right end
            // of the track moves as the number of digits changes.
            Component label = Component.translatable("autoswap.config.double_jump_window");
            int labelW = font.width(label);
            Component valueText = Component.literal(config.doubleJumpWindowMs + " ms");
            int valueW = font.width(valueText);
            int trackLeft = 8 + labelW + 10;
            int trackRight = rowWidth - 12 - valueW;
            // With no usable track width, the drag leaves the value unchanged.
            if (trackRight <= trackLeft) return;
            // Example: labelW 100, rowWidth 300 and valueW 30 give a track from 118 to 258; xInRow
            // 188 gives t = 70 / 140 = 0.5, which sets the value to 310 ms.
            double t = Math.max(0, Math.min(1, (xInRow - trackLeft) / (trackRight - trackLeft)));
            config.doubleJumpWindowMs = (int) Math.round(120 + t * 380);
        }
    }

    /**
     * The height varies: a 14 px header, one 20 px line per item, then an 18 px add button.
     * resolvedCache lasts only as long as this row instance.
     */
    private final class OffhandItemsRow implements ScrolledRow {
        private final int y;
        private final Map<String, ResolvedOffhandItem> resolvedCache = new HashMap<>();

        OffhandItemsRow(int y) {
            this.y = y;
        }

        @Override public int contentY() { return y; }

        @Override
        public int height() {
            int items = Math.max(0, config.offhandItems == null ? 0 : config.offhandItems.size());
            // Example: three items give 14 + 3 * 20 + 18 = 92 px.
            return OFFHAND_HEADER_HEIGHT + items * OFFHAND_ITEM_HEIGHT + OFFHAND_ADD_HEIGHT;
        }

        @Override
        public void render(DrawSurface surface, Font font, int left, int top, int width, int mouseX, int mouseY) {
            int innerLeft = left + 8;
            int innerRight = left + width - 8;

            Component header = Component.translatable("autoswap.config.offhand_items.header");
            surface.drawText(header, innerLeft, top + (OFFHAND_HEADER_HEIGHT - font.lineHeight) / 2, COLOR_LABEL);

            // A null list is treated as empty, so only the header and the add button appear.
            List<String> items = config.offhandItems == null ? List.of() : config.offhandItems;
            int itemTop = top + OFFHAND_HEADER_HEIGHT;

            for (int i = 0; i < items.size(); i++) {
                String id = items.get(i);
                int rowTop = itemTop + i * OFFHAND_ITEM_HEIGHT;
                boolean hovered = mouseX >= left && mouseX < left + width && mouseY >= rowTop && mouseY < rowTop + OFFHAND_ITEM_HEIGHT;
                surface.fill(left, rowTop, left + width, rowTop + OFFHAND_ITEM_HEIGHT, hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);

                ResolvedOffhandItem resolved = resolve(id);
                int iconX = innerLeft;
                int iconY = rowTop + 2;
                // Known items show their stack icon. Unknown ids show a translucent 16 px box with
                // a centred "?".
                if (resolved.known()) {
                    surface.drawItem(resolved.stack(), iconX, iconY);
                } else {
                    surface.fill(iconX, iconY, iconX + OFFHAND_ITEM_ICON_SIZE, iconY + OFFHAND_ITEM_ICON_SIZE, 0x40444A5A);
                    int qW = font.width("?");
                    surface.drawText(
                            Component.literal("?"),
                            iconX + (OFFHAND_ITEM_ICON_SIZE - qW) / 2,
                            iconY + (OFFHAND_ITEM_ICON_SIZE - font.lineHeight) / 2,
                            COLOR_LABEL_MUTED
                    );
                }

                // The 16 px remove button sits against the inner right edge. The label runs from
                // after the icon and its 6 px gap to 4 px before the button.
                int removeLeft = innerRight - OFFHAND_REMOVE_BUTTON_WIDTH;
                int labelLeft = iconX + OFFHAND_ITEM_ICON_SIZE + OFFHAND_ITEM_ICON_GAP;
                int labelRight = removeLeft - 4;
                int labelColor = resolved.known() ? COLOR_LABEL : COLOR_LABEL_MUTED;
                drawTruncatedText(surface, font, resolved.label(), labelLeft, labelRight, rowTop + (OFFHAND_ITEM_HEIGHT - font.lineHeight) / 2, labelColor);

                boolean removeHover = mouseX >= removeLeft && mouseX < innerRight && mouseY >= rowTop && mouseY < rowTop + OFFHAND_ITEM_HEIGHT;
                int removeBg = removeHover ? 0xCC7F1D1D : 0x66000000;
                surface.fill(removeLeft, rowTop + 2, innerRight, rowTop + OFFHAND_ITEM_HEIGHT - 2, removeBg);
                Component cross = Component.literal("\u00d7");
                int crossW = font.width(cross);
                surface.drawText(cross, removeLeft + (OFFHAND_REMOVE_BUTTON_WIDTH - crossW) / 2,
                        rowTop + (OFFHAND_ITEM_HEIGHT - font.lineHeight) / 2, 0xFFFEE2E2);

                // A tooltip shows only while hovering the item line outside its remove button. An
                // unknown id gets a translated message that includes the raw id.
                if (hovered && !removeHover) {
                    if (resolved.known() && !resolved.stack().isEmpty()) {
                        surface.queueItemTooltip(resolved.stack(), mouseX, mouseY);
                    } else {
                        surface.queueTextTooltip(Component.translatable("autoswap.config.offhand_items.unknown", id), mouseX, mouseY);
                    }
                }
            }

            // The add button follows directly after the last item line.
            int addTop = itemTop + items.size() * OFFHAND_ITEM_HEIGHT;
            boolean addHover = mouseX >= left && mouseX < left + width && mouseY >= addTop && mouseY < addTop + OFFHAND_ADD_HEIGHT;
            surface.fill(left, addTop, left + width, addTop + OFFHAND_ADD_HEIGHT, addHover ? COLOR_PANEL_HOVER : COLOR_PANEL);
            Component addLabel = Component.translatable("autoswap.config.offhand_items.add");
            int addLabelW = font.width(addLabel);
            surface.drawText(
                    addLabel,
                    left + (width - addLabelW) / 2,
                    addTop + (OFFHAND_ADD_HEIGHT - font.lineHeight) / 2,
                    addHover ? COLOR_ON : COLOR_LABEL
            );
        }

        @Override
        public boolean onClick(double xInRow, double yInRow, int rowWidth, int button) {
            if (button != 0) return false;
            if (yInRow < OFFHAND_HEADER_HEIGHT) return false;
            List<String> items = config.offhandItems == null ? List.of() : config.offhandItems;
            // Example: yInRow 50 gives (50 - 14) / 20 = 1, which is the second item.
            int withinItems = (int) yInRow - OFFHAND_HEADER_HEIGHT;
            int itemIndex = withinItems / OFFHAND_ITEM_HEIGHT;
            if (itemIndex < items.size()) {
                // The remove bounds match render, whose innerRight is width - 8. A click elsewhere
                // on an item line is still consumed without any change.
                int removeLeft = rowWidth - 8 - OFFHAND_REMOVE_BUTTON_WIDTH;
                if (xInRow >= removeLeft && xInRow < rowWidth - 8) {
                    config.offhandItems.remove(itemIndex);
                    onOffhandItemsChanged();
                }
                return true;
            }
            int addBlockStart = OFFHAND_HEADER_HEIGHT + items.size() * OFFHAND_ITEM_HEIGHT;
            // The picker callback adds the item later, in openOffhandItemInput.
            if (yInRow >= addBlockStart && yInRow < addBlockStart + OFFHAND_ADD_HEIGHT) {
                openOffhandItemInput();
                return true;
            }
            return false;
        }

        private ResolvedOffhandItem resolve(String id) {
            // Each id is resolved through the host at most once for this row instance.
            return resolvedCache.computeIfAbsent(id, this::resolveOnce);
        }

        private ResolvedOffhandItem resolveOnce(String id) {
            // An empty id gets an empty label and a missing one gets its raw id as the label; both
            // are marked unknown, which selects the "?" icon and the muted colour.
            if (id == null || id.isEmpty()) {
                return new ResolvedOffhandItem(ItemStack.EMPTY, Component.literal(""), false);
            }
            ItemStack stack = host.resolveStack(id);
            if (stack == null || stack.isEmpty()) {
                return new ResolvedOffhandItem(ItemStack.EMPTY, Component.literal(id), false);
            }
            return new ResolvedOffhandItem(stack, stack.getHoverName(), true);
        }

        /**
         * Text that fits is drawn as the original component. Otherwise the plain string is cut to
         * leave room for "..." and drawn as a literal, which loses the component's styling.
         */
        private void drawTruncatedText(DrawSurface surface, Font font, Component text, int left, int right, int y, int color) {
            int maxWidth = Math.max(0, right - left);
            if (maxWidth <= 0) return;
            String raw = text.getString();
            if (font.width(raw) <= maxWidth) {
                surface.drawText(text, left, y, color);
                return;
            }
            int ellipsisW = font.width("...");
            String fit = font.plainSubstrByWidth(raw, Math.max(0, maxWidth - ellipsisW));
            surface.drawText(Component.literal(fit + "..."), left, y, color);
        }
    }

    /**
     * stack is EMPTY whenever known is false; label is the item's hover name or the raw id.
     */
    private record ResolvedOffhandItem(ItemStack stack, Component label, boolean known) {}
}
