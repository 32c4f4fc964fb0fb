/*
 * Tests the server-to-client power sync, the HUD layer drawn from synced values, the /sharks grant
 * command with its saved pending powers, and the grimoire. The tests act through tags, setters,
 * commands and bus events, then read the client side through NetworkHandlerClient and the
 * recording GuiGraphics that renderHud returns.
 */
package com.example.sharks_in_deep_water;

import static com.example.sharks_in_deep_water.Scene.*;
import static org.junit.jupiter.api.Assertions.*;

import example.ExampleHost;

import java.util.List;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SyncHudCommandTest {

    @BeforeAll
    static void start() {
        ExampleHost.start();
    }

    private static GuiGraphics renderHud() {
        // Each call renders into a new GuiGraphics, so its fills and texts hold one frame only.
        GuiGraphics gui = new GuiGraphics();
        ExampleHost.guiLayers.layers.get(ExampleHost.HUD_LAYER).render(gui, DeltaTracker.ZERO);
        return gui;
    }

    private static List<String> texts(GuiGraphics gui) {
        return gui.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    // ── Power sync ──────────────────────────────────────────────────────────

    @Test
    void loginAndEveryTenthServerTickSyncFlagsSoulsAndPower() {
        ServerPlayer player = ExampleHost.joinWorld("Synced", "soul_phantom");
        // joinWorld already syncs once at login, so the client sees the power before any tick.
        assertEquals(NetworkHandler.FLAG_SOUL_PHANTOM, NetworkHandlerClient.getFlags());

        player.addTag("time_keeper");
        player.addTag("personal_time_active");
        KillTracker.setSouls(player, 42);
        TimeKeeperHandler.setFreezePwr(player, 70);
        // Tags and values set after login reach the client only with the sync on the tenth tick.
        serverTicks(player.getServer(), 10);

        assertEquals(1 | 2 | 8, NetworkHandlerClient.getFlags());
        assertTrue(NetworkHandlerClient.hasTKClient() && NetworkHandlerClient.hasPersonalTimeClient());
        // No soul_phantom_transformed tag was added, so the transformed query reads false.
        assertFalse(NetworkHandlerClient.hasTransformedClient());
        assertEquals(42, NetworkHandlerClient.getSoulsClient());
        assertEquals(70, NetworkHandlerClient.getFreezePwrClient());
    }

    // ── HUD ─────────────────────────────────────────────────────────────────

    @Test
    void hudDrawsBarsKeyNamesCooldownsAndSoulForm() {
        ServerPlayer player = ExampleHost.joinWorld("Viewer", "soul_phantom", "time_keeper");
        KillTracker.setSouls(player, 100);
        TimeKeeperHandler.setFreezePwr(player, 50);
        // The HUD draws what was synced to the client; it never reads the server's scoreboard.
        assertTrue(texts(renderHud()).contains("PWR: 0"));
        // Only this explicit sync moves the 100 souls and 50 power to the client.
        NetworkHandler.syncToClient(player);

        GuiGraphics gui = renderHud();
        // 100 of 200 souls fill 70 of the bar's 140 px, from its bottom edge up.
        assertTrue(gui.fills.contains(new GuiGraphics.Fill(4, 120, 20, 190, 0xFF4444FF)));
        List<String> texts = texts(gui);
        // Both timers read READY because nothing has been cast yet.
        assertTrue(texts.containsAll(List.of("PWR: 50", "R", "V", "C", "Bubble: READY  |  Personal: READY")));
        // No Soul Form line is drawn while the player is untransformed.
        assertTrue(texts.stream().noneMatch(t -> t.startsWith("Soul Form")));

        send(NetworkHandler.AbilityTriggerPayload.ABILITY_TRANSFORM);
        serverTicks(player.getServer(), 1);
        NetworkHandler.syncToClient(player);
        // After one activation tick and a sync, the lines show the full 200 and 600 ticks as
        // seconds with one decimal.
        assertTrue(texts(renderHud()).containsAll(List.of("Soul Form: 10.0s", "Transform CD: 30.0s")));

        // Without a client player, the layer draws nothing at all.
        Minecraft.getInstance().player = null;
        gui = renderHud();
        assertTrue(gui.fills.isEmpty() && gui.texts.isEmpty());
    }

    // ── Grant command ───────────────────────────────────────────────────────

    @Test
    void grantGivesOnlinePlayersThePowerAtOnceAndOfflineOnesAtLogin() {
        ServerPlayer player = ExampleHost.joinWorld("Granted");
        MinecraftServer server = player.getServer();
        CommandSourceStack op = server.createCommandSourceStack();

        // An online target gets the tag at once, and the immediate sync already shows it on the
        // client.
        server.getCommands().performPrefixedCommand(op, "/sharks grant Granted time_keeper");
        assertTrue(player.getTags().contains("time_keeper"));
        assertEquals(NetworkHandler.FLAG_TIME_KEEPER, NetworkHandlerClient.getFlags());

        // The command also parses without the slash; Later has not joined, so the power is queued.
        server.getCommands().performPrefixedCommand(op, "sharks grant Later soul_phantom");
        // Joining through placeNewPlayer applies the pending tag.
        ServerPlayer later = otherPlayer(server, "Later", 0);
        assertTrue(later.getTags().contains("soul_phantom"));
        later.removeTag("soul_phantom");
        // Applying again gives nothing back, so the pending entry was removed at login.
        PowerSaveData.get(server).applyPendingPowers(later);
        assertFalse(later.getTags().contains("soul_phantom"));
    }

    @Test
    void grantRefusesUnknownPowersAndPlayersWithoutPermission() {
        ServerPlayer player = ExampleHost.joinWorld("Asker");
        MinecraftServer server = player.getServer();
        CommandSourceStack op = server.createCommandSourceStack();

        server.getCommands().performPrefixedCommand(op, "sharks grant Asker flying");
        // An unknown power leaves the tags untouched, and the last feedback line names it.
        assertEquals(Set.of(), player.getTags());
        assertTrue(op.feedback.get(op.feedback.size() - 1).getString().startsWith("Unknown power: flying"));

        // The player's own source lacks permission level 2, so the command never reaches grant.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "sharks grant Asker time_keeper");
        assertEquals(Set.of(), player.getTags());
    }

    @Test
    void pendingPowersSurviveSaveAndLoad() {
        ServerPlayer player = ExampleHost.joinWorld("Saver");
        PowerSaveData data = PowerSaveData.get(player.getServer());
        data.addPendingPower("Away", "time_keeper");
        data.addPendingPower("Away", "soul_phantom");
        // addPendingPower marks the data dirty, which is what makes a world save write it.
        assertTrue(data.isDirty());

        // Null registries are passed, since neither save nor load reads them.
        PowerSaveData loaded = PowerSaveData.load(data.save(new CompoundTag(), null), null);
        // A new player named Away that is not placed on the server; its pending powers are found
        // by its scoreboard name.
        ServerPlayer away = new ServerPlayer(player.getServer().overworld(), "Away");
        loaded.applyPendingPowers(away);
        assertEquals(Set.of("time_keeper", "soul_phantom"), away.getTags());
    }

    // ── Grimoire ────────────────────────────────────────────────────────────

    @Test
    void usingTheGrimoireGrantsSoulPhantomOnce() {
        ServerPlayer player = ExampleHost.joinWorld("Reader");
        ItemStack grimoire = new ItemStack(SharksInDeepWaterMod.GRIMOIRE.get());

        // The client player's use is ignored, and so is the server player's use of another item.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(Minecraft.getInstance().player, grimoire));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, new ItemStack(new Item(new Item.Properties()))));
        assertEquals(Set.of(), player.getTags());
        assertEquals(Set.of(), Minecraft.getInstance().player.getTags());

        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, grimoire));
        // Two uses add the tag once and send one message each.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, grimoire));
        assertEquals(Set.of("soul_phantom"), player.getTags());
        assertEquals(List.of("You have gained the Soul Phantom power.", "You already have the Soul Phantom power."),
                player.systemMessages.stream().map(Component::getString).toList());
    }
}
