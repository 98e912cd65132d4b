// Stand-in (not the game's code): the kind of slot click.
package net.minecraft.world.inventory;

public enum ContainerInput {
    /**
     * The game also has QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL.
     */
    PICKUP
}
