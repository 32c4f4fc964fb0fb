// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

/**
 * Sends players no updates, unlike the game.
 */
public class ServerScoreboard extends Scoreboard {}
