/*
 * Runs once per client tick to watch the local player's inventory and equipment and move items
 * with simulated inventory clicks. It picks a better tool or sword while attack is held and can
 * switch back on release, replaces worn-out elytra, emptied armour, offhand and main-hand slots,
 * refills torches and blocks, and puts on an elytra after a mid-air double jump. Detection
 * compares the current state with copies taken at the end of the previous tick, so captureSnapshot
 * runs on every tick that has a player, and reset clears all state when there is no player or
 * level. Key mappings, the key category and the selected hotbar slot are reached through
 * reflection so they fit whichever constructors, methods and fields are present.
 */
package ru.selrorel.autoswap.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapConfig;
import ru.selrorel.autoswap.AutoSwapFeature;
import ru.selrorel.autoswap.logic.ItemDecisions;

public final class FabricAutoSwapRuntimeController {
    /**
     * Inventory container indices: 0 to 8 are the hotbar and 9 to 35 the main inventory (every
     * scan loops below 36), and these constants name the feet, legs, chest, head and offhand
     * indices above them.
     */
    private static final int RAW_FEET = 36;
    private static final int RAW_LEGS = 37;
    private static final int RAW_CHEST = 38;
    private static final int RAW_HEAD = 39;
    private static final int RAW_OFFHAND = 40;
    private static final String KEY_CATEGORY_TRANSLATION = "autoswap.key.category";
    private static final String KEY_CATEGORY_NAMESPACE = "autoswap";
    private static final String KEY_CATEGORY_PATH = "autoswap";
    /**
     * Static initialisers run in textual order, so this must stay above the createKey calls that
     * read it; otherwise they would see null and resolve a category separately for each key.
     */
    private static final Object KEY_CATEGORY = resolveKeyCategoryValue();
    /**
     * Null when no KeyMapping constructor could be filled, so every use checks for null first.
     */
    private static final KeyMapping OPEN_CONFIG_KEY = createKey("autoswap.key.open_config");
    /**
     * Each entry pairs a mapping with the feature one press flips; a mapping can be null and is
     * then skipped both at registration and when polling.
     */
    private static final List<ToggleKey> TOGGLE_KEYS = List.of(
            new ToggleKey(createKey("autoswap.key.toggle_mod"), AutoSwapFeature.MOD_ENABLED),
            new ToggleKey(createKey("autoswap.key.toggle_elytra_double_jump"), AutoSwapFeature.ELYTRA_DOUBLE_JUMP),
            new ToggleKey(createKey("autoswap.key.toggle_replace_broken_elytra"), AutoSwapFeature.REPLACE_BROKEN_ELYTRA),
            new ToggleKey(createKey("autoswap.key.toggle_replace_broken_armor"), AutoSwapFeature.REPLACE_BROKEN_ARMOR),
            new ToggleKey(createKey("autoswap.key.toggle_replace_broken_totem"), AutoSwapFeature.REPLACE_BROKEN_TOTEM),
            new ToggleKey(createKey("autoswap.key.toggle_auto_select_tool"), AutoSwapFeature.AUTO_SELECT_TOOL),
            new ToggleKey(createKey("autoswap.key.toggle_auto_select_weapon"), AutoSwapFeature.AUTO_SELECT_WEAPON),
            new ToggleKey(createKey("autoswap.key.toggle_keep_same_tool_type"), AutoSwapFeature.KEEP_SAME_TOOL_TYPE),
            new ToggleKey(createKey("autoswap.key.toggle_replace_broken_mainhand"), AutoSwapFeature.REPLACE_BROKEN_MAINHAND),
            new ToggleKey(createKey("autoswap.key.toggle_refill_torch"), AutoSwapFeature.REFILL_TORCH),
            new ToggleKey(createKey("autoswap.key.toggle_refill_blocks"), AutoSwapFeature.REFILL_BLOCKS),
            new ToggleKey(createKey("autoswap.key.toggle_restore_slot_after_auto_tool"), AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL)
    );

    /**
     * The previous* stacks are copies taken at the end of the last tick; the handlers compare them
     * with the live slots to tell that something broke or ran out.
     */
    private static ItemStack previousMainHand = ItemStack.EMPTY;
    private static ItemStack previousOffHand = ItemStack.EMPTY;
    private static ItemStack previousChest = ItemStack.EMPTY;
    private static ItemStack previousHead = ItemStack.EMPTY;
    private static ItemStack previousLegs = ItemStack.EMPTY;
    private static ItemStack previousFeet = ItemStack.EMPTY;
    private static ItemStack previousSelectedStack = ItemStack.EMPTY;
    /**
     * Copy of container indices 0 to 35, overwritten in place each tick.
     */
    private static ItemStack[] previousInventory = createEmptyInventorySnapshot();
    /**
     * -1 means no snapshot yet, so every "same slot as last tick" check fails on the first tick
     * after reset.
     */
    private static int previousSelectedSlot = -1;
    /**
     * Set on the tick a jump press is counted and cleared when the key is up, so holding jump
     * counts as one tap.
     */
    private static boolean jumpWasDown;
    /**
     * Wall-clock time in milliseconds of the first tap of a possible double jump; -1 means no tap
     * is waiting.
     */
    private static long lastJumpTap = -1L;
    /**
     * Number of further ticks on which fall flying is retried after a double jump.
     */
    private static int pendingFallFlyingTicks;
    private static boolean pendingConfigOpen;
    /**
     * Set only when the auto-equipped elytra displaced a chest piece that should go back after
     * landing; the two fields below hold that piece and the index it was swapped into.
     */
    private static boolean autoEquippedElytra;
    private static ItemStack savedChestBeforeAutoElytra = ItemStack.EMPTY;
    private static int autoEquippedElytraSourceRawSlot = -1;
    /**
     * Cached reflective handle to Inventory's selected-slot int; dropped and rediscovered when a
     * read or write fails.
     */
    private static Field selectedSlotField;
    /**
     * Attack-key state from the previous tick, used to spot the release tick.
     */
    private static boolean attackWasDown;
    /**
     * Record of the last automatic tool or weapon swap, kept so it can be undone when attack is
     * released.
     */
    private static boolean toolRollbackPending;
    private static ToolSwapKind toolRollbackKind = ToolSwapKind.NONE;
    private static int toolRollbackOriginalSelectedSlot = -1;
    private static int toolRollbackSwappedInRawSlot = -1;
    private static ItemStack toolRollbackOriginalStack = ItemStack.EMPTY;

    private FabricAutoSwapRuntimeController() {
    }

    /**
     * Hands each non-null mapping to the caller's registrar; the open-config key goes first.
     */
    public static void registerKeyMappings(Consumer<KeyMapping> registrar) {
        if (OPEN_CONFIG_KEY != null) {
            registrar.accept(OPEN_CONFIG_KEY);
        }

        for (ToggleKey toggleKey : TOGGLE_KEYS) {
            if (toggleKey.mapping() != null) {
                registrar.accept(toggleKey.mapping());
            }
        }
    }

    /**
     * Builds /autoswap with "open", "reload" and "toggle" children plus one literal per feature
     * named by its commandName; each executor returns 1, the Brigadier success count.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> buildRootCommand() {
        LiteralArgumentBuilder<FabricClientCommandSource> root =
                ClientCommands.literal("autoswap")
                        .executes(context -> openConfig())
                        .then(ClientCommands.literal("open").executes(context -> openConfig()))
                        .then(ClientCommands.literal("reload").executes(context -> {
                            AutoSwapCommon.reloadConfig();
                            sendStatus(Component.translatable("autoswap.command.reloaded"));
                            return 1;
                        }))
                        .then(ClientCommands.literal("toggle").executes(context ->
                                toggleFeature(AutoSwapFeature.MOD_ENABLED)
                        ));

        // The lambda captures the loop variable, so each literal toggles its own feature.
        for (AutoSwapFeature feature : AutoSwapFeature.values()) {
            root.then(ClientCommands.literal(feature.commandName()).executes(context ->
                    toggleFeature(feature)
            ));
        }
        return root;
    }

    /**
     * Per-tick entry point. It is driven by client ticks and expects the client thread, since it
     * mutates the player's menu and static state.
     */
    public static void onClientTick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        // Dropping all state here keeps stale snapshots from one session from triggering swaps in
        // the next.
        if (player == null || minecraft.level == null) {
            reset();
            return;
        }

