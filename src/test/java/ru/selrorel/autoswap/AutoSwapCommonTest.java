/*
 * Tests the shared config lifecycle against a temporary game directory. A saved config must
 * survive a reload with its values clamped. A file that fails to parse must leave the defaults in
 * force without being overwritten. Each test calls init itself, and resetForTesting after every
 * test returns the shared state to a cold start so no config carries into the next test.
 */
package ru.selrorel.autoswap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class AutoSwapCommonTest {
    @TempDir
    Path gameDir;

    private Path file() {
        return gameDir.resolve("config/autoswap.json");
    }

    @AfterEach
    void coldStart() {
        AutoSwapCommon.resetForTesting();
    }

    @Test
    void keepsSavedValuesAcrossAReloadAndClampsThem() {
        AutoSwapCommon.init(gameDir, LoggerFactory.getLogger("test"));
        AutoSwapConfig changed = AutoSwapConfig.defaults();
        changed.refillBlocks = false;
        changed.doubleJumpWindowMs = 900;
        changed.offhandItems = List.of("Shield", "minecraft:shield", "bad id");
        AutoSwapCommon.saveConfig(changed);
        AutoSwapCommon.reloadConfig();
        AutoSwapConfig loaded = AutoSwapCommon.getConfigSnapshot();
        assertFalse(loaded.refillBlocks);
        // 900 is above the window's range and comes back clamped to 500.
        assertEquals(500, loaded.doubleJumpWindowMs);
        // "Shield" normalises to the same id as "minecraft:shield", so the duplicate collapses,
        // and "bad id" is dropped.
        assertEquals(List.of("minecraft:shield"), loaded.offhandItems);
    }

    @Test
    void aBrokenFileFallsBackToTheDefaultsAndIsKeptForRepair() throws Exception {
        Files.createDirectories(file().getParent());
        Files.writeString(file(), "{\"refillBlocks\": false, ");
        AutoSwapCommon.init(gameDir, LoggerFactory.getLogger("test"));
        assertTrue(AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_BLOCKS));
        // The truncated text is still on disk byte for byte after init.
        assertEquals("{\"refillBlocks\": false, ", Files.readString(file()));
    }
}
