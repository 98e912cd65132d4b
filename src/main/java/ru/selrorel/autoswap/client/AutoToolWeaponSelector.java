/*
 * While the attack key is held with no screen open, it equips the best weapon when an entity is
 * targeted and otherwise the best tool for the targeted block. Each path scans all 36 inventory
 * slots and keeps the best score that passes ItemDecisions.isBetterThanCurrent against the running
 * best. A hotbar winner is then selected directly, and a main-inventory winner is swapped into the
 * selected slot through SlotSwapper. When rollback is enabled, each change is recorded in
 * ToolRollbackHandler, and no new change is made while a rollback is still pending. handle returns
 * true only when the held item changed, and the controller uses that to skip the other handlers
 * for the tick.
 */
package ru.selrorel.autoswap.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapFeature;
import ru.selrorel.autoswap.logic.ItemDecisions;

final class AutoToolWeaponSelector {
    private final McAccess mc;
    private final SlotSwapper slotSwapper;
    private final ToolRollbackHandler toolRollback;

    AutoToolWeaponSelector(McAccess mc, SlotSwapper slotSwapper, ToolRollbackHandler toolRollback) {
        this.mc = mc;
        this.slotSwapper = slotSwapper;
        this.toolRollback = toolRollback;
    }

    boolean handle(Minecraft minecraft, LocalPlayer player) {
        // Nothing happens while a screen is open or when the attack key is not held.
        if (mc.getCurrentScreen(minecraft) != null || !minecraft.options.keyAttack.isDown()) return false;
        boolean rollbackEnabled = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL);
        // While a rollback is pending, no new selection is made, so the recorded original slot and
        // stack are not overwritten before they are restored.
        if (rollbackEnabled && toolRollback.isPending()) return false;

        // With an entity targeted and the weapon feature on, the weapon path decides alone, even
        // when it finds nothing better. With the weapon feature off and KEEP_WEAPON_ON_ENTITY on,
        // nothing is done. Otherwise control falls through to tool selection.
        if (hasEntityAttackTarget(minecraft)) {
            if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.AUTO_SELECT_WEAPON)) {
                return selectBestWeapon(player, rollbackEnabled);
            }
            if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.KEEP_WEAPON_ON_ENTITY)) {
                return false;
            }
        }
        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.AUTO_SELECT_TOOL)) return false;
        return minecraft.hitResult instanceof BlockHitResult blockHitResult && selectBestTool(minecraft, player, blockHitResult, rollbackEnabled);
    }

    private boolean selectBestTool(Minecraft minecraft, LocalPlayer player, BlockHitResult blockHitResult, boolean rollbackEnabled) {
        BlockPos blockPos = blockHitResult.getBlockPos();
        var blockState = minecraft.level.getBlockState(blockPos);
        var inventory = player.getInventory();
        int currentSlot = mc.getSelectedSlot(inventory);
        var currentStack = inventory.getItem(currentSlot);
        float currentScore = getToolScore(currentStack, blockState);
        // Keeping the tool type only applies when the held stack is not empty and already scores
        // above zero on this block.
        boolean keepSameShapedTool = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.KEEP_SAME_TOOL_TYPE)
                && !currentStack.isEmpty() && currentScore > 0.0f;
        int bestSlot = -1;
        // The running best starts at the held item's score, so only a slot that beats the held
        // item can win; bestSlot stays -1 otherwise.
        float bestScore = currentScore;

        for (int slot = 0; slot < 36; slot++) {
            var stack = inventory.getItem(slot);
            // Other slots whose family matches the held item are not considered while keeping the tool type
            if (keepSameShapedTool && slot != currentSlot && mc.isSameFamily(currentStack, stack)) continue;
            float score = getToolScore(stack, blockState);
            if (ItemDecisions.isBetterThanCurrent(score, bestScore)) {
                bestScore = score;
                bestSlot = slot;
            }
        }
        if (bestSlot < 0) return false;
        // A copy of the held stack is recorded, so the rollback record keeps the contents from
        // before the swap, which changes the live stack.
        return applyAutoEquip(player, inventory, currentSlot, bestSlot, currentStack.copy(), rollbackEnabled);
    }

    private boolean selectBestWeapon(LocalPlayer player, boolean rollbackEnabled) {
        var inventory = player.getInventory();
        int currentSlot = mc.getSelectedSlot(inventory);
        var currentStack = inventory.getItem(currentSlot);
        float currentScore = mc.getWeaponScore(currentStack);
        int bestSlot = -1;
        float bestScore = currentScore;
        for (int slot = 0; slot < 36; slot++) {
            float score = mc.getWeaponScore(inventory.getItem(slot));
            if (ItemDecisions.isBetterThanCurrent(score, bestScore)) {
                bestScore = score;
                bestSlot = slot;
            }
        }
        if (bestSlot < 0) return false;
        return applyAutoEquip(player, inventory, currentSlot, bestSlot, currentStack.copy(), rollbackEnabled);
    }

    private boolean applyAutoEquip(LocalPlayer player, Inventory inventory, int currentSlot, int bestSlot, ItemStack originalStack, boolean rollbackEnabled) {
        // Hotbar slots are selected directly; main inventory slots are swapped into the selected slot
        if (bestSlot < 9) {
            mc.setSelectedSlot(inventory, bestSlot);
            if (rollbackEnabled) toolRollback.recordHotbarSwitch(currentSlot, bestSlot, originalStack);
            return true;
        }
        // A failed swap records nothing and returns false, so the other handlers still get their
        // turn this tick.
        if (!slotSwapper.swap(player, bestSlot, currentSlot)) return false;
        if (rollbackEnabled) toolRollback.recordInventorySwap(currentSlot, bestSlot, originalStack);
        return true;
    }

    private boolean hasEntityAttackTarget(Minecraft minecraft) {
        // A non-null crosshairPickEntity also counts as an entity target, even when hitResult is
        // not an EntityHitResult.
        return minecraft.hitResult instanceof EntityHitResult || minecraft.crosshairPickEntity != null;
    }

    private float getToolScore(ItemStack stack, BlockState state) {
        // An empty slot scores 0 without calling mc, so it is never scored against the block.
        return stack.isEmpty() ? 0.0f : mc.getToolScore(stack, state);
    }
}
