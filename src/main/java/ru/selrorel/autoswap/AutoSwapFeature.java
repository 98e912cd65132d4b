/*
 * Maps each boolean switch of AutoSwapConfig to a constant that carries its field name, UI
 * translation key and chat subcommand name. get and set reach the fields through explicit
 * switches. AutoSwapConfig.copy, the client toggle commands and AutoSwapCommon's feature methods
 * all work from this one list of constants.
 */
package ru.selrorel.autoswap;

/**
 * The only source of truth for the mapping "field in {@link AutoSwapConfig} <-> switch".
 */
public enum AutoSwapFeature {
    /**
     * get and set use the switches below, not fieldName, so fieldName has to be kept in step with
     * the config field by hand.
     */
    MOD_ENABLED("modEnabled", "autoswap.config.enabled", "enabled"),
    ELYTRA_DOUBLE_JUMP("elytraDoubleJump", "autoswap.config.elytra_double_jump", "elytra_double_jump"),
    REPLACE_BROKEN_ELYTRA("replaceBrokenElytra", "autoswap.config.replace_broken_elytra", "replace_broken_elytra"),
    REPLACE_BROKEN_ARMOR("replaceBrokenArmor", "autoswap.config.replace_broken_armor", "replace_broken_armor"),
    REPLACE_BROKEN_TOTEM("replaceBrokenTotem", "autoswap.config.replace_broken_totem", "replace_broken_totem"),
    AUTO_SELECT_TOOL("autoSelectTool", "autoswap.config.auto_select_tool", "auto_select_tool"),
    AUTO_SELECT_WEAPON("autoSelectWeapon", "autoswap.config.auto_select_weapon", "auto_select_weapon"),
    KEEP_WEAPON_ON_ENTITY("keepWeaponOnEntity", "autoswap.config.keep_weapon_on_entity", "keep_weapon_on_entity"),
    KEEP_SAME_TOOL_TYPE("keepSameToolType", "autoswap.config.keep_same_tool_type", "keep_same_tool_type"),
    REPLACE_BROKEN_MAINHAND("replaceBrokenMainhand", "autoswap.config.replace_broken_mainhand", "replace_broken_mainhand"),
    REFILL_TORCH("refillTorch", "autoswap.config.refill_torch", "refill_torch"),
    REFILL_BLOCKS("refillBlocks", "autoswap.config.refill_blocks", "refill_blocks"),
    RESTORE_SLOT_AFTER_AUTO_TOOL("restoreSlotAfterAutoTool", "autoswap.config.restore_slot_after_auto_tool", "restore_slot_after_auto_tool");

    private final String fieldName;
    private final String translationKey;
    private final String commandName;

    AutoSwapFeature(String fieldName, String translationKey, String commandName) {
        this.fieldName = fieldName;
        this.translationKey = translationKey;
        this.commandName = commandName;
    }

    /** Name of the config field. */
    public String fieldName() {
        return fieldName;
    }

    /** Switch translation key in the UI. */
    public String translationKey() {
        return translationKey;
    }

    /** The name of the toggle segment in the chat command. */
    public String commandName() {
        return commandName;
    }

    /**
     * A switch expression over an enum must cover every constant, so adding a constant without a
     * case here fails to compile.
     */
    public boolean get(AutoSwapConfig config) {
        return switch (this) {
            case MOD_ENABLED -> config.modEnabled;
            case ELYTRA_DOUBLE_JUMP -> config.elytraDoubleJump;
            case REPLACE_BROKEN_ELYTRA -> config.replaceBrokenElytra;
            case REPLACE_BROKEN_ARMOR -> config.replaceBrokenArmor;
            case REPLACE_BROKEN_TOTEM -> config.replaceBrokenTotem;
            case AUTO_SELECT_TOOL -> config.autoSelectTool;
            case AUTO_SELECT_WEAPON -> config.autoSelectWeapon;
            case KEEP_WEAPON_ON_ENTITY -> config.keepWeaponOnEntity;
            case KEEP_SAME_TOOL_TYPE -> config.keepSameToolType;
            case REPLACE_BROKEN_MAINHAND -> config.replaceBrokenMainhand;
            case REFILL_TORCH -> config.refillTorch;
            case REFILL_BLOCKS -> config.refillBlocks;
            case RESTORE_SLOT_AFTER_AUTO_TOOL -> config.restoreSlotAfterAutoTool;
        };
    }

    /**
     * A switch statement need not cover every constant. A new constant missing here still
     * compiles, and set then leaves the config unchanged for it, so both switches must be kept in
     * step.
     */
    public void set(AutoSwapConfig config, boolean value) {
        switch (this) {
            case MOD_ENABLED -> config.modEnabled = value;
            case ELYTRA_DOUBLE_JUMP -> config.elytraDoubleJump = value;
            case REPLACE_BROKEN_ELYTRA -> config.replaceBrokenElytra = value;
            case REPLACE_BROKEN_ARMOR -> config.replaceBrokenArmor = value;
            case REPLACE_BROKEN_TOTEM -> config.replaceBrokenTotem = value;
            case AUTO_SELECT_TOOL -> config.autoSelectTool = value;
            case AUTO_SELECT_WEAPON -> config.autoSelectWeapon = value;
            case KEEP_WEAPON_ON_ENTITY -> config.keepWeaponOnEntity = value;
            case KEEP_SAME_TOOL_TYPE -> config.keepSameToolType = value;
            case REPLACE_BROKEN_MAINHAND -> config.replaceBrokenMainhand = value;
            case REFILL_TORCH -> config.refillTorch = value;
            case REFILL_BLOCKS -> config.refillBlocks = value;
            case RESTORE_SLOT_AFTER_AUTO_TOOL -> config.restoreSlotAfterAutoTool = value;
        }
    }

    /**
     * A linear scan over all constants with an exact, case-sensitive match. "refill_torch" finds
     * REFILL_TORCH, while "Refill_Torch" or an unknown name returns null. A null name also returns
     * null, since equals(null) is false.
     */
    public static AutoSwapFeature byCommandName(String name) {
        for (AutoSwapFeature feature : values()) {
            if (feature.commandName.equals(name)) {
                return feature;
            }
        }
        return null;
    }
}
