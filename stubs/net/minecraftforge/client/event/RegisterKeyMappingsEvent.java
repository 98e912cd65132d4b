// Stand-in (not Forge's code): posted on the mod bus so mods add their key mappings to the game; it
// works as NeoForge's stand-in event does.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;

public class RegisterKeyMappingsEvent extends net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent {
    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) {
        super(keyMappings);
    }
}
