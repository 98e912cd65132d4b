/*
 * Routes the mod's reads of and actions on the game through one interface: hotbar selection,
 * ground and water state, item comparisons and scores, slot clicks, messages, screens and key
 * creation. Callers such as DoubleJumpElytraHandler and InventorySnapshot hold an instance for
 * these queries. A single implementation can therefore bind them to the game API in use.
 */
package ru.selrorel.autoswap.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Абстракция над прямыми обращениями к API Minecraft.
 */
public interface McAccess {

    // --- player & inventory state -------------------------------------------

    int getSelectedSlot(Inventory inventory);

    void setSelectedSlot(Inventory inventory, int slot);

    boolean isOnGround(LocalPlayer player);

    boolean isInWater(LocalPlayer player);

    // --- stack comparisons & scoring ---------------------------------------

    boolean isSameItem(ItemStack left, ItemStack right);

    float getToolScore(ItemStack stack, BlockState state);

    float getWeaponScore(ItemStack stack);

    boolean isSameFamily(ItemStack left, ItemStack right);

    /**
     * Used both to check what the chest slot holds and as the search predicate when auto-equipping
     * an elytra.
     */
    boolean isUsableElytra(ItemStack stack);

    boolean isTorch(ItemStack stack);

    boolean isRefillBlock(ItemStack stack);

    boolean isReplaceableMainhand(ItemStack stack);

    /**
     * Callers treat a null result or a hand slot as meaning the item is not worn.
     */
    EquipmentSlot getEquipmentSlot(ItemStack stack);

    double getRemainingDurabilityRatio(ItemStack stack);

    String getItemId(ItemStack stack);

    // --- player actions ----------------------------------------------------

    void clickSlot(MultiPlayerGameMode gameMode, int containerId, int slotId, LocalPlayer player);

    void sendActionBar(LocalPlayer player, Component message);

    void sendChat(LocalPlayer player, Component message);

    // --- screens -----------------------------------------------------------

    Screen getCurrentScreen(Minecraft client);

    void openScreen(Minecraft client, Screen screen);

    // --- keybinding registration ------------------------------------------

    KeyMapping createKey(String name);
}
