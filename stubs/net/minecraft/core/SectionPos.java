// Stand-in for Minecraft's SectionPos: block to section (chunk) coordinates.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    /** blockToSectionCoord */
    public static int m_235865_(double block) {
        return (int) Math.floor(block) >> 4;
    }
}
