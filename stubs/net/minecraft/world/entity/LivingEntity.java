// Stand-in (not the game's code): an entity that lives.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
