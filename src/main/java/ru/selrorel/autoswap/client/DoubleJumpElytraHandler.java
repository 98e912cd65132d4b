/*
 * Detects a double tap of the jump key while airborne and uses it to start elytra flight, first
 * moving a usable elytra from the inventory into the chest slot when none is worn. onTick runs tap
 * detection, then for a few ticks retries tryToStartFallFlying while a usable elytra is on the
 * chest. Once the player lands, it puts back the chest item that the elytra displaced. The fields
 * carry state between ticks: the key-edge flag, the time of the first tap, the retry counter, and
 * the saved chest stack with its source slot. reset clears all of it.
 */
package ru.selrorel.autoswap.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapConfig;
import ru.selrorel.autoswap.AutoSwapFeature;

final class DoubleJumpElytraHandler {
    private final McAccess mc;
    private final SlotSwapper slotSwapper;

    /**
     * Set once a press is handled and cleared only when the key is seen released, so holding jump
     * counts as a single tap.
     */
    private boolean jumpWasDown;
    /**
     * Monotonic time of the first tap; -1 means no tap is waiting, and the > 0 check treats it as
     * absent.
     */
    private long lastJumpTap = -1L;
    /**
     * Ticks left in which onTick retries starting fall flying: 4 after a tap with an elytra
     * already worn, 6 after an auto-equip.
     */
    private int pendingFallFlyingTicks;
    private boolean autoEquippedElytra;
    /**
     * Chest item displaced by an auto-equipped elytra, together with the raw slot the elytra came
     * from, which is the first place checked for that item when swapping back.
     */
    private ItemStack savedChestBeforeAutoElytra = ItemStack.EMPTY;
    private int autoEquippedElytraSourceRawSlot = -1;

    DoubleJumpElytraHandler(final McAccess mc, final SlotSwapper slotSwapper) {
        this.mc = mc;
        this.slotSwapper = slotSwapper;
    }

    void onTick(final Minecraft mc, final LocalPlayer player) {
        this.handleDoubleJump(mc, player);

        // The countdown only advances while a usable elytra is on the chest, so the retries wait
        // until the swap shows up there.
        if (this.pendingFallFlyingTicks > 0 && this.mc.isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
            this.pendingFallFlyingTicks--;
            player.tryToStartFallFlying();
        }
        // Swap back only after the retries are spent and the player is on the ground; if
        // trySwapBackFromAutoElytra cannot act, it runs again next tick.
        if (this.autoEquippedElytra && this.pendingFallFlyingTicks <= 0 && this.mc.isOnGround(player)) {
            this.trySwapBackFromAutoElytra(player);
        }
    }

    void reset() {
        this.jumpWasDown = false;
        this.lastJumpTap = -1L;
        this.pendingFallFlyingTicks = 0;
        this.clearAutoEquipState();
    }

