// Stand-in for Minecraft's DimensionType: a dimension's fixed time, if any, and its build range.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** fixedTime, minY and height */
public record DimensionType(OptionalLong f_63854_, int f_156647_, int f_156648_) {

    /** timeOfDay: the sun's place in the day, 0 at noon, 0.5 at midnight, eased as the sky turns. */
    public float m_63904_(long dayTime) {
        double days = f_63854_.orElse(dayTime) / 24000.0 - 0.25;
        double d = days - Math.floor(days);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) ((d * 2.0 + e) / 3.0);
    }

    /** hasFixedTime */
    public boolean m_63967_() {
        return f_63854_.isPresent();
    }
}
