// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Fixed width: 6 px a character, 9 px a line. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }

    public int width(Component text) { return width(text.getString()); }
}
