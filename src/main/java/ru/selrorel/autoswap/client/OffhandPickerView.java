/*
 * Lays out, draws and handles input for a full-screen item picker: a centered search box, a
 * 9-column scrolling grid of item cells between a 50 px header and a 36 px footer, and two footer
 * buttons. The owning screen calls layout with the screen size first, which loads the items from
 * the Host and computes every coordinate, then reads the getters to place its own widgets. Query
 * changes rebuild the filtered list, and render, scroll and click handling all read that list
 * together with the shared scrollOffset. A clicked cell, or the confirm key when exactly one entry
 * is left, passes that entry's id to Host.confirm.
 */
package ru.selrorel.autoswap.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

final class OffhandPickerView {
    static final int SEARCH_WIDTH = 220;
    static final int SEARCH_HEIGHT = 20;
    static final int FOOTER_BUTTON_WIDTH = 110;
    static final int FOOTER_BUTTON_HEIGHT = 20;
    static final int FOOTER_BUTTON_GAP = 8;

    private static final int HEADER_HEIGHT = 50;
    private static final int FOOTER_HEIGHT = 36;
    private static final int CELL_SIZE = 18;
    private static final int CELL_GAP = 2;
    private static final int GRID_COLUMNS = 9;
    private static final int CONTENT_PAD = 12;
    private static final int SCROLLBAR_WIDTH = 3;

    private static final int COLOR_BACKDROP = 0xE6101015;
    private static final int COLOR_DIVIDER = 0x40FFFFFF;
    private static final int COLOR_CELL_BG = 0x40222530;
    private static final int COLOR_CELL_HOVER = 0xA03B82F6;
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_SUBTITLE = 0xFF9CA3AF;
    private static final int COLOR_HINT = 0xFF6B7280;
    private static final int COLOR_SCROLL_TRACK = 0x301C1E26;
    private static final int COLOR_SCROLL_THUMB = 0xB0FFFFFF;

    /**
     * Callback owner: getAllItems is read from layout, and confirm receives the chosen entry's id
     * from a click or the confirm key.
     */
    interface Host {
        List<OffhandItemEntry> getAllItems();

        void confirm(String id);

        void openInput();
    }

    private final Host host;
    private final Component title;

    /**
     * Starts empty so the first layout call fetches the items from the host.
     */
    private List<OffhandItemEntry> allItems = List.of();
    private List<OffhandItemEntry> filtered = List.of();
    /**
     * Holds the normalized query, so repeated identical input skips refiltering and keeps the
     * scroll position.
     */
    private String lastQuery = "";

    private int screenWidth;
    private int gridLeft;
    private int gridRight;
    private int gridTop;
    private int gridBottom;
    private int searchX;
    private int searchY;
    private int footerButtonY;
    private int typeIdButtonX;
    private int cancelButtonX;

    /**
     * Pixels of grid content scrolled above gridTop, kept within 0..maxScroll by clampScroll; a
     * double so fractional wheel deltas accumulate.
     */
    private double scrollOffset;

    OffhandPickerView(Host host, Component title) {
        this.host = host;
        this.title = title;
    }

    void layout(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        // Items are fetched only while the list is empty, so a relayout on resize keeps the loaded
        // items and the current filter; if the host returns no items, every layout asks again.
        if (this.allItems.isEmpty()) {
            this.allItems = this.host.getAllItems();
            this.filtered = this.allItems;
        }

        int centerX = screenWidth / 2;
        this.searchX = centerX - SEARCH_WIDTH / 2;
        this.searchY = 28;

        // Nine 18 px cells with 2 px gaps only between them: 9 * 20 - 2 = 178 px, centered on the
        // screen.
        int gridWidth = GRID_COLUMNS * (CELL_SIZE + CELL_GAP) - CELL_GAP;
        this.gridLeft = centerX - gridWidth / 2;
        this.gridRight = this.gridLeft + gridWidth;
        this.gridTop = HEADER_HEIGHT;
        this.gridBottom = screenHeight - FOOTER_HEIGHT;

        this.footerButtonY = screenHeight - FOOTER_HEIGHT + 8;
        // Both buttons plus the gap span 228 px; on a 400 px screen startX is 200 - 114 = 86 and
        // the cancel button starts at 86 + 118 = 204.
        int buttonWidth = FOOTER_BUTTON_WIDTH * 2 + FOOTER_BUTTON_GAP;
        int startX = centerX - buttonWidth / 2;
        this.typeIdButtonX = startX;
        this.cancelButtonX = startX + FOOTER_BUTTON_WIDTH + FOOTER_BUTTON_GAP;
        // A taller grid lowers the maximum, so an offset kept from before may point past it.
        this.clampScroll();
    }

