// Stand-in for Minecraft's LightTexture: the brightness of a light level.
package net.minecraft.client.renderer;

import net.minecraft.world.level.dimension.DimensionType;

public class LightTexture {
    /** getBrightness: a light level 0..15 as a brightness 0..1, linear. */
    public static float m_234316_(DimensionType dimension, int level) {
        // Linear and ignores the dimension; the game bends the curve and lifts it by the
        // dimension's ambient light.
        return Math.max(0, Math.min(15, level)) / 15.0F;
    }
}
