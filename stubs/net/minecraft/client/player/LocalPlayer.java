// Stand-in (not the game's code): the player on this client: inventory and menus, where the
// player is (set by the host), gliding, and chat and action bar messages shown by the HUD.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LocalPlayer extends LivingEntity {
    private final Minecraft minecraft;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public boolean onGround = true;
    public boolean inWater;
    public boolean climbing;
    public boolean riding;
    public boolean fallFlying;

    public LocalPlayer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(switch (slot) {
            case MAINHAND -> inventory.getSelectedSlot();
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> Inventory.SLOT_OFFHAND;
        });
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean onClimbable() {
        return climbing;
    }

    public boolean isPassenger() {
        return riding;
    }

    /**
     * Starts gliding when off the ground and out of water with a usable elytra worn.
     */
    public boolean tryToStartFallFlying() {
        ItemStack chest = getItemBySlot(EquipmentSlot.CHEST);
        // Riding is not checked here, and only an elytra in the chest slot counts, while the game
        // also refuses while riding or levitating and accepts any worn glider item.
        if (onGround || inWater || fallFlying || !chest.is(Items.ELYTRA) || chest.getDamageValue() >= chest.getMaxDamage() - 1) {
            return false;
        }
        fallFlying = true;
        return true;
    }

    public void sendSystemMessage(Component message) {
        minecraft.gui.showChat(message);
    }

    public void sendOverlayMessage(Component message) {
        minecraft.gui.showActionBar(message);
    }
}
