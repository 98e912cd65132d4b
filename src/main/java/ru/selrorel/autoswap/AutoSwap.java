/*
 * Mod entry point: it hands the game directory and this class's logger to AutoSwapCommon.init,
 * which loads the config file, and then logs that start-up has finished.
 */
package ru.selrorel.autoswap;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

@Mod(AutoSwapCommon.MOD_ID)
public class AutoSwap {
    public static final Logger LOGGER = LogUtils.getLogger();

    public AutoSwap(IEventBus modEventBus, ModContainer modContainer) {
        AutoSwapCommon.init(FMLPaths.GAMEDIR.get(), LOGGER);
        LOGGER.info("{} initialized", AutoSwapCommon.MOD_NAME);
    }
}
