/*
 * Wraps both item-use paths so they run with SideTime focused on the shift at the player's
 * position in the level passed in, and returns the original result untouched.
 */
package dev.garretia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.garretia.solar.SideTime;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Using an item, on a block or in the air, runs in the time of the side the player stands on.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeSideTimeMixin {
    @WrapMethod(method = "useItemOn")
    private InteractionResult garretia$useOnFocus(ServerPlayer player, Level level, ItemStack stack,
                                                 InteractionHand hand, BlockHitResult hit,
                                                 Operation<InteractionResult> original) {
        // The player's position is used, not the hit block's, so using an item on a block across a
        // side boundary follows the player's side.
        SideTime.Shift before = SideTime.focus(SideTime
            .shiftAt(level, player.m_20185_(), player.m_20189_()));
        try {
            // The finally block runs after the result is computed and before it is returned, so
            // the caller sees the earlier focus again.
            return original.call(player, level, stack, hand, hit);
        } finally {
            SideTime.restore(before);
        }
    }

    @WrapMethod(method = "useItem")
    private InteractionResult garretia$useFocus(ServerPlayer player, Level level, ItemStack stack,
                                               InteractionHand hand, Operation<InteractionResult> original) {
        // This is the same focus as for use on a block; the level argument, not one read from the
        // player, picks the shift.
        SideTime.Shift before = SideTime.focus(SideTime
            .shiftAt(level, player.m_20185_(), player.m_20189_()));
        try {
            return original.call(player, level, stack, hand);
        } finally {
            SideTime.restore(before);
        }
    }
}
