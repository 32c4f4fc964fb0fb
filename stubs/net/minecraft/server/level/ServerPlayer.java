// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** What the server told this player, in order. */
    public final List<Component> systemMessages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    /** A player here is not an operator: permission level 0. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(getServer(), 0); }

    /**
     * Recorded in a list; the game sends the message to the client.
     */
    @Override public void sendSystemMessage(Component message) { systemMessages.add(message); }
}
