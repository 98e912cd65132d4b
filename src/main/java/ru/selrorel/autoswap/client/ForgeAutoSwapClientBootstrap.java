/*
 * Connects the autoswap client controller to Forge. init builds one shared controller, then
 * subscribes static handlers that pass client ticks, key-mapping registration and client-command
 * registration on to it. It also registers a factory for the mod's config screen. Every handler
 * reads the static controller field, so init must run before any of those events fire.
 */
package ru.selrorel.autoswap.client;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import ru.selrorel.autoswap.AutoSwapFeature;

public final class ForgeAutoSwapClientBootstrap {
    /**
     * Assigned only in init and null until then, so a handler running earlier would fail.
     */
    private static AutoSwapClientController controller;

    private ForgeAutoSwapClientBootstrap() {
    }

    public static void init() {
        // This supplier opens the config screen with no parent, while createConfigScreen passes
        // along the screen it was opened from.
        controller = new AutoSwapClientController(new AutoSwapMcAccess(), () -> new AutoSwapConfigScreen(null));
        MinecraftForge.EVENT_BUS.addListener(ForgeAutoSwapClientBootstrap::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ForgeAutoSwapClientBootstrap::onRegisterClientCommands);
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(ForgeAutoSwapClientBootstrap::createConfigScreen));
        // Key mappings are registered on the mod event bus, while ticks and commands use the Forge
        // bus.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ForgeAutoSwapClientBootstrap::onRegisterKeyMappings);
    }

    private static Screen createConfigScreen(Minecraft minecraft, Screen parent) {
        return new AutoSwapConfigScreen(parent);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client tick events fire in both START and END phases, so this filter keeps the
        // controller to one update per tick.
        if (event.phase == TickEvent.Phase.END) {
            controller.onClientTick(Minecraft.getInstance());
        }
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        controller.registerKeyMappings(event::register);
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(buildRootCommand(controller));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildRootCommand(AutoSwapClientController controller) {
        // Running bare /autoswap does the same as /autoswap open.
        var root = Commands.literal("autoswap")
                .executes(context -> controller.openConfig());
        root.then(Commands.literal("open").executes(context -> controller.openConfig()));
        root.then(Commands.literal("reload").executes(context -> controller.reloadConfig()));
        // toggle is a shorthand for the MOD_ENABLED feature's own subcommand.
        root.then(Commands.literal("toggle").executes(context -> controller.toggleFeatureCommand(AutoSwapFeature.MOD_ENABLED)));
        // Adds one subcommand per feature, named by its commandName, and each one toggles that
        // feature.
        for (AutoSwapFeature feature : AutoSwapFeature.values()) {
            root.then(Commands.literal(feature.commandName()).executes(context -> controller.toggleFeatureCommand(feature)));
        }
        return root;
    }
}
