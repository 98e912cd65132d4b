// Stand-in (not NeoForge's code): where the running game keeps its files.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public enum FMLPaths {
    GAMEDIR;

    /**
     * Needs a running client here, unlike NeoForge's paths.
     */
    public Path get() {
        return Minecraft.getInstance().gameDirectory;
    }
}
