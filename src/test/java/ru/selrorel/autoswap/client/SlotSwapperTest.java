/*
 * Checks SlotSwapper against a TestWorld inventory: swaps between inventory slot numbers and the
 * raw armour and offhand slots, the cases where it refuses, and its two search helpers.
 */
package ru.selrorel.autoswap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.inventory.ContainerInput;

import org.junit.jupiter.api.Test;

class SlotSwapperTest {
    private final TestWorld world = new TestWorld();

    @Test
    void rawSlotsReachTheirMenuSlots() {
        world.give(9, "iron_chestplate", 1);
        world.give(38, "elytra", 1);
        world.give(0, "totem_of_undying", 1);
        // CHEST reaches inventory slot 38 and OFFHAND reaches slot 40. Both swaps leave nothing
        // carried on the cursor.
        assertTrue(world.swapper.swap(world.player, 9, InventoryRawSlots.CHEST));
        assertTrue(world.swapper.swap(world.player, 0, InventoryRawSlots.OFFHAND));
        assertEquals("iron_chestplate", world.id(38));
        assertEquals("elytra", world.id(9));
        assertEquals("totem_of_undying", world.id(40));
        assertEquals("empty", world.id(0));
        assertTrue(world.player.inventoryMenu.getCarried().isEmpty());
    }

    @Test
    void refusesWithoutMovingAnything() {
        world.give(3, "torch", 5);
        // The swapper refuses the same slot, a negative slot, slot 41 and a missing game mode, and
        // the torch stays in slot 3 each time.
        assertFalse(world.swapper.swap(world.player, 3, 3));
        assertFalse(world.swapper.swap(world.player, -1, 3));
        assertFalse(world.swapper.swap(world.player, 3, 41));
        world.minecraft.gameMode = null;
        assertFalse(world.swapper.swap(world.player, 3, 4));
        world.minecraft.gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
        world.give(0, "bread", 1);
        // Picking up the bread with a menu click leaves a stack carried, and that also makes the
        // swap refuse.
        world.player.inventoryMenu.clicked(36, 0, ContainerInput.PICKUP);
        assertFalse(world.swapper.swap(world.player, 3, 4));
        assertEquals("torch", world.id(3));
        assertEquals("empty", world.id(4));
    }

    @Test
    void searchesSkipArmourOffhandEmptyAndTheExcludedSlot() {
        world.give(38, "elytra", 1);
        world.give(4, "torch", 2);
        world.give(20, "torch", 7);
        // The elytra in armour slot 38 is not found, slot 4 is the first torch, and excluding 4
        // leads to slot 20.
        assertEquals(-1, world.swapper.findFirstMatching(world.inventory, world.mc::isUsableElytra));
        assertEquals(4, world.swapper.findFirstMatching(world.inventory, world.mc::isTorch));
        assertEquals(20, world.swapper.findFirstMatchingExcluding(world.inventory, 4, world.mc::isTorch));
    }
}