    int getSearchX() {
        return this.searchX;
    }

    int getSearchY() {
        return this.searchY;
    }

    int getFooterButtonY() {
        return this.footerButtonY;
    }

    int getTypeIdButtonX() {
        return this.typeIdButtonX;
    }

    int getCancelButtonX() {
        return this.cancelButtonX;
    }

    void onQueryChanged(String rawQuery) {
        // Trims and lowercases with Locale.ROOT, so "  Torch " and "torch" count as the same query
        // and the second call returns early.
        String query = rawQuery == null ? "" : rawQuery.trim().toLowerCase(Locale.ROOT);
        if (query.equals(this.lastQuery)) {
            return;
        }
        this.lastQuery = query;
        if (query.isEmpty()) {
            this.filtered = this.allItems;
        } else {
            // The initial capacity is at most 256; the list still grows if more entries match.
            List<OffhandItemEntry> result = new ArrayList<>(Math.min(this.allItems.size(), 256));
            for (OffhandItemEntry entry : this.allItems) {
                if (entry.matches(query)) {
                    result.add(entry);
                }
            }
            this.filtered = result;
        }
        // Any new query sends the grid back to the top, since the old offset may exceed the new
        // content height.
        this.scrollOffset = 0.0D;
    }

    void render(
        DrawSurface surface,
        Font font,
        int screenWidth,
        int screenHeight,
        int mouseX,
        int mouseY
    ) {
        // Drawing order matters: backdrop and titles first, then dividers and the clipped grid,
        // and the tooltip is queued last, only after the grid reports which cell is under the
        // mouse.
        surface.fill(0, 0, screenWidth, screenHeight, COLOR_BACKDROP);

        surface.drawCenteredText(this.title, screenWidth / 2, 6, COLOR_TITLE);

        surface.drawCenteredText(
            Component.translatable("autoswap.config.offhand_items.picker_subtitle"),
            screenWidth / 2,
            17,
            COLOR_SUBTITLE
        );

        surface.fill(
            this.gridLeft - CONTENT_PAD, this.gridTop - 1,
            this.gridRight + CONTENT_PAD, this.gridTop, COLOR_DIVIDER
        );
        surface.fill(
            this.gridLeft - CONTENT_PAD, this.gridBottom,
            this.gridRight + CONTENT_PAD, this.gridBottom + 1, COLOR_DIVIDER
        );

        // The clip spans the padded width between the dividers, so partly scrolled rows are cut
        // off instead of drawing over the header or footer.
        surface.beginClip(
            this.gridLeft - CONTENT_PAD, this.gridTop,
            this.gridRight + CONTENT_PAD, this.gridBottom
        );
        ItemStack hoveredStack = this.renderGrid(surface, mouseX, mouseY);
        surface.endClip();

        this.renderScrollbar(surface);

        // The hint appears only when a non-empty query matched nothing; an empty item list with no
        // query leaves the grid blank.
        if (this.filtered.isEmpty() && !this.lastQuery.isEmpty()) {
            MutableComponent component = Component.translatable("autoswap.config.offhand_items.picker_no_results");
            int centerX = screenWidth / 2;
            int textY = this.gridTop + (this.gridBottom - this.gridTop) / 2;
            surface.drawCenteredText(component, centerX, textY - font.lineHeight / 2, COLOR_HINT);
        }

        if (hoveredStack != null) {
            surface.queueItemTooltip(hoveredStack, mouseX, mouseY);
        }
    }

    private ItemStack renderGrid(DrawSurface surface, int mouseX, int mouseY) {
        // Only rows that can reach the viewport are drawn: with a 20 px row pitch, offset 45 and a
        // 200 px viewport give firstRow 2 and 200 / 20 + 2 = 12 rows, so rows 2 to 13, with the
        // extra two covering partial rows at both edges.
        int firstRow = (int) Math.floor(this.scrollOffset / (CELL_SIZE + CELL_GAP));
        int visibleHeight = this.gridBottom - this.gridTop;
        int visibleRows = visibleHeight / (CELL_SIZE + CELL_GAP) + 2;

        ItemStack hoveredStack = null;
        int lastRow = Math.min(this.totalRows(), firstRow + visibleRows);
        for (int row = firstRow; row < lastRow; row++) {
            for (int col = 0; col < GRID_COLUMNS; col++) {
                int idx = row * GRID_COLUMNS + col;
                // The last row may be partial, so the column loop stops once the index passes the
                // end of the list.
                if (idx >= this.filtered.size()) {
                    break;
                }
                int cellX = this.gridLeft + col * (CELL_SIZE + CELL_GAP);
                int cellY = this.gridTop + row * (CELL_SIZE + CELL_GAP) - (int) this.scrollOffset;

                // Hover also requires the pointer to be inside the grid band, so cells clipped
                // under the header or footer cannot be hovered.
                boolean hovered = mouseX >= cellX && mouseX < cellX + CELL_SIZE
                    && mouseY >= cellY && mouseY < cellY + CELL_SIZE
                    && mouseY >= this.gridTop && mouseY < this.gridBottom;

                surface.fill(
                    cellX, cellY,
                    cellX + CELL_SIZE, cellY + CELL_SIZE,
                    hovered ? COLOR_CELL_HOVER : COLOR_CELL_BG
                );
                // The item is inset by 1 px within its 18 px cell.
                surface.drawItem(this.filtered.get(idx).stack(), cellX + 1, cellY + 1);

                if (hovered) {
                    hoveredStack = this.filtered.get(idx).stack();
                }
            }
        }

        return hoveredStack;
    }

