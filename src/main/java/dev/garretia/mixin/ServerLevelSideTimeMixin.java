/*
 * Keeps ServerLevel work on side time. Each wrapped tick focuses SideTime on the shift at the
 * position of what it ticks and puts the earlier focus back in finally. setDayTime takes the side
 * offset off its argument before the original method runs.
 */
package dev.garretia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.garretia.solar.SideTime;
import dev.garretia.solar.SolarClock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The planet's hours: entities, chunks, blocks and fluids tick in the time of the side at
 * their position.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelSideTimeMixin {
    /**
     * A written day time arrives on the side's count; the side's offset is taken back off so the
     * stored value stays on the unshifted count.
     */
    @ModifyVariable(method = "setDayTime", at = @At("HEAD"),
        argsOnly = true)
    private long garretia$unshift(long time) {
        // With no shift, the written time is kept. Otherwise offsetDays times SolarClock.DAY,
        // rounded to a long, is subtracted, so an offset of 0.5 removes half of DAY.
        SideTime.Shift s = SideTime.shift((ServerLevel) (Object) this);
        return s == null ? time : time - Math.round(s.offsetDays() * SolarClock.DAY);
    }

    @WrapMethod(method = "tickNonPassenger")
    private void garretia$entityFocus(Entity entity, Operation<Void> original) {
        // The focus is restored in finally, so an exception in one entity's tick cannot leave its
        // side in place for the next entity.
        SideTime.Shift before = SideTime.focus(SideTime
            .shiftAt((ServerLevel) (Object) this, entity.m_20185_(), entity.m_20189_()));
        try {
            original.call(entity);
        } finally {
            SideTime.restore(before);
        }
    }

    @WrapMethod(method = "tickPassenger")
    private void garretia$riderFocus(Entity vehicle, Entity passenger, Operation<Void> original) {
        // The passenger's position is used, not the vehicle's, so a rider whose vehicle sits
        // across a side boundary ticks in the time of its own side.
        SideTime.Shift before = SideTime.focus(SideTime
            .shiftAt((ServerLevel) (Object) this, passenger.m_20185_(), passenger.m_20189_()));
        try {
            original.call(vehicle, passenger);
        } finally {
            SideTime.restore(before);
        }
    }

    @WrapMethod(method = "tickChunk")
    private void garretia$chunkFocus(LevelChunk chunk, int randomTickSpeed, Operation<Void> original) {
        // The shift comes from the chunk's own position, so the whole chunk tick runs in one
        // side's time.
        SideTime.Shift before = SideTime
            .focus(SideTime.shiftAt((ServerLevel) (Object) this, chunk.m_7697_().m_151390_(), chunk.m_7697_().m_151393_()));
        try {
            original.call(chunk, randomTickSpeed);
        } finally {
            SideTime.restore(before);
        }
    }

    @WrapMethod(method = "tickBlock")
    private void garretia$blockFocus(BlockPos pos, Block block, Operation<Void> original) {
        // Block ticks look up the shift at the tick's own position, the same way the fluid wrapper
        // below does.
        SideTime.Shift before = SideTime.focus(SideTime
            .shiftAt((ServerLevel) (Object) this, pos.m_123341_(), pos.m_123343_()));
        try {
            original.call(pos, block);
        } finally {
            SideTime.restore(before);
        }
    }

    @WrapMethod(method = "tickFluid")
    private void garretia$fluidFocus(BlockPos pos, Fluid fluid,
                                    Operation<Void> original) {
        SideTime.Shift before = SideTime.focus(SideTime
            .shiftAt((ServerLevel) (Object) this, pos.m_123341_(), pos.m_123343_()));
        try {
            original.call(pos, fluid);
        } finally {
            SideTime.restore(before);
        }
    }
}
