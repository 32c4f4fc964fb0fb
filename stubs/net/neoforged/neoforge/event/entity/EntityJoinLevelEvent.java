// Plain stand-in for NeoForge 21.1 (the host), which no registry here serves: only what the mod, the example and the tests use.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Fired as an entity is added to a level, fresh or loaded with its saved tags. */
public class EntityJoinLevelEvent extends Event {
    private final Entity entity;
    private final Level level;

    /**
     * No cancel flag is kept in this stub, unlike NeoForge, where a cancelled join keeps the
     * entity out.
     */
    public EntityJoinLevelEvent(Entity entity, Level level) { this.entity = entity; this.level = level; }

    public Entity getEntity() { return entity; }

    public Level getLevel() { return level; }
}
