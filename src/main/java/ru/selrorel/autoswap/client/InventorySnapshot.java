/*
 * Keeps copies of the player's 36 main inventory slots, equipment and selected hotbar slot as of
 * the last capture. The live inventory is then compared against them to tell whether the player
 * moved items by hand. capture must run before the comparisons are meaningful; after reset every
 * stored stack is empty and the selected slot is -1. Each stack is copied, so later changes to the
 * live inventory leave the snapshot as it was.
 */
package ru.selrorel.autoswap.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import ru.selrorel.autoswap.logic.ItemDecisions;

final class InventorySnapshot {
    private final McAccess mc;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private ItemStack chest = ItemStack.EMPTY;
    private ItemStack head = ItemStack.EMPTY;
    private ItemStack legs = ItemStack.EMPTY;
    private ItemStack feet = ItemStack.EMPTY;
    private ItemStack selectedStack = ItemStack.EMPTY;

    /**
     * Fixed 36-entry array whose entries are never null; it matches the main slots read by
     * capture.
     */
    private ItemStack[] inventory = createEmptyInventorySnapshot();
    private int selectedSlot = -1;

    InventorySnapshot(final McAccess mc) {
        this.mc = mc;
    }

    ItemStack getMainHand() {
        return this.mainHand;
    }

    ItemStack getOffHand() {
        return this.offHand;
    }

    ItemStack getChest() {
        return this.chest;
    }

    ItemStack getHead() {
        return this.head;
    }

    ItemStack getLegs() {
        return this.legs;
    }

    ItemStack getFeet() {
        return this.feet;
    }

    ItemStack getSelectedStack() {
        return this.selectedStack;
    }

    int getSelectedSlot() {
        return this.selectedSlot;
    }

    void capture(final LocalPlayer player) {
        final Inventory sourceInventory = player.getInventory();
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            this.inventory[rawSlot] = sourceInventory.getItem(rawSlot).copy();
        }

