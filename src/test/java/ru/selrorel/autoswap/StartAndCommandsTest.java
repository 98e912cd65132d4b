/*
 * Runs the mod's start, its /autoswap commands and its key bindings through both loaders and
 * checks the transcripts and the saved config. Game.play returns the transcript of a script.
 * Game.session instead takes a transcript that mixes "> " steps with the expected bracketed
 * output. After a run of switch flips, assertSwitchesFlippedExcept compares every AutoSwapFeature
 * in the saved file against the defaults.
 */
package ru.selrorel.autoswap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.Gson;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Jobs 1-5 and 21, each through the Fabric and the NeoForge start.
 */
class StartAndCommandsTest {
    /**
     * Twelve binding names, pressed in this order by the key test. toggle_mod and
     * toggle_elytra_double_jump give the first two action-bar lines asserted there. No key here
     * covers KEEP_WEAPON_ON_ENTITY.
     */
    private static final List<String> TOGGLE_KEYS = List.of("toggle_mod", "toggle_elytra_double_jump",
            "toggle_replace_broken_elytra", "toggle_replace_broken_armor", "toggle_replace_broken_totem",
            "toggle_auto_select_tool", "toggle_auto_select_weapon", "toggle_keep_same_tool_type",
            "toggle_replace_broken_mainhand", "toggle_refill_torch", "toggle_refill_blocks",
            "toggle_restore_slot_after_auto_tool");

    @TempDir
    Path gameDir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void startLogsAndWritesTheDefaultConfig(String loader) throws Exception {
        // An empty script runs only the start, which must log and leave a config equal to the
        // defaults.
        String out = Game.play(loader, gameDir, "");
        assertTrue(out.contains("AutoSwap initialized"), out);
        assertEquals(new Gson().toJson(AutoSwapConfig.defaults()), new Gson().toJson(new Gson().fromJson(Game.config(gameDir), AutoSwapConfig.class)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void configScreenOpensOnTheNextTickWhenNoOtherScreenIsOpen(String loader) throws Exception {
        // A command opens the screen on the following tick, not at once. "/autoswap open" given
        // while the screen is already open produces nothing until Escape closes it; the next tick
        // then opens it. The open_config key needs two ticks before the screen appears.
        Game.session(loader, gameDir, """
                > /autoswap
                > tick
                [screen] AutoSwap Settings
                > /autoswap open
                > tick
                > press esc
                [screen] closed
                > tick
                [screen] AutoSwap Settings
                > press esc
                [screen] closed
                > key open_config
                > tick
                > tick
                [screen] AutoSwap Settings
                """);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void reloadRereadsTheFile(String loader) throws Exception {
        // The callback overwrites the file with only refillTorch false. After reload, the
        // refill_torch command reports ON, which shows that the reloaded false was what got
        // flipped.
        String out = Game.play(loader, gameDir, "pause\n/autoswap reload\n/autoswap refill_torch\n", () -> {
            try {
                Files.writeString(gameDir.resolve("config/autoswap.json"), "{\"refillTorch\": false}");
            } catch (IOException e) {
                // Wraps the checked IOException, since the callback cannot throw it.
                throw new UncheckedIOException(e);
            }
        });
        assertTrue(out.contains("[chat] AutoSwap config reloaded\n> /autoswap refill_torch\n[chat] Refill torches: ON"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void eachSwitchCommandFlipsAndSavesItsSwitch(String loader) throws Exception {
        // "toggle" and the "enabled" command both flip MOD_ENABLED, so it ends at its default
        // while every other feature is flipped once.
        StringBuilder script = new StringBuilder("/autoswap toggle\n");
        for (AutoSwapFeature feature : AutoSwapFeature.values()) {
            script.append("/autoswap ").append(feature.commandName()).append('\n');
        }
        String out = Game.play(loader, gameDir, script.toString());
        assertTrue(out.contains("> /autoswap toggle\n[chat] AutoSwap enabled: OFF\n> /autoswap enabled\n[chat] AutoSwap enabled: ON\n"), out);
        assertTrue(out.contains("> /autoswap auto_select_weapon\n[chat] Auto-select weapon: ON\n"), out);
        // 14 chat lines: one for "toggle" plus one for each feature command. That implies thirteen
        // features.
        assertEquals(14, out.lines().filter(line -> line.startsWith("[chat] ")).count(), out);
        assertSwitchesFlippedExcept(AutoSwapFeature.MOD_ENABLED);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void eachToggleKeyFlipsAndSavesItsSwitchOnTheActionBar(String loader) throws Exception {
        // All twelve keys are pressed before one tick, and action-bar lines appear only on that
        // tick. toggle_mod is pressed a second time, so MOD_ENABLED returns to default, giving 13
        // lines in all. KEEP_WEAPON_ON_ENTITY has no key and stays unchanged.
        String out = Game.play(loader, gameDir, "key " + String.join("\nkey ", TOGGLE_KEYS) + "\ntick\nkey toggle_mod\ntick\n");
        assertTrue(out.contains("> tick\n[action bar] AutoSwap enabled: OFF\n[action bar] Elytra on double jump: OFF\n"), out);
        assertEquals(13, out.lines().filter(line -> line.startsWith("[action bar] ")).count(), out);
        assertSwitchesFlippedExcept(AutoSwapFeature.MOD_ENABLED, AutoSwapFeature.KEEP_WEAPON_ON_ENTITY);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void switchedOffNothingMovesAndTheKeySwitchesItBackOn(String loader) throws Exception {
        // With the mod off, using both torches in hotbar slot 0 empties it, and the stack in slot
        // 9 stays where it is. The key then switches the mod back on, reported on the next tick.
        Game.session(loader, gameDir, """
                > give 0 torch 2
                > give 9 torch 64
                > /autoswap toggle
                [chat] AutoSwap enabled: OFF
                > tick
                > use 0 2
                > tick
                > inv
                selected 0, not gliding
                  9: 64 minecraft:torch
                > key toggle_mod
                > tick
                [action bar] AutoSwap enabled: ON
                """);
    }

    /**
     * For each feature the saved value must differ from the default exactly when the feature is
     * not in the unchanged list.
     */
    private void assertSwitchesFlippedExcept(AutoSwapFeature... unchanged) throws Exception {
        AutoSwapConfig saved = new Gson().fromJson(Game.config(gameDir), AutoSwapConfig.class);
        for (AutoSwapFeature feature : AutoSwapFeature.values()) {
            boolean flipped = !List.of(unchanged).contains(feature);
            assertEquals(feature.get(AutoSwapConfig.defaults()) != flipped, feature.get(saved), feature.name());
        }
    }
}
