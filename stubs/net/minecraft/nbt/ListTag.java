// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    /** "" when the entry is missing or not a string, as in the game. */
    public String getString(int index) {
        // Negative index throws; the game gives "".
        return index < size() && get(index) instanceof StringTag s ? s.getAsString() : "";
    }
}
