/*
 * Drives the config screen, item picker and item id screen end to end with Game.play, once per
 * loader. Each script of clicks, scrolls, typing and key presses runs to completion, and the test
 * then checks the transcript and the JSON config left in the temporary game directory. Lines
 * beginning "> " echo a script step, and bracketed lines record what the game reported. Matching
 * exact substrings therefore pins both the order of the reactions and their text.
 */
package ru.selrorel.autoswap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Jobs 6-9: the config screen, the item picker and the item id screen, driven through the example
 * host at its 427x240 GUI size. Scrolled down three steps the offhand list's first item sits at
 * y 176, its remove cross at x 370, and the Add row follows the last item.
 */
class ScreenJobsTest {
    /**
     * A fresh directory for each test, so no config carries over between runs or loaders.
     */
    @TempDir
    Path gameDir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void rowsAndSliderChangeAndDoneSaves(String loader) throws Exception {
        // The screen opens on the tick after the command. The click at 200 60 flips the master
        // switch and 60 115 flips the double-jump switch. A press at x 159 on the slider, dragged
        // to 248 and released, sets 309 ms. The click at 270 222 is Done.
        String out = Game.play(loader, gameDir, """
                /autoswap
                tick
                click 200 60
                click 60 115
                click 159 138
                drag 248 138
                up
                click 270 222
                """);
        // Only Done produces the saved message, and the screen closes right after it.
        assertTrue(out.endsWith("> click 270 222\n[action bar] AutoSwap settings saved\n[screen] closed\n"), out);
        AutoSwapConfig saved = saved();
        assertFalse(saved.modEnabled);
        assertFalse(saved.elytraDoubleJump);
        assertEquals(309, saved.doubleJumpWindowMs);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void removeResetCancelAndEscapeSaveNothing(String loader) throws Exception {
        // Scrolls three steps, clicks the first offhand item's cross at 370 185 and dumps the
        // screen. It then resets with 60 222 and dumps again. Next it flips the master switch and
        // leaves with 350 222, then reopens, flips it again and leaves with Escape.
        String out = Game.play(loader, gameDir, """
                /autoswap
                tick
                click 200 60
                scroll 200 150 -3
                click 370 185
                screen
                click 60 222
                screen
                click 200 60
                click 350 222
                /autoswap
                tick
                click 200 60
                press esc
                """);
        // Splitting on the echoed screen step gives the dump after each "screen" step: index 1
        // follows the removal and index 2 follows the reset.
        String[] screens = out.split("> screen\n");
        // After removal the totem's name no longer appears. After the reset the dump is back on
        // the settings screen and shows an ON entry.
        assertTrue(screens[1].contains(" 367   59  OFF") && !screens[1].contains("Totem of Undying"), screens[1]);
        assertTrue(screens[2].startsWith("screen AutoSwap Settings") && screens[2].contains(" 359   59  ON"), screens[2]);
        // Cancel and Escape both close the screen without a save message.
        assertTrue(out.contains("> click 350 222\n[screen] closed\n") && out.endsWith("> press esc\n[screen] closed\n"), out);
        // Comparing the Gson output of both objects checks every serialised field, so nothing may
        // differ from the defaults after cancel and escape.
        assertEquals(new Gson().toJson(AutoSwapConfig.defaults()), new Gson().toJson(saved()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void pickerFiltersByIdOrNameAndPicksByClickOrEnter(String loader) throws Exception {
        // Typing "bow" and pressing Enter does not leave the picker; the click at 130 55 picks
        // instead. "flint and" with Enter picks straight away. The click at 150 222 opens the item
        // id screen and Escape returns. The click at 300 222 cancels the picker, and Done saves.
        String out = Game.play(loader, gameDir, """
                /autoswap
                tick
                scroll 200 150 -3
                click 200 200
                type bow
                press enter
                click 130 55
                scroll 200 150 -1
                click 200 200
                type flint and
                press enter
                scroll 200 150 -1
                click 200 202
                click 150 222
                press esc
                click 200 202
                click 300 222
                click 270 222
                """);
        // No screen line follows Enter on "bow", so the picker stays open until the grid click
        // returns to the settings screen.
        assertTrue(out.contains("> press enter\n> click 130 55\n[screen] AutoSwap Settings\n"), out);
        assertTrue(out.contains("> click 150 222\n[screen] Enter an item ID\n> press esc\n[screen] AutoSwap Settings\n"), out);
        assertTrue(out.contains("> click 300 222\n[screen] AutoSwap Settings\n"), out);
        // New ids are appended after the default totem, in the order they were picked.
        assertEquals(List.of("minecraft:totem_of_undying", "minecraft:bow", "minecraft:flint_and_steel"), saved().offhandItems);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void itemIdScreenTakesOnlyAValidIdAndAddsItOnce(String loader) throws Exception {
        // "Bad Id" is typed and confirmed with 160 150. Six backspaces then clear its six
        // characters, and "Shield" is entered with Enter. A second attempt with "minecraft:SHIELD"
        // is confirmed by click before Done.
        String out = Game.play(loader, gameDir, """
                /autoswap
                tick
                scroll 200 150 -3
                click 200 200
                click 150 222
                type Bad Id
                click 160 150
                press backspace
                press backspace
                press backspace
                press backspace
                press backspace
                press backspace
                type Shield
                press enter
                scroll 200 150 -1
                click 200 200
                click 150 222
                type minecraft:SHIELD
                click 160 150
                click 270 222
                """);
        // No screen line follows the confirm of "Bad Id", so an invalid id keeps the item id
        // screen open.
        assertTrue(out.contains("> click 160 150\n> press backspace\n"), out);
        assertTrue(out.contains("> press enter\n[screen] AutoSwap Settings\n"), out);
        // "Shield" and "minecraft:SHIELD" both end up as minecraft:shield, and the list holds it
        // only once.
        assertEquals(List.of("minecraft:totem_of_undying", "minecraft:shield"), saved().offhandItems);
    }

    @Test
    void modListConfigButtonOpensTheConfigScreen() throws Exception {
        // NeoForge only: the "config" step opens the screen from the mod list. The master switch
        // is then flipped and saved with Done, which the saved false proves.
        String out = Game.play("neoforge", gameDir, "config\nclick 200 60\nclick 270 222\n");
        assertTrue(out.contains("> config\n[screen] AutoSwap Settings\n"), out);
        assertFalse(saved().modEnabled);
    }

    /**
     * Reads back the file Game.config returns for this game directory, so assertions see what was
     * persisted.
     */
    private AutoSwapConfig saved() throws Exception {
        return new Gson().fromJson(Game.config(gameDir), AutoSwapConfig.class);
    }
}
