// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    /** An empty list when the key is missing or holds no list. */
    public ListTag getList(String key, int elementType) {
        // Ignores elementType; the game returns empty for other element types.
        return tags.get(key) instanceof ListTag list ? list : new ListTag();
    }
}
