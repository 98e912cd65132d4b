/*
 * Client-only wiring for the mod. The constructor builds one AutoSwapClientController, subscribes
 * two static handlers to the NeoForge game bus and registers the config screen with the mod
 * container. Every client tick and every chat command built here goes through that one stored
 * controller, so the constructor must run before either handler can do anything.
 */
package ru.selrorel.autoswap;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import ru.selrorel.autoswap.client.AutoSwapClientController;
import ru.selrorel.autoswap.client.AutoSwapConfigScreen;
import ru.selrorel.autoswap.client.AutoSwapMcAccess;

@Mod(value = AutoSwapCommon.MOD_ID, dist = Dist.CLIENT)
public class AutoSwapClient {
    /**
     * Set once by the constructor. Both event handlers read it and do nothing while it is still
     * null.
     */
    private static AutoSwapClientController controller;

    public AutoSwapClient(ModContainer container) {
        // The controller's own screen supplier passes a null parent, whereas the mod-list factory
        // below passes the screen it was opened from.
        controller = new AutoSwapClientController(new AutoSwapMcAccess(), () -> new AutoSwapConfigScreen(null));
        NeoForge.EVENT_BUS.addListener(AutoSwapClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(AutoSwapClient::onRegisterClientCommands);
        container.registerExtensionPoint(IConfigScreenFactory.class, (mc, parent) -> new AutoSwapConfigScreen(parent));
    }

    public static AutoSwapClientController getController() {
        return controller;
    }

    /**
     * Listens only to the Post phase, so the controller runs once per client tick, after the
     * tick's own work.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        if (controller != null) {
            controller.onClientTick(Minecraft.getInstance());
        }
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        if (controller == null) {
            return;
        }
        event.getDispatcher().register(buildRootCommand(controller));
    }

    /**
     * Builds /autoswap. With no argument or with open it opens the config, reload rereads the
     * file, toggle flips MOD_ENABLED, and one literal per feature flips that feature. For example,
     * /autoswap refill_torch calls toggleFeatureCommand(REFILL_TORCH), and /autoswap enabled does
     * the same as /autoswap toggle.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildRootCommand(AutoSwapClientController controller) {
        var root = Commands.literal("autoswap")
                .executes(context -> controller.openConfig())
                .then(Commands.literal("open").executes(context -> controller.openConfig()))
                .then(Commands.literal("reload").executes(context -> controller.reloadConfig()))
                .then(Commands.literal("toggle")
                        .executes(context -> controller.toggleFeatureCommand(AutoSwapFeature.MOD_ENABLED)));
        // Subcommand names come from AutoSwapFeature.commandName, so a new enum constant gets its
        // command without any edit here.
        for (AutoSwapFeature feature : AutoSwapFeature.values()) {
            root.then(Commands.literal(feature.commandName())
                    .executes(context -> controller.toggleFeatureCommand(feature)));
        }
        return root;
    }
}
