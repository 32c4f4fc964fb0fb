// Plain stand-in for NeoForge 21.1 (the host), which no registry here serves: only what the mod, the example and the tests use.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /**
     * Never cleared in this stub, unlike NeoForge, which clears it once the server stops.
     */
    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }
}
