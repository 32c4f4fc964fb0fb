/*
 * Runs the server side of a set of time powers: a Time Bubble and a Time Beam that freeze nearby
 * or targeted entities for a while, Personal Time that changes the caster's own tickrate and
 * movement, and Power Up/Down that move a 0 to 100 freeze power kept in a scoreboard objective and
 * shown on a per-player boss bar. Requests are queued per player in the package-visible pending
 * maps and drained once per server tick by onServerTick, which calls the handle methods, then ends
 * expired Personal Time and freezes and runs the low-health sweep. A freeze is carried by an
 * entity tag saved with the entity, a deadline in memory counted in currentTick, a TickrateUtil
 * tickrate, and either speed and jump modifiers for players or NoAI for other living entities. The
 * damage, death and join-level handlers end or restore freezes outside that tick path.
 */
package com.example.sharks_in_deep_water;

import com.min01.tickrateapi.util.TickrateUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Powers: Time Bubble (frozen), Time Beam (short frozen), Personal Time (self tickrate),
 * Power Up/Down (scoreboard + boss bar).
 * Uses TickrateUtil on frozen targets, plus:
 * - Players: speed/jump attribute modifiers scaled by freeze power
 * - Mobs: NoAI:1b
 */
public class TimeKeeperHandler {

    /**
     * Tags are saved with the entity and outlive the in-memory maps below; TAG_TIME_FROZEN also
     * narrows every command selector that edits a frozen entity, so those commands match nothing
     * once it is removed.
     */
    private static final String TAG_TIME_FROZEN = "time_frozen";
    /**
     * Marks a player in Personal Time; onEntityJoinLevel uses it to give a returning player a
     * deadline so the effect gets ended.
     */
    private static final String TAG_PERSONAL_TIME = "personal_time_active";
    private static final String TAG_TIMEKEEPER = "time_keeper";
    /**
     * Set once a player's starting score and boss bar have been requested; saved with the player,
     * so initPlayerIfNeeded runs its commands only on first use.
     */
    private static final String TAG_BOSSBAR = "tk_bossbar";
    private static final String TAG_CASTER = "freeze_caster";  // excluded from Time Bubble targets

    /**
     * Scoreboard objective holding each player's freeze power. Nothing here creates it;
     * getFreezePwr falls back to 50 and setFreezePwr does nothing while it is missing.
     */
    private static final String SCOREBOARD_FREEZE_PWR = "freeze_pwr";
    /**
     * Tick counts at 20 ticks per second: 140 for the bubble freeze, 400 its cooldown, 40 for the
     * beam, 300 for Personal Time and 700 its cooldown. Cooldowns count from the cast, so a bubble
     * can be cast again 13 seconds after its freeze ends and Personal Time 20 seconds after it
     * ends.
     */
    private static final long TIME_BUBBLE_DURATION_TICKS = 7 * 20L;
    private static final long TIME_BUBBLE_COOLDOWN_TICKS = 20 * 20L;
    private static final long TIME_BEAM_DURATION_TICKS = 2 * 20L;
    private static final long PERSONAL_TIME_DURATION_TICKS = 15 * 20L;
    private static final long PERSONAL_TIME_COOLDOWN_TICKS = 35 * 20L;
    /**
     * Bubble radius in blocks, used for the cube search, the sphere test and the ring particles;
     * the beam reaches 15 blocks from the eye.
     */
    private static final double TIME_BUBBLE_RADIUS = 3.0;
    private static final double TIME_BEAM_RANGE = 15.0;

    /**
     * Entity UUID to the absolute currentTick at which the freeze ends. Entries are dropped on
     * expiry, near-lethal damage, death, or the low-health sweep, and restored by
     * onEntityJoinLevel for an entity that comes back still frozen.
     */
    private static final Map<UUID, Long> timeFrozenUntilTick = new ConcurrentHashMap<>();
    /**
     * Kept in step with timeFrozenUntilTick: every put and remove of one is paired with the other,
     * but for the deadlines onEntityJoinLevel restores, whose power is not known.
     */
    private static final Map<UUID, Integer> freezePowerAtFreeze = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> personalTimeUntilTick = new ConcurrentHashMap<>();
    /**
     * Power captured when Personal Time is cast; onServerTick re-applies with this value each
     * tick, so Power Up/Down during the effect does not change it.
     */
    private static final Map<UUID, Integer> personalTimePower = new ConcurrentHashMap<>();
    /**
     * Absolute tick at which each cooldown ends. Entries are only compared, never removed on
     * expiry; cleanupPlayerData drops them.
     */
    private static final Map<UUID, Long> timeBubbleCooldown = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> personalTimeCooldown = new ConcurrentHashMap<>();

