/*
 * Mutable settings object that Gson reads from and writes to JSON: thirteen boolean switches, a
 * timing window and a list of offhand item ids. copy makes an independent instance with its own
 * list. clamp forces the window into range and rewrites the list as normalized, deduplicated ids.
 * AutoSwapCommon calls clamp after every load and every saveConfig.
 */
package ru.selrorel.autoswap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * JSON model of the mod configuration. Public fields without getters are read and written
 * directly by Gson. Value ranges are enforced in {@link #clamp()}.
 */
public final class AutoSwapConfig {
    public static final String DEFAULT_OFFHAND_ITEM = "minecraft:totem_of_undying";

    public boolean modEnabled = true;

    public boolean elytraDoubleJump = true;

    public boolean replaceBrokenElytra = true;

    public boolean replaceBrokenArmor = true;
    public boolean replaceBrokenTotem = true;
    public boolean autoSelectTool = true;

    /**
     * Automatic weapon selection. Off by default.
     */
    public boolean autoSelectWeapon = false;

    public boolean keepWeaponOnEntity = true;
    public boolean keepSameToolType = true;

    /**
     * Replace a broken main-hand item. On by default.
     */
    public boolean replaceBrokenMainhand = true;
    public boolean refillTorch = true;
    public boolean refillBlocks = true;

    /**
     * Return to the player's slot after an action taken with autoSelectTool. Off by default.
     */
    public boolean restoreSlotAfterAutoTool = false;

    /**
     * clamp keeps this within 120..500 ms. The default of 260 already lies inside that range.
     */
    public int doubleJumpWindowMs = 260;

    /**
     * Item ids allowed in the offhand. Default - only the totem.
     */
    public List<String> offhandItems = defaultOffhandItems();

    public static AutoSwapConfig defaults() {
        return new AutoSwapConfig();
    }

    public AutoSwapConfig copy() {
        AutoSwapConfig copy = new AutoSwapConfig();
        // Every switch is copied via AutoSwapFeature, so no field can be missed.
        for (AutoSwapFeature feature : AutoSwapFeature.values()) {
            feature.set(copy, feature.get(this));
        }
        copy.doubleJumpWindowMs = doubleJumpWindowMs;
        // A new list is made so that edits to one instance's list never affect the other.
        copy.offhandItems = offhandItems == null ? defaultOffhandItems() : new ArrayList<>(offhandItems);
        return copy;
    }

    public void clamp() {
        // For example, 90 becomes 120, 800 becomes 500, and 260 stays as it is.
        doubleJumpWindowMs = Math.max(120, Math.min(500, doubleJumpWindowMs));
        offhandItems = sanitizeOffhandItems(offhandItems);
    }

    public static List<String> defaultOffhandItems() {
        List<String> defaults = new ArrayList<>(1);
        defaults.add(DEFAULT_OFFHAND_ITEM);
        return defaults;
    }

    private static List<String> sanitizeOffhandItems(List<String> raw) {
        // Only null falls back to the totem default. An empty list, or one whose entries are all
        // invalid, stays empty.
        if (raw == null) {
            return defaultOffhandItems();
        }
        // LinkedHashSet drops duplicates after normalization and keeps first-seen order. For
        // example, ["Totem_Of_Undying", "minecraft:totem_of_undying", "bad id"] becomes
        // ["minecraft:totem_of_undying"], because the space makes the last entry invalid.
        LinkedHashSet<String> deduped = new LinkedHashSet<>();
        for (String entry : raw) {
            String normalized = normalizeItemId(entry);
            if (normalized != null) {
                deduped.add(normalized);
            }
        }
        return new ArrayList<>(deduped);
    }

    /**
     * Brings the item ID to the form namespace:path in lowercase (if there is no namespace,
     * minecraft is added). Returns null for invalid syntax.
     */
    public static String normalizeItemId(String raw) {
        if (raw == null) {
            return null;
        }
        // Lowercasing with Locale.ROOT makes the result independent of the system locale.
        String trimmed = raw.trim().toLowerCase(Locale.ROOT);
        if (trimmed.isEmpty()) {
            return null;
        }
        // Splits at the first colon only, so "a:b:c" gives the path "b:c", which isValidIdSegment
        // then rejects.
        int colon = trimmed.indexOf(':');
        String namespace;
        String path;
        if (colon < 0) {
            namespace = "minecraft";
            path = trimmed;
        } else {
            namespace = trimmed.substring(0, colon);
            path = trimmed.substring(colon + 1);
        }
        if (namespace.isEmpty() || path.isEmpty() || !isValidIdSegment(namespace) || !isValidIdSegment(path)) {
            return null;
        }
        return namespace + ":" + path;
    }

    /**
     * Allowed characters of a namespace/path segment of a ResourceLocation.
     */
    private static boolean isValidIdSegment(String segment) {
        // An empty segment passes this loop, which is why normalizeItemId checks isEmpty
        // separately.
        for (int i = 0; i < segment.length(); i++) {
            char c = segment.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.' || c == '/';
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
