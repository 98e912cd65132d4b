// Stand-in (not the game's code): a creature the player can attack.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
