// Stand-in (not the game's code): what the crosshair is on.
package net.minecraft.world.phys;

public abstract class HitResult {
}
