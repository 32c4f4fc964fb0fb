// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    /** Read by Commands, which records it with each line it keeps. */
    final int permissionLevel;
    /** What commands run from this source said back, successes and failures, in order. */
    public final List<Component> feedback = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, int permissionLevel) { this.server = server; this.permissionLevel = permissionLevel; }

    /** A copy whose feedback goes nowhere. */
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, permissionLevel); }

    /**
     * The copy starts with its own empty feedback list, so messages sent through it never reach
     * this source's list.
     */
    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(server, level); }

    public MinecraftServer getServer() { return server; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { feedback.add(message.get()); }

    public void sendFailure(Component message) { feedback.add(message); }
}
