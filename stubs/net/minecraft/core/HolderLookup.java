// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
