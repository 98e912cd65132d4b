// Stand-in (not the game's code): a registry entry as seen by tag checks.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

@FunctionalInterface
public interface Holder<T> {
    boolean is(TagKey<T> tag);
}
