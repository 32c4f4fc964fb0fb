/*
 * Registers /sharks grant, whose tree hands the player word and power word to grant. grant rejects
 * names outside POWERS, then either tags an online player and syncs them at once, or queues the
 * power in PowerSaveData under the typed name. Both branches report success with the broadcast
 * flag set and return 1; a refusal returns 0.
 */
package com.example.sharks_in_deep_water;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /sharks grant &lt;player&gt; &lt;power&gt; (permission 2). An online player gets the power's tag
 * at once; an offline one gets it from PowerSaveData at the next login.
 */
public class ModCommands {

    /**
     * The accepted power names are also the tag names added to players.
     */
    private static final Set<String> POWERS = Set.of("soul_phantom", "time_keeper");

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // requires sits on the root literal, so a source below permission level 2 can run no part
        // of the tree.
        event.getDispatcher().register(Commands.literal("sharks")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("grant")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("power", StringArgumentType.word())
                                        .executes(ctx -> grant(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                StringArgumentType.getString(ctx, "power")))))));
    }

    private static int grant(CommandSourceStack source, String playerName, String power) {
        if (!POWERS.contains(power)) {
            source.sendFailure(Component.literal("Unknown power: " + power + " (soul_phantom or time_keeper)"));
            return 0;
        }
        // Any name not found online, including one that has never joined, goes to the pending
        // store.
        ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (player != null) {
            player.addTag(power);
            // Synced now, so the client sees the power before the next periodic sync.
            NetworkHandler.syncToClient(player);
            source.sendSuccess(() -> Component.literal("Granted " + power + " to " + playerName), true);
        } else {
            PowerSaveData.get(source.getServer()).addPendingPower(playerName, power);
            source.sendSuccess(() -> Component.literal(playerName + " is offline: " + power + " is granted at next login"), true);
        }
        return 1;
    }
}
