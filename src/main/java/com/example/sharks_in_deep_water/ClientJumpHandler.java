/*
 * Adds a client-side double jump. Each tick it compares the jump key and ground state with the
 * previous tick's values to spot a fresh press while the player is already airborne. When the
 * server-synced cache in NetworkHandlerClient shows the soul_phantom flag and at least 5 souls, it
 * raises the player's upward velocity and sends a double-jump trigger to the server. Only one
 * double jump is allowed per stay in the air.
 */
package com.example.sharks_in_deep_water;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class ClientJumpHandler {
    /**
     * Previous-tick values used for edge detection. They are static, so they track the single
     * local player.
     */
    private static boolean wasJumping = false;
    private static boolean wasOnGround = true;
    private static boolean usedDoubleJump = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // only trigger in-game, not in inventory/chat/paused
        if (mc.screen != null) return;

        boolean isOnGround = mc.player.onGround();
        boolean isJumping = mc.player.input.jumping;
        // Rising edge only, so holding the key across many ticks fires at most once.
        boolean justPressed = isJumping && !wasJumping;
        // True only on the first airborne tick, so the press that began a normal jump cannot also
        // count as the double jump.
        boolean justLeftGround = !isOnGround && wasOnGround;

        // reset on ground
        if (isOnGround) {
            // Landing re-arms the ability. A double jump used in the air therefore blocks further
            // ones until the player touches ground.
            usedDoubleJump = false;
        }

        // must be in the air for double jump
        if (!isOnGround
                && !justLeftGround
                && justPressed
                && !usedDoubleJump
                && NetworkHandlerClient.hasPowerClient()
                && NetworkHandlerClient.getSoulsClient() >= 5) {

            usedDoubleJump = true;

            // apply upward velocity on client
            Vec3 motion = mc.player.getDeltaMovement();
            mc.player.setDeltaMovement(motion.x, motion.y + 0.75, motion.z);
            // Flags the velocity change as an impulse so the game treats it as a deliberate push
            // rather than ordinary movement.
            mc.player.hasImpulse = true;

            DoubleJumpHandler.pendingDoubleJump.put(mc.player.getUUID(), true);

            // notify the server of the double jump
            PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(
                    NetworkHandler.AbilityTriggerPayload.ABILITY_DOUBLE_JUMP));
        }

        // These updates are skipped whenever an early return above fires, for example while a
        // screen is open.
        wasJumping = isJumping;
        wasOnGround = isOnGround;
    }
}
