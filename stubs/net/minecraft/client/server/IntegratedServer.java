// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The single-player server, run in the client's JVM. */
public class IntegratedServer extends MinecraftServer {}
