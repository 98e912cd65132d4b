/*
 * Sets up one player with an inventory, a level and a game mode in a Minecraft instance logging to
 * System.out, plus AutoSwapMcAccess and a SlotSwapper built on it. Tests reach everything through
 * the package-private fields, place items with give and read them back with id.
 */
package ru.selrorel.autoswap.client;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * A player in a world on the stand-in client, with the mod's own McAccess.
 */
final class TestWorld {
    final Minecraft minecraft = new Minecraft(Path.of("target"), System.out);
    final LocalPlayer player = new LocalPlayer(minecraft);
    final Inventory inventory = player.getInventory();
    final McAccess mc = new AutoSwapMcAccess();
    final SlotSwapper swapper = new SlotSwapper(mc);

    TestWorld() {
        // The player, level and game mode are attached after construction, so the swapper and
        // handlers find them through minecraft. SlotSwapperTest shows that without the game mode a
        // swap refuses.
        minecraft.player = player;
        minecraft.level = new ClientLevel();
        minecraft.gameMode = new MultiPlayerGameMode();
    }

    void give(int slot, String id, int count) {
        // An unknown id fails at orElseThrow, so a mistyped item name stops the test during setup.
        inventory.setItem(slot, new ItemStack(BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(id)).orElseThrow(), count));
    }

    String id(int slot) {
        ItemStack stack = inventory.getItem(slot);
        // Returns only the path, dropping the namespace, so a torch reads "torch" and an empty
        // slot reads "empty".
        return stack.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(stack.getItem()).path();
    }
}
