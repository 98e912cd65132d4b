/*
 * Drives the client-side auto-swap features from the game's tick callback. The constructor builds
 * the key mappings and the handlers, with one SlotSwapper passed to all of them and one
 * InventorySnapshot passed to the broken-equipment and refill handlers. Each tick runs key
 * handling and the elytra handler, then tries at most one inventory action: the handlers are
 * chained with short-circuit OR, so the first one that reports acting ends the chain for that
 * tick. Commands only toggle config or set a flag, and the config screen is opened by a later tick
 * once no other screen is showing.
 */
package ru.selrorel.autoswap.client;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapFeature;

public final class AutoSwapClientController {
    private final McAccess mc;
    private final Supplier<Screen> configScreenFactory;
    private final KeyMapping openConfigKey;
    private final List<ToggleKey> toggleKeys;
    private final InventorySnapshot snapshot;
    private final DoubleJumpElytraHandler doubleJumpElytra;
    private final ToolRollbackHandler toolRollback;
    private final AutoToolWeaponSelector autoToolWeaponSelector;
    private final BrokenEquipmentReplacer brokenEquipmentReplacer;
    private final RefillHandler refill;
    /**
     * Set by the open-config command or key, and consumed only by a tick that finds no screen
     * open. It is cleared on resetAll, so a request made without a world is dropped.
     */
    private boolean pendingConfigOpen;

    public AutoSwapClientController(McAccess mc, Supplier<Screen> configScreenFactory) {
        this.mc = mc;
        this.configScreenFactory = configScreenFactory;
        // Every use of these mappings checks for null, so a mapping that createKey returns as null
        // is neither registered nor polled.
        openConfigKey = mc.createKey("autoswap.key.open_config");
        toggleKeys = List.of(
                new ToggleKey(mc.createKey("autoswap.key.toggle_mod"), AutoSwapFeature.MOD_ENABLED),
                new ToggleKey(mc.createKey("autoswap.key.toggle_elytra_double_jump"), AutoSwapFeature.ELYTRA_DOUBLE_JUMP),
                new ToggleKey(mc.createKey("autoswap.key.toggle_replace_broken_elytra"), AutoSwapFeature.REPLACE_BROKEN_ELYTRA),
                new ToggleKey(mc.createKey("autoswap.key.toggle_replace_broken_armor"), AutoSwapFeature.REPLACE_BROKEN_ARMOR),
                new ToggleKey(mc.createKey("autoswap.key.toggle_replace_broken_totem"), AutoSwapFeature.REPLACE_BROKEN_TOTEM),
                new ToggleKey(mc.createKey("autoswap.key.toggle_auto_select_tool"), AutoSwapFeature.AUTO_SELECT_TOOL),
                new ToggleKey(mc.createKey("autoswap.key.toggle_auto_select_weapon"), AutoSwapFeature.AUTO_SELECT_WEAPON),
                new ToggleKey(mc.createKey("autoswap.key.toggle_keep_same_tool_type"), AutoSwapFeature.KEEP_SAME_TOOL_TYPE),
                new ToggleKey(mc.createKey("autoswap.key.toggle_replace_broken_mainhand"), AutoSwapFeature.REPLACE_BROKEN_MAINHAND),
                new ToggleKey(mc.createKey("autoswap.key.toggle_refill_torch"), AutoSwapFeature.REFILL_TORCH),
                new ToggleKey(mc.createKey("autoswap.key.toggle_refill_blocks"), AutoSwapFeature.REFILL_BLOCKS),
                new ToggleKey(mc.createKey("autoswap.key.toggle_restore_slot_after_auto_tool"), AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL)
        );
        // The selector gets toolRollback so that each auto-equip it makes is recorded there and
        // can later be undone by the same rollback handler.
        var slotSwapper = new SlotSwapper(mc);
        snapshot = new InventorySnapshot(mc);
        doubleJumpElytra = new DoubleJumpElytraHandler(mc, slotSwapper);
        toolRollback = new ToolRollbackHandler(mc, slotSwapper);
        autoToolWeaponSelector = new AutoToolWeaponSelector(mc, slotSwapper, toolRollback);
        brokenEquipmentReplacer = new BrokenEquipmentReplacer(mc, slotSwapper, snapshot);
        refill = new RefillHandler(mc, slotSwapper, snapshot);
    }

