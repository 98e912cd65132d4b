/*
 * Checks how ToolRollbackHandler undoes an automatic tool change. A recorded hotbar switch or
 * inventory swap stays pending while attack is held. After release, handle undoes it, as long as
 * the feature is on and the inventory still matches the record. updateAttackState must see the key
 * down before handle can see the release.
 */
package ru.selrorel.autoswap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.selrorel.autoswap.AutoSwapCommon;
import ru.selrorel.autoswap.AutoSwapFeature;

class ToolRollbackHandlerTest {
    private final TestWorld world = new TestWorld();
    private final ToolRollbackHandler rollback = new ToolRollbackHandler(world.mc, world.swapper);

    /**
     * The switch lives in AutoSwapCommon and is shared across tests, so each test turns it on and
     * the teardown turns it off again.
     */
    @BeforeEach
    void enable() {
        AutoSwapCommon.setFeature(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL, true);
    }

    @AfterEach
    void disable() {
        AutoSwapCommon.setFeature(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL, false);
    }

    /**
     * Bread in slot 0 was held, and the selection was moved to the shovel in slot 4.
     */
    private void hotbarSwitch() {
        world.give(0, "bread", 1);
        world.give(4, "diamond_shovel", 1);
        world.inventory.setSelectedSlot(4);
        rollback.recordHotbarSwitch(0, 4, world.inventory.getItem(0).copy());
    }

    /**
     * One full swing: the key is pressed, seen by updateAttackState, released, and then handled.
     */
    private boolean releaseAttack() {
        world.minecraft.options.keyAttack.setDown(true);
        rollback.updateAttackState(world.minecraft);
        world.minecraft.options.keyAttack.setDown(false);
        return rollback.handle(world.minecraft, world.player);
    }

    @Test
    void waitsForTheReleaseThenRestoresTheSlot() {
        hotbarSwitch();
        world.minecraft.options.keyAttack.setDown(true);
        rollback.updateAttackState(world.minecraft);
        // While attack is held, handle returns false and the switch stays pending.
        assertFalse(rollback.handle(world.minecraft, world.player));
        assertTrue(rollback.isPending());
        world.minecraft.options.keyAttack.setDown(false);
        assertTrue(rollback.handle(world.minecraft, world.player));
        assertEquals(0, world.inventory.getSelectedSlot());
        assertFalse(rollback.isPending());
    }

    @Test
    void abandonsAHotbarSwitchWhenThePlayerMovedOnOrTheItemLeft() {
        hotbarSwitch();
        // Once the player has moved on to slot 5, the record is dropped and the selection is left
        // alone.
        world.inventory.setSelectedSlot(5);
        assertFalse(releaseAttack());
        assertFalse(rollback.isPending());
        assertEquals(5, world.inventory.getSelectedSlot());

        hotbarSwitch();
        // With bread gone from slot 0 there is nothing to return to, so the record is dropped and
        // slot 4 stays selected.
        world.inventory.setItem(0, ItemStack.EMPTY);
        assertFalse(releaseAttack());
        assertFalse(rollback.isPending());
        assertEquals(4, world.inventory.getSelectedSlot());
    }

    @Test
    void abandonsWhenSwitchedOffOrNothingWasHeld() {
        hotbarSwitch();
        // Turning the feature off drops the pending switch. A record whose held item is empty is
        // dropped as well.
        AutoSwapCommon.setFeature(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL, false);
        assertFalse(rollback.handle(world.minecraft, world.player));
        assertFalse(rollback.isPending());

        AutoSwapCommon.setFeature(AutoSwapFeature.RESTORE_SLOT_AFTER_AUTO_TOOL, true);
        rollback.recordHotbarSwitch(0, 4, ItemStack.EMPTY);
        assertFalse(rollback.handle(world.minecraft, world.player));
        assertFalse(rollback.isPending());
    }

    @Test
    void anInventorySwapIsUndoneFromWhereverTheItemWentUnlessItIsBackInHand() {
        world.give(0, "diamond_pickaxe", 1);
        world.give(30, "bread", 1);
        // The record names slot 20, but the bread sits in slot 30. The undo finds it there and
        // puts the pickaxe in its place.
        rollback.recordInventorySwap(0, 20, world.inventory.getItem(30).copy());
        assertTrue(releaseAttack());
        assertEquals("bread", world.id(0));
        assertEquals("diamond_pickaxe", world.id(30));

        // Bread is already back in slot 0, so nothing moves and the record is dropped.
        rollback.recordInventorySwap(0, 30, world.inventory.getItem(0).copy());
        assertFalse(releaseAttack());
        assertFalse(rollback.isPending());
        assertEquals("bread", world.id(0));
    }
}