    private void renderScrollbar(DrawSurface surface) {
        int maxScroll = this.maxScroll();
        // No scrollbar when all rows fit in the viewport.
        if (maxScroll <= 0) {
            return;
        }
        // The track occupies the rightmost 3 px of the padded area, next to the divider ends.
        int trackLeft = this.gridRight + CONTENT_PAD - SCROLLBAR_WIDTH;
        int trackRight = this.gridRight + CONTENT_PAD;
        surface.fill(trackLeft, this.gridTop, trackRight, this.gridBottom, COLOR_SCROLL_TRACK);

        int viewportH = this.gridBottom - this.gridTop;
        int contentH = viewportH + maxScroll;
        // Thumb height is viewport squared over content height, at least 16 px, with a long
        // product so it cannot overflow; viewport 200 and maxScroll 300 give content 500 and a
        // thumb of 80 px, which at offset 300 sits at gridTop + 120 and ends at gridBottom.
        int thumbH = Math.max(16, (int) ((long) viewportH * viewportH / contentH));
        int thumbY = this.gridTop + (int) (this.scrollOffset * (viewportH - thumbH) / maxScroll);
        surface.fill(trackLeft, thumbY, trackRight, thumbY + thumbH, COLOR_SCROLL_THUMB);
    }

    private int totalRows() {
        // Ceiling division: 10 items make 2 rows.
        return (this.filtered.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
    }

    private int maxScroll() {
        int contentHeight = this.totalRows() * (CELL_SIZE + CELL_GAP);
        // Zero when the content fits; e.g. 5 rows are 100 px in a 200 px viewport.
        return Math.max(0, contentHeight - (this.gridBottom - this.gridTop));
    }

    private void clampScroll() {
        this.scrollOffset = Math.max(0.0D, Math.min(this.maxScroll(), this.scrollOffset));
    }

    boolean onMouseScrolled(double mouseY, double deltaY) {
        // Only the vertical band is checked; the horizontal position of the pointer is ignored.
        if (mouseY >= this.gridTop && mouseY <= this.gridBottom) {
            // One wheel notch moves one row pitch of 20 px, and a positive deltaY scrolls toward
            // the top.
            this.scrollOffset -= deltaY * (CELL_SIZE + CELL_GAP);
            this.clampScroll();
            return true;
        }
        return false;
    }

    boolean onMouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        if (mouseY < this.gridTop || mouseY > this.gridBottom) {
            return false;
        }
        if (mouseX < this.gridLeft || mouseX > this.gridRight) {
            return false;
        }

        int relX = (int) mouseX - this.gridLeft;
        // Converts to content coordinates by adding the scroll offset; with gridLeft 100, a click
        // at x 145 gives relX 45, column 2 and an inner offset of 5, which lands inside the cell.
        int relY = (int) mouseY - this.gridTop + (int) this.scrollOffset;
        int col = relX / (CELL_SIZE + CELL_GAP);
        int colInner = relX - col * (CELL_SIZE + CELL_GAP);
        int row = relY / (CELL_SIZE + CELL_GAP);
        int rowInner = relY - row * (CELL_SIZE + CELL_GAP);
        // Clicks on the gap between cells select nothing
        if (col >= GRID_COLUMNS || colInner >= CELL_SIZE || rowInner >= CELL_SIZE) {
            return false;
        }

        int idx = row * GRID_COLUMNS + col;
        // Clicks in the empty tail of the last row or below the last row select nothing.
        if (idx < 0 || idx >= this.filtered.size()) {
            return false;
        }

        this.host.confirm(this.filtered.get(idx).id());
        return true;
    }

    boolean onConfirmKey() {
        // Confirming without a click works only when the filter leaves a single entry.
        if (this.filtered.size() == 1) {
            this.host.confirm(this.filtered.get(0).id());
            return true;
        }
        return false;
    }
}
