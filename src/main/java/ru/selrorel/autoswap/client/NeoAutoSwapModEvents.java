/*
 * Registers the mod's key mappings when the client's key registration event fires, giving the
 * controller the event's register method as the sink.
 */
package ru.selrorel.autoswap.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import ru.selrorel.autoswap.AutoSwapClient;
import ru.selrorel.autoswap.AutoSwapCommon;

@EventBusSubscriber(modid = AutoSwapCommon.MOD_ID, value = Dist.CLIENT)
public final class NeoAutoSwapModEvents {

    private NeoAutoSwapModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(final RegisterKeyMappingsEvent event) {
        final AutoSwapClientController controller = AutoSwapClient.getController();
        // When getController returns null, nothing is registered, and this handler does not retry.
        if (controller != null) {
            controller.registerKeyMappings(event::register);
        }
    }
}
