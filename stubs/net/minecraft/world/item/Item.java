// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {}

    /** Properties are not kept here. */
    public static class Properties {
        public Properties stacksTo(int maxStackSize) { return this; }
    }
}
