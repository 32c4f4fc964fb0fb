/*
 * Sets up the mod. It registers one grimoire item and a creative tab that shows it, attaches the
 * other handler classes to the mod and game event buses, and draws a HUD overlay. On the server it
 * syncs state to clients every tenth tick, and on login it first applies stored pending powers and
 * then syncs. The HUD reads power flags and scores from the client side: it prefers entity tags
 * and scoreboard objectives and falls back to values held by NetworkHandlerClient. It then draws a
 * souls bar on the left and, on the right, a power bar with three ability squares.
 */
package com.example.sharks_in_deep_water;

import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SharksInDeepWaterMod.MODID)
public class SharksInDeepWaterMod {

    public static final String MODID = "sharks_in_deep_water";
    public static final Logger LOGGER = LogManager.getLogger();

    // ── Items ──────────────────────────────────────────────────────────────
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.createItems(MODID);

    /**
     * The item stacks to one. The supplier resolves only after ITEMS has been attached to the mod
     * bus in the constructor.
     */
    public static final Supplier<Item> GRIMOIRE = ITEMS.register("grimoire",
            () -> new GrimoireItem(new Item.Properties().stacksTo(1)));

    // ── Creative Tab ───────────────────────────────────────────────────────
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The icon and contents call GRIMOIRE.get() lazily inside lambdas, so the tab can be declared
     * before the item registry has fired.
     */
    public static final Supplier<CreativeModeTab> SHARKS_TAB =
            CREATIVE_TABS.register("sharks_tab", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(GRIMOIRE.get()))
                    .title(Component.literal("Sharks In Deep Water"))
                    .displayItems((params, output) -> output.accept(GRIMOIRE.get()))
                    .build());

    // ── HUD constants ──────────────────────────────────────────────────────
    private static final int BAR_WIDTH = 16;
    /**
     * Height in GUI pixels of both bars. Every vertical HUD position derives from it, with each
     * bar centred at barY = (screenHeight - 140) / 2.
     */
    private static final int BAR_MAX_HEIGHT = 140;
    /**
     * Souls are clamped to this value before drawing, so 200 or more fills the bar completely.
     */
    public static final int MAX_SOULS = 200;
    private static final int BAR_X_OFFSET = 4;
    /**
     * Distance from the right screen edge to the power bar's right side.
     */
    private static final int TK_BAR_X_OFFSET = 24;

    /**
     * Shared across all server ticks, and its count sets how often onServerTick syncs.
     */
    private static int tickCounter = 0;

    // ── Constructor ────────────────────────────────────────────────────────
    public SharksInDeepWaterMod(IEventBus modBus) {
        LOGGER.info("SharksInDeepWater mod constructor running");

        // Both deferred registers must be attached to the mod bus here, during construction;
        // otherwise their entries are never registered and GRIMOIRE.get() fails.
        ITEMS.register(modBus);
        CREATIVE_TABS.register(modBus);

        modBus.addListener(this::onRegisterGuiLayers);
        modBus.addListener(NetworkHandler::onRegisterPayloads);

        // Game busses
        NeoForge.EVENT_BUS.addListener(this::onMouseScroll);
        // register(Class) subscribes the class's static @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(ModCommands.class);
        NeoForge.EVENT_BUS.register(TimeKeeperHandler.class);
        NeoForge.EVENT_BUS.register(TransformationHandler.class);
        NeoForge.EVENT_BUS.register(KillTracker.class);
        NeoForge.EVENT_BUS.register(GrimoireHandler.class);
        NeoForge.EVENT_BUS.register(DoubleJumpHandler.class);

        // Server sync
        NeoForge.EVENT_BUS.addListener(SharksInDeepWaterMod::onServerTick);
        NeoForge.EVENT_BUS.addListener(SharksInDeepWaterMod::onPlayerLogin);

        // Key mappings and client-only handlers are added only on the physical client, so a
        // dedicated server never loads classes that touch client code.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(TimeKeeperClientHandler::onRegisterKeyMappings);
            NeoForge.EVENT_BUS.register(TimeKeeperClientHandler.class);
            NeoForge.EVENT_BUS.register(ClientJumpHandler.class);
        }

        LOGGER.info("SharksInDeepWater mod initialized");
    }

    /**
     * Delegates to the client handler. That handler ignores the scroll unless a player is in game
     * with no screen open and has the Time Keeper power.
     */
    private void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        TimeKeeperClientHandler.onMouseScroll(event);
    }

    // ── Power queries ──────────────────────────────────────────────────────
    public static boolean hasPower(LivingEntity entity) {
        // The tag grants the power to any living entity on either side. Without it, only a
        // client-side player can still qualify, through the state last synced from the server; a
        // server-side player without the tag gets false.
        if (entity.getTags().contains("soul_phantom")) return true;
        if (entity instanceof Player player) {
            if (!player.level().isClientSide) return false;
            return NetworkHandlerClient.hasPowerClient();
        }
        return false;
    }

    // ── Server tick ────────────────────────────────────────────────────────
    public static void onServerTick(ServerTickEvent.Post event) {
        // Post-increment makes the counter-0 tick sync, followed by ticks 10, 20 and so on. At the
        // normal 20 ticks per second that is twice a second.
        if (tickCounter++ % 10 == 0) {
            NetworkHandler.syncToAllPlayers();
        }
    }

    // ── Player login: apply pending powers and sync ────────────────────────
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Pending powers are applied before the sync, so the first packet the joining client
            // receives already carries them.
            PowerSaveData.get(sp.getServer()).applyPendingPowers(sp);
            NetworkHandler.syncToClient(sp);
        }
    }

    // ── HUD rendering ──────────────────────────────────────────────────────
    private void onRegisterGuiLayers(final RegisterGuiLayersEvent event) {
        // Registered above every other GUI layer, so the bars draw on top of the vanilla HUD.
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(MODID, "hud_overlay"),
                this::renderHud
        );
    }

    private void renderHud(GuiGraphics gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // There is no local player on the title screen or while joining, and nothing is drawn
        // then.
        if (player == null) return;

        Font font = mc.font;
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // Each check accepts either a tag on the client entity or the matching bit in the
        // server-synced flags.
        boolean hasSoulPower = hasTagClientOrServer(player, "soul_phantom", mc);
        boolean hasTkPower = hasTagClientOrServer(player, "time_keeper", mc);
        boolean hasPersonalTime = hasTagClientOrServer(player, "personal_time_active", mc);
        boolean hasTransformed = hasTagClientOrServer(player, "soul_phantom_transformed", mc);

        // Scores are read from the client level's scoreboard, even in single-player: the integrated
        // server's scoreboard belongs to the server thread. Only what the server sent to the client
        // is available.
        Scoreboard scoreboard = player.level().getScoreboard();

        // ── Soul Phantom: souls bar + transformation square ──
        if (hasSoulPower) {
            Objective obj = scoreboard.getObjective("souls");
            // An objective present on the client board wins, and getOrCreatePlayerScore adds a
            // default entry if the player has none. Without the objective, the synced soul count
            // is used.
            int souls = (obj != null) ? scoreboard.getOrCreatePlayerScore(player, obj).get()
                    : NetworkHandlerClient.getSoulsClient();
            // Only the upper bound is clamped. A negative value leaves the bar empty, because
            // drawBar skips a fill height that is not positive.
            souls = Math.min(souls, MAX_SOULS);

            drawBar(gui, BAR_X_OFFSET, screenHeight, souls, MAX_SOULS, 0xFF4444FF, font);
            drawLabel(gui, BAR_X_OFFSET, screenHeight, "Souls", font);

            // SQ_SIZE square below the label, centred on the bar
            int barY = (screenHeight - BAR_MAX_HEIGHT) / 2;
            // The layout stacks downward from the bar: the label sits at barY + 158, followed by
            // one font line and a 2-pixel gap. For example, with screenHeight 240 and a 9-pixel
            // line, barY is 50, the label is at 208 and the square at 219.
            int sqY = barY + BAR_MAX_HEIGHT + 18 + font.lineHeight + SQ_GAP;
            // Centres the square on the bar: 4 + 8 - 5 = 7.
            int sqX = BAR_X_OFFSET + BAR_WIDTH / 2 - SQ_SIZE / 2;
            // The square darkens while the transformation is active or while its cooldown is still
            // running.
            boolean transformUsed = hasTransformed
                    || TransformationHandler.getCooldownRemaining(player.getUUID()) > 0;
            drawAbilitySquare(gui, sqX, sqY, transformUsed);
        }

        // ── Time Keeper: freeze power bar + ability squares ──
        if (hasTkPower) {
            Objective obj = scoreboard.getObjective("freeze_pwr");
            int freezePwr = (obj != null) ? scoreboard.getOrCreatePlayerScore(player, obj).get()
                    : NetworkHandlerClient.getFreezePwrClient();
            // Power uses a fixed 0 to 100 scale; for example, 37 fills 37 * 140 / 100 = 51 pixels.
            freezePwr = Math.min(freezePwr, 100);

            // With a scaled width of 427, the bar's left edge is at 427 - 16 - 24 = 387.
            int tkBarX = screenWidth() - BAR_WIDTH - TK_BAR_X_OFFSET;
            drawBar(gui, tkBarX, screenHeight, freezePwr, 100, 0xFF44FF44, font);
            drawLabel(gui, tkBarX, screenHeight, "PWR", font);

            // PWR: number centered on the bar, above it
            String pwrText = "PWR: " + freezePwr;
            int cx = tkBarX + BAR_WIDTH / 2 - font.width(pwrText) / 2;
            // Drawn 10 pixels above the bar's top edge.
            gui.drawString(font, pwrText, cx, (screenHeight - BAR_MAX_HEIGHT) / 2 - 10, 0xFFFFFFFF);

            int barY = (screenHeight - BAR_MAX_HEIGHT) / 2;
            int sqY = barY + BAR_MAX_HEIGHT + 18 + font.lineHeight + SQ_GAP;
            // Shifts the row of three squares left so it straddles the bar. With tkBarX at 387 the
            // squares start at 378, 390 and 402, each step being SQ_SIZE + SQ_GAP = 12.
            int sqStartX = tkBarX - 9;

            // The bubble and personal-time states come from client-side cooldown clocks. The beam
            // square only shows whether its key is held right now.
            boolean bubbleUsed = !TimeKeeperClientHandler.isTimeBubbleReady();
            boolean beamUsed = TimeKeeperClientHandler.ability2Key.isDown();
            // Personal time also counts as used while its effect is active, even if the cooldown
            // has already passed.
            boolean personalUsed = !TimeKeeperClientHandler.isPersonalTimeReady() || hasPersonalTime;

            drawAbilitySquare(gui, sqStartX, sqY, bubbleUsed);
            // Redraws the same square with the bound key's name drawn on top.
            drawAbilitySquareWithKey(gui, sqStartX, sqY, bubbleUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability1Key), font);
            drawAbilitySquareWithKey(gui, sqStartX + SQ_SIZE + SQ_GAP, sqY, beamUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability2Key), font);
            drawAbilitySquareWithKey(gui, sqStartX + (SQ_SIZE + SQ_GAP) * 2, sqY, personalUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability3Key), font);

            // Cooldown hint at the bottom centre of the screen
            int hintY = screenHeight - 60;
            int hintX = screenWidth() / 2;

            if (hasPersonalTime) {
                Component ptLabel = Component.literal("Personal Time Active")
                        .withStyle(s -> s.withColor(0xFF55FF));
                gui.drawString(font, ptLabel, hintX - font.width(ptLabel) / 2, hintY - 20, 0xFFFFFFFF);
            }

            boolean bubbleReady = TimeKeeperClientHandler.isTimeBubbleReady();
            boolean personalReady = TimeKeeperClientHandler.isPersonalTimeReady();
            // Remaining milliseconds are divided as longs, so 14,999 ms reads "14s" and the final
            // partial second shows "0s" before READY.
            String bubbleStatus = bubbleReady ? "READY"
                    : (TimeKeeperClientHandler.getTimeBubbleCooldownRemaining() / 1000) + "s";
            String personalStatus = personalReady ? "READY"
                    : (TimeKeeperClientHandler.getPersonalTimeCooldownRemaining() / 1000) + "s";
            Component cdLine = Component.literal("Bubble: " + bubbleStatus + "  |  Personal: " + personalStatus)
                    .withStyle(s -> s.withColor(0xAAAAAA));
            gui.drawString(font, cdLine, hintX - font.width(cdLine) / 2, hintY, 0xFFFFFFFF);
        }

        // ── Transformation timer HUD ──
        if (hasTransformed) {
            int hintY = screenHeight - 40;
            int hintX = screenWidth() / 2;

            double remaining = TransformationHandler.getActiveRemaining(player.getUUID());
            // Shown to one decimal place; for example, 3.14 seconds left reads "Soul Form: 3.1s".
            Component tfLabel = Component.literal("Soul Form: " + String.format("%.1f", remaining) + "s")
                    .withStyle(s -> s.withColor(0x55FFFF));
            gui.drawString(font, tfLabel, hintX - font.width(tfLabel) / 2, hintY, 0xFFFFFFFF);

            double cd = TransformationHandler.getCooldownRemaining(player.getUUID());
            // The cooldown line appears only while a positive cooldown remains, 10 pixels below
            // the timer.
            if (cd > 0) {
                Component cdLabel = Component.literal("Transform CD: " + String.format("%.1f", cd) + "s")
                        .withStyle(s -> s.withColor(0xFF5555));
                gui.drawString(font, cdLabel, hintX - font.width(cdLabel) / 2, hintY + 10, 0xFFFFFFFF);
            }
        }
    }

    private boolean hasTagClientOrServer(Player player, String tag, Minecraft mc) {
        // A tag on the client entity settles the check first. Otherwise the answer comes from bits
        // in the flags last received from the server, and any tag other than the four known ones
        // yields false when it is absent from the entity.
        if (player.getTags().contains(tag)) return true;
        int flags = NetworkHandlerClient.getFlags();
        return switch (tag) {
            case "soul_phantom" -> (flags & NetworkHandler.FLAG_SOUL_PHANTOM) != 0;
            case "time_keeper" -> (flags & NetworkHandler.FLAG_TIME_KEEPER) != 0;
            case "soul_phantom_transformed" -> (flags & NetworkHandler.FLAG_TRANSFORMED) != 0;
            case "personal_time_active" -> (flags & NetworkHandler.FLAG_PERSONAL_TIME) != 0;
            default -> false;
        };
    }

    private static final int SQ_SIZE = 10;
    private static final int SQ_GAP = 2;
    private static final int NUM_TK_ABILITIES = 3;

    private static final int SQ_READY = 0xFF888888;  // light gray — ready
    private static final int SQ_USED = 0xFF333333;   // dark gray — on cooldown / used

    private void drawAbilitySquare(GuiGraphics gui, int x, int y, boolean used) {
        gui.fill(x, y, x + SQ_SIZE, y + SQ_SIZE, used ? SQ_USED : SQ_READY);
    }

    private void drawAbilitySquareWithKey(GuiGraphics gui, int x, int y, boolean used, String keyName, Font font) {
        gui.fill(x, y, x + SQ_SIZE, y + SQ_SIZE, used ? SQ_USED : SQ_READY);
        // Centres the key name on the square; a name wider than 10 pixels extends past both edges.
        int kx = x + SQ_SIZE / 2 - font.width(keyName) / 2;
        int ky = y + SQ_SIZE / 2 - font.lineHeight / 2;
        gui.drawString(font, keyName, kx, ky, 0xFFFFFFFF);
    }

    private int screenWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    /**
     * Draws a text label centred under a bar.
     */
    private void drawLabel(GuiGraphics gui, int barX, int screenHeight, String text, Font font) {
        int textX = barX + BAR_WIDTH / 2 - font.width(text) / 2;
        // Placed 18 pixels below the bar's bottom, which leaves room for the value text that
        // drawBar draws at +4.
        int textY = (screenHeight - BAR_MAX_HEIGHT) / 2 + BAR_MAX_HEIGHT + 18;
        gui.drawString(font, text, textX, textY, 0xFFFFFFFF);
    }

    /**
     * Draws a vertical bar with a semi-transparent black background, a white
     * 1px outline, the filled portion from the bottom up, and the numeric
     * value below the bar.
     */
    private void drawBar(GuiGraphics gui, int barX, int screenHeight,
                         int value, int max, int fillColor, Font font) {
        int barY = (screenHeight - BAR_MAX_HEIGHT) / 2;
        // Integer scaling rounds down; for example, 100 of 200 souls gives 100 * 140 / 200 = 70
        // pixels. The max argument must be nonzero.
        int fillHeight = value * BAR_MAX_HEIGHT / max;
        // The fill grows upward from the bottom edge, so its top is barY + 140 - fillHeight.
        int fillTop = barY + BAR_MAX_HEIGHT - fillHeight;

        // Semi-transparent black background
        gui.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0x80000000);

        // Filled portion
        if (fillHeight > 0) {
            gui.fill(barX, fillTop, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, fillColor);
        }

        // White 1px outline (left, right, top, bottom)
        gui.fill(barX, barY, barX + 1, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);
        gui.fill(barX + BAR_WIDTH - 1, barY, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);
        gui.fill(barX, barY, barX + BAR_WIDTH, barY + 1, 0xFFFFFFFF);
        gui.fill(barX, barY + BAR_MAX_HEIGHT - 1, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);

        // Numeric value below the bar
        String text = String.valueOf(value);
        int textX = barX + BAR_WIDTH / 2 - font.width(text) / 2;
        int textY = barY + BAR_MAX_HEIGHT + 4;
        // Shows the value as passed in, which callers have already clamped, not the raw score.
        gui.drawString(font, text, textX, textY, 0xFFFFFFFF);
    }
}
