// Plain stand-in for NeoForge 21.1 (the host), which no registry here serves: only what the mod, the example and the tests use.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Map<String, Supplier<? extends T>> factories = new LinkedHashMap<>();
    private final Map<String, T> entries = new LinkedHashMap<>();

    public static DeferredRegister<Item> createItems(String namespace) { return new DeferredRegister<>(); }

    /**
     * The registry and namespace are ignored, and register(IEventBus) never listens to the bus,
     * unlike NeoForge.
     */
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String namespace) {
        return new DeferredRegister<>();
    }

    /** The entry, once {@link #register(IEventBus)} has made it. */
    @SuppressWarnings("unchecked")
    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> factory) {
        factories.put(name, factory);
        return () -> {
            T entry = entries.get(name);
            if (entry == null) throw new NullPointerException("Registry entry not present: " + name);
            return (I) entry;
        };
    }

    /** Makes every entry at once. */
    public void register(IEventBus modBus) { factories.forEach((name, factory) -> entries.put(name, factory.get())); }
}
