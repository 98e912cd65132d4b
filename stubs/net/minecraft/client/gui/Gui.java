// Stand-in (not the game's code): the HUD, which prints chat and action bar messages as text,
// and the open screen, laid out at the window's GUI size.
package net.minecraft.client.gui;

import java.io.PrintStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    /**
     * The GUI is a fixed 427 by 240 here, while the game takes its size from the window and the
     * GUI scale.
     */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final Minecraft minecraft;
    private final PrintStream out;
    private Screen screen;

    public Gui(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(minecraft, WIDTH, HEIGHT);
        }
    }

    public void showChat(Component message) {
        out.println("[chat] " + message.getString());
    }

    public void showActionBar(Component message) {
        out.println("[action bar] " + message.getString());
    }
}
