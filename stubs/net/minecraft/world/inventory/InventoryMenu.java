// Stand-in (not the game's code): the player's own menu in the game's slot order: 0 craft
// result, 1-4 craft grid, 5-8 head to feet, 9-35 main, 36-44 hotbar, 45 offhand.
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        ItemStack[] craft = new ItemStack[5];
        Arrays.fill(craft, ItemStack.EMPTY);
        Container crafting = new Container() {
            @Override
            public ItemStack getItem(int slot) {
                return craft[slot];
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                craft[slot] = stack;
            }
        };
        // Slots here take any stack; in the game slot 0 refuses placed items and 5-8 take only
        // fitting armour.
        for (int i = 0; i < 5; i++) {
            slots.add(new Slot(crafting, i));
        }
        for (int raw = 39; raw >= 36; raw--) {
            slots.add(new Slot(inventory, raw));
        }
        for (int raw = 9; raw < 36; raw++) {
            slots.add(new Slot(inventory, raw));
        }
        for (int raw = 0; raw < 9; raw++) {
            slots.add(new Slot(inventory, raw));
        }
        slots.add(new Slot(inventory, Inventory.SLOT_OFFHAND));
    }
}