        // Opening waits until no screen is shown, so a requested config screen never replaces one
        // already open.
        if (pendingConfigOpen && minecraft.gui.screen() == null) {
            pendingConfigOpen = false;
            minecraft.gui.setScreen(new AutoSwapConfigScreen(null));
        }

        // Key toggles and double jump run before the inventory handlers, so a feature switched off
        // this tick is already off for them.
        processKeyBindings(minecraft, player);
        handleDoubleJump(minecraft, player);

        // Retries fall flying once per tick while the counter is positive and a usable elytra is
        // worn: 4 ticks when one was already on, 6 after auto-equipping.
        if (pendingFallFlyingTicks > 0 && isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
            pendingFallFlyingTicks--;
            player.tryToStartFallFlying();
        }
        // The displaced chest piece goes back only once the retry countdown has run out and the
        // player has landed.
        if (autoEquippedElytra && pendingFallFlyingTicks <= 0 && player.onGround()) {
            trySwapBackFromAutoElytra(player);
        }

        // Inventory handlers run only when the player's own inventory menu is the open container
        // and nothing is on the cursor, because swapRawSlots clicks through inventoryMenu.
        boolean canManageInventory = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.MOD_ENABLED)
                && player.containerMenu == player.inventoryMenu
                && player.inventoryMenu.getCarried().isEmpty();

        // The order sets priority: auto-equip, then rollback, then broken equipment, then refill.
        // Whichever acts first ends the tick, and the snapshot taken right after means the next
        // tick compares against the post-swap state.
        if (canManageInventory) {
            if (handleAutoEquip(minecraft, player)) {
                captureSnapshot(player);
                updateAttackState(minecraft);
                return;
            }
            if (handleToolRollback(minecraft, player)) {
                captureSnapshot(player);
                updateAttackState(minecraft);
                return;
            }
            if (handleBrokenEquipment(player) || handleRefill(player)) {
                captureSnapshot(player);
                updateAttackState(minecraft);
                return;
            }
        }

        // Reached when no handler acted or inventory management was blocked; the snapshot and
        // attack state still have to advance.
        captureSnapshot(player);
        updateAttackState(minecraft);
    }

    /**
     * Must run last in the tick so that handleToolRollback on the next tick sees this tick's
     * attack state as the previous one.
     */
    private static void updateAttackState(Minecraft minecraft) {
        attackWasDown = minecraft.options.keyAttack.isDown();
    }

    private static void clearToolRollback() {
        toolRollbackPending = false;
        toolRollbackKind = ToolSwapKind.NONE;
        toolRollbackOriginalSelectedSlot = -1;
        toolRollbackSwappedInRawSlot = -1;
        toolRollbackOriginalStack = ItemStack.EMPTY;
    }

    /**
     * Only sets the flag; the screen opens on a later tick in onClientTick. Returns 1 as the
     * command success count.
     */
    private static int openConfig() {
        pendingConfigOpen = true;
        return 1;
    }

    /**
     * Flips the feature through the common config and reports the new state in chat; returns 1 for
     * Brigadier.
     */
    private static int toggleFeature(AutoSwapFeature feature) {
        boolean enabled = AutoSwapCommon.toggleFeature(feature);
        sendStatus(
                Component.translatable(
                        "autoswap.message.toggled",
                        Component.translatable(feature.translationKey()),
                        CommonComponents.optionStatus(enabled)
                )
        );
        return 1;
    }

    /**
     * consumeClick drains one queued press per call, so each press toggles once; two presses in
     * the same tick toggle twice and leave the feature where it was.
     */
    private static void processKeyBindings(Minecraft minecraft, LocalPlayer player) {
        if (OPEN_CONFIG_KEY != null) {
            while (OPEN_CONFIG_KEY.consumeClick()) {
                pendingConfigOpen = true;
            }
        }

        for (ToggleKey toggleKey : TOGGLE_KEYS) {
            if (toggleKey.mapping() == null) {
                continue;
            }

            while (toggleKey.mapping().consumeClick()) {
                boolean enabled = AutoSwapCommon.toggleFeature(toggleKey.feature());
                player.sendOverlayMessage(
                        Component.translatable(
                                "autoswap.message.toggled",
                                Component.translatable(toggleKey.feature().translationKey()),
                                CommonComponents.optionStatus(enabled)
                        )
                );
            }
        }
    }

    /**
     * The release check comes before the feature checks so jumpWasDown is cleared even while the
     * feature is off.
     */
    private static void handleDoubleJump(Minecraft minecraft, LocalPlayer player) {
        boolean jumpDown = minecraft.options.keyJump.isDown();
        if (!jumpDown) {
            jumpWasDown = false;
        }

        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.MOD_ENABLED)
                || !AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.ELYTRA_DOUBLE_JUMP)) {
            return;
        }

        // Any of these states cancels a pending double jump and the fall-flying retries, so a tap
        // before landing never pairs with one after.
        if (player.onGround()
                || isInWaterOrBubble(player)
                || player.onClimbable()
                || player.isPassenger()) {
            lastJumpTap = -1L;
            pendingFallFlyingTicks = 0;
            return;
        }

        // Counts only the press edge, and only with no screen open and the player not in ability
        // flight.
        if (jumpDown && !jumpWasDown && minecraft.gui.screen() == null && !player.getAbilities().flying) {
            jumpWasDown = true;

            long now = System.currentTimeMillis();
            AutoSwapConfig config = AutoSwapCommon.getConfigSnapshot();
            // For example, with doubleJumpWindowMs at 300 and a first tap recorded at 1000, a
            // second tap at 1250 gives 250 ≤ 300 and counts as a double jump, while one at 1400
            // instead becomes the new first tap. The > 0 test treats -1 as "no tap recorded".
            if (lastJumpTap > 0L && now - lastJumpTap <= config.doubleJumpWindowMs) {
                lastJumpTap = -1L;
                // With an elytra already worn, no inventory work is needed, so flight starts at
                // once.
                if (isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
                    pendingFallFlyingTicks = 4;
                    player.tryToStartFallFlying();
                    return;
                }
                // Swapping needs the player's inventory menu and an empty cursor; without them the
                // double jump is used up and nothing happens.
                if (player.containerMenu != player.inventoryMenu || !player.inventoryMenu.getCarried().isEmpty()) {
                    return;
                }

                // Copied before the swap because the chest slot shows the elytra afterwards.
                ItemStack chestBeforeAutoEquip = player.getItemBySlot(EquipmentSlot.CHEST).copy();

                int elytraRawSlot = findUsableElytra(player.getInventory());
                // The elytra is taken from indices 0 to 35. After the swap, the old chest piece
                // sits at elytraRawSlot, which trySwapBackFromAutoElytra uses first.
                if (elytraRawSlot >= 0 && swapRawSlots(player, elytraRawSlot, RAW_CHEST)) {
                    pendingFallFlyingTicks = 6;
                    // The chest piece goes back after landing; from an empty chest the elytra stays on.
                    if (!chestBeforeAutoEquip.isEmpty()) {
                        savedChestBeforeAutoElytra = chestBeforeAutoEquip;
                        autoEquippedElytra = true;
                        autoEquippedElytraSourceRawSlot = elytraRawSlot;
                    }
                }
                return;
            }
            // Not part of a double jump (first tap or window expired), so this tap becomes the new
            // first tap.
            lastJumpTap = now;
        }
    }

    /**
     * Returns whether the chest piece was swapped back; the caller ignores the result and simply
     * calls it again next tick while the flag stays set. It gives up and clears the state when
     * nothing was saved or an unusable elytra, or none, is in the chest slot. It keeps the state
     * and retries when the menu or cursor blocks clicks or the piece cannot be found.
     */
    private static boolean trySwapBackFromAutoElytra(LocalPlayer player) {
        if (!autoEquippedElytra || savedChestBeforeAutoElytra.isEmpty()) {
            autoEquippedElytra = false;
            savedChestBeforeAutoElytra = ItemStack.EMPTY;
            autoEquippedElytraSourceRawSlot = -1;
            return false;
        }
        if (player.containerMenu != player.inventoryMenu || !player.inventoryMenu.getCarried().isEmpty()) {
            return false;
        }
        if (!isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
            autoEquippedElytra = false;
            savedChestBeforeAutoElytra = ItemStack.EMPTY;
            autoEquippedElytraSourceRawSlot = -1;
            return false;
        }

        Inventory inventory = player.getInventory();
        int sourceRawSlot = autoEquippedElytraSourceRawSlot;
        // Prefers the index the elytra came from, since the swap left the chest piece there. For
        // example, an elytra taken from index 20 leaves the chestplate at 20, and swapping 20 with
        // the chest slot restores it. If the player has moved it, the first matching item anywhere
        // in 0 to 35 is used.
        if (sourceRawSlot < 0
                || sourceRawSlot >= 36
                || inventory.getItem(sourceRawSlot).isEmpty()
                || !isSwapBackChestCandidate(inventory.getItem(sourceRawSlot), savedChestBeforeAutoElytra)) {
            sourceRawSlot = findSwapBackChestCandidate(inventory, savedChestBeforeAutoElytra);
        }

        if (sourceRawSlot < 0) {
            return false;
        }

        if (!swapRawSlots(player, sourceRawSlot, RAW_CHEST)) {
            return false;
        }

        // Cleared only after the click sequence was sent, so a failed attempt is retried next
        // tick.
        autoEquippedElytra = false;
        savedChestBeforeAutoElytra = ItemStack.EMPTY;
        autoEquippedElytraSourceRawSlot = -1;
        return true;
    }

    /**
     * Matches by item type only, so an enchanted or more damaged piece of the same item also
     * counts as the saved chest piece.
     */
    private static boolean isSwapBackChestCandidate(ItemStack stack, ItemStack savedChest) {
        return !stack.isEmpty() && !savedChest.isEmpty() && ItemStack.isSameItem(stack, savedChest);
    }

    private static int findSwapBackChestCandidate(Inventory inventory, ItemStack savedChest) {
        return findFirstMatching(
                inventory,
                stack -> ItemStack.isSameItem(stack, savedChest)
        );
    }

    /**
     * Works only while attack is held with no screen open. It returns true when it changed the
     * selected slot or swapped stacks, which ends the tick in onClientTick.
     */
    private static boolean handleAutoEquip(Minecraft minecraft, LocalPlayer player) {
        if (minecraft.gui.screen() != null || !minecraft.options.keyAttack.isDown()) {
            return false;
        }

        boolean rollbackEnabled = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL);
        // While an earlier swap waits to be undone, no new swap is made, so the recorded original
        // stack stays the player's own item.
        if (rollbackEnabled && toolRollbackPending) {
            return false;
        }

        // An entity under the crosshair takes priority. If weapon selection is off, no tool swap
        // happens while an entity is targeted unless keep weapon on entity is off too.
        if (hasEntityAttackTarget(minecraft)) {
            if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.AUTO_SELECT_WEAPON)) {
                return selectBestWeapon(player, rollbackEnabled);
            }
            if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.KEEP_WEAPON_ON_ENTITY)) {
                return false;
            }
        }

        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.AUTO_SELECT_TOOL)) {
            return false;
        }

        // Tool selection only applies when the crosshair is on a block; other hit results fall
        // through with no swap.
        if (minecraft.hitResult instanceof BlockHitResult blockHitResult) {
            return selectBestTool(minecraft, player, blockHitResult, rollbackEnabled);
        }
        return false;
    }

    /**
     * Scores every stack in 0 to 35 with scoreTool and keeps the first one that beats the running
     * best by more than SWAP_MARGIN, starting from the held item's score. For example, with a
     * margin of 0.5 and a held score of 6, a candidate of 6.3 is ignored and one of 8 is taken.
     */
    private static boolean selectBestTool(Minecraft minecraft, LocalPlayer player, BlockHitResult blockHitResult, boolean rollbackEnabled) {
        BlockPos blockPos = blockHitResult.getBlockPos();
        BlockState blockState = minecraft.level.getBlockState(blockPos);
        Inventory inventory = player.getInventory();
        int selectedRaw = getSelectedSlot(inventory);
        ItemStack selectedStack = inventory.getItem(selectedRaw);
        float currentScore = scoreTool(selectedStack, blockState);

        // The same-family rule applies only when the held item is already useful on this block
        // (score above zero).
        boolean keepSameType = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.KEEP_SAME_TOOL_TYPE)
                && !selectedStack.isEmpty()
                && currentScore > 0.0f;
        int bestRaw = -1;
        float bestScore = currentScore;
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            ItemStack stack = inventory.getItem(rawSlot);
            // While keeping the current tool type, other tools of the same family are skipped
            if (keepSameType && rawSlot != selectedRaw && isSameFamily(selectedStack, stack)) {
                continue;
            }

            float score = scoreTool(stack, blockState);
            if (score > bestScore + ItemDecisions.SWAP_MARGIN) {
                bestScore = score;
                bestRaw = rawSlot;
            }
        }

        // No candidate beat the held item by the margin, so nothing changes.
        if (bestRaw < 0) {
            return false;
        }
        // The held stack is copied before any clicks because the live reference changes contents
        // when the slots swap.
        return applyAutoEquip(player, inventory, selectedRaw, bestRaw, selectedStack.copy(), rollbackEnabled);
    }

    /**
     * Same search as selectBestTool but with scoreWeapon and no family filter, so only swords can
     * be chosen, and only when they beat the held item's damage by the margin.
     */
    private static boolean selectBestWeapon(LocalPlayer player, boolean rollbackEnabled) {
        Inventory inventory = player.getInventory();
        int selectedRaw = getSelectedSlot(inventory);
        ItemStack selectedStack = inventory.getItem(selectedRaw);
        float currentScore = scoreWeapon(selectedStack);

        int bestRaw = -1;
        float bestScore = currentScore;
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            ItemStack stack = inventory.getItem(rawSlot);
            float score = scoreWeapon(stack);
            if (score > bestScore + ItemDecisions.SWAP_MARGIN) {
                bestScore = score;
                bestRaw = rawSlot;
            }
        }

        if (bestRaw < 0) {
            return false;
        }
        return applyAutoEquip(player, inventory, selectedRaw, bestRaw, selectedStack.copy(), rollbackEnabled);
    }

    /**
     * A hotbar winner (index below 9) is simply selected; anything from 9 to 35 is swapped into
     * the selected hotbar slot. For HOTBAR_SWITCH the recorded index is the newly selected hotbar
     * slot; for INVENTORY_SWAP it is where the original stack now sits, which is where rollback
     * looks first.
     */
    private static boolean applyAutoEquip(LocalPlayer player, Inventory inventory, int selectedRaw, int bestRaw, ItemStack originalSelectedStack, boolean rollbackEnabled) {
        if (bestRaw < 9) {
            setSelectedSlot(inventory, bestRaw);
            if (rollbackEnabled) {
                recordToolRollback(ToolSwapKind.HOTBAR_SWITCH, selectedRaw, bestRaw, originalSelectedStack);
            }
            return true;
        }
        // A failed swap records no rollback, so there is nothing to undo.
        if (!swapRawSlots(player, bestRaw, selectedRaw)) {
            return false;
        }
        if (rollbackEnabled) {
            recordToolRollback(ToolSwapKind.INVENTORY_SWAP, selectedRaw, bestRaw, originalSelectedStack);
        }
        return true;
    }

    /**
     * Overwrites any earlier record; handleAutoEquip only reaches here with no pending record when
     * rollback is enabled.
     */
    private static void recordToolRollback(ToolSwapKind kind, int originalSelectedSlot, int swappedInRawSlot, ItemStack originalStack) {
        toolRollbackPending = true;
        toolRollbackKind = kind;
        toolRollbackOriginalSelectedSlot = originalSelectedSlot;
        toolRollbackSwappedInRawSlot = swappedInRawSlot;
        toolRollbackOriginalStack = originalStack;
    }

    /**
     * Non-swords score 0. For swords the result is the attack damage computed from base 1.0 with
     * the stack's main-hand attribute modifiers; a stack with no modifiers component scores
     * exactly 1.0.
     */
    private static float scoreWeapon(ItemStack stack) {
        if (stack.isEmpty() || !stack.is(ItemTags.SWORDS)) {
            return 0.0f;
        }
        // getOrDefault keeps the computation on an empty modifier set when the component is
        // missing.
        ItemAttributeModifiers modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return (float) modifiers.compute(Attributes.ATTACK_DAMAGE, 1.0, EquipmentSlot.MAINHAND);
    }

    /**
     * Undoes the recorded swap on the attack-release tick. Every path that does not wait clears
     * the record, so each record is tried at most once, and stale records are dropped when the
     * feature is off or the player changed slots in between.
     */
    private static boolean handleToolRollback(Minecraft minecraft, LocalPlayer player) {
        if (!toolRollbackPending) {
            return false;
        }
        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL)) {
            clearToolRollback();
            return false;
        }
        // An empty original (the player had a bare hand) is not restored at all.
        if (toolRollbackOriginalStack.isEmpty() || toolRollbackOriginalSelectedSlot < 0) {
            clearToolRollback();
            return false;
        }

        // Roll back only on the tick the attack key is released
        boolean attackDown = minecraft.options.keyAttack.isDown();
        // While attack is held, the record waits across ticks; attackWasDown is the previous
        // tick's state kept by updateAttackState.
        if (attackDown || !attackWasDown) {
            return false;
        }

        Inventory inventory = player.getInventory();
        int currentSelected = getSelectedSlot(inventory);
        switch (toolRollbackKind) {
            case HOTBAR_SWITCH -> {
                // The player changed hotbar slots since the switch, so going back would override
                // their choice.
                if (currentSelected != toolRollbackSwappedInRawSlot) {
                    clearToolRollback();
                    return false;
                }
                // HOTBAR_SWITCH always records a selected index, which getSelectedSlot keeps
                // within 0 to 8; this guard just enforces that range.
                if (toolRollbackOriginalSelectedSlot < 0 || toolRollbackOriginalSelectedSlot >= 9) {
                    clearToolRollback();
                    return false;
                }

                // Goes back only if the original slot still holds the same item type; if it was
                // used up or replaced, the record is dropped.
                ItemStack restoreCandidate = inventory.getItem(toolRollbackOriginalSelectedSlot);
                if (restoreCandidate.isEmpty() || !ItemStack.isSameItem(restoreCandidate, toolRollbackOriginalStack)) {
                    clearToolRollback();
                    return false;
                }

                setSelectedSlot(inventory, toolRollbackOriginalSelectedSlot);
                clearToolRollback();
                return true;
            }
            case INVENTORY_SWAP -> {
                // For an inventory swap the new tool sits in the original selected slot; a
                // different selected slot means the player moved on.
                if (currentSelected != toolRollbackOriginalSelectedSlot) {
                    clearToolRollback();
                    return false;
                }

                int sourceRawSlot = toolRollbackSwappedInRawSlot;
                if (sourceRawSlot < 0 || sourceRawSlot >= 36) {
                    clearToolRollback();
                    return false;
                }

                // The original stack should still be at the index it was swapped into; if not, the
                // first stack of the same item in 0 to 35 is used instead.
                ItemStack sourceStack = inventory.getItem(sourceRawSlot);
                if (sourceStack.isEmpty() || !ItemStack.isSameItem(sourceStack, toolRollbackOriginalStack)) {
                    sourceRawSlot = findFirstMatching(
                            inventory,
                            stack -> ItemStack.isSameItem(stack, toolRollbackOriginalStack)
                    );
                }
                // A match in the selected slot itself has nothing to swap with.
                if (sourceRawSlot < 0 || sourceRawSlot == toolRollbackOriginalSelectedSlot) {
                    clearToolRollback();
                    return false;
                }

                // The record is cleared whether or not the clicks went out, so a failed restore is
                // not retried.
                boolean done = swapRawSlots(player, sourceRawSlot, toolRollbackOriginalSelectedSlot);
                clearToolRollback();
                return done;
            }
            default -> {
                clearToolRollback();
                return false;
            }
        }
    }

    /**
     * True for an entity hit result or any entity under the crosshair, even if the hit result is a
     * block.
     */
    private static boolean hasEntityAttackTarget(Minecraft minecraft) {
        return minecraft.hitResult instanceof EntityHitResult
                || minecraft.crosshairPickEntity != null;
    }

    /**
     * Refills items that vanished since last tick, and an elytra that wore out. The order is
     * elytra, then armour from head to feet, then offhand, then main hand. It stops at the first
     * successful swap.
     */
    private static boolean handleBrokenEquipment(LocalPlayer player) {
        // A main-hand armour piece that has just appeared in its armour slot means the player
        // equipped it by hand, so no replacement runs this tick and the emptied hand is not
        // refilled.
        if (wasManualArmorEquipFromMainHand(player)) {
            return false;
        }

        // Fires only when the elytra was usable last tick and the chest slot still holds an elytra
        // that is no longer usable; an elytra the player took off is not an elytra in the chest
        // slot and is ignored.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_ELYTRA)
                && isUsableElytra(previousChest)
                && player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)
                && !isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
            int rawSlot = findUsableElytra(player.getInventory());
            if (rawSlot >= 0 && swapRawSlots(player, rawSlot, RAW_CHEST)) {
                return true;
            }
        }

        // Armour is tried head, chest, legs, feet, and the first successful swap ends the method.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_ARMOR)) {
            if (tryReplaceArmor(player, EquipmentSlot.HEAD, previousHead, RAW_HEAD)) {
                return true;
            }
            if (tryReplaceArmor(player, EquipmentSlot.CHEST, previousChest, RAW_CHEST)) {
                return true;
            }
            if (tryReplaceArmor(player, EquipmentSlot.LEGS, previousLegs, RAW_LEGS)) {
                return true;
            }
            if (tryReplaceArmor(player, EquipmentSlot.FEET, previousFeet, RAW_FEET)) {
                return true;
            }
        }

        // The offhand case needs the previous offhand item, no move of that item into the main
        // hand, a drop in its total count, and an empty offhand now. For example, one totem in the
        // offhand and two in the inventory gives a previous count of 3; after it is used, the
        // inventory still has 2 and the offhand is empty, so 2 < 3 passes.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_TOTEM)
                && !previousOffHand.isEmpty()
                && !wasManualSwapToMainHand(player)
                && didOffhandItemCountDecrease(player.getInventory(), previousOffHand, player.getOffhandItem())
                && player.getOffhandItem().isEmpty()) {
            Set<String> offhandIds = AutoSwapCommon.getOffhandItemIds();
            String previousId = itemIdOf(previousOffHand);
            // Only items whose registry id is in the configured offhand set are refilled.
            if (previousId != null && offhandIds.contains(previousId)) {
                // The selected hotbar slot is skipped so the refill never takes what is in the
                // player's hand. An exact item match is tried first, then any item from the
                // configured set.
                int rawSlot = findFirstMatchingExcluding(player.getInventory(), getSelectedSlot(player.getInventory()), stack -> ItemStack.isSameItem(stack, previousOffHand));
                if (rawSlot < 0) {
                    rawSlot = findFirstMatchingExcluding(player.getInventory(), getSelectedSlot(player.getInventory()), stack -> offhandIds.contains(itemIdOf(stack)));
                }
                if (rawSlot >= 0 && swapRawSlots(player, rawSlot, RAW_OFFHAND)) {
                    return true;
                }
            }
        }

        // The main-hand case needs the same selected slot as last tick, an item that was there and
        // is now gone without moving to the offhand, and an item of a type isReplaceableMainhand
        // accepts.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_MAINHAND)
                && previousSelectedSlot == getSelectedSlot(player.getInventory())
                && previousMainHand.getCount() > 0
                && !wasManualSwapToOffHand(player)
                && player.getMainHandItem().isEmpty()
                && isReplaceableMainhand(previousMainHand)) {
            int rawSlot = findReplacementForMainhand(player.getInventory(), previousMainHand);
            // The replacement is the first stack of the same item in 0 to 35, swapped into the
            // selected slot.
            return rawSlot >= 0 && swapRawSlots(player, rawSlot, getSelectedSlot(player.getInventory()));
        }

        return false;
    }

    /**
     * True when the selected slot is unchanged, the hand is now empty, and the item that was held
     * is now in its own armour slot.
     */
    private static boolean wasManualArmorEquipFromMainHand(LocalPlayer player) {
        Inventory inventory = player.getInventory();
        if (previousSelectedSlot != getSelectedSlot(inventory)) {
            return false;
        }
        if (!player.getMainHandItem().isEmpty() || previousSelectedStack.isEmpty()) {
            return false;
        }

        EquipmentSlot equippedSlot = resolveEquipmentSlot(previousSelectedStack);
        // Items without an armour slot, or whose slot is a hand, cannot have been worn from the
        // main hand.
        if (equippedSlot == null
                || equippedSlot == EquipmentSlot.MAINHAND
                || equippedSlot == EquipmentSlot.OFFHAND) {
            return false;
        }

        ItemStack equippedNow = player.getItemBySlot(equippedSlot);
        return !equippedNow.isEmpty() && ItemStack.isSameItem(equippedNow, previousSelectedStack);
    }

    /**
     * Three refill cases in order: a main-hand torch, an offhand torch, then a main-hand block.
     * The first successful swap wins.
     */
    private static boolean handleRefill(LocalPlayer player) {
        int selectedRaw = getSelectedSlot(player.getInventory());
        // A main-hand torch is refilled only if the same slot is still selected and now empty, the
        // torch did not move to the offhand, and the offhand does not already hold the same item.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_TORCH)
                && previousSelectedSlot == selectedRaw
                && isTorch(previousSelectedStack)
                && !wasManualSwapToOffHand(player)
                && !isSameRefillItem(previousSelectedStack, player.getOffhandItem())
                && player.getMainHandItem().isEmpty()) {
            // An exact item match comes first, then any of the three torch kinds. The now-empty
            // selected slot cannot match because empty stacks are skipped.
            int rawSlot = findPreferredRefill(player.getInventory(), previousSelectedStack, FabricAutoSwapRuntimeController::isTorch);
            if (rawSlot >= 0 && swapRawSlots(player, rawSlot, selectedRaw)) {
                return true;
            }
        }

        // An offhand torch uses the same count-drop test as totems, so a torch the player moved
        // into the inventory does not trigger a refill.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_TORCH)
                && isTorch(previousOffHand)
                && !wasManualSwapToMainHand(player)
                && didOffhandItemCountDecrease(player.getInventory(), previousOffHand, player.getOffhandItem())
                && player.getOffhandItem().isEmpty()) {
            // Excluding the selected hotbar slot keeps the main hand from being drained to feed
            // the offhand.
            int rawSlot = findPreferredRefillExcluding(player.getInventory(), previousOffHand, selectedRaw, FabricAutoSwapRuntimeController::isTorch);
            if (rawSlot >= 0 && swapRawSlots(player, rawSlot, RAW_OFFHAND)) {
                return true;
            }
        }

        // Blocks refill only from the same item, with no fallback to other blocks.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_BLOCKS)
                && previousSelectedSlot == selectedRaw
                && isRefillBlock(previousSelectedStack)
                && !wasManualSwapToOffHand(player)
                && !isSameRefillItem(previousSelectedStack, player.getOffhandItem())
                && player.getMainHandItem().isEmpty()) {
            int rawSlot = findExactRefill(player.getInventory(), previousSelectedStack);
            if (rawSlot >= 0 && swapRawSlots(player, rawSlot, selectedRaw)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The previous piece must belong to this slot, the slot must be empty now, and the piece must
     * not have been moved into the inventory.
     */
    private static boolean tryReplaceArmor(LocalPlayer player, EquipmentSlot slot, ItemStack previousStack, int targetRawSlot) {
        // Also filters out an empty previous stack, since resolveEquipmentSlot returns null for
        // it. For example, a chestplate moved from its slot into the inventory raises the
        // inventory count from 0 to 1, so the count check below blocks replacement.
        if (resolveEquipmentSlot(previousStack) != slot) {
            return false;
        }
        if (!player.getItemBySlot(slot).isEmpty()) {
            return false;
        }
        // A piece the player moved into the inventory is not broken.
        if (countMatchingItems(player.getInventory(), previousStack) > countMatchingItems(previousInventory, previousStack)) {
            return false;
        }
        // The slot is filled with the best piece found for it in 0 to 35.
        int rawSlot = findBestArmor(player.getInventory(), slot);
        return rawSlot >= 0 && swapRawSlots(player, rawSlot, targetRawSlot);
    }

    /**
     * Score is the remaining durability ratio plus maxDamage/10000 as a tiebreak. For example, a
     * fresh piece with max damage 200 scores 1.02 and a half-worn one with max damage 500 scores
     * 0.55. The start of -1.0 lets even a piece at zero remaining durability be picked.
     */
    private static int findBestArmor(Inventory inventory, EquipmentSlot slot) {
        int bestSlot = -1;
        double bestScore = -1.0;
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            ItemStack stack = inventory.getItem(rawSlot);
            if (resolveEquipmentSlot(stack) != slot) {
                continue;
            }
            double score = remainingDurabilityRatio(stack) + (stack.getMaxDamage() / 10_000.0);
            if (score > bestScore) {
                bestScore = score;
                bestSlot = rawSlot;
            }
        }
        return bestSlot;
    }

    /**
     * The first stack in 0 to 35 that passes isUsableElytra, hotbar first.
     */
    private static int findUsableElytra(Inventory inventory) {
        return findFirstMatching(inventory, FabricAutoSwapRuntimeController::isUsableElytra);
    }

    /**
     * Matches item type only, so the replacement may have other enchantments or damage.
     */
    private static int findReplacementForMainhand(Inventory inventory, ItemStack previousStack) {
        return findFirstMatching(inventory, stack -> ItemStack.isSameItem(stack, previousStack));
    }

    /**
     * An exact item match takes priority over the broader fallback predicate; each search returns
     * the lowest matching index.
     */
    private static int findPreferredRefill(Inventory inventory, ItemStack previousStack, StackPredicate fallback) {
        int exact = findFirstMatching(inventory, stack -> ItemStack.isSameItem(stack, previousStack));
        if (exact >= 0) {
            return exact;
        }
        return findFirstMatching(inventory, fallback);
    }

    private static int findExactRefill(Inventory inventory, ItemStack previousStack) {
        return findFirstMatching(inventory, stack -> ItemStack.isSameItem(stack, previousStack));
    }

    /**
     * Same two-step search as findPreferredRefill but never returns excludedRawSlot.
     */
    private static int findPreferredRefillExcluding(Inventory inventory, ItemStack previousStack, int excludedRawSlot, StackPredicate fallback) {
        int exact = findFirstMatchingExcluding(inventory, excludedRawSlot, stack -> ItemStack.isSameItem(stack, previousStack));
        if (exact >= 0) {
            return exact;
        }
        return findFirstMatchingExcluding(inventory, excludedRawSlot, fallback);
    }

    /**
     * Scans 0 to 35 in order and returns the first non-empty match or -1. Empty stacks never reach
     * the predicate.
     */
    private static int findFirstMatching(Inventory inventory, StackPredicate predicate) {
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            ItemStack stack = inventory.getItem(rawSlot);
            if (!stack.isEmpty() && predicate.test(stack)) {
                return rawSlot;
            }
        }
        return -1;
    }

    private static int findFirstMatchingExcluding(Inventory inventory, int excludedRawSlot, StackPredicate predicate) {
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            if (rawSlot == excludedRawSlot) {
                continue;
            }

            ItemStack stack = inventory.getItem(rawSlot);
            if (!stack.isEmpty() && predicate.test(stack)) {
                return rawSlot;
            }
        }
        return -1;
    }

    /**
     * Returns 0 for empty stacks and for items no faster than a bare hand, unless they are shears
     * that drop this block. A correct-for-drops tool gets +1000 so it outranks any faster wrong
     * tool. For example, speed 6 with correct drops and 75% durability left scores 6 + 1000 + 0.75
     * = 1006.75.
     */
    private static float scoreTool(ItemStack stack, BlockState state) {
        if (stack.isEmpty()) {
            return 0.0f;
        }

        float destroySpeed = stack.getDestroySpeed(state);
        boolean shearsUseful = stack.getItem() instanceof ShearsItem && stack.isCorrectToolForDrops(state);
        if (destroySpeed <= 1.0f && !shearsUseful) {
            return 0.0f;
        }

        float score = destroySpeed;
        if (stack.isCorrectToolForDrops(state)) {
            score += 1_000.0f;
        }
        score += (float) remainingDurabilityRatio(stack);
        return score;
    }

    /**
     * Swaps two container indices with three left-click pickups in the player's inventory menu.
     * Returns false without clicking for a negative source, equal indices, no game mode, a
     * non-empty cursor, or an index with no menu slot. Otherwise it returns true once the clicks
     * are sent, without checking their result.
     */
    private static boolean swapRawSlots(LocalPlayer player, int sourceRawSlot, int targetRawSlot) {
        if (sourceRawSlot < 0 || sourceRawSlot == targetRawSlot) {
            return false;
        }

        AbstractContainerMenu menu = player.inventoryMenu;
        MultiPlayerGameMode gameMode = Minecraft.getInstance().gameMode;
        // Any item on the cursor would take part in the first click and break the three-click
        // swap.
        if (gameMode == null || !menu.getCarried().isEmpty()) {
            return false;
        }

        int sourceMenuSlot = toMenuSlot(menu, player.getInventory(), sourceRawSlot);
        int targetMenuSlot = toMenuSlot(menu, player.getInventory(), targetRawSlot);
        if (sourceMenuSlot < 0 || targetMenuSlot < 0) {
            return false;
        }

        // Pick up source, drop on target, put the displaced stack back into source
        gameMode.handleContainerInput(menu.containerId, sourceMenuSlot, ClickAction.PRIMARY.ordinal(), ContainerInput.PICKUP, player);
        // If the target was empty, the second click empties the cursor and the third click on the
        // now-empty source does nothing.
        gameMode.handleContainerInput(menu.containerId, targetMenuSlot, ClickAction.PRIMARY.ordinal(), ContainerInput.PICKUP, player);
        gameMode.handleContainerInput(menu.containerId, sourceMenuSlot, ClickAction.PRIMARY.ordinal(), ContainerInput.PICKUP, player);
        return true;
    }

    /**
     * Maps a container index to the menu slot bound to the same index of this inventory, or -1 if
     * the menu has no such slot.
     */
    private static int toMenuSlot(AbstractContainerMenu menu, Inventory inventory, int rawSlot) {
        for (int slotIndex = 0; slotIndex < menu.slots.size(); slotIndex++) {
            Slot slot = menu.slots.get(slotIndex);
            if (slot.container == inventory && slot.getContainerSlot() == rawSlot) {
                return slotIndex;
            }
        }
        return -1;
    }

    /**
     * Copies each stack so later changes to the live stacks, such as a count dropping by one, do
     * not leak into the snapshot.
     */
    private static void captureSnapshot(LocalPlayer player) {
        captureInventorySnapshot(player.getInventory());
        previousMainHand = player.getMainHandItem().copy();
        previousOffHand = player.getOffhandItem().copy();
        previousChest = player.getItemBySlot(EquipmentSlot.CHEST).copy();
        previousHead = player.getItemBySlot(EquipmentSlot.HEAD).copy();
        previousLegs = player.getItemBySlot(EquipmentSlot.LEGS).copy();
        previousFeet = player.getItemBySlot(EquipmentSlot.FEET).copy();
        previousSelectedSlot = getSelectedSlot(player.getInventory());
        // previousSelectedSlot is read back here, so the selected-stack copy always matches the
        // slot recorded on this tick.
        previousSelectedStack = player.getInventory().getItem(previousSelectedSlot).copy();
    }

    /**
     * Returns every static field to its initial value; called whenever there is no player or
     * level.
     */
    private static void reset() {
        previousMainHand = ItemStack.EMPTY;
        previousOffHand = ItemStack.EMPTY;
        previousChest = ItemStack.EMPTY;
        previousHead = ItemStack.EMPTY;
        previousLegs = ItemStack.EMPTY;
        previousFeet = ItemStack.EMPTY;
        previousSelectedStack = ItemStack.EMPTY;
        previousInventory = createEmptyInventorySnapshot();
        previousSelectedSlot = -1;
        jumpWasDown = false;
        lastJumpTap = -1L;
        pendingFallFlyingTicks = 0;
        pendingConfigOpen = false;
        autoEquippedElytra = false;
        savedChestBeforeAutoElytra = ItemStack.EMPTY;
        autoEquippedElytraSourceRawSlot = -1;
        attackWasDown = false;
        clearToolRollback();
    }

    // KeyMapping constructors differ between game versions, so a matching one is picked at runtime
    private static KeyMapping createKey(String translationKey) {
        // Tries each public constructor in turn. Those whose shape buildKeyMappingArguments
        // rejects, or whose arguments or instantiation fail, are skipped. The first one that
        // builds wins.
        for (Constructor<?> constructor : KeyMapping.class.getConstructors()) {
            try {
                Object[] args = buildKeyMappingArguments(constructor.getParameterTypes(), translationKey, KEY_CATEGORY);
                if (args == null) {
                    continue;
                }

                return (KeyMapping) constructor.newInstance(args);
            } catch (ReflectiveOperationException ignored) {
            }
        }

        // Reached only when no constructor fit; the key is then disabled instead of failing class
        // initialisation.
        System.err.println("[AutoSwap] Failed to construct KeyMapping for " + translationKey + ", keybind will be disabled on this game version. Constructors=" + Arrays.toString(KeyMapping.class.getConstructors()));
        return null;
    }

    /**
     * Needs at least two points of durability left. For example, with max damage 100, damage 98 is
     * usable and 99 is not.
     */
    private static boolean isUsableElytra(ItemStack stack) {
        return stack.is(Items.ELYTRA) && stack.getDamageValue() < stack.getMaxDamage() - 1;
    }

    private static boolean isTorch(ItemStack stack) {
        return stack.is(Items.TORCH) || stack.is(Items.SOUL_TORCH) || stack.is(Items.REDSTONE_TORCH);
    }

    /**
     * Returns the registry id as a "namespace:path" string, or null for a null or empty stack or
     * an unregistered item.
     */
    private static String itemIdOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key == null ? null : key.toString();
    }

    /**
     * False if either side is empty; otherwise compares item types.
     */
    private static boolean isSameRefillItem(ItemStack left, ItemStack right) {
        return !left.isEmpty() && !right.isEmpty() && ItemStack.isSameItem(left, right);
    }

    /**
     * Detects the offhand item moving into the main hand: same selected slot, offhand emptied, and
     * the main hand now holds the old offhand item.
     */
    private static boolean wasManualSwapToMainHand(LocalPlayer player) {
        if (previousSelectedSlot != getSelectedSlot(player.getInventory())) {
            return false;
        }
        return !previousOffHand.isEmpty()
                && player.getOffhandItem().isEmpty()
                && ItemStack.isSameItem(previousOffHand, player.getMainHandItem());
    }

    /**
     * The mirror case: the held item is now in the offhand and the main hand is empty.
     */
    private static boolean wasManualSwapToOffHand(LocalPlayer player) {
        if (previousSelectedSlot != getSelectedSlot(player.getInventory())) {
            return false;
        }
        return !previousSelectedStack.isEmpty()
                && player.getMainHandItem().isEmpty()
                && ItemStack.isSameItem(previousSelectedStack, player.getOffhandItem());
    }

    /**
     * Compares the total of the item in 0 to 35 plus the offhand before and after; armour slots
     * are not counted. If the offhand now holds a different item, only the inventory counts toward
     * the current total.
     */
    private static boolean didOffhandItemCountDecrease(Inventory inventory, ItemStack previousStack, ItemStack currentOffhand) {
        if (previousStack.isEmpty()) {
            return false;
        }

        int previousCount = countMatchingItems(previousInventory, previousStack) + previousStack.getCount();
        int currentCount = countMatchingItems(inventory, previousStack);
        if (!currentOffhand.isEmpty() && ItemStack.isSameItem(previousStack, currentOffhand)) {
            currentCount += currentOffhand.getCount();
        }
        return currentCount < previousCount;
    }

    /**
     * Sums the counts of stacks of the same item type in a snapshot array.
     */
    private static int countMatchingItems(ItemStack[] stacks, ItemStack target) {
        int count = 0;
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty() && ItemStack.isSameItem(stack, target)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Same sum over the live inventory indices 0 to 35.
     */
    private static int countMatchingItems(Inventory inventory, ItemStack target) {
        int count = 0;
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            ItemStack stack = inventory.getItem(rawSlot);
            if (!stack.isEmpty() && ItemStack.isSameItem(stack, target)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Writes into the existing array, whose length of 36 is set by createEmptyInventorySnapshot.
     */
    private static void captureInventorySnapshot(Inventory inventory) {
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            previousInventory[rawSlot] = inventory.getItem(rawSlot).copy();
        }
    }

    /**
     * Filled with EMPTY rather than left null, because countMatchingItems calls isEmpty on every
     * element.
     */
    private static ItemStack[] createEmptyInventorySnapshot() {
        ItemStack[] snapshot = new ItemStack[36];
        for (int rawSlot = 0; rawSlot < snapshot.length; rawSlot++) {
            snapshot[rawSlot] = ItemStack.EMPTY;
        }
        return snapshot;
    }

    /**
     * Torches are excluded so the torch rules handle them.
     */
    private static boolean isRefillBlock(ItemStack stack) {
        return stack.getItem() instanceof BlockItem && !isTorch(stack);
    }

    /**
     * Any damageable item qualifies, plus the listed item types.
     */
    private static boolean isReplaceableMainhand(ItemStack stack) {
        Item item = stack.getItem();
        return item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof TridentItem
                || item instanceof FishingRodItem
                || item instanceof ShieldItem
                || item instanceof ShearsItem
                || item instanceof FlintAndSteelItem
                || stack.isDamageableItem();
    }

    /**
     * Compares concrete Item classes, so items that share a class count as one family whatever
     * their material; empty candidates never match.
     */
    private static boolean isSameFamily(ItemStack previousStack, ItemStack candidate) {
        if (candidate.isEmpty()) {
            return false;
        }

        Item previousItem = previousStack.getItem();
        Item candidateItem = candidate.getItem();
        return previousItem.getClass() == candidateItem.getClass();
    }

    /**
     * Remaining durability as a fraction. For example, damage 250 of 1000 gives 0.75. Items
     * without durability, or with a non-positive maximum, count as 1.0.
     */
    private static double remainingDurabilityRatio(ItemStack stack) {
        if (!stack.isDamageableItem() || stack.getMaxDamage() <= 0) {
            return 1.0;
        }
        return 1.0 - (double) stack.getDamageValue() / stack.getMaxDamage();
    }

    /**
     * Silently does nothing when no player exists, for example when the command runs with no world
     * loaded.
     */
    private static void sendStatus(Component message) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.sendSystemMessage(message);
        }
    }

    /**
     * Reads the cached field first and accepts only 0 to 8. Otherwise it rediscovers the field,
     * then falls back to the first hotbar slot whose item matches the main hand, then the last
     * recorded slot, then 0.
     */
    private static int getSelectedSlot(Inventory inventory) {
        try {
            if (selectedSlotField != null) {
                int value = selectedSlotField.getInt(inventory);
                if (value >= 0 && value < 9) {
                    return value;
                }
            }
        } catch (ReflectiveOperationException ignored) {
            selectedSlotField = null;
        }

        selectedSlotField = discoverSelectedSlotField(inventory);
        if (selectedSlotField != null) {
            try {
                int value = selectedSlotField.getInt(inventory);
                if (value >= 0 && value < 9) {
                    return value;
                }
            } catch (ReflectiveOperationException ignored) {
                selectedSlotField = null;
            }
        }

        // Picks the first hotbar slot holding the same item as the main hand; if two hold the same
        // item, the lower index wins.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            ItemStack main = player.getMainHandItem();
            int byMatch = findHotbarSlotByMainHand(inventory, main);
            if (byMatch >= 0) {
                return byMatch;
            }
        }

        if (previousSelectedSlot >= 0 && previousSelectedSlot < 9) {
            return previousSelectedSlot;
        }
        return 0;
    }

    /**
     * Out-of-range slots are ignored. Without a usable field, only previousSelectedSlot is
     * changed, which getSelectedSlot returns later only after its field and main-hand lookups
     * fail.
     */
    private static void setSelectedSlot(Inventory inventory, int slot) {
        if (slot < 0 || slot > 8) {
            return;
        }

        if (selectedSlotField == null) {
            selectedSlotField = discoverSelectedSlotField(inventory);
        }

        if (selectedSlotField != null) {
            try {
                selectedSlotField.setInt(inventory, slot);
                return;
            } catch (ReflectiveOperationException ignored) {
                selectedSlotField = null;
            }
        }

        previousSelectedSlot = slot;
    }

    // Finds the int field holding the selected hotbar slot, preferring one that points at the main hand item
    private static Field discoverSelectedSlotField(Inventory inventory) {
        // Looks at every non-static int field of Inventory whose current value is a hotbar index 0
        // to 8. The first such field becomes the fallback, and a field whose index holds the
        // main-hand item wins. With an empty hand the fallback is always returned.
        LocalPlayer player = Minecraft.getInstance().player;
        ItemStack main = player != null ? player.getMainHandItem() : ItemStack.EMPTY;
        Field fallback = null;

        try {
            for (Field field : Inventory.class.getDeclaredFields()) {
                if (field.getType() != int.class || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                field.setAccessible(true);
                int value = field.getInt(inventory);
                if (value < 0 || value > 8) {
                    continue;
                }

                if (fallback == null) {
                    fallback = field;
                }

                if (!main.isEmpty() && ItemStack.isSameItem(inventory.getItem(value), main)) {
                    return field;
                }
            }
        } catch (ReflectiveOperationException ignored) {
            return null;
        }

        return fallback;
    }

    /**
     * Uses the equippable component's slot when present. Otherwise it tries static slot getters on
     * LivingEntity, then Mob. Returns null for empty stacks or when nothing resolves.
     */
    private static EquipmentSlot resolveEquipmentSlot(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            return equippable.slot();
        }

        EquipmentSlot fromLivingEntity = invokeEquipmentSlotGetter(LivingEntity.class, stack);
        if (fromLivingEntity != null) {
            return fromLivingEntity;
        }
        return invokeEquipmentSlotGetter(Mob.class, stack);
    }

    /**
     * Tries the listed method names in order and uses the first public static one that takes an
     * ItemStack and returns EquipmentSlot; lookup or call failures move on to the next name.
     */
    private static EquipmentSlot invokeEquipmentSlotGetter(Class<?> owner, ItemStack stack) {
        for (String methodName : List.of("getEquipmentSlotForItem", "getEquipmentSlotForItemStack", "getEquipmentSlotFor")) {
            try {
                Method method = owner.getMethod(methodName, ItemStack.class);
                if (method.getReturnType() != EquipmentSlot.class || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }

                return (EquipmentSlot) method.invoke(null, stack);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    private static boolean isInWaterOrBubble(LocalPlayer player) {
        try {
            // Falls back to isInWater when no public isInWaterOrBubble method exists or the call
            // fails.
            Method method = LocalPlayer.class.getMethod("isInWaterOrBubble");
            return (boolean) method.invoke(player);
        } catch (ReflectiveOperationException ignored) {
            return player.isInWater();
        }
    }

    // Newer versions take a category object instead of a translation key string
    private static Object resolveKeyCategoryValue() {
        // Scans every constructor parameter that is not a type the argument builder fills itself.
        // The first one that resolves to a category object is returned, and if none does, the
        // plain translation string is used.
        for (Constructor<?> constructor : KeyMapping.class.getConstructors()) {
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            for (Class<?> type : parameterTypes) {
                if (type == String.class
                        || type == int.class
                        || type == Integer.class
                        || type == InputConstants.Type.class
                        || isInputKeyType(type)) {
                    continue;
                }

                try {
                    Object category = resolveCategoryInstance(type);
                    if (category == null) {
                        continue;
                    }
                    return category;
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        return KEY_CATEGORY_TRANSLATION;
    }

    /**
     * A String category returns the translation key; otherwise it first tries to create the
     * category, then looks for one already registered, and throws when both fail so callers can
     * try another constructor.
     */
    private static Object resolveCategoryInstance(Class<?> categoryType) throws ReflectiveOperationException {
        if (categoryType == String.class) {
            return KEY_CATEGORY_TRANSLATION;
        }

        Object customCategory = tryRegisterCustomCategory(categoryType);
        if (customCategory != null) {
            return customCategory;
        }

        Object existingCategory = findExistingCategoryById(categoryType, KEY_CATEGORY_NAMESPACE, KEY_CATEGORY_PATH);
        if (existingCategory != null) {
            return existingCategory;
        }

        throw new ReflectiveOperationException("Unable to resolve custom key category for " + categoryType.getName());
    }

    /**
     * The first pass tries static one-argument factories on the category type that take a
     * non-String identifier built from the namespace and path. The second pass also allows a
     * String "namespace:path" argument and, when a call fails, looks for an existing category. The
     * last resort is findExistingCategoryById.
     */
    private static Object tryRegisterCustomCategory(Class<?> categoryType) {
        for (Method method : categoryType.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers())
                    || method.getReturnType() != categoryType
                    || method.getParameterCount() != 1) {
                continue;
            }

            if (method.getParameterTypes()[0] == String.class) {
                continue;
            }

            try {
                Object argument = createIdentifierFor(method.getParameterTypes()[0], KEY_CATEGORY_NAMESPACE, KEY_CATEGORY_PATH);
                if (argument == null) {
                    continue;
                }

                method.setAccessible(true);
                Object value = method.invoke(null, argument);
                if (value != null) {
                    return value;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        for (Method method : categoryType.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers())
                    || method.getReturnType() != categoryType
                    || method.getParameterCount() != 1) {
                continue;
            }

            Class<?> parameterType = method.getParameterTypes()[0];
            Object argument = null;
            try {
                if (parameterType == String.class) {
                    argument = KEY_CATEGORY_NAMESPACE + ":" + KEY_CATEGORY_PATH;
                } else {
                    argument = createIdentifierFor(parameterType, KEY_CATEGORY_NAMESPACE, KEY_CATEGORY_PATH);
                }

                if (argument == null) {
                    continue;
                }

                method.setAccessible(true);
                Object value = method.invoke(null, argument);
                if (value != null) {
                    return value;
                }
            } catch (ReflectiveOperationException ignored) {
                Object existing = findExistingCategoryById(categoryType, KEY_CATEGORY_NAMESPACE, KEY_CATEGORY_PATH);
                if (existing != null) {
                    return existing;
                }
            }
        }

        return findExistingCategoryById(categoryType, KEY_CATEGORY_NAMESPACE, KEY_CATEGORY_PATH);
    }

    private static Object[] buildKeyMappingArguments(Class<?>[] parameterTypes, String translationKey, Object resolvedCategory)
            throws ReflectiveOperationException {
        // Only constructors with 3 to 5 parameters and a leading String key are filled. For
        // example, (String, int, String) becomes [key, -1, category string], and (String,
        // InputConstants.Type, int, category) becomes [key, KEYSYM, -1, category object].
        if (parameterTypes.length < 3 || parameterTypes.length > 5 || parameterTypes[0] != String.class) {
            return null;
        }

        Object[] args = new Object[parameterTypes.length];
        args[0] = translationKey;
        int intArgIndex = 0;

        for (int i = 1; i < parameterTypes.length; i++) {
            Class<?> type = parameterTypes[i];

            if (type == InputConstants.Type.class) {
                args[i] = InputConstants.Type.KEYSYM;
                continue;
            }

            // First int is the (unbound) key code, any further int gets 0
            if (type == int.class || type == Integer.class) {
                args[i] = intArgIndex++ == 0 ? -1 : 0;
                continue;
            }

            if (type == String.class) {
                args[i] = KEY_CATEGORY_TRANSLATION;
                continue;
            }

            // The key object is built through getOrCreate with -1 for an unbound key.
            if (isInputKeyType(type)) {
                Method getOrCreate = InputConstants.Type.class.getMethod("getOrCreate", int.class);
                args[i] = getOrCreate.invoke(InputConstants.Type.KEYSYM, -1);
                continue;
            }

            // Reuses the category resolved once at class load when its type fits, so each key
            // shares one category object.
            if (resolvedCategory != null && type.isInstance(resolvedCategory)) {
                args[i] = resolvedCategory;
                continue;
            }

            // May throw, which makes createKey skip this constructor.
            args[i] = resolveCategoryInstance(type);
        }
        return args;
    }

    private static boolean isInputKeyType(Class<?> type) {
        // Compared by name so no direct reference to the nested Key class is needed.
        return "com.mojang.blaze3d.platform.InputConstants$Key".equals(type.getName());
    }

    /**
     * Tries static factories on the type first, taking either (namespace, path) or one combined
     * "namespace:path" String, then a two-String constructor, then a one-String constructor;
     * returns null if all fail.
     */
    private static Object createIdentifierFor(Class<?> identifierType, String namespace, String path) {
        String combined = namespace + ":" + path;

        for (Method method : identifierType.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || method.getReturnType() != identifierType) {
                continue;
            }

            try {
                Object[] args = null;
                if (method.getParameterCount() == 2
                        && method.getParameterTypes()[0] == String.class
                        && method.getParameterTypes()[1] == String.class) {
                    args = new Object[]{namespace, path};
                } else if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == String.class) {
                    args = new Object[]{combined};
                }

                if (args == null) {
                    continue;
                }

                method.setAccessible(true);
                Object value = method.invoke(null, args);
                if (value != null) {
                    return value;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        try {
            Constructor<?> ctor = identifierType.getDeclaredConstructor(String.class, String.class);
            ctor.setAccessible(true);
            return ctor.newInstance(namespace, path);
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            Constructor<?> ctor = identifierType.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
            return ctor.newInstance(combined);
        } catch (ReflectiveOperationException ignored) {
        }
        return null;
    }

    /**
     * Builds the identifier for namespace and path, then searches every static List field of the
     * category type for an element whose id() equals it. Lists or elements that fail reflectively
     * are skipped.
     */
    private static Object findExistingCategoryById(Class<?> categoryType, String namespace, String path) {
        Class<?> identifierType = findIdentifierType(categoryType);
        if (identifierType == null) {
            return null;
        }

        Object identifier = createIdentifierFor(identifierType, namespace, path);
        if (identifier == null) {
            return null;
        }

        for (Field field : categoryType.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !List.class.isAssignableFrom(field.getType())) {
                continue;
            }

            try {
                field.setAccessible(true);
                Object raw = field.get(null);
                if (!(raw instanceof List<?> categories)) {
                    continue;
                }

                for (Object category : categories) {
                    if (category == null || !categoryType.isInstance(category)) {
                        continue;
                    }

                    Method idMethod = categoryType.getDeclaredMethod("id");
                    idMethod.setAccessible(true);
                    Object idValue = idMethod.invoke(category);
                    if (identifier.equals(idValue)) {
                        return category;
                    }
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        return null;
    }

    /**
     * Infers the identifier type from the first static one-argument factory on the category type
     * whose parameter is not a String.
     */
    private static Class<?> findIdentifierType(Class<?> categoryType) {
        for (Method method : categoryType.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || method.getReturnType() != categoryType || method.getParameterCount() != 1) {
                continue;
            }

            if (method.getParameterTypes()[0] != String.class) {
                return method.getParameterTypes()[0];
            }
        }
        return null;
    }

    /**
     * Returns the first hotbar index 0 to 8 holding the same item type as the hand, or -1 for an
     * empty hand or no match.
     */
    private static int findHotbarSlotByMainHand(Inventory inventory, ItemStack mainHand) {
        if (mainHand.isEmpty()) {
            return -1;
        }

        for (int slot = 0; slot < 9; slot++) {
            if (ItemStack.isSameItem(inventory.getItem(slot), mainHand)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * ItemStack-only test used by the inventory searches, which call it only for non-empty stacks.
     */
    @FunctionalInterface
    private interface StackPredicate {
        boolean test(ItemStack stack);
    }

    /**
     * How the last automatic swap was done, which decides how handleToolRollback undoes it; NONE
     * means no record.
     */
    private enum ToolSwapKind {
        NONE,
        HOTBAR_SWITCH,
        INVENTORY_SWAP
    }

    /**
     * A mapping that may be null, and the feature each press toggles.
     */
    private record ToggleKey(KeyMapping mapping, AutoSwapFeature feature) {
    }
}
