// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private boolean down;

    /**
     * The category is dropped, while Minecraft's KeyMapping keeps it and reports it through
     * getCategory.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name; this.key = type.getOrCreate(keyCode);
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }
}
