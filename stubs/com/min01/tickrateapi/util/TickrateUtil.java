// Plain stand-in for the Tickrate API mod's TickrateUtil, which no registry here serves: it only keeps each entity's tickrate so that it can be read back.
package com.min01.tickrateapi.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public class TickrateUtil {
    private static final Map<UUID, Integer> TICKRATES = new ConcurrentHashMap<>();

    public static void setTickrate(Entity entity, int tickrate) { TICKRATES.put(entity.getUUID(), tickrate); }

    /** Back to the normal 20. */
    public static void resetTickrate(Entity entity) { TICKRATES.remove(entity.getUUID()); }

    /** No timed tickrates are kept here, so there is nothing to remove. */
    public static void removeTimer(UUID id) {}

    public static int getTickrate(Entity entity) { return TICKRATES.getOrDefault(entity.getUUID(), 20); }
}
