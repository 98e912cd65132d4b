// Stand-in (not the game's code): something in the world.
package net.minecraft.world.entity;

public abstract class Entity {
}
