/*
 * Groups the switches for the config screen. MOD_ENABLED stands apart as MASTER, and each of the
 * other twelve features appears in exactly one section, listed in display order under a
 * translation key.
 */
package ru.selrorel.autoswap;

import java.util.List;

public final class AutoSwapConfigLayout {
    public static final AutoSwapFeature MASTER = AutoSwapFeature.MOD_ENABLED;

    /**
     * Order inside a section differs from enum order; for example, RESTORE_SLOT_AFTER_AUTO_TOOL
     * comes third here. A new feature must be added to a section by hand, or it appears in none.
     */
    public static final List<Section> SECTIONS = List.of(
            new Section("autoswap.config.section.air_death", List.of(
                    AutoSwapFeature.ELYTRA_DOUBLE_JUMP,
                    AutoSwapFeature.REPLACE_BROKEN_ELYTRA,
                    AutoSwapFeature.REPLACE_BROKEN_ARMOR,
                    AutoSwapFeature.REPLACE_BROKEN_TOTEM
            )),
            new Section("autoswap.config.section.tool_switching", List.of(
                    AutoSwapFeature.AUTO_SELECT_TOOL,
                    AutoSwapFeature.AUTO_SELECT_WEAPON,
                    AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL,
                    AutoSwapFeature.KEEP_WEAPON_ON_ENTITY,
                    AutoSwapFeature.KEEP_SAME_TOOL_TYPE,
                    AutoSwapFeature.REPLACE_BROKEN_MAINHAND
            )),
            new Section("autoswap.config.section.refill", List.of(
                    AutoSwapFeature.REFILL_TORCH,
                    AutoSwapFeature.REFILL_BLOCKS
            ))
    );

    public static final AutoSwapFeature OFFHAND_LIST_ANCHOR = AutoSwapFeature.REPLACE_BROKEN_TOTEM;

    private AutoSwapConfigLayout() {
    }

    public record Section(String translationKey, List<AutoSwapFeature> features) {
    }
}
