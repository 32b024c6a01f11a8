// Stand-in for Minecraft's Biome: a biome's temperature and its grass and water colours.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float temperature;
    private final int grassColor;
    private final int waterColor;

    public Biome(float temperature, int grassColor, int waterColor) {
        this.temperature = temperature;
        this.grassColor = grassColor;
        this.waterColor = waterColor;
    }

    /** getGrassColor */
    public int m_47464_(double x, double z) {
        return grassColor;
    }

    /** getWaterColor */
    public int m_47560_() {
        return waterColor;
    }

    /** coldEnoughToSnow: snow falls below temperature 0.15. */
    public boolean m_198904_(BlockPos pos) {
        // Ignores pos, unlike Minecraft, where temperature falls with height.
        return temperature < 0.15F;
    }
}
