// Plain stand-in for NeoForge 21.1 (the host), which no registry here serves: only what the mod, the example and the tests use.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class PlayerInteractEvent extends PlayerEvent {
    protected PlayerInteractEvent(Player player) { super(player); }

    public Level getLevel() { return getEntity().level(); }

    /** The player uses the stack held in hand. */
    public static class RightClickItem extends PlayerInteractEvent {
        private final ItemStack stack;

        /**
         * The stack comes from the caller, unlike NeoForge, which reads it from the player's hand.
         */
        public RightClickItem(Player player, ItemStack stack) { super(player); this.stack = stack; }

        public ItemStack getItemStack() { return stack; }
    }
}