    private void handleDoubleJump(final Minecraft mc, final LocalPlayer player) {
        // The release is recorded before any early return, so the edge flag stays correct even
        // while the feature is off or the player is grounded.
        final boolean jumpDown = mc.options.keyJump.isDown();
        if (!jumpDown) {
            this.jumpWasDown = false;
        }
        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.MOD_ENABLED)
            || !AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.ELYTRA_DOUBLE_JUMP)) {
            return;
        }
        // Being grounded, in water, on a ladder-like block or riding cancels any pending first tap
        // and retries, so both taps must happen in the air.
        if (this.mc.isOnGround(player) || this.mc.isInWater(player) || player.onClimbable() || player.isPassenger()) {
            this.lastJumpTap = -1L;
            this.pendingFallFlyingTicks = 0;
            return;
        }
        // Only a fresh press counts; it is ignored while the key is still held, while any screen
        // is open, or while abilities flying is on.
        if (!jumpDown || this.jumpWasDown || this.mc.getCurrentScreen(mc) != null || player.getAbilities().flying) {
            return;
        }

        this.jumpWasDown = true;
        final long now = AutoSwapCommon.getMonotonicMillis();
        final AutoSwapConfig config = AutoSwapCommon.getConfigSnapshot();
        // Example: with a 300 ms window, taps at 1000 and 1250 ms give 250 <= 300 and form a
        // double tap; a second tap at 1400 instead becomes the new first tap.
        if (this.lastJumpTap > 0L && now - this.lastJumpTap <= config.doubleJumpWindowMs) {
            // Consumed here so that a third tap starts a new pair.
            this.lastJumpTap = -1L;
            // Второй тап: если элитры уже надеты — сразу взлетаем, иначе надеваем их из инвентаря.
            if (this.mc.isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
                this.pendingFallFlyingTicks = 4;
                player.tryToStartFallFlying();
                return;
            }

            // Auto-equip needs the player's own inventory menu as the open container and an empty
            // cursor; otherwise this double tap is dropped.
            if (player.containerMenu != player.inventoryMenu || !player.inventoryMenu.getCarried().isEmpty()) {
                return;
            }
            // Copied before the swap, since afterwards the chest slot holds the elytra.
            final ItemStack chestBeforeAutoEquip = player.getItemBySlot(EquipmentSlot.CHEST).copy();
            final int elytraRawSlot = this.slotSwapper.findFirstMatching(player.getInventory(), this.mc::isUsableElytra);
            if (elytraRawSlot >= 0 && this.slotSwapper.swap(player, elytraRawSlot, InventoryRawSlots.CHEST)) {
                this.pendingFallFlyingTicks = 6;
                // An empty chest leaves nothing to restore, so no swap-back state is kept.
                if (!chestBeforeAutoEquip.isEmpty()) {
                    this.savedChestBeforeAutoElytra = chestBeforeAutoEquip;
                    this.autoEquippedElytra = true;
                    this.autoEquippedElytraSourceRawSlot = elytraRawSlot;
                }
            }
            return;
        }
        this.lastJumpTap = now;
    }

    /**
     * Keeps its state when it cannot act yet. Clears the state when there is nothing to restore,
     * when the chest no longer holds the elytra, or after a successful swap.
     */
    private void trySwapBackFromAutoElytra(final LocalPlayer player) {
        if (!this.autoEquippedElytra || this.savedChestBeforeAutoElytra.isEmpty()) {
            this.clearAutoEquipState();
            return;
        }
        if (player.containerMenu != player.inventoryMenu || !player.inventoryMenu.getCarried().isEmpty()) {
            // Держим auto-elytra активным, пока игрок в каком-либо экране и/или курсор несёт предмет.
            return;
        }
        // Something other than a usable elytra now occupies the chest, so restoring is abandoned
        // rather than overwriting it.
        if (!this.mc.isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
            this.clearAutoEquipState();
            return;
        }

        final Inventory inventory = player.getInventory();
        int sourceRawSlot = this.autoEquippedElytraSourceRawSlot;
        // Prefer the remembered slot while it still holds the saved item; otherwise take the first
        // slot holding the same item, for example after the player moved it.
        if (sourceRawSlot < 0
            || sourceRawSlot >= 36
            || inventory.getItem(sourceRawSlot).isEmpty()
            || !this.isSwapBackChestCandidate(inventory.getItem(sourceRawSlot), this.savedChestBeforeAutoElytra)) {
            sourceRawSlot = this.slotSwapper.findFirstMatching(
                inventory,
                stack -> this.mc.isSameItem(stack, this.savedChestBeforeAutoElytra)
            );
        }
        // Not found: state is kept and the search repeats on the next grounded tick.
        if (sourceRawSlot < 0) {
            return;
        }
        // A failed swap also keeps the state for another try.
        if (!this.slotSwapper.swap(player, sourceRawSlot, InventoryRawSlots.CHEST)) {
            return;
        }
        this.clearAutoEquipState();
    }

    private boolean isSwapBackChestCandidate(final ItemStack stack, final ItemStack savedChest) {
        return !stack.isEmpty() && !savedChest.isEmpty() && this.mc.isSameItem(stack, savedChest);
    }

    private void clearAutoEquipState() {
        this.autoEquippedElytra = false;
        this.savedChestBeforeAutoElytra = ItemStack.EMPTY;
        this.autoEquippedElytraSourceRawSlot = -1;
    }
}
