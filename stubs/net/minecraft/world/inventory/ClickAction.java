// Stand-in (not the game's code): the mouse button of a slot click.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY,
    SECONDARY
}
