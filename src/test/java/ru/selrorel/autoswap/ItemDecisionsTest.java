/*
 * Checks the pure rules in ItemDecisions by calling them with literal numbers and strings, with no
 * game objects involved. Each test fixes one rule: how tools rank, the margin a new slot must
 * beat, elytra wear, and the durability, armour, family and refill checks.
 */
package ru.selrorel.autoswap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.selrorel.autoswap.logic.ItemDecisions;

class ItemDecisionsTest {
    @Test
    void toolScoreRanksCorrectDropsFirstThenSpeedThenDurability() {
        // A tool with speed 2 whose third flag is set outranks a speed-12 tool without it, so that
        // flag weighs more than speed. Speed 8 then outranks speed 6 even when the faster tool's
        // ratio is 0.0 against 1.0.
        assertTrue(ItemDecisions.getToolScore(2f, false, true, 0.1) > ItemDecisions.getToolScore(12f, false, false, 1.0));
        assertTrue(ItemDecisions.getToolScore(8f, false, true, 0.0) > ItemDecisions.getToolScore(6f, false, true, 1.0));
        // At speed 1 the score is zero unless both flags are set, and then it is exactly 1002.
        assertEquals(0f, ItemDecisions.getToolScore(1f, false, true, 1.0));
        assertEquals(0f, ItemDecisions.getToolScore(1f, true, false, 1.0));
        assertEquals(1002f, ItemDecisions.getToolScore(1f, true, true, 1.0));
    }

    @Test
    void aCandidateMustBeatTheBestByMoreThanTheMargin() {
        // Index 1 wins here. 2.04 fails to clear 2.0 and 2.1 clears it. 2.12 then fails to clear
        // 2.1, so the first clear winner is kept. Together with the 2.05 case, the margin is at
        // least about 0.05 and under 0.1.
        assertEquals(1, ItemDecisions.getBestSlot(new float[] {2.04f, 2.1f, 2.12f}, 2.0f));
        assertEquals(-1, ItemDecisions.getBestSlot(new float[] {2.05f, 1f}, 2.0f));
        // A null score array gives -1, the same result as no winner.
        assertEquals(-1, ItemDecisions.getBestSlot(null, 0f));
    }

    @Test
    void elytraIsUsableUntilItsLastPointOfDurability() {
        // With a maximum of 432, damage 430 is still usable. Damage 431 leaves one point, which
        // already counts as unusable. The first flag being false always fails.
        assertTrue(ItemDecisions.isUsableElytra(true, 430, 432));
        assertFalse(ItemDecisions.isUsableElytra(true, 431, 432));
        assertFalse(ItemDecisions.isUsableElytra(false, 0, 432));
    }

    @Test
    void durabilityArmourFamilyAndRefillRules() {
        // 100 damage out of 400 leaves 0.75. A zero maximum, or a false first flag, reads as full
        // durability (1.0).
        assertEquals(0.75, ItemDecisions.getRemainingDurabilityRatio(true, 100, 400));
        assertEquals(1.0, ItemDecisions.getRemainingDurabilityRatio(true, 5, 0));
        assertEquals(1.0, ItemDecisions.getRemainingDurabilityRatio(false, 5, 400));
        // At equal ratio the higher second argument ranks higher. At 0.5, however, 528 loses to
        // 0.6 at 165, so the ratio can outweigh the second argument.
        assertTrue(ItemDecisions.getArmorScore(1.0, 528) > ItemDecisions.getArmorScore(1.0, 363));
        assertTrue(ItemDecisions.getArmorScore(0.5, 528) < ItemDecisions.getArmorScore(0.6, 165));
        assertFalse(ItemDecisions.isSameFamily(null, null, true));
        assertTrue(ItemDecisions.isSameFamily("autoswap:digger", "autoswap:digger", false));
        assertFalse(ItemDecisions.isRefillBlock(true, true));
    }
}
