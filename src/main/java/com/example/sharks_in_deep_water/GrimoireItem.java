/*
 * A plain Item subclass with no behaviour of its own, the type of GRIMOIRE.
 */
package com.example.sharks_in_deep_water;

import net.minecraft.world.item.Item;

/**
 * The grimoire. Using it is handled in GrimoireHandler, so the item itself adds no behaviour.
 */
public class GrimoireItem extends Item {

    public GrimoireItem(Item.Properties properties) {
        super(properties);
    }
}
