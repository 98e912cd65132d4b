/*
 * Plays inventory scenarios end to end through the script host and compares the printed
 * inventories, with one transcript shared by both loaders. Each case starts a fresh game in its
 * own temporary directory. Config comes from the defaults unless a test writes autoswap.json first
 * or toggles a setting with /autoswap, whose chat reply the transcript must include. Slots use the
 * host's numbering: 36 to 39 are armour from feet to head and 40 is the offhand.
 */
package ru.selrorel.autoswap;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Jobs 10-20, each through the Fabric and the NeoForge start.
 */
class InventoryJobsTest {
    @TempDir
    Path gameDir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void doubleJumpPutsOnAnElytraAndTheChestPieceGoesBackAfterLanding(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 38 iron_chestplate
                > give 5 elytra
                > air
                > hold jump
                > tick
                > release jump
                > tick
                > hold jump
                > tick
                > release jump
                > tick
                > inv
                selected 0, gliding
                  5: 1 minecraft:iron_chestplate
                  38 chest: 1 minecraft:elytra
                > ground
                > tick
                > inv
                selected 0, not gliding
                  5: 1 minecraft:elytra
                  38 chest: 1 minecraft:iron_chestplate
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void leavingTheWorldDropsTheArmedSwapBack(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 38 diamond_chestplate
                > give 12 elytra
                > air
                > hold jump
                > tick
                > release jump
                > tick
                > hold jump
                > tick
                > release jump
                > tick 2
                > leave
                > tick
                > join
                > give 38 elytra
                > give 12 diamond_chestplate
                > ground
                > tick 3
                > inv
                selected 0, not gliding
                  12: 1 minecraft:diamond_chestplate
                  38 chest: 1 minecraft:elytra
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void doubleJumpGlidesOnlyWithinTheWindow(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 38 elytra
                > air
                > hold jump
                > tick
                > release jump
                > tick 6
                > hold jump
                > tick
                > inv
                selected 0, not gliding
                  38 chest: 1 minecraft:elytra
                > release jump
                > tick
                > hold jump
                > tick
                > inv
                selected 0, gliding
                  38 chest: 1 minecraft:elytra
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void wornOutElytraIsReplacedButOneTakenOffIsNot(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 38 elytra
                > give 7 elytra
                > tick
                > damage 38 432
                > tick
                > inv
                selected 0, not gliding
                  7: 1 minecraft:elytra (damage 431/432)
                  38 chest: 1 minecraft:elytra
                > clear 38
                > give 12 elytra
                > tick
                > inv
                selected 0, not gliding
                  7: 1 minecraft:elytra (damage 431/432)
                  12: 1 minecraft:elytra
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void brokenArmourIsReplacedByThePieceWithMostDurabilityLeft(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 39 iron_helmet
                > give 10 iron_helmet 1 100
                > give 11 diamond_helmet 1 300
                > tick
                > damage 39 165
                > tick
                > inv
                selected 0, not gliding
                  11: 1 minecraft:diamond_helmet (damage 300/363)
                  39 head: 1 minecraft:iron_helmet (damage 100/165)
                > clear 39
                > give 12 iron_helmet 1 100
                > tick
                > inv
                selected 0, not gliding
                  11: 1 minecraft:diamond_helmet (damage 300/363)
                  12: 1 minecraft:iron_helmet (damage 100/165)
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void usedUpOffhandItemIsReplacedOnlyWhenListed(String loader) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/autoswap.json"),
                "{\"offhandItems\": [\"minecraft:totem_of_undying\", \"minecraft:shield\"]}");
        Game.session(loader, gameDir, """
                > give 40 totem_of_undying
                > give 20 totem_of_undying
                > give 21 shield
                > tick
                > use 40
                > tick
                > inv
                selected 0, not gliding
                  21: 1 minecraft:shield
                  40 offhand: 1 minecraft:totem_of_undying
                > use 40
                > tick
                > inv
                selected 0, not gliding
                  40 offhand: 1 minecraft:shield
                > give 40 bread
                > give 22 bread 5
                > tick
                > use 40
                > tick
                > inv
                selected 0, not gliding
                  22: 5 minecraft:bread
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void brokenMainHandItemIsReplacedWithTheSameItem(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 0 diamond_pickaxe
                > give 25 iron_pickaxe
                > give 26 diamond_pickaxe 1 50
                > tick
                > damage 0 1561
                > tick
                > inv
                selected 0, not gliding
                  0: 1 minecraft:diamond_pickaxe (damage 50/1561)
                  25: 1 minecraft:iron_pickaxe
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void torchesAreRefilledInTheMainHandAndTheOffhand(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 0 torch 5
                > give 12 soul_torch 10
                > tick
                > use 0 5
                > tick
                > give 40 redstone_torch 2
                > give 14 redstone_torch 7
                > tick
                > use 40 2
                > tick
                > inv
                selected 0, not gliding
                  0: 10 minecraft:soul_torch
                  40 offhand: 7 minecraft:redstone_torch
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void blocksAreRefilledWithTheSameBlockOnly(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 1 cobblestone 4
                > give 14 dirt 64
                > select 1
                > tick
                > use 1 4
                > tick
                > give 15 cobblestone 30
                > give 1 cobblestone 2
                > tick
                > use 1 2
                > tick
                > inv
                selected 1, not gliding
                  1: 30 minecraft:cobblestone
                  14: 64 minecraft:dirt
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void bestToolIsSelectedInTheHotbarOrSwappedIn(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 0 bread
                > give 4 diamond_shovel
                > give 20 diamond_pickaxe
                > target block dirt
                > hold attack
                > tick
                > release attack
                > tick
                > inv
                selected 4, not gliding
                  0: 1 minecraft:bread
                  4: 1 minecraft:diamond_shovel
                  20: 1 minecraft:diamond_pickaxe
                > select 0
                > target block obsidian
                > hold attack
                > tick
                > inv
                selected 0, not gliding
                  0: 1 minecraft:diamond_pickaxe
                  4: 1 minecraft:diamond_shovel
                  20: 1 minecraft:bread
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void bestWeaponIsSelectedForAnEntityAndKeptUnlessSwitchedOff(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > /autoswap auto_select_weapon
                [chat] Auto-select weapon: ON
                > give 0 bread
                > give 3 iron_pickaxe
                > give 6 stone_sword
                > give 30 diamond_sword
                > target entity
                > hold attack
                > tick
                > release attack
                > tick
                > /autoswap auto_select_weapon
                [chat] Auto-select weapon: OFF
                > target block stone
                > hold attack
                > tick
                > inv
                selected 0, not gliding
                  0: 1 minecraft:diamond_sword
                  3: 1 minecraft:iron_pickaxe
                  6: 1 minecraft:stone_sword
                  30: 1 minecraft:bread
                > /autoswap keep_weapon_on_entity
                [chat] Keep weapon on entity: OFF
                > tick
                > inv
                selected 3, not gliding
                  0: 1 minecraft:diamond_sword
                  3: 1 minecraft:iron_pickaxe
                  6: 1 minecraft:stone_sword
                  30: 1 minecraft:bread
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void sameToolTypeIsKeptUntilSwitchedOff(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > give 0 wooden_pickaxe
                > give 1 diamond_pickaxe
                > target block stone
                > hold attack
                > tick
                > inv
                selected 0, not gliding
                  0: 1 minecraft:wooden_pickaxe
                  1: 1 minecraft:diamond_pickaxe
                > /autoswap keep_same_tool_type
                [chat] Keep same tool type: OFF
                > tick
                > inv
                selected 1, not gliding
                  0: 1 minecraft:wooden_pickaxe
                  1: 1 minecraft:diamond_pickaxe
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void slotIsRestoredWhenAttackIsReleased(String loader) throws Exception {
        Game.session(loader, gameDir, """
                > /autoswap restore_slot_after_auto_tool
                [chat] Restore slot after auto tool: ON
                > give 5 bread
                > select 5
                > give 22 diamond_shovel
                > target block dirt
                > hold attack
                > tick
                > inv
                selected 5, not gliding
                  5: 1 minecraft:diamond_shovel
                  22: 1 minecraft:bread
                > release attack
                > tick
                > inv
                selected 5, not gliding
                  5: 1 minecraft:bread
                  22: 1 minecraft:diamond_shovel
                """);
    }
}
