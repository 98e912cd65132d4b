// Stand-in (not the game's code): a block type: the tool kind that mines it, the tier level its
// drops need, and whether shears cut it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public record Block(String tool, int level, boolean shears) {
    public static final Block AIR = new Block(null, 0, false);

    public BlockState defaultBlockState() {
        return new BlockState(this);
    }
}
