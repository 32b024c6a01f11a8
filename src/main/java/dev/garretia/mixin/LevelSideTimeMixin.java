package dev.garretia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.garretia.solar.MoonClock;
import dev.garretia.solar.SideTime;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.WritableLevelData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The time-of-day read: a level with a side shift counts its own time; the moon reads its own
 * clock, and a level with no shift is never touched.
 */
@Mixin(Level.class)
public abstract class LevelSideTimeMixin {
    @Shadow @Final protected WritableLevelData f_46442_;

    @Shadow public abstract DimensionType m_6042_();
    @Shadow public abstract float m_46722_(float f);
    @Shadow public abstract float m_46661_(float f);
    @Shadow public abstract boolean m_5776_();

    /** Time of day from the moon clock or the dimension, then shifted by the side if there is one. */
    public float getTimeOfDay(float partialTick) {
        // On the moon the day fraction comes from the moon clock, not the dimension type. The side
        // shift is still applied afterwards.
        float t = SideTime.moon((Level) (Object) this)
            ? (float) MoonClock.nearSideTimeOfDay(f_46442_.m_6792_())
            : m_6042_().m_63904_(f_46442_.m_6792_());
        SideTime.Shift s = SideTime.shift((Level) (Object) this);
        // With no shift the base time is returned untouched.
        return s == null ? t : (float) SideTime.timeOfDay(t, s);
    }

    /** The day count, shifted by the side except on the moon. */
    public long dayTime() {
        long d = f_46442_.m_6792_();
        SideTime.Shift s = SideTime.shift((Level) (Object) this);
        // The moon keeps the raw count even when shifted. getTimeOfDay still shifts the moon's
        // time.
        return s == null || SideTime.moon((Level) (Object) this) ? d : SideTime.dayTime(d, s);
    }

    @Inject(method = "getDayTime", at = @At("RETURN"), cancellable = true)
    private void garretia$sideDayTime(CallbackInfoReturnable<Long> cir) {
        SideTime.Shift s = SideTime.shift((Level) (Object) this);
        // Same rule as dayTime(): the vanilla result is shifted, but never on the moon.
        if (s != null && !SideTime.moon((Level) (Object) this)) {
            cir.setReturnValue(SideTime.dayTime(cir.getReturnValueJ(), s));
        }
    }

    @Inject(method = "getSkyDarken", at = @At("HEAD"), cancellable = true)
    private void garretia$sideDarken(CallbackInfoReturnable<Integer> cir) {
        // When m_5776_ holds the vanilla value stands. Otherwise a shifted level recomputes
        // darkening from its own time of day, at partial tick 1.0.
        if (m_5776_()) {
            return;
        }
        SideTime.Shift s = SideTime.shift((Level) (Object) this);
        if (s != null) {
            cir.setReturnValue(SideTime.skyDarken(getTimeOfDay(1.0f), m_46722_(1.0f), m_46661_(1.0f)));
        }
    }

    @Inject(method = "isDay", at = @At("HEAD"), cancellable = true)
    private void garretia$sideIsDay(CallbackInfoReturnable<Boolean> cir) {
        if (m_5776_()) {
            return;
        }
        SideTime.Shift s = SideTime.shift((Level) (Object) this);
        if (s != null) {
            // A shifted level counts as day when the dimension's m_63967_ is false and m_7445_ is
            // below 4.
            cir.setReturnValue(!m_6042_().m_63967_() && ((Level) (Object) this).m_7445_() < 4);
        }
    }

    /**
     * Each block entity ticks in the time of the side at its position.
     */
    @WrapOperation(method = "tickBlockEntities",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/entity/TickingBlockEntity;tick()V"))
    private void garretia$blockEntityFocus(TickingBlockEntity ticker,
                                          Operation<Void> original) {
        // focus returns the shift it replaced. Restoring it in finally keeps the outer side in
        // place even if the tick throws. Only x and z pick the side.
        SideTime.Shift before = SideTime.focus(SideTime
            .shiftAt((Level) (Object) this, ticker.m_142689_().m_123341_(), ticker.m_142689_().m_123343_()));
        try {
            original.call(ticker);
        } finally {
            SideTime.restore(before);
        }
    }
}
