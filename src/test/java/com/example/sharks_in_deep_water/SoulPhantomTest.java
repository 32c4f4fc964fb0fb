/*
 * Tests the Soul Phantom power end to end: souls earned from kills and clamped on the tick, the
 * client double jump with its server charge, and timed Soul Form with its cooldown. Each test
 * joins its own named player through ExampleHost, drives the bus through Scene, and reads results
 * from KillTracker, player tags and TransformationHandler.
 */
package com.example.sharks_in_deep_water;

import static com.example.sharks_in_deep_water.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import example.ExampleHost;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SoulPhantomTest {

    @BeforeAll
    static void start() {
        ExampleHost.start();
    }

    private static void kill(LivingEntity victim, Entity attacker) {
        // Damage is posted first, then death: a death event posted alone earns no souls, as the
        // bare LivingDeathEvent in the next test shows.
        DamageSource source = new DamageSource(attacker);
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(victim, source, 20));
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, source));
    }

    private static void setScore(ServerPlayer player, int souls) {
        // Writes the souls objective directly, skipping KillTracker.setSouls, so any clamp seen
        // afterwards comes from the server tick.
        var scoreboard = player.getServer().getScoreboard();
        scoreboard.getOrCreatePlayerScore(player, scoreboard.getObjective("souls")).set(souls);
    }

    // ── Souls ───────────────────────────────────────────────────────────────

    @Test
    void killsByAPoweredPlayerEarnTheTypesSoulsUpToTwoHundred() {
        ServerPlayer player = ExampleHost.joinWorld("Reaper", "soul_phantom");
        MinecraftServer server = player.getServer();

        kill(spawn(server, EntityType.ZOMBIE, 1, 0), player);
        // A zombie is worth one soul.
        assertEquals(1, KillTracker.getSouls(player));
        kill(spawn(server, new EntityType("minecraft:warden"), 2, 0), player);
        // Whatever the warden adds, the total stops at the 200 cap.
        assertEquals(200, KillTracker.getSouls(player));
    }

    @Test
    void noSoulsWithoutPowerOrWorthAndScoresAboveTheCapAreClamped() {
        ServerPlayer powered = ExampleHost.joinWorld("Hunter", "soul_phantom");
        MinecraftServer server = powered.getServer();
        ServerPlayer plain = otherPlayer(server, "Bystander", 3);

        kill(spawn(server, EntityType.ZOMBIE, 1, 0), plain);
        // The fox and the unknown modded type are worth nothing.
        kill(spawn(server, new EntityType("minecraft:fox"), 1, 0), powered);
        kill(spawn(server, new EntityType("othermod:ghost"), 1, 0), powered);
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(spawn(server, EntityType.ZOMBIE, 1, 0), new DamageSource(powered)));
        assertEquals(0, KillTracker.getSouls(plain));
        assertEquals(0, KillTracker.getSouls(powered));

        // Both players start above the cap; after one tick only the powered player is brought back
        // to 200, and the plain one keeps 250.
        setScore(powered, 250);
        setScore(plain, 250);
        serverTicks(server, 1);
        assertEquals(200, KillTracker.getSouls(powered));
        assertEquals(250, KillTracker.getSouls(plain));
    }

    // ── Double jump ─────────────────────────────────────────────────────────

    @Test
    void aFreshJumpPressInTheAirLiftsOnceAndCostsFiveSouls() {
        ServerPlayer player = ExampleHost.joinWorld("Jumper", "soul_phantom");
        MinecraftServer server = player.getServer();
        KillTracker.setSouls(player, 12);
        // Ten ticks let the periodic sync carry the 12 souls to the client, which decides whether
        // to lift.
        serverTicks(server, 10);
        LocalPlayer client = Minecraft.getInstance().player;

        client.setDeltaMovement(0, -0.3, 0);
        client.setOnGround(false);
        // A tick in the air with jumping off comes first, so the next tick sees a new press.
        clientTick();
        client.input.jumping = true;
        clientTick();
        assertEquals(0.45, client.getDeltaMovement().y, 1e-9);
        // The client applied the 0.45 lift by itself; the server charge lands on the next server
        // tick, 12 minus 5.
        serverTicks(server, 1);
        assertEquals(7, KillTracker.getSouls(player));

        // A second press before landing does nothing.
        client.input.jumping = false;
        clientTick();
        client.input.jumping = true;
        clientTick();
        serverTicks(server, 1);
        assertEquals(0.45, client.getDeltaMovement().y, 1e-9);
        assertEquals(7, KillTracker.getSouls(player));
    }

    @Test
    void fewerThanFiveSoulsGiveNoJumpAndNoCharge() {
        ServerPlayer player = ExampleHost.joinWorld("Weary", "soul_phantom");
        MinecraftServer server = player.getServer();
        KillTracker.setSouls(player, 4);
        serverTicks(server, 10);
        LocalPlayer client = Minecraft.getInstance().player;

        clientTick();
        client.setOnGround(false);
        clientTick();
        client.input.jumping = true;
        clientTick();
        // With only 4 souls synced, the client applies no lift.
        assertEquals(0, client.getDeltaMovement().y);

        // Queues a request by hand, as if the client had sent one anyway; the server still charges
        // nothing below 5.
        DoubleJumpHandler.pendingDoubleJump.put(player.getUUID(), true);
        serverTicks(server, 1);
        assertEquals(4, KillTracker.getSouls(player));
    }

    // ── Soul Form ───────────────────────────────────────────────────────────

    @Test
    void xGivesSoulFormForTenSecondsWithThirtySecondCooldown() {
        ServerPlayer player = ExampleHost.joinWorld("Phantom", "soul_phantom");
        MinecraftServer server = player.getServer();
        UUID id = player.getUUID();

        // The X key sends the request, and one server tick activates the form with its full
        // 200-tick duration and 600-tick cooldown.
        press(TimeKeeperClientHandler.ability4Key);
        serverTicks(server, 1);
        assertTrue(player.getTags().contains("soul_phantom_transformed"));
        assertEquals(10.0, TransformationHandler.getActiveRemaining(id));
        assertEquals(30.0, TransformationHandler.getCooldownRemaining(id));
        serverTicks(server, 20);
        assertEquals(9.0, TransformationHandler.getActiveRemaining(id));
        assertEquals(29.0, TransformationHandler.getCooldownRemaining(id));

        // Tick 199 after activation still shows the form; tick 200 removes it and leaves 400
        // cooldown ticks, 20.0 s.
        serverTicks(server, 179);
        assertTrue(player.getTags().contains("soul_phantom_transformed"));
        serverTicks(server, 1);
        assertFalse(player.getTags().contains("soul_phantom_transformed"));
        assertEquals(0.0, TransformationHandler.getActiveRemaining(id));
        assertEquals(20.0, TransformationHandler.getCooldownRemaining(id));

        // The request is refused on tick 201; the 398 ticks then reach 599, so the request on tick
        // 600 is the first accepted.
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_TRANSFORM);
        serverTicks(server, 1);
        assertFalse(player.getTags().contains("soul_phantom_transformed"));
        serverTicks(server, 398);
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_TRANSFORM);
        serverTicks(server, 1);
        assertTrue(player.getTags().contains("soul_phantom_transformed"));
    }

    @Test
    void noSoulFormWithoutThePower() {
        ServerPlayer player = ExampleHost.joinWorld("Mortal");
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_TRANSFORM);
        serverTicks(player.getServer(), 1);
        assertFalse(player.getTags().contains("soul_phantom_transformed"));
        // The request fails the power check before any cooldown is stored, so none is reported.
        assertEquals(0.0, TransformationHandler.getCooldownRemaining(player.getUUID()));
    }
}
