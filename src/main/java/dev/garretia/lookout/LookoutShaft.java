package dev.garretia.lookout;

import java.util.function.IntPredicate;

/** Geometry of the shaft below Kami's Lookout, in the template's local coordinates. */
public final class LookoutShaft {

    /** Local column of the shaft. */
    public static final int SHAFT_X = 53,
            SHAFT_Z = 54;
    /** Local column of the light blocks. */
    public static final int LIGHT_X = 52,
            LIGHT_Z = 53;
    /** Local floor levels. */
    public static final int KORIN_FLOOR_LOCAL = 56,
            LOOKOUT_FLOOR_LOCAL = 152;

    /** Vertical spacing of the light blocks. */
    private static final int LIGHT_EVERY = 7;

    private LookoutShaft() {
    }

    /** Origin Y that puts the template's highest block at the top of the build height. */
    public static int pinnedOriginY(int maxBuildHeight, int highestLocalY) {
        // If highestLocalY is -1 (an empty template), the origin lands at maxBuildHeight itself.
        return maxBuildHeight - 1 - highestLocalY;
    }

    /** Light layers: every seventh block below the origin, starting six below it. */
    public static boolean isLightLayer(int originY, int worldY) {
        // Example with origin 100: y 94 gives 100 + 1 - 94 = 7, so it matches, as do 87, 80 and so
        // on. y 101 also passes the modulus, and the second test rules it out. floorMod keeps
        // negative Y values correct.
        return Math.floorMod(originY + 1 - worldY, LIGHT_EVERY) == 0 && worldY <= originY;
    }

    /** Lowest y of the run from topY down to minY where the predicate holds; topY + 1 if it fails at topY. */
    public static int bottom(int topY, int minY, IntPredicate openCell) {
        // Example: top 10, min 0, predicate true from 10 to 5 and false at 4 gives 5. If the
        // predicate holds all the way down, the result is minY.
        int y = topY;
        while (y >= minY && openCell.test(y)) y--;
        return y + 1;
    }
}
