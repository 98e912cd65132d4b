// Stand-in (not the game's code): a menu of slots and the stack carried on the cursor; a left
// pick-up click works as in the game.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    /**
     * An empty cursor takes the slot's stack; a carried stack goes into an empty slot, tops up the
     * same item to its stack size, or swaps with a different one.
     */
    public void clicked(int slotId, int button, ContainerInput input) {
        // Only a left pick-up click on a slot does anything here; in the game other inputs work,
        // and a pick-up click at -999 drops the carried stack.
        if (input != ContainerInput.PICKUP || button != ClickAction.PRIMARY.ordinal() || slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            carried = inSlot;
            slot.set(ItemStack.EMPTY);
        } else if (inSlot.isEmpty()) {
            slot.set(carried);
            carried = ItemStack.EMPTY;
        } else if (ItemStack.isSameItem(inSlot, carried) && inSlot.getDamageValue() == carried.getDamageValue()) {
            int moved = Math.max(0, Math.min(carried.getCount(), inSlot.getMaxStackSize() - inSlot.getCount()));
            inSlot.grow(moved);
            carried.shrink(moved);
            if (carried.isEmpty()) {
                carried = ItemStack.EMPTY;
            }
        } else {
            slot.set(carried);
            carried = inSlot;
        }
    }
}
