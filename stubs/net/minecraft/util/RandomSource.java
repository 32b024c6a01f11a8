// Stand-in for Minecraft's RandomSource: the random a model is drawn with, and a level's random.
package net.minecraft.util;

public interface RandomSource {
    /** create: seeded from the clock. */
    static RandomSource m_216327_() {
        return new Seeded(System.nanoTime());
    }

    /** setSeed */
    void m_188584_(long seed);

    /** nextInt: from 0 up to the bound, not including it. */
    int m_188503_(int bound);

    final class Seeded implements RandomSource {
        private long seed;

        public Seeded(long seed) {
            m_188584_(seed);
        }

        @Override
        public void m_188584_(long seed) {
            this.seed = seed;
        }

        @Override
        public int m_188503_(int bound) {
            // A 48-bit linear congruential step; its high bits give the number.
            seed = seed * 0x5DEECE66DL + 0xBL & (1L << 48) - 1;
            // Plain modulo with no check, so a bound of 0 throws ArithmeticException; Minecraft's
            // throws IllegalArgumentException for bounds that are not positive, and scrambles the
            // seed in setSeed, so its numbers differ from these.
            return (int) ((seed >>> 17) % bound);
        }
    }
}
