// Stand-in (not the game's code): the item class the game gives this kind of item.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
