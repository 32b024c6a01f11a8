/*
 * A single static query that forwards to SideTime.moon, so every caller tests for the Moon through
 * one method.
 */
package dev.garretia.moon;

import dev.garretia.solar.SideTime;

import net.minecraft.world.level.Level;

/**
 * The Moon's own rules: no rain and no thunder there, and no DragonMineZ full moon
 * on the Moon itself. The mixins ask {@link #onTheMoon} and answer for the level.
 */
public final class MoonRules {

    /** Whether the level is the Moon. */
    public static boolean onTheMoon(Level level) {
        return SideTime.moon(level);
    }
}