    /**
     * A key's presence is the request and the value is ignored. onServerTick removes each entry as
     * it acts on it, so a request runs once, on the server tick; being concurrent maps, they can
     * be written while the tick drains them.
     */
    static final Map<UUID, Boolean> pendingTimeBubble = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingTimeBeam = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPersonalTime = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPowerUp = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPowerDown = new ConcurrentHashMap<>();

    // Attribute modifier IDs for player motion freeze
    private static final ResourceLocation FREEZE_SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath(SharksInDeepWaterMod.MODID, "freeze_speed");
    /**
     * Personal Time and freezes share these two IDs and both set the tickrate, so applying one
     * replaces the other's effect on the same player; while Personal Time is active its per-tick
     * re-apply wins.
     */
    private static final ResourceLocation FREEZE_JUMP_MODIFIER = ResourceLocation.fromNamespaceAndPath(SharksInDeepWaterMod.MODID, "freeze_jump");

    /**
     * Counts Post server ticks since the class was loaded and is not saved, so it starts again at
     * 0 with the server; every deadline and cooldown is an absolute value on this counter.
     */
    private static long currentTick = 0;

    /**
     * Every action checks this tag first and returns silently without it.
     */
    public static boolean hasTimeKeeperPower(Player player) { return player.getTags().contains(TAG_TIMEKEEPER); }

    public static int getFreezePwr(ServerPlayer player) {
        Scoreboard sboard = player.getScoreboard();
        Objective obj = sboard.getObjective(SCOREBOARD_FREEZE_PWR);
        // Falls back to 50, the same starting power initPlayerIfNeeded writes.
        if (obj == null) return 50;
        return sboard.getOrCreatePlayerScore(player, obj).get();
    }

    public static void setFreezePwr(ServerPlayer player, int value) {
        Scoreboard sboard = player.getScoreboard();
        Objective obj = sboard.getObjective(SCOREBOARD_FREEZE_PWR);
        if (obj == null) return;
        // Clamps to 0..100: 130 stores 100 and -5 stores 0.
        sboard.getOrCreatePlayerScore(player, obj).set(Math.max(0, Math.min(100, value)));
    }

    private static void runCmd(CommandSourceStack source, String command) {
        // Runs with the source as given; onServerTick passes the server's suppressed-output source
        // for edits not tied to a player.
        source.getServer().getCommands().performPrefixedCommand(source, command);
    }

    private static void runCmd(ServerPlayer player, String command) {
        // Running as the player makes @s resolve to them. Suppressed output keeps command feedback
        // out of their chat. Level 2 lets the tag, data, scoreboard, bossbar and title commands run
        // for a player who is not an operator.
        CommandSourceStack src = player.createCommandSourceStack().withSuppressedOutput().withPermission(2);
        src.getServer().getCommands().performPrefixedCommand(src, command);
    }

    private static String uuidSelector(UUID uuid) { return uuid.toString(); }

    /**
     * Maps freeze power to the tickrate given to frozen targets in bands of ten: 0 gives 0, 1 to
     * 10 gives 1, 50 gives 20, 55 gives 24 and anything above 90 gives 40. A negative value falls
     * into the first band and gives 1.
     */
    private static int getTickrateForPower(int pwr) {
        if (pwr == 0) return 0;
        if (pwr <= 10) return 1;
        if (pwr <= 20) return 3;
        if (pwr <= 30) return 6;
        if (pwr <= 40) return 10;
        if (pwr <= 50) return 20;
        if (pwr <= 60) return 24;
        if (pwr <= 70) return 28;
        if (pwr <= 80) return 32;
        if (pwr <= 90) return 36;
        return 40;
    }

    /**
     * Same bands as getTickrateForPower up to 50, then five per band instead of four, reaching 45
     * above 90; for example 65 gives 30 here and 28 there.
     */
    private static int getPersonalTickrateForPower(int pwr) {
        if (pwr == 0) return 0;
        if (pwr <= 10) return 1;
        if (pwr <= 20) return 3;
        if (pwr <= 30) return 6;
        if (pwr <= 40) return 10;
        if (pwr <= 50) return 20;
        if (pwr <= 60) return 25;
        if (pwr <= 70) return 30;
        if (pwr <= 80) return 35;
        if (pwr <= 90) return 40;
        return 45;
    }

