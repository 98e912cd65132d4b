/*
 * Checks OffhandPickerView's query filter, its Enter rule and its grid clicks, with no game
 * screen. The Host serves a mutable entry list and records every confirmed id. With 9 cells of 20
 * px per row on 400 px, the grid starts at (400 - 178) / 2 = 111.
 */
package ru.selrorel.autoswap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * On a 400x300 screen the grid's first cell is at x 111, y 50; cells are 18 px with 2 px gaps.
 */
class OffhandPickerViewTest {
    private final List<String> confirmed = new ArrayList<>();
    /**
     * Mutable so the click test can grow it to 120 entries.
     */
    private final List<OffhandItemEntry> items = new ArrayList<>(List.of(
            entry("minecraft:shield", "shield"),
            entry("minecraft:fishing_rod", "fishing rod"),
            entry("mymod:relic", "ancient shield")));
    private final OffhandPickerView view = new OffhandPickerView(new OffhandPickerView.Host() {
        @Override
        public List<OffhandItemEntry> getAllItems() {
            return items;
        }

        @Override
        public void confirm(String id) {
            confirmed.add(id);
        }

        @Override
        public void openInput() {
        }
    }, Component.literal("title"));

    /**
     * Each entry uses its id for both string fields beside the name, with an empty stack.
     */
    private static OffhandItemEntry entry(String id, String name) {
        return new OffhandItemEntry(ItemStack.EMPTY, id, id, name);
    }

    @Test
    void theQueryFiltersByIdOrNameAndEnterPicksOnlyASingleMatch() {
        view.layout(400, 300);
        // " SHI " matches after trimming and ignoring case: the shield id and the "ancient shield"
        // name give two matches, so Enter refuses. "ancient" has one match and Enter picks it. A
        // null query shows all entries, so the third cell at x 151 picks the relic again.
        view.onQueryChanged("  SHI ");
        assertFalse(view.onConfirmKey());
        view.onQueryChanged("ancient");
        assertTrue(view.onConfirmKey());
        view.onQueryChanged("nothing");
        assertFalse(view.onConfirmKey());
        view.onQueryChanged(null);
        assertTrue(view.onMouseClicked(111 + 40 + 5, 55, 0));
        assertEquals(List.of("mymod:relic", "mymod:relic"), confirmed);
    }

    @Test
    void aClickPicksTheCellUnderItButNotAGapOrAnEmptyCell() {
        // Entries 3 to 119 are added so the grid holds more rows than it shows and can scroll.
        for (int i = items.size(); i < 120; i++) {
            items.add(entry("test:item_" + i, "item " + i));
        }
        view.layout(400, 300);
        // x 130 falls in the gap after the first 18 px cell (111 to 128), and the right button is
        // ignored. Row 1, column 1 is index 1 × 9 + 1 = 10, which is item_10.
        assertFalse(view.onMouseClicked(111 + 19, 55, 0));
        assertFalse(view.onMouseClicked(111 + 5, 55, 1));
        assertTrue(view.onMouseClicked(111 + 20 + 5, 50 + 20 + 5, 0));
        // One step scrolls one row, so the first cell becomes index 9, item_9.
        assertTrue(view.onMouseScrolled(100, -1));
        assertTrue(view.onMouseClicked(111 + 5, 55, 0));
        // Row 12, column 8 after the scroll is index 13 × 9 + 8 = 125, beyond the 120 entries, so
        // it is empty and refused.
        assertFalse(view.onMouseClicked(111 + 8 * 20 + 5, 50 + 12 * 20 + 5, 0));
        assertEquals(List.of("test:item_10", "test:item_9"), confirmed);
    }
}
