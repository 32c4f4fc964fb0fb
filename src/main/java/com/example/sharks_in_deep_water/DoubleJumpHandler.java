/*
 * Takes the soul cost of double jumps on the server. Requests queued by UUID in pendingDoubleJump
 * are drained on each post-tick, and a player who is still online and for whom hasPower holds pays
 * DOUBLE_JUMP_COST if they can afford it.
 */
package com.example.sharks_in_deep_water;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Charges souls for double jumps. The jump itself is applied on the client by ClientJumpHandler;
 * the server only takes the cost.
 */
public class DoubleJumpHandler {

    /**
     * The cost is charged whole or not at all: 12 souls become 7, while 4 stay 4.
     */
    private static final int DOUBLE_JUMP_COST = 5;

    /**
     * Requests are queued by UUID and consumed on the next server tick, as in TimeKeeperHandler.
     */
    static final Map<UUID, Boolean> pendingDoubleJump = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The key view of a ConcurrentHashMap may be iterated while removing; a request added
        // during the loop may be handled now or next tick.
        for (UUID pid : pendingDoubleJump.keySet()) {
            // The request is removed before the checks, so a refused request is not retried.
            pendingDoubleJump.remove(pid);
            // Requests of players who went offline are dropped.
            ServerPlayer player = server.getPlayerList().getPlayer(pid);
            if (player == null || !SharksInDeepWaterMod.hasPower(player)) continue;
            int souls = KillTracker.getSouls(player);
            if (souls >= DOUBLE_JUMP_COST) KillTracker.setSouls(player, souls - DOUBLE_JUMP_COST);
        }
    }
}
