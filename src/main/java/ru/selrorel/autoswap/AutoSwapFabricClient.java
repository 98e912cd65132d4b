/*
 * Fabric client entry point: runs shared setup with the game directory, then wires key mappings,
 * an end-of-tick handler and a client command into Fabric client events, each delegated to the
 * runtime controller.
 */
package ru.selrorel.autoswap;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

import ru.selrorel.autoswap.client.FabricAutoSwapRuntimeController;

public class AutoSwapFabricClient implements ClientModInitializer {

    private static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitializeClient() {
        // Common setup runs before any handler is registered below, so ticks and commands start
        // after it.
        AutoSwapCommon.init(FabricLoader.getInstance().getGameDir(), LOGGER);

        FabricAutoSwapRuntimeController.registerKeyMappings(KeyMappingHelper::registerKeyMapping);
        ClientTickEvents.END_CLIENT_TICK.register(FabricAutoSwapRuntimeController::onClientTick);

        // The root command is built inside the callback, so a fresh tree is made each time Fabric
        // fires this event.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(FabricAutoSwapRuntimeController.buildRootCommand()));

        LOGGER.info("{} initialized", AutoSwapCommon.MOD_NAME);
    }

}