        this.mainHand = player.getMainHandItem().copy();
        this.offHand = player.getOffhandItem().copy();
        this.chest = player.getItemBySlot(EquipmentSlot.CHEST).copy();
        this.head = player.getItemBySlot(EquipmentSlot.HEAD).copy();
        this.legs = player.getItemBySlot(EquipmentSlot.LEGS).copy();
        this.feet = player.getItemBySlot(EquipmentSlot.FEET).copy();
        // The selected stack is read by index from the inventory rather than taken from the
        // main-hand copy.
        this.selectedSlot = this.mc.getSelectedSlot(sourceInventory);
        this.selectedStack = sourceInventory.getItem(this.selectedSlot).copy();
    }

    void reset() {
        this.mainHand = ItemStack.EMPTY;
        this.offHand = ItemStack.EMPTY;
        this.chest = ItemStack.EMPTY;
        this.head = ItemStack.EMPTY;
        this.legs = ItemStack.EMPTY;
        this.feet = ItemStack.EMPTY;
        this.selectedStack = ItemStack.EMPTY;
        this.inventory = createEmptyInventorySnapshot();
        this.selectedSlot = -1;
    }

    /**
     * Detects the offhand item moving to the main hand: the offhand was non-empty, is now empty,
     * and the main hand holds the same item. A changed hotbar selection rules this out, since the
     * main hand then shows a different slot.
     */
    boolean wasManualSwapToMainHand(final LocalPlayer player) {
        final Inventory inventory = player.getInventory();
        if (this.selectedSlot != this.mc.getSelectedSlot(inventory)) {
            return false;
        }

        return !this.offHand.isEmpty()
            && player.getOffhandItem().isEmpty()
            && this.mc.isSameItem(this.offHand, player.getMainHandItem());
    }

    /**
     * Mirror case: the selected stack left the main hand, which is now empty, and the same item
     * now sits in the offhand.
     */
    boolean wasManualSwapToOffHand(final LocalPlayer player) {
        if (this.selectedSlot != this.mc.getSelectedSlot(player.getInventory())) {
            return false;
        }
        return !this.selectedStack.isEmpty()
            && player.getMainHandItem().isEmpty()
            && this.mc.isSameItem(this.selectedStack, player.getOffhandItem());
    }

    /**
     * Detects putting on armor from the main hand: the selected stack maps to an armor slot, the
     * main hand is now empty, and that slot holds the same item.
     */
    boolean wasManualArmorEquipFromMainHand(final LocalPlayer player) {
        final Inventory inventory = player.getInventory();
        if (this.selectedSlot != this.mc.getSelectedSlot(inventory)) {
            return false;
        }
        if (!player.getMainHandItem().isEmpty() || this.selectedStack.isEmpty()) {
            return false;
        }

        // A null slot or a hand slot means the item is not worn, so this cannot be an armor equip.
        final EquipmentSlot equippedSlot = this.mc.getEquipmentSlot(this.selectedStack);
        if (equippedSlot == null
            || equippedSlot == EquipmentSlot.MAINHAND
            || equippedSlot == EquipmentSlot.OFFHAND) {
            return false;
        }

        final ItemStack equippedNow = player.getItemBySlot(equippedSlot);
        return !equippedNow.isEmpty() && this.mc.isSameItem(equippedNow, this.selectedStack);
    }

    /**
     * Compares the total amount of the offhand item before and after. Before is the snapshot main
     * slots plus the previous offhand count; after is the live main slots plus the final offhand,
     * counted only if it is still the same item. Example: 10 in slots and 16 in hand before, then
     * 10 and 15 after, passes 26 and 25 to ItemDecisions.hasCountDecreased.
     */
    boolean didOffhandItemCountDecrease(
        final Inventory inventory,
        final ItemStack previousOffhand,
        final ItemStack finalOffhand
    ) {
        if (previousOffhand.isEmpty()) {
            return false;
        }
        // previousOffhand is not among the 36 snapshot slots, so its own count is added
        // separately.
        final int previousCount = this.countMatchingItems(this.inventory, previousOffhand) + previousOffhand.getCount();
        int finalCount = this.countMatchingItems(inventory, previousOffhand);
        if (!finalOffhand.isEmpty() && this.mc.isSameItem(previousOffhand, finalOffhand)) {
            finalCount += finalOffhand.getCount();
        }
        return ItemDecisions.hasCountDecreased(previousCount, finalCount);
    }

    /**
     * True when more of the item sit in the main inventory than in the snapshot, as when the
     * player moves it there.
     */
    boolean didItemCountIncrease(final Inventory inventory, final ItemStack stack) {
        return this.countMatchingItems(inventory, stack) > this.countMatchingItems(this.inventory, stack);
    }

    /**
     * Sums stack counts rather than stacks, over every non-empty entry holding the same item.
     */
    private int countMatchingItems(final ItemStack[] stacks, final ItemStack stack) {
        int count = 0;
        for (final ItemStack candidate : stacks) {
            if (!candidate.isEmpty() && this.mc.isSameItem(candidate, stack)) {
                count += candidate.getCount();
            }
        }
        return count;
    }

    /**
     * Same sum over the live inventory's first 36 slots, so the armor and offhand slots are not
     * counted.
     */
    private int countMatchingItems(final Inventory inventory, final ItemStack stack) {
        int count = 0;
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            final ItemStack candidate = inventory.getItem(rawSlot);
            if (!candidate.isEmpty() && this.mc.isSameItem(candidate, stack)) {
                count += candidate.getCount();
            }
        }
        return count;
    }

    /**
     * Filled with ItemStack.EMPTY rather than null, so counting and comparisons never meet a null
     * entry.
     */
    private static ItemStack[] createEmptyInventorySnapshot() {
        final ItemStack[] snapshot = new ItemStack[36];
        for (int rawSlot = 0; rawSlot < snapshot.length; rawSlot++) {
            snapshot[rawSlot] = ItemStack.EMPTY;
        }
        return snapshot;
    }
}
