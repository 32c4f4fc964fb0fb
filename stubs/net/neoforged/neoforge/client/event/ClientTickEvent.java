// Plain stand-in for NeoForge 21.1 (the host), which no registry here serves: only what the mod, the example and the tests use.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {}
}
