// Stand-in for Minecraft's RandomSource: the random a model is drawn with; garretia only creates one and seeds it.
package net.minecraft.util;

public interface RandomSource {
    /** create: seeded from the clock. */
    static RandomSource m_216327_() {
        return new Seeded(System.nanoTime());
    }

    /** setSeed */
    void m_188584_(long seed);

    final class Seeded implements RandomSource {
        private long seed;

        public Seeded(long seed) {
            m_188584_(seed);
        }

        @Override
        public void m_188584_(long seed) {
            this.seed = seed;
        }
    }
}
