// Stand-in (not the game's code): an item type with the game's facts: stack size, durability,
// tags, item data and, for tools, the blocks they mine and their tier.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public int getMaxStackSize() {
        return properties.maxStackSize;
    }

    public int getMaxDamage() {
        return properties.maxDamage;
    }

    /**
     * Tags come only from Properties.tag here; the game loads item tags from data packs.
     */
    boolean is(TagKey<Item> tag) {
        return properties.tags.contains(tag);
    }

    @SuppressWarnings("unchecked")
    <T> T get(DataComponentType<T> type) {
        return (T) properties.components.get(type);
    }

    /**
     * The tier's speed on a block of this tool's kind (swords cut cobweb at 15), else 1.
     */
    public float getDestroySpeed(BlockState state) {
        Block block = state.getBlock();
        if (properties.tool == null || !properties.tool.equals(block.tool())) {
            return 1.0f;
        }
        return properties.tool.equals("sword") ? 15.0f : properties.speed;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Block block = state.getBlock();
        return properties.tool != null && properties.tool.equals(block.tool()) && properties.level >= block.level();
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private final Set<TagKey<Item>> tags = new HashSet<>();
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private String tool;
        private int level;
        private float speed;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return stacksTo(1);
        }

        public Properties tag(TagKey<Item> tag) {
            tags.add(tag);
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        /**
         * A tool of the given kind (pickaxe, axe, shovel, hoe, sword) and tier level and speed.
         */
        public Properties tool(String tool, int level, float speed) {
            this.tool = tool;
            this.level = level;
            this.speed = speed;
            return this;
        }
    }
}
