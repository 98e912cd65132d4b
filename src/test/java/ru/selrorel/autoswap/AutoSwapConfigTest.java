/*
 * Checks the config's two cleaning steps. normalizeItemId trims, lowercases and adds the minecraft
 * namespace, and returns null for anything that isn't a single namespace:path id. clamp raises a
 * too-short double-jump window to 120 and removes null, bad and duplicate offhand ids after
 * normalising. It also replaces a null list with the default item.
 */
package ru.selrorel.autoswap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AutoSwapConfigTest {
    @Test
    void normalizeItemIdAddsTheNamespaceLowercasesAndRejectsBadSyntax() {
        assertEquals("minecraft:shield", AutoSwapConfig.normalizeItemId("  Shield "));
        assertEquals("mymod:dir/item.v2", AutoSwapConfig.normalizeItemId("MyMod:dir/Item.v2"));
        for (String bad : Arrays.asList(null, "", "   ", ":shield", "minecraft:", "bad id", "a:b:c", "sh!eld")) {
            // The input is the failure message, so a failing case names itself. String.valueOf
            // turns the null case into "null".
            assertNull(AutoSwapConfig.normalizeItemId(bad), String.valueOf(bad));
        }
    }

    @Test
    void clampBoundsTheWindowAndCleansTheOffhandList() {
        AutoSwapConfig config = AutoSwapConfig.defaults();
        config.doubleJumpWindowMs = 10;
        config.offhandItems = new ArrayList<>(Arrays.asList("Totem_Of_Undying", null, "??", "minecraft:totem_of_undying", "shield"));
        config.clamp();
        assertEquals(120, config.doubleJumpWindowMs);
        assertEquals(List.of("minecraft:totem_of_undying", "minecraft:shield"), config.offhandItems);

        config.offhandItems = null;
        config.clamp();
        assertEquals(List.of(AutoSwapConfig.DEFAULT_OFFHAND_ITEM), config.offhandItems);
    }
}