    /**
     * Must be called before the mappings are used, so the game knows about the keys; null mappings
     * are skipped.
     */
    public void registerKeyMappings(Consumer<KeyMapping> registrar) {
        if (openConfigKey != null) registrar.accept(openConfigKey);
        for (ToggleKey key : toggleKeys) {
            if (key.mapping() != null) registrar.accept(key.mapping());
        }
    }

    /**
     * Returns 1 like the other command methods; the screen is not opened here but by tick, once
     * getCurrentScreen is null.
     */
    public int openConfig() {
        pendingConfigOpen = true;
        return 1;
    }

    public int reloadConfig() {
        AutoSwapCommon.reloadConfig();
        sendChat(Component.translatable("autoswap.command.reloaded"));
        return 1;
    }

    /**
     * Toggles the flag in the common config and echoes the feature's translated name with its new
     * on/off status to chat.
     */
    public int toggleFeatureCommand(AutoSwapFeature feature) {
        boolean newValue = AutoSwapCommon.toggleFeature(feature);
        sendChat(Component.translatable("autoswap.message.toggled", Component.translatable(feature.translationKey()), CommonComponents.optionStatus(newValue)));
        return 1;
    }

    /**
     * Catching Throwable keeps an error in any handler from escaping the tick callback; it is
     * reported, and the next tick runs normally.
     */
    public void onClientTick(Minecraft minecraft) {
        try {
            tick(minecraft);
        } catch (Throwable throwable) {
            AutoSwapCommon.reportError("client tick", throwable);
        }
    }

    private void tick(Minecraft minecraft) {
        var player = minecraft.player;
        // With no player or level, all per-world state is cleared, so a snapshot or pending
        // rollback from one world is never applied in the next.
        if (player == null || minecraft.level == null) {
            resetAll();
            return;
        }

        if (pendingConfigOpen && mc.getCurrentScreen(minecraft) == null) {
            pendingConfigOpen = false;
            mc.openScreen(minecraft, configScreenFactory.get());
        }

        processKeyBindings(minecraft, player);
        // The elytra handler runs on every tick with a player and level, before and apart from the
        // MOD_ENABLED check below.
        doubleJumpElytra.onTick(minecraft, player);

        // Inventory work needs three things: the mod enabled, no container other than the player's
        // own inventory open, and an empty cursor stack.
        boolean canManageInventory = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.MOD_ENABLED)
                && player.containerMenu == player.inventoryMenu
                && player.inventoryMenu.getCarried().isEmpty();

        // The order sets priority: auto tool/weapon, then rollback, then broken-equipment
        // replacement, then refill. If the selector acts, for example, rollback does not run until
        // a later tick.
        if (canManageInventory && (autoToolWeaponSelector.handle(minecraft, player) || toolRollback.handle(minecraft, player)
                || brokenEquipmentReplacer.handle(player) || refill.handle(player))) {
            // State is captured whether or not a handler acted, so the next tick compares against
            // the inventory as it is after this tick's action.
            captureState(minecraft, player);
            return;
        }

        captureState(minecraft, player);
    }

    private void captureState(Minecraft minecraft, LocalPlayer player) {
        snapshot.capture(player);
        toolRollback.updateAttackState(minecraft);
    }

    private void processKeyBindings(Minecraft minecraft, LocalPlayer player) {
        // Draining every queued click means several presses in one tick each count. For a toggle
        // key, two presses flip the feature back to its old value.
        if (openConfigKey != null) {
            while (openConfigKey.consumeClick()) pendingConfigOpen = true;
        }

        for (ToggleKey key : toggleKeys) {
            if (key.mapping() == null) continue;
            while (key.mapping().consumeClick()) {
                boolean newValue = AutoSwapCommon.toggleFeature(key.feature());
                mc.sendActionBar(player, Component.translatable("autoswap.message.toggled", Component.translatable(key.feature().translationKey()), CommonComponents.optionStatus(newValue)));
            }
        }
    }

    /**
     * Only the snapshot, elytra and rollback state and the pending screen flag are cleared here.
     */
    private void resetAll() {
        snapshot.reset();
        doubleJumpElytra.reset();
        toolRollback.reset();
        pendingConfigOpen = false;
    }

    /**
     * Commands get no Minecraft instance, so the global one is used; the message is dropped when
     * there is no player.
     */
    private void sendChat(Component message) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player != null) mc.sendChat(minecraft.player, message);
    }

    private record ToggleKey(KeyMapping mapping, AutoSwapFeature feature) {}
}
