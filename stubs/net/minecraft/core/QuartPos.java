// Stand-in for Minecraft's QuartPos: block to biome-quarter coordinates.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    /** fromBlock */
    public static int m_175400_(int block) {
        return block >> 2;
    }
}
