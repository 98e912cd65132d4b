/*
 * Moves stacks within the player's own inventory menu by issuing slot clicks through McAccess, and
 * searches the first 36 inventory slots for stacks. Callers pass raw Inventory indexes, which are
 * turned into menu slot indexes by matching each menu Slot's container and container index. swap
 * needs a game mode and an empty cursor, and returns false without clicking when a precondition
 * fails.
 */
package ru.selrorel.autoswap.client;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

final class SlotSwapper {
    private final McAccess mc;

    SlotSwapper(McAccess mc) {
        this.mc = mc;
    }

    boolean swap(LocalPlayer player, int sourceRawSlot, int targetRawSlot) {
        // A negative source is the finders' not-found result; swapping a slot with itself is
        // refused.
        if (sourceRawSlot < 0 || sourceRawSlot == targetRawSlot) {
            return false;
        }

        AbstractContainerMenu menu = player.inventoryMenu;
        MultiPlayerGameMode gameMode = Minecraft.getInstance().gameMode;
        // A stack already on the cursor would join the clicks, so the swap is refused.
        if (gameMode == null || !menu.getCarried().isEmpty()) {
            return false;
        }

        int sourceMenuSlot = this.toMenuSlot(menu, player.getInventory(), sourceRawSlot);
        int targetMenuSlot = this.toMenuSlot(menu, player.getInventory(), targetRawSlot);
        // Both slots are resolved before the first click, so a failed lookup never leaves a
        // half-done swap.
        if (sourceMenuSlot < 0 || targetMenuSlot < 0) {
            return false;
        }

        // Pick up the source, drop it on the target, then put the displaced stack back into the source slot
        this.mc.clickSlot(gameMode, menu.containerId, sourceMenuSlot, player);
        this.mc.clickSlot(gameMode, menu.containerId, targetMenuSlot, player);
        this.mc.clickSlot(gameMode, menu.containerId, sourceMenuSlot, player);
        return true;
    }

    int findFirstMatching(Inventory inventory, Predicate<ItemStack> matcher) {
        // Indexes 0 to 35 are the hotbar and main storage; lower indexes come first, so the hotbar
        // is searched before storage and the offhand is never searched.
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            ItemStack stack = inventory.getItem(rawSlot);
            if (!stack.isEmpty() && matcher.test(stack)) {
                return rawSlot;
            }
        }
        return -1;
    }

    int findFirstMatchingExcluding(Inventory inventory, int excludedRawSlot, Predicate<ItemStack> matcher) {
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            // Passing -1 excludes nothing.
            if (rawSlot == excludedRawSlot) {
                continue;
            }
            ItemStack stack = inventory.getItem(rawSlot);
            if (!stack.isEmpty() && matcher.test(stack)) {
                return rawSlot;
            }
        }
        return -1;
    }

    private int toMenuSlot(AbstractContainerMenu menu, Inventory inventory, int rawSlot) {
        // The first menu slot backed by this inventory at that index wins.
        for (int slotIndex = 0; slotIndex < menu.slots.size(); slotIndex++) {
            Slot slot = menu.slots.get(slotIndex);
            if (slot.container == inventory && slot.getContainerSlot() == rawSlot) {
                return slotIndex;
            }
        }
        return -1;
    }
}
