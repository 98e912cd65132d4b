// Stand-in (not the game's code): additive attribute modifiers an item gives in a slot.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public double compute(Attribute attribute, double base, EquipmentSlot slot) {
        // The game also matches slot groups and applies multiplying operations.
        double value = base;
        for (Entry entry : modifiers) {
            if (entry.attribute() == attribute && entry.slot() == slot) {
                value += entry.amount();
            }
        }
        return value;
    }

    public record Entry(Attribute attribute, double amount, EquipmentSlot slot) {
    }
}
