// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.world.scores;

public class ScoreAccess {
    private int value;

    public int get() { return value; }

    public void set(int value) { this.value = value; }
}
