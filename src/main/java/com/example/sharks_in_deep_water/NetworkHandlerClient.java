/*
 * Reads the client's copy of the server-synced power state. handlePowerSync stores each incoming
 * PowerSyncPayload under the local player's UUID. The query methods look that entry up and either
 * test one flag bit or return one field. When there is no local player or no sync has arrived yet,
 * every query returns false or 0, so abilities stay disabled until the server sends data.
 */
package com.example.sharks_in_deep_water;

import net.minecraft.client.Minecraft;

public class NetworkHandlerClient {

    /**
     * Ignores data that arrives before the local player exists. Each call replaces the previous
     * entry rather than merging with it.
     */
    public static void handlePowerSync(int flags, int souls, int freezePwr) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        NetworkHandler.getClientCache().put(mc.player.getUUID(),
                new NetworkHandler.PowerSyncPayload(flags, souls, freezePwr));
    }

    public static boolean hasPowerClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        NetworkHandler.PowerSyncPayload p = NetworkHandler.getClientCache().get(mc.player.getUUID());
        // Power here means the soul_phantom bit. ClientJumpHandler uses this test to gate the
        // double jump.
        return p != null && (p.flags() & NetworkHandler.FLAG_SOUL_PHANTOM) != 0;
    }

    public static boolean hasTKClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        NetworkHandler.PowerSyncPayload p = NetworkHandler.getClientCache().get(mc.player.getUUID());
        return p != null && (p.flags() & NetworkHandler.FLAG_TIME_KEEPER) != 0;
    }

    public static boolean hasTransformedClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        NetworkHandler.PowerSyncPayload p = NetworkHandler.getClientCache().get(mc.player.getUUID());
        return p != null && (p.flags() & NetworkHandler.FLAG_TRANSFORMED) != 0;
    }

    public static boolean hasPersonalTimeClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        NetworkHandler.PowerSyncPayload p = NetworkHandler.getClientCache().get(mc.player.getUUID());
        return p != null && (p.flags() & NetworkHandler.FLAG_PERSONAL_TIME) != 0;
    }

    public static int getSoulsClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        NetworkHandler.PowerSyncPayload p = NetworkHandler.getClientCache().get(mc.player.getUUID());
        // This is the server's value as of the last sync, so it can lag behind changes the server
        // has not yet resent.
        return p != null ? p.souls() : 0;
    }

    public static int getFreezePwrClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        NetworkHandler.PowerSyncPayload p = NetworkHandler.getClientCache().get(mc.player.getUUID());
        return p != null ? p.freezePwr() : 0;
    }

    public static int getFlags() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        NetworkHandler.PowerSyncPayload p = NetworkHandler.getClientCache().get(mc.player.getUUID());
        // Returns the raw bitmask for callers that test several flags at once.
        return p != null ? p.flags() : 0;
    }
}
