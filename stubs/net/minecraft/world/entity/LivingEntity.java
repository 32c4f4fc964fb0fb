// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();

    public LivingEntity(EntityType type, Level level) { super(type, level); }

    public float getHealth() { return health; }

    /**
     * Unclamped, unlike the game's 0..max clamp.
     */
    public void setHealth(float health) { this.health = health; }

    @Override public boolean isAlive() { return health > 0; }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Never null, unlike the game for missing attributes.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance());
    }
}
