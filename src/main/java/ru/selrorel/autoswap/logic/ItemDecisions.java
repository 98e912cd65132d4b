/*
 * Turns plain item attributes such as damage, destroy speed and type flags into numeric scores and
 * yes/no decisions for choosing which item to swap in. Tool, weapon and armor scores are compared
 * through isBetterThanCurrent, and getBestSlot scans an array of slot scores with that same
 * margin. The class holds no state.
 */
package ru.selrorel.autoswap.logic;

import java.util.Objects;

/**
 * Pure item-selection rules independent of Minecraft classes.
 */
public final class ItemDecisions {
    /**
     * A candidate must beat the current score by more than this, so near-equal items are not
     * swapped.
     */
    public static final float SWAP_MARGIN = 0.05f;

    private ItemDecisions() {}

    public static double getRemainingDurabilityRatio(boolean damageable, int damage, int maxDamage) {
        // Non-damageable items, or a maxDamage of 0, count as full; damage 25 of 100 gives 0.75.
        return damageable && maxDamage > 0 ? 1.0 - ((double) damage / maxDamage) : 1.0;
    }

    public static float getToolScore(float destroySpeed, boolean shears, boolean correctForDrops, double durabilityRatio) {
        boolean shearsUseful = shears && correctForDrops;
        if (destroySpeed <= 1.0f && !shearsUseful) return 0.0f;

        float score = destroySpeed;
        // A tool that yields drops always outranks one that only mines faster
        if (correctForDrops) score += 1000.0f;
        // The durability ratio lies between 0 and 1, so it only breaks ties between similar
        // speeds.
        score += (float) durabilityRatio;
        return score;
    }

    public static float getWeaponScore(boolean sword, float swordRank) {
        return sword ? swordRank : 0.0f;
    }

    public static double getArmorScore(double durabilityRatio, int maxDamage) {
        // Adds maxDamage/10000 as a tiebreak; ratio 1.0 with maxDamage 500 scores 1.05.
        return durabilityRatio + (maxDamage / 10000.0);
    }

    public static boolean isUsableElytra(boolean elytra, int damage, int maxDamage) {
        // Damage 430 of 432 is usable, but 431 is not.
        return elytra && damage < maxDamage - 1;
    }

    public static boolean isReplaceableMainhand(boolean bow, boolean crossbow, boolean trident, boolean fishingRod,
                                                boolean shield, boolean shears, boolean flintAndSteel,
                                                boolean damageable) {
        return bow || crossbow || trident || fishingRod || shield || shears || flintAndSteel || damageable;
    }

    public static boolean isRefillBlock(boolean blockItem, boolean torch) {
        return blockItem && !torch;
    }

    public static boolean isBetterThanCurrent(float candidateScore, float currentScore) {
        return candidateScore > currentScore + SWAP_MARGIN;
    }

    public static boolean isSameFamily(Object previousFamilyKey, Object candidateFamilyKey, boolean candidateEmpty) {
        // An empty candidate never matches, even when both keys are null.
        if (candidateEmpty) return false;
        return Objects.equals(previousFamilyKey, candidateFamilyKey);
    }

    public static boolean hasCountDecreased(int previousTotal, int currentTotal) {
        return currentTotal < previousTotal;
    }

    public static int getBestSlot(float[] scores, float currentScore) {
        if (scores == null) return -1;
        int best = -1;
        // Each accepted slot raises the bar, so a later slot must beat it by the margin; ties keep
        // the earlier index, and -1 means none beat currentScore.
        float bestScore = currentScore;
        for (int i = 0; i < scores.length; i++) {
            if (isBetterThanCurrent(scores[i], bestScore)) {
                bestScore = scores[i];
                best = i;
            }
        }
        return best;
    }
}
