/*
 * Defines the mod's two network messages and registers their handlers. PowerSyncPayload carries
 * one player's power flags, souls and freeze_pwr score from server to client. On the client it is
 * stored in clientCache through NetworkHandlerClient.handlePowerSync. AbilityTriggerPayload
 * carries an ability id from client to server, where the handler marks that ability as pending for
 * the sender in the matching handler's per-player map. syncToClient builds the sync message from
 * entity tags and scoreboard values, and syncToAllPlayers repeats that for everyone online.
 */
package com.example.sharks_in_deep_water;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class NetworkHandler {

    /**
     * Bits of the flags field. Each set bit mirrors one entity tag read in syncToClient.
     */
    public static final int FLAG_SOUL_PHANTOM      = 1 << 0;
    public static final int FLAG_TIME_KEEPER       = 1 << 1;
    public static final int FLAG_TRANSFORMED       = 1 << 2;  // client knows transform state
    public static final int FLAG_PERSONAL_TIME     = 1 << 3;  // client knows personal time state

    /**
     * Filled only on the client, keyed by the local player's UUID, and replaced whole on each
     * sync. clearCache empties it.
     */
    private static final Map<UUID, PowerSyncPayload> clientCache = new HashMap<>();

    public static Map<UUID, PowerSyncPayload> getClientCache() { return clientCache; }

    public record PowerSyncPayload(int flags, int souls, int freezePwr) implements CustomPacketPayload {
        public static final ResourceLocation ID =
                ResourceLocation.parse("sharks_in_deep_water:power_sync");
        public static final CustomPacketPayload.Type<PowerSyncPayload> TYPE =
                new CustomPacketPayload.Type<>(ID);
        /**
         * Three ints written and read in this order. Reordering fields changes the wire format, so
         * both sides must run the same code.
         */
        public static final StreamCodec<ByteBuf, PowerSyncPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.INT, PowerSyncPayload::flags,
                        ByteBufCodecs.INT, PowerSyncPayload::souls,
                        ByteBufCodecs.INT, PowerSyncPayload::freezePwr,
                        PowerSyncPayload::new);

        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record AbilityTriggerPayload(int ability) implements CustomPacketPayload {
        public static final ResourceLocation ID =
                ResourceLocation.parse("sharks_in_deep_water:ability_trigger");
        public static final CustomPacketPayload.Type<AbilityTriggerPayload> TYPE =
                new CustomPacketPayload.Type<>(ID);
        /**
         * A single int ability id. Unknown ids still decode, and the server handler ignores them.
         */
        public static final StreamCodec<ByteBuf, AbilityTriggerPayload> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.INT, AbilityTriggerPayload::ability,
                        AbilityTriggerPayload::new);

        /**
         * Ids sent by the client. They must match the cases in the server handler below.
         */
        public static final int ABILITY_BUBBLE        = 1;
        public static final int ABILITY_BEAM          = 2;
        public static final int ABILITY_PERSONAL_TIME = 3;
        public static final int ABILITY_POWER_UP      = 4;
        public static final int ABILITY_POWER_DOWN    = 5;
        public static final int ABILITY_TRANSFORM     = 6;
        public static final int ABILITY_DOUBLE_JUMP   = 7;

        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Network version "1"; both sides register under this same version.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToClient(PowerSyncPayload.TYPE, PowerSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        NetworkHandlerClient.handlePowerSync(payload.flags(), payload.souls(), payload.freezePwr())));

        // queue the requested ability for the server-side handlers
        registrar.playToServer(AbilityTriggerPayload.TYPE, AbilityTriggerPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Only a server-side player is accepted; anything else drops the message.
                    Player player = context.player();
                    if (!(player instanceof ServerPlayer sp)) return;
                    UUID pid = sp.getUUID();
                    // Each id only marks the sender as pending in that ability's map. Whether it
                    // then runs depends on the handler that reads the map.
                    switch (payload.ability()) {
                        case AbilityTriggerPayload.ABILITY_BUBBLE:
                            TimeKeeperHandler.pendingTimeBubble.put(pid, true);
                            break;
                        case AbilityTriggerPayload.ABILITY_BEAM:
                            TimeKeeperHandler.pendingTimeBeam.put(pid, true);
                            break;
                        case AbilityTriggerPayload.ABILITY_PERSONAL_TIME:
                            TimeKeeperHandler.pendingPersonalTime.put(pid, true);
                            break;
                        case AbilityTriggerPayload.ABILITY_POWER_UP:
                            TimeKeeperHandler.pendingPowerUp.put(pid, true);
                            break;
                        case AbilityTriggerPayload.ABILITY_POWER_DOWN:
                            TimeKeeperHandler.pendingPowerDown.put(pid, true);
                            break;
                        case AbilityTriggerPayload.ABILITY_TRANSFORM:
                            TransformationHandler.pendingTransform.put(pid, true);
                            break;
                        case AbilityTriggerPayload.ABILITY_DOUBLE_JUMP:
                            DoubleJumpHandler.pendingDoubleJump.put(pid, true);
                            break;
                        // Unrecognised ids are dropped without a reply.
                        default:
                            break;
                    }
                }));
    }

    public static void syncToClient(ServerPlayer player) {
        // Example: tags soul_phantom and personal_time_active give flags = 1 | 8 = 9.
        int flags = 0;
        if (player.getTags().contains("soul_phantom"))              flags |= FLAG_SOUL_PHANTOM;
        if (player.getTags().contains("time_keeper"))               flags |= FLAG_TIME_KEEPER;
        if (player.getTags().contains("soul_phantom_transformed"))  flags |= FLAG_TRANSFORMED;
        if (player.getTags().contains("personal_time_active"))      flags |= FLAG_PERSONAL_TIME;

        // Missing objectives send 0 rather than failing, so the client cannot tell an absent
        // objective from a zero score.
        int souls = 0;
        Scoreboard sboard = player.getScoreboard();
        Objective soulObj = sboard.getObjective("souls");
        if (soulObj != null) souls = sboard.getOrCreatePlayerScore(player, soulObj).get();

        int freezePwr = 0;
        Objective fpObj = sboard.getObjective("freeze_pwr");
        if (fpObj != null) freezePwr = sboard.getOrCreatePlayerScore(player, fpObj).get();

        PacketDistributor.sendToPlayer(player, new PowerSyncPayload(flags, souls, freezePwr));
    }

    public static void syncToAllPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns quietly when no server is running.
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) syncToClient(player);
    }

    public static void clearCache() { clientCache.clear(); }
}
