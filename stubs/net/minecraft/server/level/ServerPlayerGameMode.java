// Stand-in for Minecraft's ServerPlayerGameMode: a player's item and block use (a mixin target of garretia's).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    /** Using an item on a block: Forge's right-click event is posted; the stand-in's items and blocks do nothing. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hit) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player));
        // PASS whatever listeners do, here and in useItem; with Forge, Minecraft's returns the
        // event's cancellation result when the event is cancelled.
        return InteractionResult.PASS;
    }

    /** Using an item in the air: Forge's right-click event is posted; the stand-in's items do nothing. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player));
        return InteractionResult.PASS;
    }
}
