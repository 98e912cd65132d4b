// Stand-in (not the game's code): a key press, by GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
