/*
 * Checks what ExampleHost.start registers: the grimoire item and its creative tab, the two network
 * payloads, the six key mappings in order, and the single HUD layer. start is called inside the
 * test, and the assertions read the registries that ExampleHost exposes.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.*;

import example.ExampleHost;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startRegistersGrimoireTabPayloadsKeysAndHud() {
        ExampleHost.start();

        assertInstanceOf(GrimoireItem.class, SharksInDeepWaterMod.GRIMOIRE.get());
        var tab = SharksInDeepWaterMod.SHARKS_TAB.get();
        assertEquals("Sharks In Deep Water", tab.getDisplayName().getString());
        // The tab lists the grimoire alone and uses it as its icon.
        assertEquals(List.of(SharksInDeepWaterMod.GRIMOIRE.get()), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertSame(SharksInDeepWaterMod.GRIMOIRE.get(), tab.getIconItem().getItem());

        assertTrue(PayloadRegistrar.HANDLERS.containsKey(NetworkHandler.PowerSyncPayload.ID));
        assertTrue(PayloadRegistrar.HANDLERS.containsKey(NetworkHandler.AbilityTriggerPayload.ID));
        // Names are compared with the shared key prefix stripped, and their order is part of the
        // check.
        assertEquals(List.of("ability1", "ability2", "ability3", "ability4", "power_up", "power_down"),
                ExampleHost.keyMappings.keyMappings.stream()
                        .map(KeyMapping::getName).map(n -> n.replace("key.sharks_in_deep_water.", "")).toList());
        assertEquals(List.of(ExampleHost.HUD_LAYER), List.copyOf(ExampleHost.guiLayers.layers.keySet()));
    }
}
