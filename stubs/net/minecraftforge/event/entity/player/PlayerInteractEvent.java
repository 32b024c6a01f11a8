// Stand-in for Forge's PlayerInteractEvent: a player's right click, as Forge's ServerPlayerGameMode posts it.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    /**
     * Carries only the player, not the hand, position and face that Forge's event gives.
     */
    public PlayerInteractEvent(Player player) {
        super(player);
    }

    /** A right click on a block. */
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player) {
            super(player);
        }
    }

    /** A right click with an item, in the air. */
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) {
            super(player);
        }
    }
}
