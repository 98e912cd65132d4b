/*
 * Automates inventory handling on the client: choosing tools and weapons, putting on elytra after
 * a double jump and taking it off again, replacing broken armour, elytra, totems and held items,
 * and topping up torches and blocks. onClientTick is the only driver and runs in a fixed order:
 * pending screen, key presses, double jump, gliding retries, elytra swap-back, and then at most
 * one inventory action per tick. Every tick ends by saving a snapshot of equipment and inventory,
 * and the next tick compares against it to see whether an item broke or was used up, or was moved
 * by the player. Every move is made through swapRawSlots, which turns inventory indices into menu
 * slots and clicks them through the game mode so that the server makes the same change.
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

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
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

public final class NeoAutoSwapRuntimeController {
    /**
     * Inventory indices of the equipment slots in the player's own Inventory: 0–8 are the hotbar,
     * 9–35 the main grid, 36–39 the armour from feet to head, and 40 the offhand. Every scan in
     * this class covers only 0–35.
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
     * Resolved once, before the key mappings below are built, because createKey passes it into
     * whichever KeyMapping constructor fits. It holds either a category object found by reflection
     * or the translation string when no category type could be resolved.
     */
    private static final Object KEY_CATEGORY = resolveKeyCategoryValue();
    /**
     * Can be null when no KeyMapping constructor accepts the generated arguments. Every user
     * checks for null and skips the key.
     */
    private static final KeyMapping OPEN_CONFIG_KEY = createKey("autoswap.key.open_config");
    /**
     * Each entry ties one key to the feature it flips. Entries whose mapping could not be built
     * hold null and are skipped both when registering and when polling.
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
     * Copies of the previous tick's equipment, written by captureSnapshot at the end of every
     * tick. The broken-item and refill checks compare the current state against them.
     */
    private static ItemStack previousMainHand = ItemStack.EMPTY;
    private static ItemStack previousOffHand = ItemStack.EMPTY;
    private static ItemStack previousChest = ItemStack.EMPTY;
    private static ItemStack previousHead = ItemStack.EMPTY;
    private static ItemStack previousLegs = ItemStack.EMPTY;
    private static ItemStack previousFeet = ItemStack.EMPTY;
    private static ItemStack previousSelectedStack = ItemStack.EMPTY;
    /**
     * Copy of inventory slots 0–35 as they were last tick. Item counts from it are used to tell a
     * piece the player moved into the inventory apart from one that broke or was used up.
     */
    private static ItemStack[] previousInventory = createEmptyInventorySnapshot();
    /**
     * -1 means no snapshot yet. It cannot equal a real hotbar index, so every check that requires
     * the same selected slot as last tick fails on the first tick.
     */
    private static int previousSelectedSlot = -1;
    private static boolean jumpWasDown;
    /**
     * Time in milliseconds of the first airborne jump tap. -1 means no tap is waiting to be paired
     * with a second one.
     */
    private static long lastJumpTap = -1L;
    /**
     * Number of ticks left in which tryToStartFallFlying is called again, because starting to
     * glide can fail on the tick the elytra is put on.
     */
    private static int pendingFallFlyingTicks;
    private static boolean pendingConfigOpen;
    /**
     * Set only when a double jump swapped an elytra in over a non-empty chest piece. The piece
     * that was swapped out is saved, together with the slot the elytra came from, so that the
     * piece can be swapped back on landing.
     */
    private static boolean autoEquippedElytra;
    private static ItemStack savedChestBeforeAutoElytra = ItemStack.EMPTY;
    private static int autoEquippedElytraSourceRawSlot = -1;
    private static boolean attackWasDown;
    /**
     * Describes the last automatic tool or weapon choice so it can be undone when the attack key
     * is released. Only used while RESTORE_SLOT_AFTER_AUTO_TOOL is on.
     */
    private static boolean toolRollbackPending;
    private static ToolSwapKind toolRollbackKind = ToolSwapKind.NONE;
    private static int toolRollbackOriginalSelectedSlot = -1;
    private static int toolRollbackSwappedInRawSlot = -1;
    private static ItemStack toolRollbackOriginalStack = ItemStack.EMPTY;

    /**
     * HOTBAR_SWITCH means only the selected hotbar index changed. INVENTORY_SWAP means an item
     * from the main grid was swapped into the selected slot.
     */
    private enum ToolSwapKind {
        NONE,
        HOTBAR_SWITCH,
        INVENTORY_SWAP
    }

    private NeoAutoSwapRuntimeController() {
    }

    /**
     * Hands over only the mappings that were built. Mappings left null by createKey are skipped.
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
     * Bare "autoswap" and "open" both only set a flag, and the screen opens on the next client
     * tick. Every command returns 1 as its success count.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildRootCommand() {
        var root = Commands.literal("autoswap")
            .executes(context -> openConfig())
            .then(Commands.literal("open").executes(context -> openConfig()))
            .then(Commands.literal("reload").executes(context -> {
                AutoSwapCommon.reloadConfig();
                sendStatus(Component.translatable("autoswap.command.reloaded"));
                return 1;
            }))
            .then(Commands.literal("toggle").executes(context -> toggleFeature(AutoSwapFeature.MOD_ENABLED)));

        // Adds one subcommand per feature, named by its commandName. The lambda captures its own
        // feature value, so each subcommand toggles exactly that feature.
        for (var feature : AutoSwapFeature.values()) {
            root.then(Commands.literal(feature.commandName()).executes(context -> toggleFeature(feature)));
        }

        return root;
    }

    public static void onClientTick(Minecraft minecraft) {
        // Without a player or level every tracked state is cleared, so nothing carries over from
        // one world or connection into the next.
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            reset();
            return;
        }

        // The config screen waits until no other screen is open. Opening it directly from the
        // command would let the chat screen that is closing replace it.
        if (pendingConfigOpen && minecraft.gui.screen() == null) {
            pendingConfigOpen = false;
            minecraft.gui.setScreen(new NeoForgeAutoSwapConfigScreen(null));
        }

        processKeyBindings(minecraft, player);
        handleDoubleJump(minecraft, player);

        // Keeps retrying glide start for the counted ticks after a double jump, while the chest
        // slot still holds a usable elytra.
        if (pendingFallFlyingTicks > 0 && isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
            pendingFallFlyingTicks--;
            player.tryToStartFallFlying();
        }
        // The elytra is taken off only once the retry window is over and the player stands on the
        // ground, so it is not removed in the middle of a flight.
        if (autoEquippedElytra && pendingFallFlyingTicks <= 0 && player.onGround()) {
            trySwapBackFromAutoElytra(player);
        }

        // Inventory work only happens while no container other than the player's own is open and
        // nothing is on the cursor. swapRawSlots clicks through inventoryMenu and needs an empty
        // cursor.
        var canManageInventory = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.MOD_ENABLED)
            && player.containerMenu == player.inventoryMenu
            && player.inventoryMenu.getCarried().isEmpty();

        // Handlers run in order of priority and the first one that acts ends the tick. At most one
        // swap happens per tick, and each one is checked against a fresh snapshot on the next
        // tick.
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

        // The snapshot and attack state are saved on every path and always last.
        // handleToolRollback reads attackWasDown before it is overwritten, which is how it sees
        // the key being released.
        captureSnapshot(player);
        updateAttackState(minecraft);
    }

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
     * The flag is picked up by onClientTick. Returning 1 reports success to Brigadier.
     */
    private static int openConfig() {
        pendingConfigOpen = true;
        return 1;
    }

    private static int toggleFeature(AutoSwapFeature feature) {
        boolean enabled = AutoSwapCommon.toggleFeature(feature);
        sendStatus(Component.translatable(
            "autoswap.message.toggled",
            Component.translatable(feature.translationKey()),
            CommonComponents.optionStatus(enabled)
        ));
        return 1;
    }

    /**
     * consumeClick is drained in a loop so that several presses in one tick are all handled. For a
     * toggle key, an even number of presses leaves the feature where it was.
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

            // Each press flips the feature and reports the new state above the hotbar.
            while (toggleKey.mapping().consumeClick()) {
                boolean enabled = AutoSwapCommon.toggleFeature(toggleKey.feature());
                player.sendOverlayMessage(Component.translatable(
                    "autoswap.message.toggled",
                    Component.translatable(toggleKey.feature().translationKey()),
                    CommonComponents.optionStatus(enabled)
                ));
            }
        }
    }

    /**
     * Works on key edges: jumpWasDown is cleared whenever the key is up and set when a press is
     * counted, so holding the key counts as one tap.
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

        // On the ground, in water, on a ladder or riding, any half-finished double jump is
        // forgotten, so the two taps must both happen in the air.
        if (player.onGround() || isInWaterOrBubble(player) || player.onClimbable() || player.isPassenger()) {
            lastJumpTap = -1L;
            pendingFallFlyingTicks = 0;
            return;
        }

        if (!jumpDown || jumpWasDown || minecraft.gui.screen() != null || player.getAbilities().flying) {
            return;
        }

        jumpWasDown = true;
        long now = System.currentTimeMillis();
        AutoSwapConfig config = AutoSwapCommon.getConfigSnapshot();
        // Example: with a 300 ms window, taps at 1000 ms and 1250 ms count as a double jump, while
        // taps at 1000 ms and 1400 ms do not, and the second tap starts a new wait. lastJumpTap is
        // cleared either way, so a third tap cannot pair with the second.
        if (lastJumpTap > 0L && now - lastJumpTap <= config.doubleJumpWindowMs) {
            lastJumpTap = -1L;
            if (isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
                // With an elytra already on, only gliding is started, and it is retried for four
                // more ticks.
                pendingFallFlyingTicks = 4;
                player.tryToStartFallFlying();
                return;
            }

            // Putting on an elytra takes clicks in the inventory menu, so nothing happens while
            // another container is open or the cursor holds an item.
            if (player.containerMenu != player.inventoryMenu || !player.inventoryMenu.getCarried().isEmpty()) {
                return;
            }

            // The chest piece is copied before the swap, because after it the slot holds the
            // elytra. Only a non-empty chest is remembered for the swap back, so an elytra put on
            // over an empty chest stays on.
            ItemStack chestBeforeAutoEquip = player.getItemBySlot(EquipmentSlot.CHEST).copy();
            int elytraRawSlot = findUsableElytra(player.getInventory());
            if (elytraRawSlot >= 0 && swapRawSlots(player, elytraRawSlot, RAW_CHEST)) {
                pendingFallFlyingTicks = 6;
                if (!chestBeforeAutoEquip.isEmpty()) {
                    savedChestBeforeAutoElytra = chestBeforeAutoEquip;
                    autoEquippedElytra = true;
                    autoEquippedElytraSourceRawSlot = elytraRawSlot;
                }
            }
            return;
        }

        lastJumpTap = now;
    }

    /**
     * Undoes the elytra swap made by handleDoubleJump. It forgets the saved state when there is
     * nothing to undo or the chest no longer holds a usable elytra. It keeps the state and retries
     * on a later tick when the menu or cursor blocks clicking, or when the saved piece cannot be
     * found.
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

        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!isUsableElytra(chest)) {
            autoEquippedElytra = false;
            savedChestBeforeAutoElytra = ItemStack.EMPTY;
            autoEquippedElytraSourceRawSlot = -1;
            return false;
        }

        Inventory inventory = player.getInventory();
        int sourceRawSlot = autoEquippedElytraSourceRawSlot;
        // The saved chest piece is normally in the slot the elytra came from. If that slot is out
        // of range, empty or holds another item, the first inventory slot holding the same item is
        // used instead.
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

        autoEquippedElytra = false;
        savedChestBeforeAutoElytra = ItemStack.EMPTY;
        autoEquippedElytraSourceRawSlot = -1;
        return true;
    }

    /**
     * Compares only the item type, so a chestplate that took more damage or has other enchantments
     * still counts as the saved one.
     */
    private static boolean isSwapBackChestCandidate(ItemStack stack, ItemStack savedChest) {
        return !stack.isEmpty()
            && !savedChest.isEmpty()
            && ItemStack.isSameItem(stack, savedChest);
    }

    private static int findSwapBackChestCandidate(Inventory inventory, ItemStack savedChest) {
        return findFirstMatching(inventory, stack -> ItemStack.isSameItem(stack, savedChest));
    }

    /**
     * Acts only while the attack key is held with no screen open. Returns true only when a swap or
     * slot change was made this tick.
     */
    private static boolean handleAutoEquip(Minecraft minecraft, LocalPlayer player) {
        if (minecraft.gui.screen() != null || !minecraft.options.keyAttack.isDown()) {
            return false;
        }
        boolean rollbackEnabled = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL);
        // While a rollback is waiting, no new choice is made. Otherwise the second choice would
        // overwrite the first record and the original item could not be restored.
        if (rollbackEnabled && toolRollbackPending) {
            return false;
        }

        // With an entity targeted, a weapon is chosen when weapon selection is on.
        // KEEP_WEAPON_ON_ENTITY stops tool selection from replacing the held item in that case.
        // With neither on, the block under the crosshair is still used for tool selection.
        if (hasEntityAttackTarget(minecraft)) {
            if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.AUTO_SELECT_WEAPON)) {
                return selectBestWeapon(player, rollbackEnabled);
            }

            if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.KEEP_WEAPON_ON_ENTITY)) {
                return false;
            }
        }

        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.AUTO_SELECT_TOOL)
            || !(minecraft.hitResult instanceof BlockHitResult blockHitResult)) {
            return false;
        }

        return selectBestTool(minecraft, player, blockHitResult, rollbackEnabled);
    }

    /**
     * Looks through all 36 slots for a tool that beats the held one by more than SWAP_MARGIN. Each
     * better find raises the bar, so the first slot with the top score wins. Returns false when
     * the held item is already best.
     */
    private static boolean selectBestTool(Minecraft minecraft, LocalPlayer player, BlockHitResult blockHitResult, boolean rollbackEnabled) {
        BlockPos blockPos = blockHitResult.getBlockPos();
        BlockState blockState = minecraft.level.getBlockState(blockPos);
        Inventory inventory = player.getInventory();
        int selectedRaw = getSelectedSlot(inventory);
        ItemStack selectedStack = inventory.getItem(selectedRaw);
        float currentScore = scoreTool(selectedStack, blockState);
        // Applies only when the held item already has a positive score for this block, so an empty
        // or unsuited item never blocks the search.
        boolean keepSameType = AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.KEEP_SAME_TOOL_TYPE)
            && !selectedStack.isEmpty()
            && currentScore > 0.0F;

        int bestRaw = -1;
        float bestScore = currentScore;
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            ItemStack stack = inventory.getItem(rawSlot);
            // A held tool that already works is not replaced by another tool of the same kind
            if (keepSameType && rawSlot != selectedRaw && isSameFamily(selectedStack, stack)) {
                continue;
            }

            float score = scoreTool(stack, blockState);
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
     * Same search as selectBestTool, scored by attack damage. Items outside the swords tag score 0
     * and are never chosen.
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
     * A hotbar find is selected without moving any item. A find in the main grid is swapped into
     * the selected hotbar slot. The rollback record stores the original slot, the slot the new
     * item came from and a copy of the original stack.
     */
    private static boolean applyAutoEquip(
        LocalPlayer player,
        Inventory inventory,
        int selectedRaw,
        int bestRaw,
        ItemStack originalSelectedStack,
        boolean rollbackEnabled
    ) {
        if (bestRaw < 9) {
            setSelectedSlot(inventory, bestRaw);
            if (rollbackEnabled) {
                recordToolRollback(ToolSwapKind.HOTBAR_SWITCH, selectedRaw, bestRaw, originalSelectedStack);
            }
            return true;
        }

        if (!swapRawSlots(player, bestRaw, selectedRaw)) {
            return false;
        }

        if (rollbackEnabled) {
            recordToolRollback(ToolSwapKind.INVENTORY_SWAP, selectedRaw, bestRaw, originalSelectedStack);
        }
        return true;
    }

    private static void recordToolRollback(
        ToolSwapKind kind,
        int originalSelectedSlot,
        int swappedInRawSlot,
        ItemStack originalStack
    ) {
        toolRollbackPending = true;
        toolRollbackKind = kind;
        toolRollbackOriginalSelectedSlot = originalSelectedSlot;
        toolRollbackSwappedInRawSlot = swappedInRawSlot;
        toolRollbackOriginalStack = originalStack;
    }

    /**
     * Applies the stack's main-hand attack damage modifiers to a base of 1.0. Example: a sword
     * whose only modifier adds 6 scores 7.0. Stacks outside the swords tag score 0.
     */
    private static float scoreWeapon(ItemStack stack) {
        if (stack.isEmpty() || !stack.is(ItemTags.SWORDS)) {
            return 0.0F;
        }

        var modifiers = stack.getOrDefault(
            DataComponents.ATTRIBUTE_MODIFIERS,
            ItemAttributeModifiers.EMPTY
        );
        return (float) modifiers.compute(Attributes.ATTACK_DAMAGE, 1.0D, EquipmentSlot.MAINHAND);
    }

    /**
     * Acts on the tick the attack key is released, that is when it was down last tick and is up
     * now. Any mismatch with the record clears it without moving anything, so a slot or item the
     * player changed is left alone.
     */
    private static boolean handleToolRollback(Minecraft minecraft, LocalPlayer player) {
        if (!toolRollbackPending) {
            return false;
        }

        if (!AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL)) {
            clearToolRollback();
            return false;
        }

        if (toolRollbackOriginalStack.isEmpty() || toolRollbackOriginalSelectedSlot < 0) {
            clearToolRollback();
            return false;
        }

        boolean attackDown = minecraft.options.keyAttack.isDown();
        if (attackDown || !attackWasDown) {
            return false;
        }

        Inventory inventory = player.getInventory();
        int currentSelected = getSelectedSlot(inventory);
        switch (toolRollbackKind) {
            // The player must still hold the slot the tool was selected in, and the original
            // hotbar slot must still hold the same item. Then the original slot is simply selected
            // again.
            case HOTBAR_SWITCH -> {
                if (currentSelected != toolRollbackSwappedInRawSlot) {
                    clearToolRollback();
                    return false;
                }
                if (toolRollbackOriginalSelectedSlot < 0 || toolRollbackOriginalSelectedSlot >= 9) {
                    clearToolRollback();
                    return false;
                }

                ItemStack restoreCandidate = inventory.getItem(toolRollbackOriginalSelectedSlot);
                if (restoreCandidate.isEmpty() || !ItemStack.isSameItem(restoreCandidate, toolRollbackOriginalStack)) {
                    clearToolRollback();
                    return false;
                }

                setSelectedSlot(inventory, toolRollbackOriginalSelectedSlot);
                clearToolRollback();
                return true;
            }
            // The selected slot must still be the one the tool was swapped into. The original item
            // is looked for in the slot the tool came from and otherwise in the first slot holding
            // the same item, and is swapped back.
            case INVENTORY_SWAP -> {
                if (currentSelected != toolRollbackOriginalSelectedSlot) {
                    clearToolRollback();
                    return false;
                }

                int sourceRawSlot = toolRollbackSwappedInRawSlot;
                if (sourceRawSlot < 0 || sourceRawSlot >= 36) {
                    clearToolRollback();
                    return false;
                }

                ItemStack sourceStack = inventory.getItem(sourceRawSlot);
                if (sourceStack.isEmpty() || !ItemStack.isSameItem(sourceStack, toolRollbackOriginalStack)) {
                    // Example: selected slot 2 held a sword and the pickaxe at slot 20 was swapped
                    // in. On release slot 20 holds the sword, so slots 20 and 2 are swapped again.
                    // If the sword had been moved to slot 25 by then, slot 25 is used instead.
                    sourceRawSlot = findFirstMatching(inventory, stack -> ItemStack.isSameItem(stack, toolRollbackOriginalStack));
                }
                if (sourceRawSlot < 0 || sourceRawSlot == toolRollbackOriginalSelectedSlot) {
                    clearToolRollback();
                    return false;
                }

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
     * A crosshair entity counts even when the hit result is a block, which matters at the edge of
     * attack reach.
     */
    private static boolean hasEntityAttackTarget(Minecraft minecraft) {
        return minecraft.hitResult instanceof EntityHitResult || minecraft.crosshairPickEntity != null;
    }

    /**
     * Checks run in this order: elytra, then armour from head to feet, then offhand item, then
     * main hand. The first successful replacement returns true. Nothing is replaced on a tick
     * where the held item was just put on as armour.
     */
    private static boolean handleBrokenEquipment(LocalPlayer player) {
        if (wasManualArmorEquipFromMainHand(player)) {
            return false;
        }

        // Only replaces an elytra that was usable last tick and is now worn out. A worn-out elytra
        // never leaves the chest slot, so an emptied slot means the player took it off.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_ELYTRA)
            && isUsableElytra(previousChest)
            && player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)
            && !isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST))) {
            // A worn-out elytra is swapped with the first usable elytra found in slots 0–35, and
            // the worn one takes that slot.
            int rawSlot = findUsableElytra(player.getInventory());
            if (rawSlot >= 0 && swapRawSlots(player, rawSlot, RAW_CHEST)) {
                return true;
            }
        }

        // Only one armour slot is refilled per tick. Several empty slots are handled on the
        // following ticks.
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

        // The offhand item counts as used up only when its total count in the inventory plus the
        // offhand dropped and the offhand is now empty. A move to the main hand, or a move into
        // the inventory, does not count.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_TOTEM)
            && !previousOffHand.isEmpty()
            && !wasManualSwapToMainHand(player)
            && didOffhandItemCountDecrease(player.getInventory(), previousOffHand, player.getOffhandItem())
            && player.getOffhandItem().isEmpty()) {
            // Only items whose registry id is in the configured offhand list are replaced. The
            // first choice is the same item, then any listed item. The selected slot is skipped so
            // the held item is not moved to the offhand.
            Set<String> offhandIds = AutoSwapCommon.getOffhandItemIds();
            String previousId = itemIdOf(previousOffHand);
            if (previousId != null && offhandIds.contains(previousId)) {
                int rawSlot = findFirstMatchingExcluding(
                    player.getInventory(),
                    getSelectedSlot(player.getInventory()),
                    stack -> ItemStack.isSameItem(stack, previousOffHand)
                );
                if (rawSlot < 0) {
                    rawSlot = findFirstMatchingExcluding(
                        player.getInventory(),
                        getSelectedSlot(player.getInventory()),
                        stack -> offhandIds.contains(itemIdOf(stack))
                    );
                }
                if (rawSlot >= 0 && swapRawSlots(player, rawSlot, RAW_OFFHAND)) {
                    return true;
                }
            }
        }

        // The same hotbar slot must still be selected, so an empty slot is not mistaken for a slot
        // change. Only items accepted by isReplaceableMainhand are replaced, with the first stack
        // of the same item.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REPLACE_BROKEN_MAINHAND)
            && previousSelectedSlot == getSelectedSlot(player.getInventory())
            && previousMainHand.getCount() > 0
            && !wasManualSwapToOffHand(player)
            && player.getMainHandItem().isEmpty()
            && isReplaceableMainhand(previousMainHand)) {
            int rawSlot = findReplacementForMainhand(player.getInventory(), previousMainHand);
            return rawSlot >= 0 && swapRawSlots(player, rawSlot, getSelectedSlot(player.getInventory()));
        }

        return false;
    }

    /**
     * True when the held stack disappeared from the same selected slot and an item of the same
     * type now sits in the armour slot that stack belongs to, which is what using a piece of
     * armour from the hand does. Main hand and offhand slots never count.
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
        if (equippedSlot == null || equippedSlot == EquipmentSlot.MAINHAND || equippedSlot == EquipmentSlot.OFFHAND) {
            return false;
        }

        ItemStack equippedNow = player.getItemBySlot(equippedSlot);
        return !equippedNow.isEmpty() && ItemStack.isSameItem(equippedNow, previousSelectedStack);
    }

    /**
     * Runs only when handleBrokenEquipment made no swap. At most one refill happens per tick, with
     * the main-hand torch first, then the offhand torch, then main-hand blocks.
     */
    private static boolean handleRefill(LocalPlayer player) {
        int selectedRaw = getSelectedSlot(player.getInventory());

        // Skipped when the offhand now holds the same item, which is the state left after the
        // stack was moved to the offhand rather than used up.
        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_TORCH)
            && previousSelectedSlot == selectedRaw
            && isTorch(previousSelectedStack)
            && !wasManualSwapToOffHand(player)
            && !isSameRefillItem(previousSelectedStack, player.getOffhandItem())
            && player.getMainHandItem().isEmpty()) {
            // Prefers more of the same torch type and falls back to any torch, so a used-up torch
            // stack can be followed by soul or redstone torches.
            int rawSlot = findPreferredRefill(player.getInventory(), previousSelectedStack, NeoAutoSwapRuntimeController::isTorch);
            if (rawSlot >= 0 && swapRawSlots(player, rawSlot, selectedRaw)) {
                return true;
            }
        }

        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_TORCH)
            && isTorch(previousOffHand)
            && !wasManualSwapToMainHand(player)
            && didOffhandItemCountDecrease(player.getInventory(), previousOffHand, player.getOffhandItem())
            && player.getOffhandItem().isEmpty()) {
            // The selected slot is excluded, so the torch the player is holding is not taken into
            // the offhand.
            int rawSlot = findPreferredRefillExcluding(player.getInventory(), previousOffHand, selectedRaw, NeoAutoSwapRuntimeController::isTorch);
            if (rawSlot >= 0 && swapRawSlots(player, rawSlot, RAW_OFFHAND)) {
                return true;
            }
        }

        if (AutoSwapCommon.isFeatureEnabled(AutoSwapFeature.REFILL_BLOCKS)
            && previousSelectedSlot == selectedRaw
            && isRefillBlock(previousSelectedStack)
            && !wasManualSwapToOffHand(player)
            && !isSameRefillItem(previousSelectedStack, player.getOffhandItem())
            && player.getMainHandItem().isEmpty()) {
            // Blocks are refilled only with the same item, never with another block type.
            int rawSlot = findExactRefill(player.getInventory(), previousSelectedStack);
            if (rawSlot >= 0 && swapRawSlots(player, rawSlot, selectedRaw)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only replaces armour that was worn in this slot last tick and is now gone, not moved into
     * the inventory.
     */
    private static boolean tryReplaceArmor(LocalPlayer player, EquipmentSlot slot, ItemStack previousStack, int targetRawSlot) {
        // The previous piece must belong to this armour slot and the slot must now be empty.
        // Example: a helmet that was worn last tick and whose slot is now empty is replaced unless
        // the inventory holds more helmets of that type than it did last tick.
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

        int rawSlot = findBestArmor(player.getInventory(), slot);
        return rawSlot >= 0 && swapRawSlots(player, rawSlot, targetRawSlot);
    }

    /**
     * Scores each matching piece as remaining durability ratio plus max damage / 10000. Example: a
     * piece at half durability with max damage 363 scores 0.5363. The max damage term only
     * separates pieces of equal wear, and the start at -1 lets any matching piece win.
     */
    private static int findBestArmor(Inventory inventory, EquipmentSlot slot) {
        int bestSlot = -1;
        double bestScore = -1.0D;
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            ItemStack stack = inventory.getItem(rawSlot);
            if (resolveEquipmentSlot(stack) != slot) {
                continue;
            }
            double score = remainingDurabilityRatio(stack) + stack.getMaxDamage() / 10000.0D;
            if (score > bestScore) {
                bestScore = score;
                bestSlot = rawSlot;
            }
        }
        return bestSlot;
    }

    /**
     * The first usable elytra in slots 0–35, or -1.
     */
    private static int findUsableElytra(Inventory inventory) {
        return findFirstMatching(inventory, NeoAutoSwapRuntimeController::isUsableElytra);
    }

    private static int findReplacementForMainhand(Inventory inventory, ItemStack previousStack) {
        return findFirstMatching(inventory, stack -> ItemStack.isSameItem(stack, previousStack));
    }

    /**
     * The exact item is searched for over the whole inventory first, and only then the fallback
     * test.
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

    private static int findPreferredRefillExcluding(Inventory inventory, ItemStack previousStack, int excludedRawSlot, StackPredicate fallback) {
        int exact = findFirstMatchingExcluding(inventory, excludedRawSlot, stack -> ItemStack.isSameItem(stack, previousStack));
        if (exact >= 0) {
            return exact;
        }
        return findFirstMatchingExcluding(inventory, excludedRawSlot, fallback);
    }

    /**
     * Scans 0–35 in order, so hotbar slots come before the main grid. Empty stacks never match,
     * which keeps predicates from seeing them.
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
     * A tool counts only when it is faster than a bare hand, or when it is shears that give drops.
     * Being correct for drops adds 1000, so any such tool outranks any faster tool that is not.
     * Example: a pickaxe with speed 8 on stone at 75% durability scores 1008.75.
     */
    private static float scoreTool(ItemStack stack, BlockState state) {
        if (stack.isEmpty()) {
            return 0.0F;
        }

        float destroySpeed = stack.getDestroySpeed(state);
        boolean shearsUseful = stack.getItem() instanceof ShearsItem && stack.isCorrectToolForDrops(state);
        if (destroySpeed <= 1.0F && !shearsUseful) {
            return 0.0F;
        }

        float score = destroySpeed;
        if (stack.isCorrectToolForDrops(state)) {
            score += 1000.0F;
        }
        score += (float) remainingDurabilityRatio(stack);
        return score;
    }

    /**
     * Swaps two inventory slots with three left clicks: pick up the source, click the target (the
     * source item is placed and the target item is picked up), then click the source to put that
     * item down. The cursor must start empty or the clicks would carry a different item.
     */
    private static boolean swapRawSlots(LocalPlayer player, int sourceRawSlot, int targetRawSlot) {
        if (sourceRawSlot < 0 || sourceRawSlot == targetRawSlot) {
            return false;
        }

        // Uses the player's own inventory menu, whose container id is the one the server expects
        // while no other container is open.
        AbstractContainerMenu menu = player.inventoryMenu;
        MultiPlayerGameMode gameMode = Minecraft.getInstance().gameMode;
        if (gameMode == null || !menu.getCarried().isEmpty()) {
            return false;
        }

        // Slot indices in the inventory and in the menu differ, so both are looked up. A slot the
        // menu does not show makes the swap fail instead of clicking a wrong slot.
        int sourceMenuSlot = toMenuSlot(menu, player.getInventory(), sourceRawSlot);
        int targetMenuSlot = toMenuSlot(menu, player.getInventory(), targetRawSlot);
        if (sourceMenuSlot < 0 || targetMenuSlot < 0) {
            return false;
        }

        gameMode.handleContainerInput(menu.containerId, sourceMenuSlot, 0, ContainerInput.PICKUP, player);
        gameMode.handleContainerInput(menu.containerId, targetMenuSlot, 0, ContainerInput.PICKUP, player);
        gameMode.handleContainerInput(menu.containerId, sourceMenuSlot, 0, ContainerInput.PICKUP, player);
        return true;
    }

    /**
     * Finds the menu slot backed by this inventory at the given container index by linear search.
     * Returns -1 when none exists.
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
     * Stacks are copied so that later changes to the live stacks, such as damage or count, do not
     * change the snapshot.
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
        previousSelectedStack = player.getInventory().getItem(previousSelectedSlot).copy();
    }

    /**
     * Clears all tick-to-tick state to the same values the fields start with.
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

    /**
     * Tries every public KeyMapping constructor and uses the first one for which arguments can be
     * built and the call succeeds. Returns null after logging the constructors when none works.
     */
    private static KeyMapping createKey(String translationKey) {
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

        System.err.println("[AutoSwap] Failed to construct KeyMapping for " + translationKey
            + ", keybind will be disabled on this game version. Constructors="
            + Arrays.toString(KeyMapping.class.getConstructors()));
        return null;
    }

    /**
     * Usable while at least two points of durability remain. Example: with max damage 432, damage
     * 430 is usable and 431 is not.
     */
    private static boolean isUsableElytra(ItemStack stack) {
        return stack.is(Items.ELYTRA) && stack.getDamageValue() < stack.getMaxDamage() - 1;
    }

    private static boolean isTorch(ItemStack stack) {
        return stack.is(Items.TORCH) || stack.is(Items.SOUL_TORCH) || stack.is(Items.REDSTONE_TORCH);
    }

    /**
     * Returns the registry id as "namespace:path", or null for an empty stack. A null id is never
     * in the offhand set, so empty stacks are not matched there.
     */
    private static String itemIdOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key == null ? null : key.toString();
    }

    private static boolean isSameRefillItem(ItemStack left, ItemStack right) {
        return !left.isEmpty() && !right.isEmpty() && ItemStack.isSameItem(left, right);
    }

    /**
     * True when the selected slot is unchanged, the offhand was emptied, and the main hand now
     * holds what the offhand held. That is the state left after the player swaps hands.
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
     * The mirror of wasManualSwapToMainHand: the held stack went to the offhand and the main hand
     * is now empty.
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
     * Compares the total count of one item type across inventory slots 0–35 and the offhand
     * between last tick and now. Example: one totem in the offhand and two in the inventory give
     * 3; after one is used up the offhand is empty and the inventory still holds 2, so 2 < 3 is
     * true. Moving it into the inventory keeps 3 and gives false.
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
     * Sums counts over the snapshot array, for comparison with the live total computed by the
     * Inventory overload below.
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
     * Writes into the existing array, which is always 36 long because it is created only by
     * createEmptyInventorySnapshot.
     */
    private static void captureInventorySnapshot(Inventory inventory) {
        for (int rawSlot = 0; rawSlot < 36; rawSlot++) {
            previousInventory[rawSlot] = inventory.getItem(rawSlot).copy();
        }
    }

    private static ItemStack[] createEmptyInventorySnapshot() {
        ItemStack[] snapshot = new ItemStack[36];
        for (int rawSlot = 0; rawSlot < snapshot.length; rawSlot++) {
            snapshot[rawSlot] = ItemStack.EMPTY;
        }
        return snapshot;
    }

    /**
     * Torches are excluded so they go only through the torch refill, which allows other torch
     * types.
     */
    private static boolean isRefillBlock(ItemStack stack) {
        return stack.getItem() instanceof BlockItem && !isTorch(stack);
    }

    /**
     * Besides the listed kinds, any item that has durability counts. Blocks and other stackable
     * items are left to handleRefill.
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
     * The same Java class counts as the same family. A subclass counts as different.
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
     * Items without durability count as fully intact, which also keeps the division below from
     * dividing by zero. Example: damage 100 of 400 gives 0.75.
     */
    private static double remainingDurabilityRatio(ItemStack stack) {
        if (!stack.isDamageableItem() || stack.getMaxDamage() <= 0) {
            return 1.0D;
        }
        return 1.0D - (double) stack.getDamageValue() / stack.getMaxDamage();
    }

    private static void sendStatus(Component message) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.sendSystemMessage(message);
        }
    }

    /**
     * Both selected-slot accessors go through these helpers. The setter ignores any index outside
     * the hotbar range 0–8.
     */
    private static int getSelectedSlot(Inventory inventory) {
        return inventory.getSelectedSlot();
    }

    private static void setSelectedSlot(Inventory inventory, int slot) {
        if (slot < 0 || slot > 8) {
            return;
        }
        inventory.setSelectedSlot(slot);
    }

    /**
     * Uses the item's equippable component first. Without it, static equipment-slot lookups on
     * LivingEntity and then Mob are tried by reflection. Returns null when nothing resolves or the
     * stack is empty.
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
     * Tries the method names in order and uses only a public static method that takes an ItemStack
     * and returns EquipmentSlot. A name that is missing moves on to the next.
     */
    private static EquipmentSlot invokeEquipmentSlotGetter(Class<?> owner, ItemStack stack) {
        for (String methodName : List.of(
            "getEquipmentSlotForItem",
            "getEquipmentSlotForItemStack",
            "getEquipmentSlotFor"
        )) {
            try {
                var method = owner.getMethod(methodName, ItemStack.class);
                if (method.getReturnType() != EquipmentSlot.class || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                return (EquipmentSlot) method.invoke(null, stack);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    /**
     * Calls isInWaterOrBubble by reflection when the method exists and otherwise falls back to
     * isInWater.
     */
    private static boolean isInWaterOrBubble(LocalPlayer player) {
        try {
            var method = LocalPlayer.class.getMethod("isInWaterOrBubble");
            return (Boolean) method.invoke(player);
        } catch (ReflectiveOperationException ignored) {
            return player.isInWater();
        }
    }

    /**
     * For each parameter type of each constructor that is not the name, key code, input type or
     * key, tries to build a category instance. The first one that resolves wins. When none does,
     * the category is the translation string.
     */
    private static Object resolveKeyCategoryValue() {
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
     * Tries in order: the string itself, a new category from a static factory, then an existing
     * category with the same id. Throws when all three fail, so callers can try the next type or
     * constructor.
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
     * The first pass accepts only factories whose single parameter is not a String, so an
     * identifier-taking factory is preferred. The second pass also accepts a String factory, given
     * "autoswap:autoswap". When a call fails, a category already registered under that id is
     * looked up.
     */
    private static Object tryRegisterCustomCategory(Class<?> categoryType) {
        for (Method method : categoryType.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers())
                || method.getReturnType() != categoryType
                || method.getParameterCount() != 1
                || method.getParameterTypes()[0] == String.class) {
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

        // Returns null when no factory produced a value and no existing category matches.
        return findExistingCategoryById(categoryType, KEY_CATEGORY_NAMESPACE, KEY_CATEGORY_PATH);
    }

    /**
     * Accepts only constructors with 3–5 parameters whose first is the String name. Example: for
     * (String, InputConstants.Type, int, String) the arguments are the key, KEYSYM, -1 and the
     * category string. The first int gets -1 and any later int gets 0.
     */
    private static Object[] buildKeyMappingArguments(Class<?>[] parameterTypes, String translationKey, Object resolvedCategory) throws ReflectiveOperationException {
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
            if (type == int.class || type == Integer.class) {
                args[i] = (intArgIndex++ == 0) ? -1 : 0;
                continue;
            }
            if (type == String.class) {
                args[i] = KEY_CATEGORY_TRANSLATION;
                continue;
            }
            // Key parameters get KEYSYM's key for code -1, built through a reflected getOrCreate
            // call.
            if (isInputKeyType(type)) {
                Method getOrCreate = InputConstants.Type.class.getMethod("getOrCreate", int.class);
                args[i] = getOrCreate.invoke(InputConstants.Type.KEYSYM, -1);
                continue;
            }
            // A category object that was already resolved is reused when it fits this parameter.
            // Otherwise resolution runs again for this type and may throw, which makes createKey
            // skip the constructor.
            if (resolvedCategory != null && type.isInstance(resolvedCategory)) {
                args[i] = resolvedCategory;
                continue;
            }
            args[i] = resolveCategoryInstance(type);
        }
        return args;
    }

    /**
     * Compares by class name, so no compile-time reference to the nested Key class is needed.
     */
    private static boolean isInputKeyType(Class<?> type) {
        return "com.mojang.blaze3d.platform.InputConstants$Key".equals(type.getName());
    }

    /**
     * Builds a value of the identifier type from "namespace" and "path". It tries static factories
     * taking two Strings or one combined "namespace:path" String, then a two-String constructor,
     * then a one-String constructor, and returns null when none works.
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
            try {
                Constructor<?> ctor = identifierType.getDeclaredConstructor(String.class);
                ctor.setAccessible(true);
                return ctor.newInstance(combined);
            } catch (ReflectiveOperationException second) {
                return null;
            }
        }
    }

    /**
     * Finds the identifier type from a category factory, builds the wanted id, then searches every
     * static List field of the category type for an element whose id() equals it.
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
            if (!Modifier.isStatic(field.getModifiers()) || !java.util.List.class.isAssignableFrom(field.getType())) {
                continue;
            }

            try {
                field.setAccessible(true);
                Object raw = field.get(null);
                if (!(raw instanceof java.util.List<?> categories)) {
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
     * Takes the parameter type of the first static single-argument non-String method that returns
     * the category type, and treats it as the identifier type.
     */
    private static Class<?> findIdentifierType(Class<?> categoryType) {
        for (Method method : categoryType.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers())
                || method.getReturnType() != categoryType
                || method.getParameterCount() != 1
                || method.getParameterTypes()[0] == String.class) {
                continue;
            }
            return method.getParameterTypes()[0];
        }
        return null;
    }

    /**
     * Small test on a stack, used by the find helpers. It is only called with non-empty stacks.
     */
    @FunctionalInterface
    private interface StackPredicate {
        boolean test(ItemStack stack);
    }

    /**
     * Pairs a key mapping, possibly null, with the feature it toggles.
     */
    private record ToggleKey(KeyMapping mapping, AutoSwapFeature feature) {
    }
}
