// Plain stand-in for NeoForge 21.1 (the host), which no registry here serves: only what the mod, the example and the tests use.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Client and server share this JVM: a payload is written with its codec, read back, and handed to
 * the handler registered for its type.
 */
public class PacketDistributor {
    /** Reaches the client's own player on the current server. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Delivered at once in this JVM, and dropped silently when no current server holds the
        // client's player, unlike NeoForge, which sends it over the connection.
        LocalPlayer client = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer receiver = client == null || server == null ? null : server.getPlayerList().getPlayer(client.getUUID());
        if (receiver != null) deliver(receiver, payload, payloads);
    }

    /** Reaches this JVM's client only when it plays as that player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Any other player gets nothing here, unlike NeoForge, which sends to that player's
        // connection.
        LocalPlayer client = Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(player.getUUID())) deliver(client, payload, payloads);
    }

    private static void deliver(Player receiver, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(receiver, payload);
        for (CustomPacketPayload more : payloads) deliver(receiver, more);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Player receiver, CustomPacketPayload payload) {
        var registration = (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.HANDLERS.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        ByteBuf buffer = Unpooled.buffer();
        registration.codec().encode(buffer, payload);
        registration.handler().handle(registration.codec().decode(buffer), () -> receiver);
    }
}
