// Stand-in (not the game's code): the registries a command tree is built against.
package net.minecraft.commands;

public interface CommandBuildContext {
}
