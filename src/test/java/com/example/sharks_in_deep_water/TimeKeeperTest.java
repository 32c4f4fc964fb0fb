/*
 * Tests the Time Keeper power from key press or payload through the server tick: the R bubble, the
 * held V beam, C's Personal Time, the freeze power wheel and keys, and the ways frozen entities
 * thaw. Freezing is observed through the time_frozen tag, TickrateUtil tickrates, the freeze
 * attribute modifiers, and the command lines recorded in the server's performed list. The later
 * tests pin the rules the jobs rest on: cooldowns, skipping the already frozen, power bands and
 * the time_keeper gate.
 */
package com.example.sharks_in_deep_water;

import static com.example.sharks_in_deep_water.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.min01.tickrateapi.util.TickrateUtil;

import example.ExampleHost;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimeKeeperTest {

    @BeforeAll
    static void start() {
        ExampleHost.start();
    }

    private static boolean frozen(Entity entity) {
        // Frozen here means the tag only; tickrate and modifiers are checked separately.
        return entity.getTags().contains("time_frozen");
    }

    /** The freeze modifier's amount on the attribute, or null when there is none. */
    private static Double modifier(ServerPlayer player, Attribute attribute, String id) {
        AttributeModifier m = player.getAttribute(attribute)
                .getModifier(ResourceLocation.fromNamespaceAndPath(SharksInDeepWaterMod.MODID, id));
        return m == null ? null : m.amount();
    }

    private static String selector(Entity entity) {
        // Builds the selector in the form the mod's commands use, so whole command lines can be
        // compared.
        return "@e[tag=time_frozen,uuid=" + entity.getUUID() + "]";
    }

    // ── Jobs, from the key on the client to the server tick ────────────────

    @Test
    void rFreezesEverythingWithinThreeBlocksForSevenSeconds() {
        ServerPlayer caster = ExampleHost.joinWorld("Bubbler", "time_keeper");
        MinecraftServer server = caster.getServer();
        // Power 30 gives tickrate 6 and movement and jump modifiers of 30/100 - 1 = -0.7.
        TimeKeeperHandler.setFreezePwr(caster, 30);
        LivingEntity near = spawn(server, EntityType.ZOMBIE, 1, 0);
        // Along x, the entities at 1 and -2 are expected inside the bubble and the one at 5
        // outside it.
        LivingEntity far = spawn(server, EntityType.ZOMBIE, 5, 0);
        ServerPlayer victim = otherPlayer(server, "Victim", -2);

        press(TimeKeeperClientHandler.ability1Key);
        serverTicks(server, 1);

        assertTrue(frozen(near));
        assertEquals(6, TickrateUtil.getTickrate(near));
        // The mob is stilled by a NoAI data merge; the player victim is checked for the speed and
        // jump modifiers.
        assertTrue(server.getCommands().performed.contains("data merge entity " + selector(near) + " {NoAI:1b}"));
        assertTrue(frozen(victim));
        assertEquals(6, TickrateUtil.getTickrate(victim));
        assertEquals(-0.7, modifier(victim, Attributes.MOVEMENT_SPEED, "freeze_speed"), 1e-9);
        assertEquals(-0.7, modifier(victim, Attributes.JUMP_STRENGTH, "freeze_jump"), 1e-9);
        assertFalse(frozen(far));
        assertFalse(frozen(caster));
        // The caster's action bar reports the count, two here.
        assertTrue(server.getCommands().performed.stream().anyMatch(l -> l.startsWith("title @s actionbar") && l.contains("2 entities frozen")));

        // One activation tick plus 139 keeps the freeze; the 140th tick, 7 s, undoes tickrate, AI,
        // tag and modifiers.
        serverTicks(server, 139);
        assertEquals(6, TickrateUtil.getTickrate(near));
        serverTicks(server, 1);
        assertEquals(20, TickrateUtil.getTickrate(near));
        assertTrue(server.getCommands().performed.contains("data merge entity " + selector(near) + " {NoAI:0b}"));
        assertTrue(server.getCommands().performed.contains("tag " + selector(near) + " remove time_frozen"));
        assertFalse(frozen(victim));
        assertEquals(20, TickrateUtil.getTickrate(victim));
        assertNull(modifier(victim, Attributes.MOVEMENT_SPEED, "freeze_speed"));
    }

    @Test
    void holdingVFreezesTheNearestEntityOnTheRayForTwoSeconds() {
        ServerPlayer caster = ExampleHost.joinWorld("Beamer", "time_keeper");
        MinecraftServer server = caster.getServer();
        // Yaw -90 faces +x, so the zombies at x 6 and 10 lie on the ray and the one at (3, 4) does
        // not.
        caster.setYRot(-90);
        TimeKeeperHandler.setFreezePwr(caster, 20);
        LivingEntity nearer = spawn(server, EntityType.ZOMBIE, 6, 0);
        LivingEntity behind = spawn(server, EntityType.ZOMBIE, 10, 0);
        LivingEntity aside = spawn(server, EntityType.ZOMBIE, 3, 4);

        TimeKeeperClientHandler.ability2Key.setDown(true);
        // Four held client ticks send nothing; the request goes out on the fifth held tick, since
        // no client tick runs after the release.
        for (int i = 0; i < 4; i++) clientTick();
        serverTicks(server, 1);
        assertFalse(frozen(nearer));
        clientTick();
        TimeKeeperClientHandler.ability2Key.setDown(false);
        serverTicks(server, 1);

        // Only the nearest entity on the ray freezes, and power 20 gives tickrate 3.
        assertTrue(frozen(nearer));
        assertEquals(3, TickrateUtil.getTickrate(nearer));
        assertFalse(frozen(behind));
        assertFalse(frozen(aside));
        // After two seconds, 40 ticks from activation, the normal 20 is restored.
        serverTicks(server, 39);
        assertEquals(3, TickrateUtil.getTickrate(nearer));
        serverTicks(server, 1);
        assertEquals(20, TickrateUtil.getTickrate(nearer));

        // Looking straight up, the ray meets nothing.
        caster.setXRot(-90);
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_BEAM);
        serverTicks(server, 1);
        assertFalse(frozen(behind));
        assertEquals(20, TickrateUtil.getTickrate(nearer));
    }

    @Test
    void cRunsPersonalTimeForFifteenSecondsWithThirtyFiveSecondCooldown() {
        ServerPlayer player = ExampleHost.joinWorld("Personal", "time_keeper");
        MinecraftServer server = player.getServer();
        // Power 60 gives the caster tickrate 25 and a speed modifier of 60/100 - 1 = -0.4.
        TimeKeeperHandler.setFreezePwr(player, 60);

        press(TimeKeeperClientHandler.ability3Key);
        serverTicks(server, 1);
        assertTrue(player.getTags().contains("personal_time_active"));
        assertEquals(25, TickrateUtil.getTickrate(player));
        assertEquals(-0.4, modifier(player, Attributes.MOVEMENT_SPEED, "freeze_speed"), 1e-9);

        // The effect is active through tick 299 after activation and ends on tick 300, 15 s, with
        // tickrate and modifiers restored.
        serverTicks(server, 299);
        assertTrue(player.getTags().contains("personal_time_active"));
        serverTicks(server, 1);
        assertFalse(player.getTags().contains("personal_time_active"));
        assertEquals(20, TickrateUtil.getTickrate(player));
        assertNull(modifier(player, Attributes.JUMP_STRENGTH, "freeze_jump"));

        // The cooldown is counted from activation: a request is refused on tick 301 and accepted
        // on tick 700, 35 s later.
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_PERSONAL_TIME);
        serverTicks(server, 1);
        assertFalse(player.getTags().contains("personal_time_active"));
        serverTicks(server, 398);
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_PERSONAL_TIME);
        serverTicks(server, 1);
        assertTrue(player.getTags().contains("personal_time_active"));
    }

    @Test
    void wheelAndPowerKeysStepFreezePowerAndSetUpTheBossBarOnce() {
        ServerPlayer player = ExampleHost.joinWorld("Wheeler", "time_keeper");
        MinecraftServer server = player.getServer();

        // For a time keeper, scrolling up by one is consumed by the handler and becomes a power
        // step on the next server tick.
        assertTrue(NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(1)).isCanceled());
        serverTicks(server, 1);
        press(TimeKeeperClientHandler.powerDownKey);
        serverTicks(server, 1);

        List<String> lines = server.getCommands().performed;
        String toBar = "execute store result bossbar da_sharkys:time_power_" + player.getUUID()
                + " value run scoreboard players get Wheeler freeze_pwr";
        // The first step sets freeze_pwr to 50; each step then adds or removes 10, clamps to
        // 0..100 with an execute-if line, and copies the score into the player's boss bar.
        assertEquals(List.of(
                "scoreboard players set Wheeler freeze_pwr 50",
                "scoreboard players add Wheeler freeze_pwr 10",
                "execute if score Wheeler freeze_pwr matches 101.. run scoreboard players set Wheeler freeze_pwr 100",
                toBar,
                "scoreboard players remove Wheeler freeze_pwr 10",
                "execute if score Wheeler freeze_pwr matches ..-1 run scoreboard players set Wheeler freeze_pwr 0",
                toBar),
                lines.stream().filter(l -> l.contains("Wheeler freeze_pwr")).toList());
        // Across both steps, the boss bar is created only once.
        assertEquals(1, lines.stream().filter(l -> l.startsWith("bossbar add")).count());
        // Wheeler is no operator; the lines still run at the level these commands need.
        assertTrue(server.getCommands().performedLevels.stream().allMatch(level -> level >= 2));
    }

    @Test
    void frozenEntitiesThawOnNearLethalDamageDeathAndLowHealth() {
        ServerPlayer caster = ExampleHost.joinWorld("Thawer", "time_keeper");
        MinecraftServer server = caster.getServer();
        // One bubble at power 30 freezes the four targets.
        TimeKeeperHandler.setFreezePwr(caster, 30);
        LivingEntity hurt = spawn(server, EntityType.ZOMBIE, 1, 0);
        LivingEntity dying = spawn(server, EntityType.ZOMBIE, 0, 1);
        ServerPlayer weak = otherPlayer(server, "Weak", -1);
        ServerPlayer tough = otherPlayer(server, "Tough", -2);
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_BUBBLE);
        serverTicks(server, 1);
        DamageSource source = new DamageSource(caster);

        hurt.setHealth(3);
        // Health 3 minus 2.4 leaves 0.6, so the freeze holds; minus 2.6 leaves 0.4, and it thaws,
        // AI included.
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(hurt, source, 2.4f));
        assertEquals(6, TickrateUtil.getTickrate(hurt));
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(hurt, source, 2.6f));
        assertEquals(20, TickrateUtil.getTickrate(hurt));
        assertTrue(server.getCommands().performed.contains("data merge entity " + selector(hurt) + " {NoAI:0b}"));

        // A death thaws the entity and sets DeathTime to 20 by command.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(dying, source));
        assertEquals(20, TickrateUtil.getTickrate(dying));
        assertTrue(server.getCommands().performed.contains("data merge entity " + selector(dying) + " {DeathTime:20}"));

        tough.setHealth(1);
        // 1 minus 0.4 leaves 0.6 and tough stays frozen, while weak at 0.5 is thawed by the next
        // tick; a later 0.5 hit on tough leaves 0.5 and thaws it, so thawing starts at 0.5 or
        // below.
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(tough, source, 0.4f));
        assertTrue(frozen(tough));
        weak.setHealth(0.5f);
        serverTicks(server, 1);
        assertFalse(frozen(weak));
        assertEquals(20, TickrateUtil.getTickrate(weak));
        assertNull(modifier(weak, Attributes.MOVEMENT_SPEED, "freeze_speed"));
        assertTrue(frozen(tough));
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(tough, source, 0.5f));
        assertFalse(frozen(tough));
        assertNull(modifier(tough, Attributes.JUMP_STRENGTH, "freeze_jump"));
    }

    @Test
    void effectsSavedWithoutTheirDeadlineEndOnTheFirstTickAfterJoining() {
        // As after a restart, or an unload past the deadline: tags, NoAI and modifiers were saved
        // with the entities, the deadlines were not.
        ServerPlayer player = ExampleHost.joinWorld("Returner", "time_keeper", "time_frozen", "personal_time_active");
        MinecraftServer server = player.getServer();
        player.getAttribute(Attributes.MOVEMENT_SPEED).addPermanentModifier(new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath(SharksInDeepWaterMod.MODID, "freeze_speed"), -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Tickrate 0 and a -1.0 modifier check that the cleanup resets whatever values were saved.
        TickrateUtil.setTickrate(player, 0);
        LivingEntity mob = new LivingEntity(EntityType.ZOMBIE, server.overworld());
        mob.addTag("time_frozen");
        TickrateUtil.setTickrate(mob, 0);
        server.overworld().addFreshEntity(mob);

        // One tick drops both effect tags, resets tickrates to 20, removes the modifier and
        // restores the mob's AI.
        serverTicks(server, 1);
        assertEquals(Set.of("time_keeper"), player.getTags());
        assertEquals(20, TickrateUtil.getTickrate(player));
        assertNull(modifier(player, Attributes.MOVEMENT_SPEED, "freeze_speed"));
        assertEquals(20, TickrateUtil.getTickrate(mob));
        assertTrue(server.getCommands().performed.contains("data merge entity " + selector(mob) + " {NoAI:0b}"));
    }

    // ── Rules the jobs rest on ──────────────────────────────────────────────

    @Test
    void bubbleSkipsTheFrozenAndWaitsOutItsCooldown() {
        ServerPlayer caster = ExampleHost.joinWorld("Cooler", "time_keeper");
        MinecraftServer server = caster.getServer();
        TimeKeeperHandler.setFreezePwr(caster, 30);
        LivingEntity first = spawn(server, EntityType.ZOMBIE, 1, 0);
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_BUBBLE);
        serverTicks(server, 1);

        // A second caster's bubble leaves the already frozen zombie as it was.
        ServerPlayer other = otherPlayer(server, "OtherCaster", 2);
        other.addTag("time_keeper");
        TimeKeeperHandler.setFreezePwr(other, 80);
        TimeKeeperHandler.pendingTimeBubble.put(other.getUUID(), true);
        serverTicks(server, 1);
        // Power 80 is not applied to the zombie, which keeps tickrate 6 from the first bubble.
        assertEquals(6, TickrateUtil.getTickrate(first));

        LivingEntity second = spawn(server, EntityType.ZOMBIE, 0, 1);
        // Two ticks after the first cast, this bubble is refused; 397 more ticks put the next
        // request 400 ticks, 20 s, after the first cast, and it succeeds.
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_BUBBLE);
        serverTicks(server, 1);
        assertFalse(frozen(second));
        serverTicks(server, 397);
        send(NetworkHandler.AbilityTriggerPayload.ABILITY_BUBBLE);
        serverTicks(server, 1);
        assertTrue(frozen(second));
    }

    @Test
    void powerSetsTickrateBandsAndModifierStrength() {
        ServerPlayer caster = ExampleHost.joinWorld("Bander", "time_keeper");
        MinecraftServer server = caster.getServer();
        caster.setYRot(-90);
        ServerPlayer target = otherPlayer(server, "Target", 5);
        // Each pair holds a power and the beam tickrate expected for it; the steps between 10 and
        // 11, 50 and 51, and 90 and 91 mark the band edges.
        int[][] beamBands = {{0, 0}, {10, 1}, {11, 3}, {30, 6}, {40, 10}, {50, 20}, {51, 24}, {70, 28}, {80, 32},
                {90, 36}, {91, 40}, {100, 40}};
        for (int[] band : beamBands) {
            TimeKeeperHandler.setFreezePwr(caster, band[0]);
            send(NetworkHandler.AbilityTriggerPayload.ABILITY_BEAM);
            serverTicks(server, 1);
            assertEquals(band[1], TickrateUtil.getTickrate(target), "tickrate at power " + band[0]);
            Double speed = modifier(target, Attributes.MOVEMENT_SPEED, "freeze_speed");
            // At power 100 no modifier is added, since 100/100 - 1 would be 0.
            if (band[0] == 100) assertNull(speed);
            else assertEquals(band[0] / 100.0 - 1.0, speed, 1e-9, "modifier at power " + band[0]);
        }

        // Personal Time is steeper above 50.
        int[][] personalBands = {{50, 20}, {51, 25}, {70, 30}, {80, 35}, {90, 40}, {91, 45}};
        for (int[] band : personalBands) {
            // A new player per band at x 40, so no earlier effect or cooldown carries over.
            ServerPlayer player = otherPlayer(server, "Personal" + band[0], 40);
            player.addTag("time_keeper");
            TimeKeeperHandler.setFreezePwr(player, band[0]);
            TimeKeeperHandler.pendingPersonalTime.put(player.getUUID(), true);
            serverTicks(server, 1);
            assertEquals(band[1], TickrateUtil.getTickrate(player), "personal tickrate at power " + band[0]);
        }

        // setFreezePwr clamps the value into 0..100.
        TimeKeeperHandler.setFreezePwr(caster, 130);
        assertEquals(100, TimeKeeperHandler.getFreezePwr(caster));
        TimeKeeperHandler.setFreezePwr(caster, -5);
        assertEquals(0, TimeKeeperHandler.getFreezePwr(caster));
    }

    @Test
    void withoutTheTimeKeeperTagNothingHappens() {
        ServerPlayer player = ExampleHost.joinWorld("Plain");
        MinecraftServer server = player.getServer();
        player.setYRot(-90);
        LivingEntity mob = spawn(server, EntityType.ZOMBIE, 1, 0);

        // Without the tag, the wheel is not consumed, and the key, all five ability payloads and
        // the tick change nothing.
        assertFalse(NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(1)).isCanceled());
        press(TimeKeeperClientHandler.ability1Key);
        for (int ability = 1; ability <= 5; ability++) send(ability);
        serverTicks(server, 1);

        assertFalse(frozen(mob));
        assertFalse(player.getTags().contains("personal_time_active"));
        assertEquals(20, TickrateUtil.getTickrate(player));
        // No command names the player, and no title is shown.
        assertTrue(server.getCommands().performed.stream().noneMatch(l -> l.contains("Plain") || l.startsWith("title")));
    }
}
