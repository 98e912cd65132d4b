// Stand-in (not the game's code): the game's shared button and option texts, in English.
package net.minecraft.network.chat;

public final class CommonComponents {
    /**
     * Literal English here; the game builds these from translation keys.
     */
    public static final Component GUI_DONE = Component.literal("Done");
    public static final Component GUI_CANCEL = Component.literal("Cancel");

    private CommonComponents() {
    }

    public static Component optionStatus(boolean enabled) {
        return Component.literal(enabled ? "ON" : "OFF");
    }
}
