// Stand-in (not the game's code): shears cut cobweb and leaves at speed 15 and get their drops.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }

    @Override
    public float getDestroySpeed(BlockState state) {
        return state.getBlock().shears() ? 15.0f : 1.0f;
    }

    @Override
    public boolean isCorrectToolForDrops(BlockState state) {
        return state.getBlock().shears();
    }
}
