// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public class EntityType {
    public static final EntityType PLAYER = new EntityType("minecraft:player");
    public static final EntityType ZOMBIE = new EntityType("minecraft:zombie");

    private final ResourceLocation key;

    public EntityType(String id) { key = ResourceLocation.parse(id); }

    public static ResourceLocation getKey(EntityType type) { return type.key; }
}
