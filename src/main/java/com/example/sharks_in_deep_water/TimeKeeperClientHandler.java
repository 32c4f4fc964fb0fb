/*
 * Handles Time Keeper and transformation input on the client. It registers six key mappings and
 * turns key presses and mouse scrolls into ability trigger payloads sent to the server. It also
 * keeps local wall-clock cooldowns that the HUD reads through the ready and remaining-time
 * getters. Each client tick compares the current key states with the previous tick's, so one-shot
 * abilities fire only on the press edge, while the beam repeats as long as its key is held. All
 * state is static and shared by every caller.
 */
package com.example.sharks_in_deep_water;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class TimeKeeperClientHandler {

    private static final String CATEGORY = "key.category.sharks_in_deep_water.timekeeper";
    public static KeyMapping ability1Key = new KeyMapping(
            "key.sharks_in_deep_water.ability1", InputConstants.Type.KEYSYM,
            InputConstants.KEY_R, CATEGORY);
    public static KeyMapping ability2Key = new KeyMapping(
            "key.sharks_in_deep_water.ability2", InputConstants.Type.KEYSYM,
            InputConstants.KEY_V, CATEGORY);
    public static KeyMapping ability3Key = new KeyMapping(
            "key.sharks_in_deep_water.ability3", InputConstants.Type.KEYSYM,
            InputConstants.KEY_C, CATEGORY);
    public static KeyMapping ability4Key = new KeyMapping(
            "key.sharks_in_deep_water.ability4", InputConstants.Type.KEYSYM,
            InputConstants.KEY_X, CATEGORY);
    /**
     * Has no default key, so the player must bind it; scrolling triggers the same actions.
     */
    public static KeyMapping powerUpKey = new KeyMapping(
            "key.sharks_in_deep_water.power_up", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), CATEGORY);
    public static KeyMapping powerDownKey = new KeyMapping(
            "key.sharks_in_deep_water.power_down", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), CATEGORY);

    /**
     * Previous-tick key states used for press-edge detection. They are saved only at the end of a
     * tick that got past the player and screen checks.
     */
    private static boolean wasAbility1Down = false;
    private static boolean wasAbility2Down = false;
    private static boolean wasAbility3Down = false;
    private static boolean wasAbility4Down = false;
    private static boolean wasPowerUpDown = false;
    private static boolean wasPowerDownDown = false;

    /**
     * Counts consecutive ticks the beam key has been held and the power present.
     */
    private static int beamTickCounter = 0;
    /**
     * Wall-clock millisecond times until which each ability stays on cooldown. The initial 0 means
     * the ability is ready from the start.
     */
    private static long timeBubbleCooldownEnd = 0;
    private static long personalTimeCooldownEnd = 0;

    private static final long COOLDOWN_BUBBLE_MS = 20_000L;
    private static final long COOLDOWN_PERSONAL_MS = 35_000L;

    private static long lastScrollTime = 0;
    private static final long SCROLL_DEBOUNCE_MS = 50;

    /**
     * Reads the key currently bound, so rebinding it in the controls menu changes the label the
     * HUD draws.
     */
    public static String getKeyName(KeyMapping key) {
        return key.getKey().getDisplayName().getString();
    }

    public static boolean isTimeBubbleReady() {
        return System.currentTimeMillis() >= timeBubbleCooldownEnd;
    }

    public static boolean isPersonalTimeReady() {
        return System.currentTimeMillis() >= personalTimeCooldownEnd;
    }

    public static long getTimeBubbleCooldownRemaining() {
        // Clamped at zero, so the HUD never shows a negative time once the end has passed.
        return Math.max(0, timeBubbleCooldownEnd - System.currentTimeMillis());
    }

    public static long getPersonalTimeCooldownRemaining() {
        return Math.max(0, personalTimeCooldownEnd - System.currentTimeMillis());
    }

    /**
     * Uses the same fallback as the HUD: the entity tag first, then the synced server state.
     */
    private static boolean hasTimeKeeperPowerClient(Player player) {
        if (player.getTags().contains("time_keeper")) return true;
        return NetworkHandlerClient.hasTKClient();
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ability1Key);
        event.register(ability2Key);
        event.register(ability3Key);
        event.register(ability4Key);
        event.register(powerUpKey);
        event.register(powerDownKey);
    }

    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.screen != null) return;
        if (!hasTimeKeeperPowerClient(mc.player)) return;

        // Cancelled before the debounce check, so even scrolls that are then ignored never reach
        // the hotbar.
        event.setCanceled(true);

        long now = System.currentTimeMillis();
        // Scroll events closer together than 50 ms are dropped; for example, scrolls at 0, 30 and
        // 60 ms send requests at 0 and 60 only.
        if (now - lastScrollTime < SCROLL_DEBOUNCE_MS) return;
        lastScrollTime = now;

        double deltaY = event.getScrollDeltaY();
        // A zero vertical delta sends nothing.
        if (deltaY > 0) {
            PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                    NetworkHandler.AbilityTriggerPayload.ABILITY_POWER_UP));
        } else if (deltaY < 0) {
            PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                    NetworkHandler.AbilityTriggerPayload.ABILITY_POWER_DOWN));
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // With a GUI open, the tick returns before the key states are saved, so the previous-state
        // fields keep their last in-game values.
        if (mc.screen != null) return;

        boolean hasTK = hasTimeKeeperPowerClient(mc.player);
        boolean hasSP = SharksInDeepWaterMod.hasPower(mc.player);

        boolean ability1Down = ability1Key.isDown();
        boolean ability2Down = ability2Key.isDown();
        boolean ability3Down = ability3Key.isDown();
        boolean ability4Down = ability4Key.isDown();

        // Fires once per press, and only when the key goes from up to down, the player has the
        // power and the local cooldown has expired.
        if (ability1Down && !wasAbility1Down && hasTK && isTimeBubbleReady()) {
            PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                    NetworkHandler.AbilityTriggerPayload.ABILITY_BUBBLE));
            // The cooldown starts as soon as the request is sent, whatever the server then does
            // with it.
            timeBubbleCooldownEnd = System.currentTimeMillis() + COOLDOWN_BUBBLE_MS;
        }

        if (ability2Down && hasTK) {
            beamTickCounter++;
            // Holding the key sends a beam request every fifth tick, starting on the fifth, which
            // is four a second at 20 ticks per second. Releasing the key or losing the power
            // resets the count.
            if (beamTickCounter >= 5) {
                beamTickCounter = 0;
                PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                        NetworkHandler.AbilityTriggerPayload.ABILITY_BEAM));
            }
        } else {
            beamTickCounter = 0;
        }

        if (ability3Down && !wasAbility3Down && hasTK && isPersonalTimeReady()) {
            PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                    NetworkHandler.AbilityTriggerPayload.ABILITY_PERSONAL_TIME));
            personalTimeCooldownEnd = System.currentTimeMillis() + COOLDOWN_PERSONAL_MS;
        }

        // Transformation has no client-side cooldown here; only the press edge and the Soul
        // Phantom check gate it.
        if (ability4Down && !wasAbility4Down && hasSP) {
            PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                    NetworkHandler.AbilityTriggerPayload.ABILITY_TRANSFORM));
        }

        boolean powerUpDown = powerUpKey.isDown();
        boolean powerDownDown = powerDownKey.isDown();

        if (powerUpDown && !wasPowerUpDown && hasTK) {
            PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                    NetworkHandler.AbilityTriggerPayload.ABILITY_POWER_UP));
        }
        if (powerDownDown && !wasPowerDownDown && hasTK) {
            PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                    NetworkHandler.AbilityTriggerPayload.ABILITY_POWER_DOWN));
        }

        // Saved on every tick that gets this far, including ones where the power check failed. So
        // a key held down while the power is gained does not fire until it is pressed again.
        wasAbility1Down = ability1Down;
        wasAbility2Down = ability2Down;
        wasAbility3Down = ability3Down;
        wasAbility4Down = ability4Down;
        wasPowerUpDown = powerUpDown;
        wasPowerDownDown = powerDownDown;
    }
}
