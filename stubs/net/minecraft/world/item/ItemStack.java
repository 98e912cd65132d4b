// Stand-in (not the game's code): a count of one item with its damage.
package net.minecraft.world.item;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static boolean isSameItem(ItemStack left, ItemStack right) {
        return left.getItem() == right.getItem();
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().is(tag);
    }

    public boolean is(Predicate<Holder<Item>> predicate) {
        return predicate.test(this::is);
    }

    public int getDamageValue() {
        return damage;
    }

    /**
     * Stored as given here; the game clamps the damage to between 0 and getMaxDamage().
     */
    public void setDamageValue(int damage) {
        this.damage = damage;
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(state);
    }

    public <T> T get(DataComponentType<T> type) {
        // Data comes only from the item type here, so every stack of an item gives the same value;
        // the game keeps data per stack.
        return getItem().get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    /**
     * The English name made from the item's id: totem_of_undying gives Totem of Undying.
     */
    public Component getHoverName() {
        // The game takes the name from the item's translated text, not from its id.
        StringBuilder name = new StringBuilder();
        for (String word : BuiltInRegistries.ITEM.getKey(getItem()).path().split("_")) {
            boolean small = word.equals("of") || word.equals("and");
            name.append(name.length() == 0 ? "" : " ")
                    .append(small ? word : word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1));
        }
        return Component.literal(name.toString());
    }

    @Override
    public String toString() {
        String id = BuiltInRegistries.ITEM.getKey(getItem()).toString();
        return getCount() + " " + id + (damage > 0 ? " (damage " + damage + "/" + getMaxDamage() + ")" : "");
    }
}
