/*
 * Awards "souls" scoreboard points to powered players for kills. onLivingHurt records, for each
 * damaged entity, the UUID of the last powered player whose damage source points to them.
 * onLivingDeath consumes that record, looks up the dead entity's type in SOUL_VALUES and adds the
 * value to that player's score, capped at SharksInDeepWaterMod.MAX_SOULS. A per-tick pass also
 * pulls any powered player's score back down to the cap. getSouls and setSouls give other code the
 * same scoreboard access with the same objective-missing and cap rules.
 */
package com.example.sharks_in_deep_water;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class KillTracker {

    // maps entity UUID -> player UUID that last damaged it
    private static final Map<UUID, UUID> trackedAttacks = new ConcurrentHashMap<>();

    /**
     * Soul reward per entity type id, filled once by the static block below. Types missing from
     * the map, and entries set to 0 such as fox and snow_golem, award nothing.
     */
    private static final Map<ResourceLocation, Integer> SOUL_VALUES = new HashMap<>();

    private static boolean initialized = false;

    static {
        // passives
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:axolotl"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:bat"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:camel"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:cat"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:chicken"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:cod"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:cow"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:dolphin"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:donkey"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:fox"),0);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:frog"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:glow_squid"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:goat"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:horse"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:llama"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:mooshroom"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:mule"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:ocelot"),2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:panda"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:parrot"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:pig"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:pufferfish"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:rabbit"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:salmon"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:sheep"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:skeleton_horse"),5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:sniffer"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:snow_golem"),0);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:squid"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:strider"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:tadpole"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:trader_llama"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:tropical_fish"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:turtle"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:villager"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:wandering_trader"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:wolf"),1);

        // neutrals
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:bee"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:cave_spider"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:enderman"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:iron_golem"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:piglin"),2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:polar_bear"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:spider"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:zombified_piglin"),3);

        // hostiles
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:blaze"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:creeper"),2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:drowned"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:elder_guardian"),15);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:endermite"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:evoker"),10);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:ghast"),5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:guardian"),5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:hoglin"),2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:husk"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:magma_cube"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:phantom"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:piglin_brute"),5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:pillager"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:ravager"),15);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:shulker"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:silverfish"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:skeleton"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:slime"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:stray"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:vex"),3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:vindicator"),2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:warden"),200);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:witch"),5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:wither_skeleton"),5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:zoglin"),5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:zombie"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:zombie_villager"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:bogged"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:breeze"),5);

        // bosses
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:ender_dragon"),100);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:wither"),100);

        // others
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:allay"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:armadillo"),1);
        // Players are rewarded too. A player killed after a powered player hit them gives that
        // attacker 3.
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:player"),3);
    }
    // ── Helpers ───────────────────────────────────────────────────────────────

    public static int getSouls(ServerPlayer player) {
        // Returns 0 if the "souls" objective does not exist, so callers cannot tell a missing
        // objective from an empty score.
        Objective objective = player.getScoreboard().getObjective("souls");
        if (objective == null) return 0;
        return player.getScoreboard().getOrCreatePlayerScore(player, objective).get();
    }

    public static void setSouls(ServerPlayer player, int amount) {
        Objective objective = player.getScoreboard().getObjective("souls");
        // Silently does nothing without the objective.
        if (objective == null) return;
        // Only the upper bound is enforced; a negative amount is stored as given.
        int clamped = Math.min(amount, SharksInDeepWaterMod.MAX_SOULS);
        player.getScoreboard().getOrCreatePlayerScore(player, objective).set(clamped);
    }

    // clamp existing souls of powered players to 200 every tick
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs after every server tick and catches scores raised past the cap by means other than
        // this class, such as commands.
        MinecraftServer server = event.getServer();
        ServerScoreboard sboard = server.getScoreboard();
        Objective objective = sboard.getObjective("souls");
        if (objective == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players without power are never clamped, so their scores may exceed MAX_SOULS.
            if (!SharksInDeepWaterMod.hasPower(player)) continue;
            int raw = sboard.getOrCreatePlayerScore(player, objective).get();
            if (raw > SharksInDeepWaterMod.MAX_SOULS) sboard.getOrCreatePlayerScore(player, objective).set(SharksInDeepWaterMod.MAX_SOULS);
        }
    }

    // ── Event handlers ────────────────────────────────────────────────────────

    // track which powered player dealt the last damage to each entity
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // Damage with no source is ignored.
        if (source == null) return;

        // getEntity is the entity responsible for the damage rather than the direct one, so an
        // arrow or other projectile credits the player who fired it.
        if (!(source.getEntity() instanceof Player player)) return;
        // Hits from players without power leave any earlier record in place.
        if (!SharksInDeepWaterMod.hasPower(player)) return;

        LivingEntity target = event.getEntity();
        trackedAttacks.put(target.getUUID(), player.getUUID());
    }

    // on death check if a player assisted, grant souls - once per entity death
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Defensive guard.
        if (dead == null) return;

        // look up and remove regardless of who delivered the killing blow or what it is worth
        UUID attackerUUID = trackedAttacks.remove(dead.getUUID());

        // The type key looks like "minecraft:ravager". Any type not in the table, including types
        // from other mods, falls back to 0.
        int soulValue = SOUL_VALUES.getOrDefault(EntityType.getKey(dead.getType()), 0);
        // The record was already removed above, so worthless deaths still clear their entry and do
        // not leave it behind.
        if (soulValue <= 0) return;

        // No powered player has damaged this entity since its last recorded hit, so no one is
        // credited.
        if (attackerUUID == null) return;

        MinecraftServer server = dead.getServer();
        if (server == null) return;

        ServerPlayer attacker = server.getPlayerList().getPlayer(attackerUUID);
        // getPlayer finds only online players, so a credited attacker who has logged out gets
        // nothing.
        if (attacker == null) return;

        ServerScoreboard scoreboard = server.getScoreboard();
        Objective objective = scoreboard.getObjective("souls");
        if (objective == null) return;

        int current = scoreboard.getOrCreatePlayerScore(attacker, objective).get();
        // Example: a score of 10 plus a ravager's 15 gives 25, unless MAX_SOULS is lower, in which
        // case the score stops at the cap.
        int newScore = Math.min(current + soulValue, SharksInDeepWaterMod.MAX_SOULS);
        scoreboard.getOrCreatePlayerScore(attacker, objective).set(newScore);
    }
}
