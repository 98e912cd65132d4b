/*
 * Checks how InventorySnapshot tells the player's own moves apart. capture records the inventory,
 * a move is made through the swapper, and each query compares the live inventory with the capture.
 * Every query is asserted both for the move it must detect and for a change it must not.
 */
package ru.selrorel.autoswap.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class InventorySnapshotTest {
    private final TestWorld world = new TestWorld();
    private final InventorySnapshot snapshot = new InventorySnapshot(world.mc);

    @Test
    void handSwapsCountOnlyWhileTheSelectionIsUnchanged() {
        // Slot 40 is the offhand and slot 0 the selected hotbar slot. Changing the selection to 1
        // after the swap stops it from counting.
        world.give(40, "totem_of_undying", 1);
        snapshot.capture(world.player);
        world.swapper.swap(world.player, 40, 0);
        assertTrue(snapshot.wasManualSwapToMainHand(world.player));
        world.inventory.setSelectedSlot(1);
        assertFalse(snapshot.wasManualSwapToMainHand(world.player));

        // Captured again, the reverse move counts as a swap to the offhand and is not also taken
        // for a swap to the main hand.
        world.inventory.setSelectedSlot(0);
        snapshot.capture(world.player);
        world.swapper.swap(world.player, 0, 40);
        assertTrue(snapshot.wasManualSwapToOffHand(world.player));
        assertFalse(snapshot.wasManualSwapToMainHand(world.player));
    }

    @Test
    void armourEquipFromTheHandNeedsTheSameItemInItsSlot() {
        // Moving a helmet from the held slot 0 into the raw HEAD slot counts as an equip.
        world.give(0, "iron_helmet", 1);
        snapshot.capture(world.player);
        world.swapper.swap(world.player, 0, InventoryRawSlots.HEAD);
        assertTrue(snapshot.wasManualArmorEquipFromMainHand(world.player));

        // Bread that merely leaves the hand, with nothing arriving in an armour slot, does not
        // count.
        world.give(0, "bread", 1);
        snapshot.capture(world.player);
        world.inventory.setItem(0, ItemStack.EMPTY);
        assertFalse(snapshot.wasManualArmorEquipFromMainHand(world.player));
    }

    @Test
    void offhandCountDecreasesWhenUsedNotWhenMovedIntoStorage() {
        world.give(40, "totem_of_undying", 1);
        world.give(20, "totem_of_undying", 1);
        // The offhand stack is copied before the move to serve as the reference count.
        ItemStack offhand = world.player.getOffhandItem().copy();
        snapshot.capture(world.player);
        // The totem moves into slot 21 beside another in slot 20, and the count is unchanged.
        // Shrinking slot 21 does count as a decrease. An empty reference never does.
        world.swapper.swap(world.player, 40, 21);
        assertFalse(snapshot.didOffhandItemCountDecrease(world.inventory, offhand, world.player.getOffhandItem()));
        world.inventory.getItem(21).shrink(1);
        assertTrue(snapshot.didOffhandItemCountDecrease(world.inventory, offhand, world.player.getOffhandItem()));
        assertFalse(snapshot.didOffhandItemCountDecrease(world.inventory, ItemStack.EMPTY, ItemStack.EMPTY));
    }
}
