// Stand-in for DragonMineZ's TransformationsHelper: the full-moon test garretia hooks.
package com.dragonminez.common.util;

import net.minecraft.world.level.Level;

public final class TransformationsHelper {
    private TransformationsHelper() {
    }

    /** Whether tonight's moon is full: phase 0 of the eight-day cycle. */
    public static boolean isFullMoon(Level level) {
        return level.m_6106_().m_6792_() / 24000L % 8L == 0;
    }
}
