/*
 * Notices that an equipped or held item has worn out or run out by comparing the live player with
 * the earlier state held in InventorySnapshot, then moves a replacement into place through
 * SlotSwapper. handle tries elytra, armor, offhand items and the main hand in that order, and
 * stops after the first swap that succeeds. Each step does nothing when its feature flag is off.
 * McAccess supplies the item tests, item ids and the selected hotbar slot, and InventoryRawSlots
 * names the target slots.
 */
package ru.selrorel.autoswap.client;

import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapFeature;
import ru.selrorel.autoswap.logic.ItemDecisions;

final class BrokenEquipmentReplacer {
    private final McAccess mc;
    private final SlotSwapper slotSwapper;
    /**
     * Only read here: it supplies the previous equipment and the checks for manual moves that veto
     * a replacement.
     */
    private final InventorySnapshot snapshot;

    BrokenEquipmentReplacer(final McAccess mc, final SlotSwapper slotSwapper, final InventorySnapshot snapshot) {
        this.mc = mc;
        this.slotSwapper = slotSwapper;
        this.snapshot = snapshot;
    }

    /**
     * Runs at most one replacement per call; the first that succeeds wins. Elytra is checked
     * before armor, so a worn-out elytra on the chest gets another elytra rather than a
     * chestplate.
     */
    boolean handle(final LocalPlayer player) {
        // This check comes before all four steps, so a manual equip also blocks the totem and
        // main-hand replacements for this call.
        if (snapshot.wasManualArmorEquipFromMainHand(player)) {
            return false; // игрок вручную надел броню из основной руки — ничего не заменяем
        }
        if (this.replaceBrokenElytra(player)) return true;
        if (this.replaceBrokenArmor(player)) return true;
        if (this.replaceBrokenTotem(player)) return true;
        return this.replaceBrokenMainhand(player);
    }

