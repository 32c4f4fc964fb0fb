/*
 * Gives the soul_phantom tag on the server when a player right-clicks with the grimoire, and
 * answers with a chat message either way. Any other item, or a use on the client side, is ignored;
 * the tag is the same one ModCommands grants.
 */
package com.example.sharks_in_deep_water;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Using the grimoire grants the Soul Phantom power. The grimoire is kept, so using it again only
 * tells the player they already have the power.
 */
public class GrimoireHandler {

    private static final String TAG_SOUL_PHANTOM = "soul_phantom";

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Tags are server state; the client's use is ignored.
        if (event.getLevel().isClientSide) return;
        if (!event.getItemStack().is(SharksInDeepWaterMod.GRIMOIRE.get())) return;

        Player player = event.getEntity();
        // This check comes first, so a repeat use sends the second message instead of adding the
        // tag again.
        if (player.getTags().contains(TAG_SOUL_PHANTOM)) {
            player.sendSystemMessage(Component.literal("You already have the Soul Phantom power."));
            return;
        }
        player.addTag(TAG_SOUL_PHANTOM);
        player.sendSystemMessage(Component.literal("You have gained the Soul Phantom power."));
    }
}
