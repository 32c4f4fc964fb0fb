/*
 * Runs Soul Form on the server tick. A queued request in pendingTransform starts it for a powered
 * player who is off cooldown, and the same loop ends it once its deadline tick is reached.
 * Deadlines are absolute values of currentTick, which only this handler's onServerTick advances,
 * so both getters and every expiry depend on exactly one post-tick per server tick.
 */
package com.example.sharks_in_deep_water;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Soul Form: a Soul Phantom player's request adds the soul_phantom_transformed tag for 10 s. The
 * 30 s cooldown starts at activation, as Personal Time's does.
 */
public class TransformationHandler {

    private static final String TAG_TRANSFORMED = "soul_phantom_transformed";
    /**
     * That is 200 and 600 ticks at 20 ticks per second.
     */
    private static final long TRANSFORM_DURATION_TICKS = 10 * 20L;
    private static final long TRANSFORM_COOLDOWN_TICKS = 30 * 20L;

    /**
     * Player UUID to the currentTick at which Soul Form ends, and at which the next one may start.
     */
    private static final Map<UUID, Long> transformedUntilTick = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> transformCooldown = new ConcurrentHashMap<>();

    /**
     * Requests are queued by UUID and consumed on the next server tick.
     */
    static final Map<UUID, Boolean> pendingTransform = new ConcurrentHashMap<>();

    /**
     * Counts ServerTickEvent.Post calls, like TimeKeeperHandler's own counter.
     */
    private static long currentTick = 0;

    /** Seconds of Soul Form left, 0 when not transformed. */
    public static double getActiveRemaining(UUID pid) { return secondsUntil(transformedUntilTick.get(pid)); }

    /** Seconds until Soul Form can be used again, 0 when ready. */
    public static double getCooldownRemaining(UUID pid) { return secondsUntil(transformCooldown.get(pid)); }

    private static double secondsUntil(Long tick) {
        // Remaining ticks are divided by 20: a deadline 180 ticks ahead gives 9.0, and a passed
        // deadline gives 0.
        return tick == null ? 0 : Math.max(0, tick - currentTick) / 20.0;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        currentTick++;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            UUID pid = player.getUUID();
            // remove comes first in the chain, so a request is consumed even when the power or
            // cooldown check refuses it.
            if (pendingTransform.remove(pid) != null && SharksInDeepWaterMod.hasPower(player)
                    && getCooldownRemaining(pid) == 0) {
                player.addTag(TAG_TRANSFORMED);
                transformedUntilTick.put(pid, currentTick + TRANSFORM_DURATION_TICKS);
                transformCooldown.put(pid, currentTick + TRANSFORM_COOLDOWN_TICKS);
            }
            // Activation at tick 100 sets end 300 and cooldown 700: the tag goes at tick 300, and
            // a request on tick 700 succeeds again.
            Long end = transformedUntilTick.get(pid);
            if (end != null && end <= currentTick) {
                player.removeTag(TAG_TRANSFORMED);
                transformedUntilTick.remove(pid);
            }
        }
    }
}
