// Stand-in (not the game's code): the player's abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
