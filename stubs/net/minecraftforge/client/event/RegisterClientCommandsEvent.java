// Stand-in (not Forge's code): posted when the client command dispatcher is built; it works as
// NeoForge's stand-in event does.
package net.minecraftforge.client.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

public class RegisterClientCommandsEvent extends net.neoforged.neoforge.client.event.RegisterClientCommandsEvent {
    public RegisterClientCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher) {
        super(dispatcher);
    }
}
