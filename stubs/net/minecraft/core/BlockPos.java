// Stand-in for Minecraft's BlockPos: integer block positions and their packing into a long.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int PACKED_X_BITS = 26;
    private static final int PACKED_Z_BITS = 26;
    private static final int PACKED_Y_BITS = 12;
    private static final long PACKED_X_MASK = (1L << PACKED_X_BITS) - 1L;
    private static final long PACKED_Y_MASK = (1L << PACKED_Y_BITS) - 1L;
    private static final long PACKED_Z_MASK = (1L << PACKED_Z_BITS) - 1L;
    private static final int Z_OFFSET = PACKED_Y_BITS;
    private static final int X_OFFSET = PACKED_Y_BITS + PACKED_Z_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing: the block holding the given point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getX of a packed position */
    public static int m_121983_(long packed) {
        return (int) (packed << (64 - X_OFFSET - PACKED_X_BITS) >> (64 - PACKED_X_BITS));
    }

    /** getY of a packed position */
    public static int m_122008_(long packed) {
        return (int) (packed << (64 - PACKED_Y_BITS) >> (64 - PACKED_Y_BITS));
    }

    /** getZ of a packed position */
    public static int m_122015_(long packed) {
        return (int) (packed << (64 - Z_OFFSET - PACKED_Z_BITS) >> (64 - PACKED_Z_BITS));
    }

    /** asLong of the given coordinates */
    public static long m_121882_(int x, int y, int z) {
        long packed = 0L;
        packed |= ((long) x & PACKED_X_MASK) << X_OFFSET;
        packed |= ((long) y & PACKED_Y_MASK);
        packed |= ((long) z & PACKED_Z_MASK) << Z_OFFSET;
        return packed;
    }

    /** asLong */
    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    /** offset */
    public BlockPos m_121955_(Vec3i by) {
        // Always builds a new BlockPos; the game's offset gives back this same position when every
        // step is zero.
        return new BlockPos(m_123341_() + by.m_123341_(), m_123342_() + by.m_123342_(), m_123343_() + by.m_123343_());
    }

    /** atY */
    public BlockPos m_175288_(int y) {
        return new BlockPos(m_123341_(), y, m_123343_());
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /** set from a packed position */
        public MutableBlockPos m_122188_(long packed) {
            return m_122178_(m_121983_(packed), m_122008_(packed), m_122015_(packed));
        }
    }
}
