// Stand-in (not the game's code): the key of one kind of item data.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
