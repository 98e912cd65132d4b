/*
 * Implements McAccess on top of the Minecraft client API: reading and changing the selected slot,
 * classifying items, clicking menu slots, sending messages, managing screens and creating key
 * mappings. Most item checks gather raw facts from the stack and pass them to ItemDecisions. Those
 * facts include destroy speed, tag or class membership, damage and max damage. The game-free
 * scoring rules therefore live in ItemDecisions, and this class only turns stacks into inputs.
 * Every key mapping it creates goes into a single "autoswap" category, which is registered lazily
 * on the first createKey call.
 */
package ru.selrorel.autoswap.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.state.BlockState;

import ru.selrorel.autoswap.logic.ItemDecisions;

public final class AutoSwapMcAccess implements McAccess {
    /**
     * Static and lazily filled, so the category is registered once and shared by every key this
     * class creates.
     */
    private static KeyMapping.Category keyCategory;

    private static KeyMapping.Category keyCategory() {
        if (keyCategory == null) {
            keyCategory = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("autoswap", "autoswap"));
        }
        return keyCategory;
    }

    @Override
    public int getSelectedSlot(Inventory inventory) {
        return inventory.getSelectedSlot();
    }

    @Override
    public void setSelectedSlot(Inventory inventory, int slot) {
        // Only hotbar indices 0–8 are applied, and other values are ignored without error; for
        // example, 9 leaves the selection unchanged.
        if (slot < 0 || slot > 8) return;
        inventory.setSelectedSlot(slot);
    }

    @Override
    public boolean isOnGround(LocalPlayer player) {
        return player.onGround();
    }

    @Override
    public boolean isInWater(LocalPlayer player) {
        return player.isInWater();
    }

    @Override
    public boolean isSameItem(ItemStack left, ItemStack right) {
        return ItemStack.isSameItem(left, right);
    }

    @Override
    public float getToolScore(ItemStack stack, BlockState state) {
        // Shears are flagged separately, and the remaining durability ratio is passed in, so
        // ItemDecisions can weigh wear as well as speed and drop correctness.
        return ItemDecisions.getToolScore(
                stack.getDestroySpeed(state),
                stack.getItem() instanceof ShearsItem,
                stack.isCorrectToolForDrops(state),
                getRemainingDurabilityRatio(stack)
        );
    }

    @Override
    public float getWeaponScore(ItemStack stack) {
        // Only items tagged as swords get a non-zero damage input; every other item is scored with
        // damage 0.
        boolean swordFamily = !stack.isEmpty() && stack.is(holder -> holder.is(ItemTags.SWORDS));
        float damage = 0.0f;
        if (swordFamily) {
            var modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            // compute starts from a base of 1.0 and applies the stack's main-hand attack damage
            // modifiers. A stack without the component uses EMPTY and yields the base value 1.0.
            damage = (float) modifiers.compute(Attributes.ATTACK_DAMAGE, 1.0, EquipmentSlot.MAINHAND);
        }
        return ItemDecisions.getWeaponScore(swordFamily, damage);
    }

    @Override
    public boolean isSameFamily(ItemStack previous, ItemStack candidate) {
        return ItemDecisions.isSameFamily(familyKey(previous), familyKey(candidate), candidate.isEmpty());
    }

    /**
     * Pickaxes, shovels, axes and hoes share one key, so a pickaxe and an axe count as the same
     * family, and swords share another. Any other item falls back to its Item class. A class key
     * never equals a string key, so for example shears never match a sword.
     */
    private static Object familyKey(ItemStack stack) {
        if (stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.AXES) || stack.is(ItemTags.HOES)) {
            return "autoswap:digger";
        }
        if (stack.is(ItemTags.SWORDS)) return "autoswap:sword";
        return stack.getItem().getClass();
    }

    @Override
    public boolean isUsableElytra(ItemStack stack) {
        // Damage and max damage are passed so ItemDecisions can reject an elytra that is too worn
        // to fly.
        return ItemDecisions.isUsableElytra(stack.is(Items.ELYTRA), stack.getDamageValue(), stack.getMaxDamage());
    }

    @Override
    public boolean isTorch(ItemStack stack) {
        return stack.is(Items.TORCH) || stack.is(Items.SOUL_TORCH) || stack.is(Items.REDSTONE_TORCH);
    }

    @Override
    public boolean isRefillBlock(ItemStack stack) {
        // The torch flag is passed so ItemDecisions can separate torches, which have their own
        // refill feature, from ordinary block items.
        return ItemDecisions.isRefillBlock(stack.getItem() instanceof BlockItem, isTorch(stack));
    }

    @Override
    public boolean isReplaceableMainhand(ItemStack stack) {
        var item = stack.getItem();
        return ItemDecisions.isReplaceableMainhand(
                item instanceof BowItem,
                item instanceof CrossbowItem,
                item instanceof TridentItem,
                item instanceof FishingRodItem,
                item instanceof ShieldItem,
                item instanceof ShearsItem,
                item instanceof FlintAndSteelItem,
                stack.isDamageableItem()
        );
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        // Returns null both for an empty stack and for a stack without an equippable component.
        if (stack.isEmpty()) return null;
        var equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable == null ? null : equippable.slot();
    }

    @Override
    public double getRemainingDurabilityRatio(ItemStack stack) {
        return ItemDecisions.getRemainingDurabilityRatio(stack.isDamageableItem(), stack.getDamageValue(), stack.getMaxDamage());
    }

    @Override
    public String getItemId(ItemStack stack) {
        // Returns null for a null or empty stack and for an item with no registry key, so callers
        // must handle a missing id.
        if (stack == null || stack.isEmpty()) return null;
        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key == null ? null : key.toString();
    }

    @Override
    public void clickSlot(MultiPlayerGameMode gameMode, int containerId, int menuSlot, LocalPlayer player) {
        // Sends a primary-button PICKUP click on a menu slot, the same action as a left mouse
        // click, which moves a stack to or from the cursor.
        gameMode.handleContainerInput(containerId, menuSlot, ClickAction.PRIMARY.ordinal(), ContainerInput.PICKUP, player);
    }

    @Override
    public void sendActionBar(LocalPlayer player, Component message) {
        player.sendOverlayMessage(message);
    }

    @Override
    public void sendChat(LocalPlayer player, Component message) {
        player.sendSystemMessage(message);
    }

    @Override
    public Screen getCurrentScreen(Minecraft minecraft) {
        return minecraft.gui.screen();
    }

    @Override
    public void openScreen(Minecraft minecraft, Screen screen) {
        minecraft.gui.setScreen(screen);
    }

    @Override
    public KeyMapping createKey(String translationKey) {
        // Key code -1 leaves the mapping unbound until the player assigns a key in the controls
        // screen.
        return new KeyMapping(translationKey, InputConstants.Type.KEYSYM, -1, keyCategory());
    }
}
