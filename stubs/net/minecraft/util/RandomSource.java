// Stand-in for Minecraft's RandomSource: a real seeded random (the same linear congruential steps as java.util.Random).
package net.minecraft.util;

public interface RandomSource {
    /** create: seeded from the clock. */
    static RandomSource m_216327_() {
        return m_216335_(System.nanoTime());
    }

    /** create: seeded with the given seed. */
    static RandomSource m_216335_(long seed) {
        return new Seeded(seed);
    }

    /** setSeed */
    void m_188584_(long seed);

    /** nextInt */
    int m_188502_();

    /** nextInt below the bound */
    int m_188503_(int bound);

    /** nextLong */
    long m_188505_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    final class Seeded implements RandomSource {
        private static final long MULTIPLIER = 0x5DEECE66DL;
        private static final long MASK = (1L << 48) - 1;
        private long seed;

        public Seeded(long seed) {
            m_188584_(seed);
        }

        @Override
        public void m_188584_(long seed) {
            this.seed = (seed ^ MULTIPLIER) & MASK;
        }

        private int next(int bits) {
            seed = seed * MULTIPLIER + 0xBL & MASK;
            return (int) (seed >> (48 - bits));
        }

        @Override
        public int m_188502_() {
            return next(32);
        }

        @Override
        public int m_188503_(int bound) {
            if (bound <= 0) {
                throw new IllegalArgumentException("Bound must be positive");
            }
            if ((bound & -bound) == bound) {
                return (int) ((long) bound * next(31) >> 31);
            }
            int bits, value;
            do {
                bits = next(31);
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);
            return value;
        }

        @Override
        public long m_188505_() {
            return ((long) next(32) << 32) + next(32);
        }

        @Override
        public float m_188501_() {
            return next(24) / (float) (1 << 24);
        }

        @Override
        public double m_188500_() {
            return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
        }
    }
}
