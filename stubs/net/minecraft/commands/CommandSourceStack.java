// Stand-in (not the game's code): who runs a command.
package net.minecraft.commands;

public class CommandSourceStack {
}
