// Stand-in (not the game's code): a small set of the game's items with their facts, registered
// under their ids.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432)
            .component(DataComponents.EQUIPPABLE, new Equippable(EquipmentSlot.CHEST))));
    public static final Item TORCH = block("torch", null, 0, false);
    public static final Item SOUL_TORCH = block("soul_torch", null, 0, false);
    public static final Item REDSTONE_TORCH = block("redstone_torch", null, 0, false);

    static {
        // tier name, level, speed, durability, sword attack damage
        Object[][] tiers = {
                {"wooden", 0, 2f, 59, 3}, {"stone", 1, 4f, 131, 4}, {"iron", 2, 6f, 250, 5},
                {"diamond", 3, 8f, 1561, 6}, {"netherite", 4, 9f, 2031, 7}};
        for (Object[] tier : tiers) {
            String name = (String) tier[0];
            int level = (int) tier[1];
            float speed = (float) tier[2];
            int durability = (int) tier[3];
            // Only swords get ATTRIBUTE_MODIFIERS here, and only attack damage; in the game swords
            // also change attack speed, and axes, pickaxes, shovels and hoes carry attack
            // modifiers too.
            register(name + "_sword", new Item(new Item.Properties().durability(durability).tag(ItemTags.SWORDS)
                    .tool("sword", level, speed)
                    .component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                            new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, (int) tier[4], EquipmentSlot.MAINHAND))))));
            register(name + "_pickaxe", new Item(new Item.Properties().durability(durability).tag(ItemTags.PICKAXES).tool("pickaxe", level, speed)));
            register(name + "_axe", new Item(new Item.Properties().durability(durability).tag(ItemTags.AXES).tool("axe", level, speed)));
            register(name + "_shovel", new Item(new Item.Properties().durability(durability).tag(ItemTags.SHOVELS).tool("shovel", level, speed)));
            register(name + "_hoe", new Item(new Item.Properties().durability(durability).tag(ItemTags.HOES).tool("hoe", level, speed)));
        }
        register("shears", new ShearsItem(new Item.Properties().durability(238)));
        register("bow", new BowItem(new Item.Properties().durability(384)));
        register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
        register("trident", new TridentItem(new Item.Properties().durability(250)));
        register("fishing_rod", new FishingRodItem(new Item.Properties().durability(64)));
        register("shield", new ShieldItem(new Item.Properties().durability(336)));
        register("flint_and_steel", new FlintAndSteelItem(new Item.Properties().durability(64)));
        register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)));
        // material, helmet, chestplate, leggings, boots durability
        Object[][] armour = {{"iron", 165, 240, 225, 195}, {"diamond", 363, 528, 495, 429}};
        for (Object[] set : armour) {
            armour(set[0] + "_helmet", (int) set[1], EquipmentSlot.HEAD);
            armour(set[0] + "_chestplate", (int) set[2], EquipmentSlot.CHEST);
            armour(set[0] + "_leggings", (int) set[3], EquipmentSlot.LEGS);
            armour(set[0] + "_boots", (int) set[4], EquipmentSlot.FEET);
        }
        block("stone", "pickaxe", 0, false);
        block("cobblestone", "pickaxe", 0, false);
        block("dirt", "shovel", 0, false);
        block("oak_planks", "axe", 0, false);
        block("oak_log", "axe", 0, false);
        block("obsidian", "pickaxe", 3, false);
        block("cobweb", "sword", 0, true);
        block("oak_leaves", "hoe", 0, true);
        register("bread", new Item(new Item.Properties()));
    }

    private Items() {
    }

    /**
     * Loads this class, so that the registry holds every item.
     */
    public static void bootstrap() {
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", id), item);
    }

    private static Item block(String id, String tool, int level, boolean shears) {
        return register(id, new BlockItem(new Block(tool, level, shears), new Item.Properties()));
    }

    private static void armour(String id, int durability, EquipmentSlot slot) {
        // Armour gets no attribute modifiers here; in the game each piece gives armour points
        // through them.
        register(id, new Item(new Item.Properties().durability(durability).component(DataComponents.EQUIPPABLE, new Equippable(slot))));
    }
}