    private boolean replaceBrokenElytra(final LocalPlayer player) {
        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_ELYTRA)) return false;
        // Only an elytra that was still usable when the snapshot was taken can count as worn out
        // now.
        if (!this.mc.isUsableElytra(this.snapshot.getChest())) return false;
        // A worn-out elytra stays in the chest slot; an emptied slot means the player took it off.
        final ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!this.mc.isSameItem(chest, this.snapshot.getChest()) || this.mc.isUsableElytra(chest)) return false;
        // Whichever usable elytra findFirstMatching reports first is used, with no ranking by
        // durability.
        final int raw = this.slotSwapper.findFirstMatching(player.getInventory(), this.mc::isUsableElytra);
        return raw >= 0 && this.slotSwapper.swap(player, raw, InventoryRawSlots.CHEST);
    }

    private boolean replaceBrokenArmor(final LocalPlayer player) {
        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_ARMOR)) return false;
        // The || chain stops at the first slot that gets a swap, so at most one piece is replaced
        // per call.
        return this.tryReplaceArmor(player, EquipmentSlot.HEAD, this.snapshot.getHead(), InventoryRawSlots.HEAD)
                || this.tryReplaceArmor(player, EquipmentSlot.CHEST, this.snapshot.getChest(), InventoryRawSlots.CHEST)
                || this.tryReplaceArmor(player, EquipmentSlot.LEGS, this.snapshot.getLegs(), InventoryRawSlots.LEGS)
                || this.tryReplaceArmor(player, EquipmentSlot.FEET, this.snapshot.getFeet(), InventoryRawSlots.FEET);
    }

    private boolean replaceBrokenTotem(final LocalPlayer player) {
        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_TOTEM)) return false;
        // An empty previous offhand means nothing could have run out, and a manual swap to the
        // main hand explains the loss without anything breaking.
        if (this.snapshot.getOffHand().isEmpty() || this.snapshot.wasManualSwapToMainHand(player)) return false;
        final boolean removed = this.snapshot.didOffhandItemCountDecrease(player.getInventory(), this.snapshot.getOffHand(), player.getOffhandItem());
        // Both must hold: the count went down and the offhand is now empty, so a stack that still
        // has items left is not touched.
        if (!removed || !player.getOffhandItem().isEmpty()) return false;

        final Set<String> offhandItems = AutoSwapCommon.getOffhandItemIds();
        final String prevId = this.mc.getItemId(this.snapshot.getOffHand());
        // Only items whose id is in the configured offhand set are refilled, and no refill happens
        // when no id can be read.
        if (prevId == null || !offhandItems.contains(prevId)) return false;

        final Inventory inv = player.getInventory();
        final int selectedSlot = this.mc.getSelectedSlot(inv);
        // An exact match for the previous item is preferred, and the selected hotbar slot is
        // skipped so the held item is not pulled away. Failing that, any item in the offhand set
        // is used.
        int raw = this.slotSwapper.findFirstMatchingExcluding(inv, selectedSlot, s -> this.mc.isSameItem(s, this.snapshot.getOffHand()));
        if (raw < 0) {
            raw = this.slotSwapper.findFirstMatchingExcluding(inv, selectedSlot, s -> offhandItems.contains(this.mc.getItemId(s)));
        }
        return raw >= 0 && this.slotSwapper.swap(player, raw, InventoryRawSlots.OFFHAND);
    }

    private boolean replaceBrokenMainhand(final LocalPlayer player) {
        final Inventory inventory = player.getInventory();
        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_MAINHAND)) return false;
        // If the hotbar selection has changed, the empty hand is not the slot the snapshot saw, so
        // the two cannot be compared.
        if (this.snapshot.getSelectedSlot() != this.mc.getSelectedSlot(inventory)) return false;
        if (this.snapshot.getMainHand().getCount() <= 0 || this.snapshot.wasManualSwapToOffHand(player)) return false;
        if (!player.getMainHandItem().isEmpty()) return false;
        if (!this.mc.isReplaceableMainhand(this.snapshot.getMainHand())) return false;

        final int raw = this.slotSwapper.findFirstMatching(inventory, s -> this.mc.isSameItem(s, this.snapshot.getMainHand()));
        // The target is the current selected slot, which the check above ties to the slot in the
        // snapshot.
        return raw >= 0 && this.slotSwapper.swap(player, raw, this.mc.getSelectedSlot(inventory));
    }

    private boolean tryReplaceArmor(final LocalPlayer player, final EquipmentSlot slot,
                                    final ItemStack prevGearSlot, final int armorSlotRaw) {
        // A piece counts as broken only if it belonged to this slot, the slot is now empty, and
        // its count did not rise in the inventory.
        if (this.mc.getEquipmentSlot(prevGearSlot) != slot) {
            return false;
        }
        if (!player.getItemBySlot(slot).isEmpty()) {
            return false;
        }
        // A piece the player moved into the inventory is not broken.
        if (this.snapshot.didItemCountIncrease(player.getInventory(), prevGearSlot)) {
            return false;
        }
        final int raw = this.findBestArmor(player.getInventory(), slot);
        return raw >= 0 && this.slotSwapper.swap(player, raw, armorSlotRaw);
    }

    private int findBestArmor(final Inventory inv, final EquipmentSlot slot) {
        int best = -1;
        double bestValue = -1.0;
        // Scans inventory slots 0 to 35 and keeps the highest armor score. Because the test is a
        // strict >, a tie keeps the lower index: with scores of 0.5 at slot 3 and 0.5 at slot 10,
        // slot 3 wins. Returns -1 when no stack fits this slot.
        for (int i = 0; i < 36; i++) {
            final ItemStack stack = inv.getItem(i);
            if (this.mc.getEquipmentSlot(stack) != slot) continue;
            final double value = ItemDecisions.getArmorScore(this.mc.getRemainingDurabilityRatio(stack), stack.getMaxDamage());
            if (value > bestValue) {
                bestValue = value;
                best = i;
            }
        }
        return best;
    }
}
