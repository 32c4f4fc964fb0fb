// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    /** What commands run from this source said back, successes and failures, in order. */
    public final List<Component> feedback;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this(server, entity, permissionLevel, new ArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, List<Component> feedback) {
        this.server = server; this.entity = entity; this.permissionLevel = permissionLevel; this.feedback = feedback;
    }

    /** A copy whose feedback goes nowhere. */
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, entity, permissionLevel, new ArrayList<>()); }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return entity; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { feedback.add(message.get()); }

    public void sendFailure(Component message) { feedback.add(message); }
}
