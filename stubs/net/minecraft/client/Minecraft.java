// Stand-in (not the game's code): the client: game directory, options, HUD and screens, and, once
// in a world, the level, player, game mode and what the crosshair is on.
package net.minecraft.client;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    /**
     * Screens open and close through gui here, while the game keeps the open screen and setScreen
     * on Minecraft itself.
     */
    public final Gui gui;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;

    public Minecraft(Path gameDirectory, PrintStream out) {
        this.gameDirectory = gameDirectory;
        this.gui = new Gui(this, out);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }
}
