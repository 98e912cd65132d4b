// Stand-in (not the game's code): a block position in the world.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
