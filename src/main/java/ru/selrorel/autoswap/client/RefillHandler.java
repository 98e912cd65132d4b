/*
 * Refills an emptied hand from the main inventory by comparing the current player state with an
 * earlier InventorySnapshot. Three checks run in order, and the first swap that succeeds ends the
 * call: a torch in the selected main-hand slot, a torch in the offhand, then a refill block in the
 * main hand. Each check needs its feature flag, rules out a manual move between the hands as
 * recorded by the snapshot, and requires the hand to be empty now. Replacement slots are found and
 * moved through SlotSwapper.
 */
package ru.selrorel.autoswap.client;

import java.util.function.Predicate;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapFeature;

final class RefillHandler {
    private final McAccess mc;
    private final SlotSwapper slotSwapper;
    private final InventorySnapshot snapshot;

    RefillHandler(McAccess mc, SlotSwapper slotSwapper, InventorySnapshot snapshot) {
        this.mc = mc;
        this.slotSwapper = slotSwapper;
        this.snapshot = snapshot;
    }

    boolean handle(LocalPlayer player) {
        Inventory inventory = player.getInventory();
        int selectedRaw = this.mc.getSelectedSlot(inventory);

        // The selected slot must be the same as at snapshot time and held a torch, and the check
        // is skipped when the offhand now holds that same item.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_TORCH)
            && this.snapshot.getSelectedSlot() == selectedRaw
            && this.mc.isTorch(this.snapshot.getSelectedStack())
            && !this.snapshot.wasManualSwapToOffHand(player)
            && !isSameRefillItem(this.snapshot.getSelectedStack(), player.getOffhandItem())
            && player.getMainHandItem().isEmpty()) {
            // Prefers a stack of exactly the previous item, falling back to any torch.
            int rawSlot = this.findPreferredRefill(inventory, this.snapshot.getSelectedStack(), this.mc::isTorch);
            if (rawSlot >= 0 && this.slotSwapper.swap(player, rawSlot, selectedRaw)) {
                return true;
            }
        }

        // The offhand check needs the offhand count to have decreased since the snapshot and the
        // offhand to be empty now.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_TORCH)
            && this.mc.isTorch(this.snapshot.getOffHand())
            && !this.snapshot.wasManualSwapToMainHand(player)
            && this.snapshot.didOffhandItemCountDecrease(inventory, this.snapshot.getOffHand(), player.getOffhandItem())
            && player.getOffhandItem().isEmpty()) {
            // The selected hotbar slot is excluded so refilling the offhand never takes the main
            // hand's stack.
            int rawSlot = this.findPreferredRefillExcluding(
                inventory,
                this.snapshot.getOffHand(),
                selectedRaw,
                this.mc::isTorch
            );
            if (rawSlot >= 0 && this.slotSwapper.swap(player, rawSlot, Inventory.SLOT_OFFHAND)) {
                return true;
            }
        }

        // Same preconditions as the main-hand torch check, but only an exact match of the previous
        // item is used, with no fallback.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_BLOCKS)
            && this.snapshot.getSelectedSlot() == selectedRaw
            && this.mc.isRefillBlock(this.snapshot.getSelectedStack())
            && !this.snapshot.wasManualSwapToOffHand(player)
            && !isSameRefillItem(this.snapshot.getSelectedStack(), player.getOffhandItem())
            && player.getMainHandItem().isEmpty()) {
            int rawSlot = this.findExactRefill(inventory, this.snapshot.getSelectedStack());
            if (rawSlot >= 0 && this.slotSwapper.swap(player, rawSlot, selectedRaw)) {
                return true;
            }
        }

        return false;
    }

    private int findPreferredRefill(Inventory inventory, ItemStack previousStack, Predicate<ItemStack> fallback) {
        int exact = this.slotSwapper.findFirstMatching(inventory, stack -> this.mc.isSameItem(stack, previousStack));
        if (exact >= 0) {
            return exact;
        }
        return this.slotSwapper.findFirstMatching(inventory, fallback);
    }

    private int findExactRefill(Inventory inventory, ItemStack previousStack) {
        return this.slotSwapper.findFirstMatching(inventory, stack -> this.mc.isSameItem(stack, previousStack));
    }

    private int findPreferredRefillExcluding(
        Inventory inventory,
        ItemStack previousStack,
        int excludedRawSlot,
        Predicate<ItemStack> fallback
    ) {
        int exact = this.slotSwapper.findFirstMatchingExcluding(
            inventory,
            excludedRawSlot,
            stack -> this.mc.isSameItem(stack, previousStack)
        );
        if (exact >= 0) {
            return exact;
        }
        return this.slotSwapper.findFirstMatchingExcluding(inventory, excludedRawSlot, fallback);
    }

    private boolean isSameRefillItem(ItemStack left, ItemStack right) {
        // Empty stacks never count as the same item, so an empty offhand never blocks a main-hand
        // refill.
        return !left.isEmpty() && !right.isEmpty() && this.mc.isSameItem(left, right);
    }
}
