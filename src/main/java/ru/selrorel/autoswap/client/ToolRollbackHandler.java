/*
 * Remembers one automatic tool selection and undoes it once the attack key is released. A caller
 * records either a hotbar switch or an inventory swap, which sets the pending state; each handle
 * call then checks the feature flag and the key-release edge, and either reselects the original
 * hotbar slot or swaps the original stack back through SlotSwapper. Release is detected against
 * attackWasDown, so updateAttackState has to run after handle within a tick, otherwise both values
 * match and no release is ever seen. Every outcome other than waiting clears the record, so each
 * recording is rolled back at most once.
 */
package ru.selrorel.autoswap.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapFeature;

final class ToolRollbackHandler {
    private final McAccess mc;
    private final SlotSwapper slotSwapper;

    private enum SwapKind {
        NONE,
        HOTBAR_SWITCH,
        INVENTORY_SWAP
    }

    /**
     * Attack key state stored by the last updateAttackState call.
     */
    private boolean attackWasDown;

    private boolean pending;
    private SwapKind kind = SwapKind.NONE;
    private int originalSelectedSlot = -1;
    private int swappedInRawSlot = -1;
    /**
     * The stack that was selected before the automatic change; its item is what the rollback looks
     * for.
     */
    private ItemStack originalStack = ItemStack.EMPTY;

    ToolRollbackHandler(McAccess mc, SlotSwapper slotSwapper) {
        this.mc = mc;
        this.slotSwapper = slotSwapper;
    }

    boolean isPending() {
        return this.pending;
    }

    void recordHotbarSwitch(int originalSelectedSlot, int swappedInRawSlot, ItemStack originalStack) {
        this.record(SwapKind.HOTBAR_SWITCH, originalSelectedSlot, swappedInRawSlot, originalStack);
    }

    void recordInventorySwap(int originalSelectedSlot, int swappedInRawSlot, ItemStack originalStack) {
        this.record(SwapKind.INVENTORY_SWAP, originalSelectedSlot, swappedInRawSlot, originalStack);
    }

    /**
     * A new record replaces any pending one, so only the latest automatic change can be undone.
     */
    private void record(SwapKind swapKind, int originalSelectedSlot, int swappedInRawSlot, ItemStack originalStack) {
        this.pending = true;
        this.kind = swapKind;
        this.originalSelectedSlot = originalSelectedSlot;
        this.swappedInRawSlot = swappedInRawSlot;
        this.originalStack = originalStack;
    }

    void updateAttackState(Minecraft minecraft) {
        this.attackWasDown = minecraft.options.keyAttack.isDown();
    }

    void reset() {
        this.attackWasDown = false;
        this.clear();
    }

    boolean handle(Minecraft minecraft, LocalPlayer player) {
        if (!this.pending) {
            return false;
        }
        // Turning the feature off discards the record instead of keeping it for later.
        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL)) {
            this.clear();
            return false;
        }
        if (this.originalStack.isEmpty() || this.originalSelectedSlot < 0) {
            this.clear();
            return false;
        }

        // Roll back only once the attack key has just been released
        boolean attackDown = minecraft.options.keyAttack.isDown();
        // Waits while the key is held or was not held at the last update, keeping the record; held
        // at the last update and up now proceeds.
        if (attackDown || !this.attackWasDown) {
            return false;
        }

        Inventory inventory = player.getInventory();
        int currentSelected = this.mc.getSelectedSlot(inventory);

        switch (this.kind) {
            case HOTBAR_SWITCH -> {
                return this.rollbackHotbarSwitch(inventory, currentSelected);
            }
            case INVENTORY_SWAP -> {
                return this.rollbackInventorySwap(player, inventory, currentSelected);
            }
            case NONE -> {
                this.clear();
                return false;
            }
        }

        return false;
    }

    private boolean rollbackHotbarSwitch(Inventory inventory, int currentSelected) {
        // If the player has moved away from the slot the tool was selected in, the record is
        // dropped.
        if (currentSelected != this.swappedInRawSlot) {
            this.clear();
            return false;
        }
        // Hotbar indexes are 0 to 8.
        if (this.originalSelectedSlot < 0 || this.originalSelectedSlot >= 9) {
            this.clear();
            return false;
        }
        ItemStack restoreCandidate = inventory.getItem(this.originalSelectedSlot);
        // The original slot must still hold the same item, or reselecting it would not restore the
        // old tool.
        if (restoreCandidate.isEmpty() || !this.mc.isSameItem(restoreCandidate, this.originalStack)) {
            this.clear();
            return false;
        }

        this.mc.setSelectedSlot(inventory, this.originalSelectedSlot);
        this.clear();
        return true;
    }

    private boolean rollbackInventorySwap(LocalPlayer player, Inventory inventory, int currentSelected) {
        // The tool was swapped into the original selected slot, so rollback applies only while
        // that slot is still selected.
        if (currentSelected != this.originalSelectedSlot) {
            this.clear();
            return false;
        }

        int sourceRawSlot = this.swappedInRawSlot;
        if (sourceRawSlot < 0 || sourceRawSlot >= 36) {
            this.clear();
            return false;
        }

        ItemStack sourceStack = inventory.getItem(sourceRawSlot);
        // If the original stack has left the slot it was swapped into, the whole 36-slot range is
        // searched for the same item.
        if (sourceStack.isEmpty() || !this.mc.isSameItem(sourceStack, this.originalStack)) {
            sourceRawSlot = this.slotSwapper.findFirstMatching(inventory, stack -> this.mc.isSameItem(stack, this.originalStack));
        }

        // The search can find the item in the selected slot itself, where swapping it back would
        // do nothing.
        if (sourceRawSlot < 0 || sourceRawSlot == this.originalSelectedSlot) {
            this.clear();
            return false;
        }

        // The record is cleared whether or not the swap succeeded, so a failed swap is not
        // retried.
        boolean done = this.slotSwapper.swap(player, sourceRawSlot, this.originalSelectedSlot);
        this.clear();
        return done;
    }

    private void clear() {
        this.pending = false;
        this.kind = SwapKind.NONE;
        this.originalSelectedSlot = -1;
        this.swappedInRawSlot = -1;
        this.originalStack = ItemStack.EMPTY;
    }
}
