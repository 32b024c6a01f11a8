// Stand-in for Minecraft's LevelHeightAccessor: a vertical range cut into 16-block sections.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getHeight */
    int m_141928_();

    /** getMinBuildHeight */
    int m_141937_();

    /** getMaxBuildHeight: exclusive. */
    default int m_151558_() {
        return m_141937_() + m_141928_();
    }

    /** getSectionsCount */
    default int m_151559_() {
        return (m_151558_() - 1 >> 4) - (m_141937_() >> 4) + 1;
    }

    /** getSectionIndex: the section holding block y, counted from the lowest one. */
    default int m_151564_(int y) {
        return (y >> 4) - (m_141937_() >> 4);
    }
}
