// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package com.mojang.blaze3d.platform;

/** An 854 x 480 window at GUI scale 2. */
public class Window {
    public int getGuiScaledWidth() { return 427; }

    public int getGuiScaledHeight() { return 240; }
}