    /**
     * Apply player-specific freeze effect.
     * Sets the player's tickrate and uses attribute modifiers to scale
     * movement speed and jump strength by the freeze power.
     */
    private static void applyPlayerFreeze(Entity target, int tickrate, int freezePwr) {
        // Acts only on a ServerPlayer; any other entity passed in is left unchanged. Non-player
        // targets get NoAI from the callers instead of modifiers.
        if (target instanceof ServerPlayer sp) {
            // Old modifiers are removed before adding because an attribute will not accept a
            // second modifier with an ID it already holds, so a re-freeze would otherwise fail.
            TickrateUtil.setTickrate(target, tickrate);
            // Remove any existing freeze modifiers first
            removePlayerFreezeModifiers(sp);
            // Map freezePwr to a modifier strength:
            // 100 = 1.0x (no effect), 80 = 0.8x, 50 = 0.5x, 0 = 0.0x (full freeze)
            double speedMultiplier = (freezePwr / 100.0) - 1.0;
            // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 plus the amount, so power 30
            // gives -0.7 and leaves 30 percent of speed and jump.
            double jumpMultiplier = (freezePwr / 100.0) - 1.0;
            // Apply movement speed modifier
            AttributeInstance speedAttr = sp.getAttribute(Attributes.MOVEMENT_SPEED);
            AttributeInstance jumpAttr = sp.getAttribute(Attributes.JUMP_STRENGTH);
            // At power 100 both amounts are 0 and nothing is added, leaving the player with no
            // freeze modifier after the removal above.
            if (speedAttr != null && speedMultiplier != 0.0) {
                speedAttr.addPermanentModifier(new AttributeModifier(FREEZE_SPEED_MODIFIER, speedMultiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            // Apply jump modifier
            if (jumpAttr != null && jumpMultiplier != 0.0) {
                jumpAttr.addPermanentModifier(new AttributeModifier(FREEZE_JUMP_MODIFIER, jumpMultiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            // No NoAI for players
        }
    }

    /**
     * Remove player freeze attribute modifiers.
     */
    private static void removePlayerFreezeModifiers(ServerPlayer player) {
        // Either attribute can be absent; removing an ID that is not present changes nothing, so
        // this is called whether or not a freeze is active.
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jumpAttr = player.getAttribute(Attributes.JUMP_STRENGTH);
        if (speedAttr != null) speedAttr.removeModifier(FREEZE_SPEED_MODIFIER);
        if (jumpAttr != null) jumpAttr.removeModifier(FREEZE_JUMP_MODIFIER);
    }

    /**
     * Apply Personal Time effect (self only).
     * Sets the player's tickrate and uses attribute modifiers to reduce
     * movement speed/jump based on freezePwr.
     */
    private static void applyPersonalTickrate(ServerPlayer player, int tickrate, int freezePwr) {
        // Called at cast and again every tick by onServerTick with the power stored at cast; the
        // removal keeps each call from adding a duplicate ID. Example: power 50 gives tickrate 20
        // with speed and jump at half.
        TickrateUtil.setTickrate(player, tickrate);
        // Remove existing modifiers and re-apply based on current power
        removePlayerFreezeModifiers(player);
        // Map freezePwr to modifier strength:
        // 100 = 0.0 (no effect), 80 = -0.2, 50 = -0.5, 0 = -1.0 (full immobilization)
        double speedMultiplier = (freezePwr / 100.0) - 1.0;
        double jumpMultiplier = (freezePwr / 100.0) - 1.0;
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jumpAttr = player.getAttribute(Attributes.JUMP_STRENGTH);
        if (speedAttr != null && speedMultiplier != 0.0) {
            speedAttr.addPermanentModifier(new AttributeModifier(FREEZE_SPEED_MODIFIER, speedMultiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        if (jumpAttr != null && jumpMultiplier != 0.0) {
            jumpAttr.addPermanentModifier(new AttributeModifier(FREEZE_JUMP_MODIFIER, jumpMultiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    // ===========================================================
    // Actions
    // ===========================================================

    public static void handleTimeBubble(ServerPlayer player) {
        UUID pid = player.getUUID();
        if (!hasTimeKeeperPower(player)) return;
        // Blocks only while the stored end tick is still ahead; an expired entry stays in the map
        // but no longer blocks.
        if (timeBubbleCooldown.containsKey(pid) && timeBubbleCooldown.get(pid) > currentTick) return;
        long unfreezeTick = currentTick + TIME_BUBBLE_DURATION_TICKS;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Runs before the power is read so a first-time caster's score is set to 50 first.
        initPlayerIfNeeded(player);
        int freezePwr = getFreezePwr(player);
        // Bubble ring particles
        ServerLevel level = (ServerLevel) player.level();
        DustParticleOptions dustParticle = new DustParticleOptions(new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);
        Vec3 center = player.position().add(0, player.getBbHeight() / 2.0f, 0);
        // Twelve azimuths 30 degrees apart, times five heights from -3 to 3 in steps of 1.5, draw
        // 60 particles as a ring around the caster's mid-height.
        for (int az = 0; az < 360; az += 30) {
            double rad = Math.toRadians(az);
            double x = center.x + TIME_BUBBLE_RADIUS * Math.cos(rad);
            double z = center.z + TIME_BUBBLE_RADIUS * Math.sin(rad);
            for (double yOff = -TIME_BUBBLE_RADIUS; yOff <= TIME_BUBBLE_RADIUS; yOff += 1.5) {
                level.sendParticles(dustParticle, x, center.y + yOff, z, 1, 0, 0, 0, 0);
            }
        }
        // Tag caster so the bubble skips it
        runCmd(player, "tag @s add " + TAG_CASTER);
        Vec3 origin = player.position().add(0, player.getBbHeight() / 2.0f, 0);
        double radiusSq = TIME_BUBBLE_RADIUS * TIME_BUBBLE_RADIUS;
        int tickrate = getTickrateForPower(freezePwr);
        int frozenCount = 0;
        // The cube of side 6 around the caster's mid-height is a first pass; the filter drops the
        // caster, dead entities, entities already frozen and any carrying the caster tag. Skipping
        // frozen entities means a second bubble does not extend an earlier freeze.
        for (Entity target : level.getEntitiesOfClass(Entity.class, new AABB(origin.x - TIME_BUBBLE_RADIUS, origin.y - TIME_BUBBLE_RADIUS, origin.z - TIME_BUBBLE_RADIUS, origin.x + TIME_BUBBLE_RADIUS, origin.y + TIME_BUBBLE_RADIUS, origin.z + TIME_BUBBLE_RADIUS), e -> e != player && e.isAlive() && !e.getTags().contains(TAG_TIME_FROZEN) && !e.getTags().contains(TAG_CASTER))) {
            // Sphere test of the target's feet position against the squared radius 9: a target 2
            // blocks out and 2 below mid-height gives 4 + 4 = 8 and is frozen, one 3 out and 1
            // below gives 10 and is skipped.
            if (target.position().distanceToSqr(origin) > radiusSq) continue;
            UUID tid = target.getUUID();
            // The tag goes on before any command because the selectors below require it to find
            // the target.
            target.addTag(TAG_TIME_FROZEN);
            timeFrozenUntilTick.put(tid, unfreezeTick);
            freezePowerAtFreeze.put(tid, freezePwr);
            if (target instanceof Player) {
                applyPlayerFreeze(target, tickrate, freezePwr);
            } else {
                // Non-player entities get a tickrate; only living ones are also given NoAI.
                TickrateUtil.setTickrate(target, tickrate);
                if (target instanceof LivingEntity) {
                    // Tag plus exact UUID limits the command to this one entity.
                    String frozenSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + tid + "]";
                    runCmd(player, "data merge entity " + frozenSelector + " {NoAI:1b}");
                    // At power 0 (tickrate 0) maxHurtResistantTime is also set to 0; the unfreeze
                    // paths write it back to 20.
                    if (tickrate == 0) {
                        runCmd(player, "data merge entity " + frozenSelector + " {maxHurtResistantTime:0}");
                    }
                }
            }
            // Freeze particle
            Vec3 hitPos = target.position().add(0, target.getBbHeight() / 2.0f, 0);
            level.sendParticles(dustParticle, hitPos.x, hitPos.y, hitPos.z, 5, 0.2, 0.2, 0.2, 0);
            frozenCount++;
        }
        // Reports the count even when it is zero.
        runCmd(player, "title @s actionbar [{\"text\":\"Time Bubble: \",\"color\":\"#bb55ff\"},{\"text\":\"" + frozenCount + " entities frozen\",\"color\":\"white\"}]");
        runCmd(player, "tag @s remove " + TAG_CASTER);
        // The cooldown starts only after a cast that got past every early return, whether or not
        // anything was frozen.
        timeBubbleCooldown.put(pid, currentTick + TIME_BUBBLE_COOLDOWN_TICKS);
    }

    /**
     * Unlike the bubble, the beam has no cooldown and does not skip entities that are already
     * frozen, so a hit sets a fresh 40-tick deadline and the beam's power over any earlier freeze,
     * including a longer bubble freeze.
     */
    public static void handleTimeBeam(ServerPlayer player) {
        UUID pid = player.getUUID();
        if (!hasTimeKeeperPower(player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        initPlayerIfNeeded(player);
        int freezePwr = getFreezePwr(player);
        // Tag caster while the beam is cast
        runCmd(player, "tag @s add " + TAG_CASTER);
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(TIME_BEAM_RANGE));
        // The caster's box grown 15 blocks on every side holds every point the 15-block ray can
        // reach, so entities outside it cannot be hit.
        AABB scanBox = player.getBoundingBox().inflate(TIME_BEAM_RANGE);
        Entity best = null;
        // Starts one block past the range so any hit within 15 blocks counts as closer.
        double bestDist = TIME_BEAM_RANGE + 1;
        // Only entity boxes are tested against the ray, so blocks in between do not stop it.
        for (Entity target : player.level().getEntitiesOfClass(Entity.class, scanBox, e -> e != player && e.isAlive())) {
            // clip gives the point where the eye-to-end segment first enters the box, or empty if
            // it misses.
            Optional<Vec3> hit = target.getBoundingBox().clip(eyePos, endPos);
            if (hit.isPresent()) {
                double dist = eyePos.distanceToSqr(hit.get());
                // Compares squared distances, then stores the root: hits at 4 and 9 blocks give 16
                // < 256, kept, then 81 < 16 fails, so the nearer entity wins.
                if (dist < bestDist * bestDist) {
                    bestDist = Math.sqrt(dist);
                    best = target;
                }
            }
        }
        if (best != null) {
            UUID tid = best.getUUID();
            long unfreezeTick = currentTick + TIME_BEAM_DURATION_TICKS;
            best.addTag(TAG_TIME_FROZEN);
            timeFrozenUntilTick.put(tid, unfreezeTick);
            freezePowerAtFreeze.put(tid, freezePwr);
            int tickrate = getTickrateForPower(freezePwr);
            if (best instanceof Player) {
                applyPlayerFreeze(best, tickrate, freezePwr);
            } else {
                TickrateUtil.setTickrate(best, tickrate);
                if (best instanceof LivingEntity) {
                    String frozenSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + tid + "]";
                    runCmd(player, "data merge entity " + frozenSelector + " {NoAI:1b}");
                    if (tickrate == 0) {
                        runCmd(player, "data merge entity " + frozenSelector + " {maxHurtResistantTime:0}");
                    }
                }
            }
            // Hit ring
            ServerLevel level = (ServerLevel) player.level();
            DustParticleOptions dustParticle = new DustParticleOptions(new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);
            Vec3 hitPos = best.position().add(0, best.getBbHeight() / 2.0f, 0);
            level.sendParticles(dustParticle, hitPos.x, hitPos.y, hitPos.z, 10, 0.3, 0.3, 0.3, 0);
        }
        // The tag comes off and the trail is drawn whether or not anything was hit.
        runCmd(player, "tag @s remove " + TAG_CASTER);
        // Beam trail
        ServerLevel level = (ServerLevel) player.level();
        DustParticleOptions dustParticle = new DustParticleOptions(new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);
        // One particle per block from 1 to 15 along the look direction.
        for (int i = 1; i <= (int)TIME_BEAM_RANGE; i++) {
            Vec3 pos = eyePos.add(lookVec.scale(i));
            level.sendParticles(dustParticle, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        }
    }

    public static void handlePersonalTime(ServerPlayer player) {
        UUID pid = player.getUUID();
        if (!hasTimeKeeperPower(player)) return;
        // Cooldown is checked and set at cast: 700 ticks against a 300-tick effect.
        if (personalTimeCooldown.containsKey(pid) && personalTimeCooldown.get(pid) > currentTick) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        initPlayerIfNeeded(player);
        int freezePwr = getFreezePwr(player);
        // The tag lets onEntityJoinLevel find a player whose deadline was lost.
        player.addTag(TAG_PERSONAL_TIME);
        personalTimeUntilTick.put(pid, currentTick + PERSONAL_TIME_DURATION_TICKS);
        personalTimeCooldown.put(pid, currentTick + PERSONAL_TIME_COOLDOWN_TICKS);
        personalTimePower.put(pid, freezePwr);
        applyPersonalTickrate(player, getPersonalTickrateForPower(freezePwr), freezePwr);
        // Shows the live score, read by the title command, next to the label.
        runCmd(player, "title @s actionbar [{\"text\":\"Personal Time: \",\"color\":\"#bb55ff\"},{\"score\":{\"name\":\"@s\",\"objective\":\"" + SCOREBOARD_FREEZE_PWR + "\"}}]");
    }

    public static void handlePowerUp(ServerPlayer player) {
        if (!hasTimeKeeperPower(player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        initPlayerIfNeeded(player);
        String pName = player.getScoreboardName();
        // Targets the player by scoreboard name rather than @s; initPlayerIfNeeded above has
        // already written a starting score and bar on first use.
        runCmd(player, "scoreboard players add " + pName + " " + SCOREBOARD_FREEZE_PWR + " 10");
        // Clamps after the add: 95 becomes 105 and is set back to 100.
        runCmd(player, "execute if score " + pName + " " + SCOREBOARD_FREEZE_PWR + " matches 101.. run scoreboard players set " + pName + " " + SCOREBOARD_FREEZE_PWR + " 100");
        // Copies the clamped score into the boss bar so the bar matches the stored power.
        runCmd(player, "execute store result bossbar " + getBossbarId(player) + " value run scoreboard players get " + pName + " " + SCOREBOARD_FREEZE_PWR);
    }

    public static void handlePowerDown(ServerPlayer player) {
        if (!hasTimeKeeperPower(player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        initPlayerIfNeeded(player);
        String pName = player.getScoreboardName();
        runCmd(player, "scoreboard players remove " + pName + " " + SCOREBOARD_FREEZE_PWR + " 10");
        // Clamps after the subtract: 5 becomes -5 and is set back to 0.
        runCmd(player, "execute if score " + pName + " " + SCOREBOARD_FREEZE_PWR + " matches ..-1 run scoreboard players set " + pName + " " + SCOREBOARD_FREEZE_PWR + " 0");
        runCmd(player, "execute store result bossbar " + getBossbarId(player) + " value run scoreboard players get " + pName + " " + SCOREBOARD_FREEZE_PWR);
    }

    /**
     * Clears map state only. Tags, tickrates and attribute modifiers already applied are left as
     * they are, until onEntityJoinLevel ends them when the player next joins a level.
     */
    public static void cleanupPlayerData(UUID pid) {
        // Cooldowns are dropped too, so a player whose data is cleared can cast again at once.
        timeFrozenUntilTick.remove(pid); freezePowerAtFreeze.remove(pid);
        personalTimeUntilTick.remove(pid); personalTimePower.remove(pid);
        timeBubbleCooldown.remove(pid); personalTimeCooldown.remove(pid);
    }

    /**
     * One bar per player, keyed on UUID so it keeps the same ID across name changes.
     */
    private static String getBossbarId(ServerPlayer player) { return "da_sharkys:time_power_" + player.getUUID(); }

    private static void initPlayerIfNeeded(ServerPlayer player) {
        if (player.getTags().contains(TAG_BOSSBAR)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // The tag goes on before the commands, so setup is not retried even if a command fails.
        player.addTag(TAG_BOSSBAR);
        String bbId = getBossbarId(player);
        // Starting power is 50, matching the value the boss bar gets below.
        runCmd(player, "scoreboard players set " + player.getScoreboardName() + " " + SCOREBOARD_FREEZE_PWR + " 50");
        // runCmd does not check results, so the set commands below also reconfigure a bar that
        // already existed with this ID.
        runCmd(player, "bossbar add " + bbId + " {\"text\":\"Time Power\"}");
        runCmd(player, "bossbar set " + bbId + " name {\"text\":\"Time Power\"}");
        runCmd(player, "bossbar set " + bbId + " max 100");
        runCmd(player, "bossbar set " + bbId + " color purple");
        // Only this player is shown the bar.
        runCmd(player, "bossbar set " + bbId + " players " + player.getScoreboardName());
        runCmd(player, "bossbar set " + bbId + " value 50");
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Server source with suppressed output, used for commands that edit entities not tied to
        // one online player.
        CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
        // Incremented before any check, so a deadline of N ends on the tick the counter reaches N.
        currentTick++;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID pid = player.getUUID();
            // remove returns null when nothing was queued, so each request is consumed once and
            // run in this fixed order: bubble, beam, Personal Time, up, then down.
            if (pendingTimeBubble.remove(pid) != null) handleTimeBubble(player);
            if (pendingTimeBeam.remove(pid) != null) handleTimeBeam(player);
            if (pendingPersonalTime.remove(pid) != null) handlePersonalTime(player);
            if (pendingPowerUp.remove(pid) != null) handlePowerUp(player);
            if (pendingPowerDown.remove(pid) != null) handlePowerDown(player);
            // Personal Time is ended only for online players; an offline player's entry waits
            // until they are back or cleanupPlayerData clears it.
            Long ptEnd = personalTimeUntilTick.get(pid);
            if (ptEnd != null) {
                if (ptEnd <= currentTick) {
                    player.removeTag(TAG_PERSONAL_TIME);
                    personalTimeUntilTick.remove(pid); personalTimePower.remove(pid);
                    TickrateUtil.resetTickrate(player);
                    // Writes back 20 for maxHurtResistantTime, the same value the freeze end paths
                    // use.
                    runCmd(player, "data merge entity @s {maxHurtResistantTime:20}");
                    // Remove player attribute modifiers
                    removePlayerFreezeModifiers(player);
                } else {
                    // Each tick restores tickrate and modifiers to the power stored at cast,
                    // overriding anything that changed them since.
                    Integer pwr = personalTimePower.get(pid);
                    if (pwr != null) applyPersonalTickrate(player, getPersonalTickrateForPower(pwr), pwr);
                }
            }
        }
        // Iterating the ConcurrentHashMap entry set allows removing through the iterator while
        // walking it.
        Iterator<Map.Entry<UUID, Long>> frozenIt = timeFrozenUntilTick.entrySet().iterator();
        while (frozenIt.hasNext()) {
            Map.Entry<UUID, Long> entry = frozenIt.next();
            UUID eid = entry.getKey(); long unfreezeAt = entry.getValue();
            if (unfreezeAt <= currentTick) {
                // Searches every level and stops at the first that holds the entity. The entry is
                // dropped even when no level does; onEntityJoinLevel restores it if the entity
                // comes back still frozen.
                for (ServerLevel level : server.getAllLevels()) {
                    Entity target = level.getEntity(eid);
                    if (target == null) continue;
                    // Tickrate and its timer are cleared for any entity type before the
                    // type-specific undo.
                    TickrateUtil.resetTickrate(target); TickrateUtil.removeTimer(eid);
                    if (target instanceof ServerPlayer sp) {
                        removePlayerFreezeModifiers(sp);
                        target.removeTag(TAG_TIME_FROZEN);
                    } else {
                        String frozenSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + eid + "]";
                        // NoAI and the hurt time are restored before the tag is removed, because
                        // each selector needs the tag to match.
                        runCmd(src, "data merge entity " + frozenSelector + " {NoAI:0b}");
                        runCmd(src, "data merge entity " + frozenSelector + " {maxHurtResistantTime:20}");
                        // Remove tag by exact UUID, not via generic selector
                        runCmd(src, "tag " + frozenSelector + " remove " + TAG_TIME_FROZEN);
                    }
                    break;
                }
                // Both map entries go together, even when no level held the entity.
                frozenIt.remove(); freezePowerAtFreeze.remove(eid);
            }
        }
        // Runs every tick, after the expiries.
        cleanupDeadFrozen(src);
    }

    /**
     * Per-JVM flag; once set, the objective is not requested again until the server restarts.
     */
    private static boolean lowHealthScoreboardCreated = false;

    private static void cleanupDeadFrozen(CommandSourceStack src) {
        if (!lowHealthScoreboardCreated) {
            runCmd(src, "scoreboard objectives add frozen_health dummy");
            lowHealthScoreboardCreated = true;
        }
        // Stores Health times 100 as an integer score for every frozen entity, players included,
        // so a health of 0.5 reads 50 and only a health that scales to 0 matches the checks below.
        runCmd(src, "execute as @e[tag=" + TAG_TIME_FROZEN + "] store result score @s frozen_health run data get entity @s Health 100");
        // Prefix for the next three commands: they act only on frozen non-players whose score is
        // 0. Each command re-selects by tag, so the tag removal goes last. These entities keep
        // their timeFrozenUntilTick entry until its deadline.
        String dead = "execute as @e[tag=" + TAG_TIME_FROZEN + ",type=!minecraft:player] if score @s frozen_health matches 0 run ";
        runCmd(src, dead + "data merge entity @s {maxHurtResistantTime:20}");
        runCmd(src, dead + "data merge entity @s {DeathTime:20}");
        runCmd(src, dead + "tag @s remove " + TAG_TIME_FROZEN);
        // Frozen non-players already in a death animation get the hurt time back but keep the tag.
        runCmd(src, "execute as @e[tag=" + TAG_TIME_FROZEN + ",type=!minecraft:player] if data entity @s {DeathTime:1..} run data merge entity @s {maxHurtResistantTime:20}");
        MinecraftServer server = src.getServer();
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.getTags().contains(TAG_TIME_FROZEN)) {
                    UUID pid = player.getUUID();
                    float health = player.getHealth();
                    // Players are handled in Java with the same 0.5 threshold as onLivingHurt, and
                    // both maps are cleared.
                    if (health <= 0.5f) {
                        TickrateUtil.resetTickrate(player);
                        TickrateUtil.removeTimer(pid);
                        removePlayerFreezeModifiers(player);
                        player.removeTag(TAG_TIME_FROZEN);
                        timeFrozenUntilTick.remove(pid);
                        freezePowerAtFreeze.remove(pid);
                    }
                }
            }
        }
    }

    /**
     * Tags, NoAI and modifiers are saved with the entity, deadlines only in memory. An entity that
     * joins a level still frozen or in Personal Time without a deadline, because its entry was
     * dropped while its chunk was unloaded or the player away, or lost in a restart, gets one that
     * has passed, so the next server tick ends the effect the usual way.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only the server keeps deadlines.
        if (event.getLevel().isClientSide) return;
        Entity entity = event.getEntity();
        // putIfAbsent keeps a deadline that is still in the map, so an entity that rejoins before
        // expiry keeps its remaining time.
        if (entity.getTags().contains(TAG_TIME_FROZEN)) timeFrozenUntilTick.putIfAbsent(entity.getUUID(), currentTick);
        if (entity.getTags().contains(TAG_PERSONAL_TIME)) personalTimeUntilTick.putIfAbsent(entity.getUUID(), currentTick);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.getTags().contains(TAG_TIME_FROZEN)) {
            float health = entity.getHealth();
            float damage = event.getAmount();
            // Checks whether this hit would leave the entity at or below 0.5: health 4 with damage
            // 3.6 gives 0.4 and unfreezes, damage 3 gives 1.0 and stays frozen. The event's damage
            // is left unchanged.
            if (health - damage <= 0.5f) {
                UUID eid = entity.getUUID();
                // Map entries and tickrate go first; the rest matches the expiry path in
                // onServerTick.
                timeFrozenUntilTick.remove(eid); freezePowerAtFreeze.remove(eid);
                TickrateUtil.resetTickrate(entity); TickrateUtil.removeTimer(eid);
                if (entity instanceof ServerPlayer sp) {
                    removePlayerFreezeModifiers(sp);
                    entity.removeTag(TAG_TIME_FROZEN);
                } else {
                    MinecraftServer server = entity.getServer();
                    if (server != null) {
                        CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                        // Tag and UUID select only this entity, and the tag is removed last so the
                        // first two commands still match.
                        String sel = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + eid + "]";
                        server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {NoAI:0b}");
                        server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {maxHurtResistantTime:20}");
                        server.getCommands().performPrefixedCommand(src, "tag " + sel + " remove " + TAG_TIME_FROZEN);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        UUID deadId = dead.getUUID();
        // Death clears the maps, tickrate and tag much as expiry does; for non-players the
        // commands run before the tag is removed, since their selector needs it.
        if (dead.getTags().contains(TAG_TIME_FROZEN)) {
            timeFrozenUntilTick.remove(deadId); freezePowerAtFreeze.remove(deadId);
            TickrateUtil.resetTickrate(dead); TickrateUtil.removeTimer(deadId);
            if (dead instanceof ServerPlayer sp) {
                removePlayerFreezeModifiers(sp);
                dead.removeTag(TAG_TIME_FROZEN);
            } else {
                MinecraftServer server = dead.getServer();
                if (server != null) {
                    CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                    String sel = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + deadId + "]";
                    server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {maxHurtResistantTime:20}");
                    server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {DeathTime:20}");
                    server.getCommands().performPrefixedCommand(src, "tag " + sel + " remove " + TAG_TIME_FROZEN);
                }
            }
        }
    }
}
