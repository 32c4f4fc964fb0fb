/*
 * Test helpers that play the game loop by posting events straight to the NeoForge bus, so client
 * and server handlers run exactly when a test calls them. Ticks, key presses and ability payloads
 * drive the handlers, while spawn and otherPlayer put entities into the overworld for them to act
 * on.
 */
package com.example.sharks_in_deep_water;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Plays the host's loop in tests: ticks, key presses, payloads and entities. */
final class Scene {

    static void clientTick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    static void serverTicks(MinecraftServer server, int count) {
        for (int i = 0; i < count; i++) NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    /** Holds the key for one client tick, then releases it for one. */
    static void press(KeyMapping key) {
        // Releasing on a second tick means the next press starts from a released key, not one
        // still held.
        key.setDown(true);
        clientTick();
        key.setDown(false);
        clientTick();
    }

    /** What the client sends for an ability, from the client's own player. */
    static void send(int ability) {
        PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(ability));
    }

    static LivingEntity spawn(MinecraftServer server, EntityType type, double x, double z) {
        LivingEntity mob = new LivingEntity(type, server.overworld());
        // Mobs are placed at height 0 on the given x and z, the same plane otherPlayer uses.
        mob.setPos(x, 0, z);
        server.overworld().addFreshEntity(mob);
        return mob;
    }

    /** Another player on the same server; the client does not play as it. */
    static ServerPlayer otherPlayer(MinecraftServer server, String name, double x) {
        ServerPlayer other = new ServerPlayer(server.overworld(), name);
        other.setPos(x, 0, 0);
        server.getPlayerList().placeNewPlayer(other);
        return other;
    }
}
