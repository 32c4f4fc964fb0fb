// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

/** Key codes are GLFW's; a letter key's name is its letter. */
public class InputConstants {
    public static final int KEY_C = 67;
    public static final int KEY_R = 82;
    public static final int KEY_V = 86;
    public static final int KEY_X = 88;
    public static final Key UNKNOWN = new Key(-1);

    public enum Type {
        KEYSYM;

        /**
         * Builds a new Key on every call except for -1, while Minecraft caches one Key per code
         * for each type.
         */
        public Key getOrCreate(int keyCode) { return keyCode == -1 ? UNKNOWN : new Key(keyCode); }
    }

    public static class Key {
        private final int value;

        private Key(int value) { this.value = value; }

        public int getValue() { return value; }

        public Component getDisplayName() { return Component.literal(value == -1 ? "Not bound" : String.valueOf((char) value)); }
    }
}
