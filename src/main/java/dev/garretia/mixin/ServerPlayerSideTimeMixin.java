package dev.garretia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.garretia.solar.SideTime;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Runs each player tick on the clock of the side the player stands on, and restores the previous
 * clock afterwards.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerSideTimeMixin {
    /**
     * The clock is chosen from the player's position before the tick runs, so everything in the
     * tick sees that side's time.
     */
    @WrapMethod(method = "doTick")
    private void garretia$playerFocus(Operation<Void> original) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        SideTime.Shift before = SideTime.focus(SideTime.shiftAt(self.m_9236_(), self.m_20185_(), self.m_20189_()));
        try {
            original.call();
        } finally {
            SideTime.restore(before);
        }
    }
}
