// Example host, not part of the mod: it does the part that Minecraft with NeoForge plays at start,
// against the stand-ins in stubs/, then plays one short scene and prints what came of it.
package example;

import com.example.sharks_in_deep_water.NetworkHandlerClient;
import com.example.sharks_in_deep_water.SharksInDeepWaterMod;
import com.example.sharks_in_deep_water.TimeKeeperClientHandler;
import com.example.sharks_in_deep_water.TimeKeeperHandler;
import com.min01.tickrateapi.util.TickrateUtil;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class ExampleHost {
    public static final ResourceLocation HUD_LAYER =
            ResourceLocation.fromNamespaceAndPath(SharksInDeepWaterMod.MODID, "hud_overlay");

    /** The mod-bus events as the mod handled them: they hold its key mappings and its HUD layer. */
    public static RegisterKeyMappingsEvent keyMappings;
    public static RegisterGuiLayersEvent guiLayers;

    /** Constructs the mod with its mod bus and posts the mod-bus events; once a JVM, as the game bus is static. */
    public static synchronized void start() {
        if (guiLayers != null) return;
        IEventBus modBus = BusBuilder.builder().build();
        new SharksInDeepWaterMod(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        keyMappings = modBus.post(new RegisterKeyMappingsEvent());
        guiLayers = modBus.post(new RegisterGuiLayersEvent());
    }

    /** Starts an integrated server with the mod's objectives and logs the client's player in, with these powers. */
    public static ServerPlayer joinWorld(String name, String... powers) {
        IntegratedServer server = new IntegratedServer();
        server.getScoreboard().addObjective("souls");
        server.getScoreboard().addObjective("freeze_pwr");
        ServerPlayer player = new ServerPlayer(server.overworld(), name);
        for (String power : powers) player.addTag(power);
        Minecraft.getInstance().player = new LocalPlayer(name);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static void main(String[] args) {
        start();
        ServerPlayer player = joinWorld("Dev", "soul_phantom", "time_keeper");
        MinecraftServer server = player.getServer();
        TimeKeeperHandler.setFreezePwr(player, 30);
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE, server.overworld());
        zombie.setPos(1, 0, 0);
        server.overworld().addFreshEntity(zombie);

        // R is pressed for one client tick; the server acts on the next tick.
        TimeKeeperClientHandler.ability1Key.setDown(true);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        TimeKeeperClientHandler.ability1Key.setDown(false);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));

        System.out.println("Zombie: tags " + zombie.getTags() + ", tickrate " + TickrateUtil.getTickrate(zombie));
        System.out.println("Commands the mod performed:");
        server.getCommands().performed.forEach(line -> System.out.println("  /" + line));
        System.out.println("Client: flags " + NetworkHandlerClient.getFlags() + ", souls " + NetworkHandlerClient.getSoulsClient()
                + ", power " + NetworkHandlerClient.getFreezePwrClient());

        GuiGraphics gui = new GuiGraphics();
        guiLayers.layers.get(HUD_LAYER).render(gui, DeltaTracker.ZERO);
        System.out.println("HUD: " + gui.fills.size() + " fills; text:");
        gui.texts.forEach(text -> System.out.println("  \"" + text.text() + "\" at " + text.x() + "," + text.y()));
    }
}
