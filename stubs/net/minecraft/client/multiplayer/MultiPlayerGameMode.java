// Stand-in (not the game's code): sends the player's slot clicks to the open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, LocalPlayer player) {
        if (player.containerMenu.containerId == containerId) {
            // Applies the click only on this side, while the game also sends it to the server and
            // logs a mismatched container id.
            player.containerMenu.clicked(slotId, button, input);
        }
    }
}
