/*
 * Holds an item stack with its id plus a lowercase id and name, and matches search text by
 * substring against the lowercase pair only.
 */
package ru.selrorel.autoswap.client;

import net.minecraft.world.item.ItemStack;

record OffhandItemEntry(ItemStack stack, String id, String idLower, String nameLower) {

    boolean matches(final String query) {
        return this.idLower.contains(query) || this.nameLower.contains(query);
    }
}
