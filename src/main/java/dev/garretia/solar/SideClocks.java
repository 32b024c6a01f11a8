package dev.garretia.solar;

import dev.garretia.ServerSpaceState;
import dev.garretia.body.Face;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server hooks that make darkness, phantoms and sleep follow each spot's own time
 * rather than the world clock.
 */
public final class SideClocks {

    /** The darkest sky darkness over the planet's faces, or {@code original} outside the planet overworld. */
    public static int darkestSide(ServerLevel level, int original) {
        // Outside the overworld, or without a planet, the level's own darkness stands.
        if (level.m_46472_() != Level.f_46428_ || ServerSpaceState.body() == null) return original;
        double t = level.m_6042_().m_63904_(level.m_6106_().m_6792_());
        float rain = level.m_46722_(1.0F), thunder = level.m_46661_(1.0F);
        int darkest = original;
        // Takes the maximum over all faces, so the result is never lighter than original.
        for (Face face : Face.values()) {
            darkest = Math.max(darkest, SideTime.skyDarken(
                    SideTime.timeOfDay(t, SideTime.of(face)), rain, thunder));
        }
        return darkest;
    }

    /** Whether the phantoms may come: a spot on the planet follows its own sun. */
    public static boolean phantomsMayCome(Player player) {
        SideTime.Shift spot = SideTime.shiftAt(player.m_9236_(), player.m_20185_(), player.m_20189_());
        // With no spot, or off the server, the answer is always true.
        if (spot == null || !(player.m_9236_() instanceof ServerLevel level)) return true;
        double t = SideTime.timeOfDay(
                level.m_6042_().m_63904_(level.m_6106_().m_6792_()), spot);
        // Phantoms need darkness 5 or more. Day is below 4, so darkness 4 counts as neither.
        return SideTime.skyDarken(t, level.m_46722_(1.0F), level.m_46661_(1.0F)) >= 5;
    }

    /** After a sleep, wakes the world at the sleeper's own next morning. */
    @SubscribeEvent
    public void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) return;
        // Only the first sleeper found decides the wake time.
        Player sleeper = level.m_6907_().stream()
                .filter(LivingEntity::m_5803_).findFirst().orElse(null);
        if (sleeper == null) return;
        SideTime.Shift spot = SideTime.shiftAt(level, sleeper.m_20185_(), sleeper.m_20189_());
        if (spot == null) return;
        // nextMorning returns a world time, not a number of ticks to add.
        long now = level.m_6106_().m_6792_();
        /* the new world time is this spot's next dawn, moved back by its offset */
        event.setTimeAddition(nextMorning(now, spot));
    }

    /** Whether any awake, non-spectating player in the overworld stands where it is day. */
    public static boolean someoneAwakeInDaylight(ServerLevel level) {
        if (level.m_46472_() != Level.f_46428_) return false;
        long now = level.m_6106_().m_6792_();
        float rain = level.m_46722_(1.0F), thunder = level.m_46661_(1.0F);
        for (ServerPlayer player : level.m_6907_()) {
            // Sleeping and spectating players never count.
            if (player.m_5803_() || player.m_5833_()) continue;
            SideTime.Shift spot = SideTime.shiftAt(level, player.m_20185_(), player.m_20189_());
            if (spot != null && SideTime.isDay(now, spot, rain, thunder)) return true;
        }
        return false;
    }

    /** The world time at which a shifted spot's next local day begins. */
    public static long nextMorning(long now, SideTime.Shift spot) {
        // Example: DAY 24000, offset 0.25 gives 6000. With now 30000, local is 36000, so the
        // result is 36000 − 12000 + 24000 − 6000 = 42000.
        long offset = Math.round(spot.offsetDays() * SolarClock.DAY);
        long local = now + offset;
        // The result is always in (now, now + DAY]. A spot exactly at its dawn waits a whole day.
        // floorMod keeps this right for a negative local time.
        return local - Math.floorMod(local, SolarClock.DAY) + SolarClock.DAY - offset;
    }
}
