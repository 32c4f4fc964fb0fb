// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's own player, in a client-side level of its own. */
public class LocalPlayer extends Player {
    public final Input input = new Input();

    public LocalPlayer(String name) { super(new Level(true), name); }
}
