/*
 * Drives ConfigScreenView directly, with no game screen. Its Host resolves every stack to EMPTY
 * and records picker callbacks instead of opening a picker. Before each test the view is given
 * defaults and laid out at 400x300. The config the view edits, taken from getConfig, is what the
 * assertions read.
 */
package ru.selrorel.autoswap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.selrorel.autoswap.AutoSwapConfig;

/**
 * On a 400x300 screen the viewport spans x 20-380 and y 86-264; the rows are 353 wide beside the
 * scrollbar. Unscrolled, the elytra row sits at y 106, the slider at y 128 (its track from x 146
 * to 325) and the offhand list's first item at y 230.
 */
class ConfigScreenViewTest {
    /**
     * Callbacks the view handed to openPicker, in order; a test calls one to act as a finished
     * pick.
     */
    private final List<Consumer<String>> pickers = new ArrayList<>();
    private final ConfigScreenView view = new ConfigScreenView(new ConfigScreenView.Host() {
        @Override
        public ItemStack resolveStack(String itemId) {
            return ItemStack.EMPTY;
        }

        @Override
        public void openPicker(Consumer<String> onResult) {
            pickers.add(onResult);
        }
    }, Component.literal("title"));
    private AutoSwapConfig config;

    @BeforeEach
    void layout() {
        Language.loadMod("autoswap");
        view.ensureConfig(AutoSwapConfig.defaults());
        view.layout(400, 300, new Font());
        config = view.getConfig();
    }

    @Test
    void clicksHitTheMasterRowAndTheRowUnderThePointerOnly() {
        // y 50 lies above the viewport's top at 86, so it hits the master row. y 76 falls in the
        // gap, x 19 is left of the viewport, and the right button (1) is ignored.
        assertTrue(view.onMouseClicked(100, 50, 0));
        assertFalse(config.modEnabled);
        assertFalse(view.onMouseClicked(100, 76, 0));
        assertFalse(view.onMouseClicked(19, 60, 0));
        assertFalse(view.onMouseClicked(100, 60, 1));
        assertFalse(config.modEnabled);
        // y 110 hits only the elytra row at 106; the replace-elytra switch next to it stays on.
        assertTrue(view.onMouseClicked(100, 110, 0));
        assertFalse(config.elytraDoubleJump);
        assertTrue(config.replaceBrokenElytra);
    }

    @Test
    void scrollingIsClampedAndMovesTheRowsItHits() {
        // A wheel event at y 60 is outside the viewport and is ignored. -100 clamps to the bottom,
        // where y 250 hits the refill-blocks row. +100 clamps back to the top.
        assertFalse(view.onMouseScrolled(60, -1));
        assertTrue(view.onMouseScrolled(150, -100));
        assertTrue(view.onMouseClicked(100, 250, 0));
        assertFalse(config.refillBlocks);
        assertTrue(view.onMouseScrolled(150, 100));
        assertTrue(view.onMouseClicked(100, 110, 0));
        assertFalse(config.elytraDoubleJump);
    }

    @Test
    void theSliderMapsTheTrackOnto120To500AndFollowsADragUntilRelease() {
        // x 100 is left of the track start at 146 and clamps to 120, and x 400 clamps to 500. The
        // track midpoint 146 + 89.5 maps to 120 + 380 × 0.5 = 310.
        assertTrue(view.onMouseClicked(100, 135, 0));
        assertEquals(120, config.doubleJumpWindowMs);
        assertTrue(view.onMouseDragged(400, 0));
        assertEquals(500, config.doubleJumpWindowMs);
        assertTrue(view.onMouseDragged(146 + 179 / 2.0, 0));
        assertEquals(310, config.doubleJumpWindowMs);
        // After release, drags are no longer taken by the slider, so the value stays at 310.
        assertTrue(view.onMouseReleased(0));
        assertFalse(view.onMouseDragged(146, 0));
        assertEquals(310, config.doubleJumpWindowMs);
    }

    @Test
    void theOffhandListRemovesOnItsCrossAndAddsPickedIdsOnce() {
        // x 200 on the first item row is consumed but removes nothing. 250 255 hits the Add row
        // and opens a picker. The same id picked twice is added once, and the cross at x 355
        // removes the totem.
        assertTrue(view.onMouseClicked(200, 235, 0));
        assertEquals(List.of(AutoSwapConfig.DEFAULT_OFFHAND_ITEM), config.offhandItems);
        assertTrue(view.onMouseClicked(250, 255, 0));
        pickers.get(0).accept("minecraft:shield");
        pickers.get(0).accept("minecraft:shield");
        assertEquals(List.of(AutoSwapConfig.DEFAULT_OFFHAND_ITEM, "minecraft:shield"), config.offhandItems);
        assertTrue(view.onMouseClicked(355, 235, 0));
        assertEquals(List.of("minecraft:shield"), config.offhandItems);
    }
}
