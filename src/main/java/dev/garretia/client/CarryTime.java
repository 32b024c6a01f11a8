package dev.garretia.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.GameRules;

final class CarryTime {

    private CarryTime() {}

    /** Carries the game time and the day time from the old level to the new one. */
    static void carry(ClientLevel old, ClientLevel now) {
        now.m_104637_(old.m_46467_());
        // The sign carries whether the daylight cycle runs: 6000 with the cycle off becomes -6000.
        now.m_104746_(signedDayTime(old.m_6106_().m_6792_(), old.m_46469_().m_46207_(GameRules.f_46140_)));
    }

    /**
     * The day time as the client level takes it: negative when the daylight
     * cycle is off.
     */
    static long signedDayTime(long dayTime, boolean daylightCycle) {
        return daylightCycle ? dayTime : -dayTime;
    }
}
