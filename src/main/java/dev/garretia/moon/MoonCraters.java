package dev.garretia.moon;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;
import java.util.function.DoubleBinaryOperator;

public final class MoonCraters {
    /** Side of the crater cell in blocks. */
    static final int CELL = 64;
    /** Outline diameter of the widest crater. */
    static final double MAX_WIDTH = 30;
    /** Outline diameter of the narrowest crater. */
    static final double MIN_WIDTH = 3;

    private static final long SEED = 0x4D6F6F6E43726174L; // "MoonCrat"
    private static final int PER_CELL = 40;

    private MoonCraters() {
    }

    /**
     * A crater's outline and profile. Inside the radius the bowl sinks to its full depth at the
     * centre and rises to the rim height at the edge; the rim is a fifth of the depth and falls
     * away to nothing at twice the radius.
     */
    public record Crater(double x, double z, double radius, double depth) {
        /** What this crater adds to the ground at a point. */
        public double offset(double px, double pz) {
            double dx = px - x;
            double dz = pz - z;
            // The squared distance measured in radii. A crater of radius 5 reaches nothing beyond
            // 10 blocks from its centre.
            double q2 = (dx * dx + dz * dz) / (radius * radius);
            if (q2 >= 4.0) {
                return 0;
            }
            double rim = depth * 0.2;
            double q = Math.sqrt(q2);
            // Both branches give rim at q = 1, so the profile has no step at the edge of the bowl.
            return q < 1.0
                // The bowl: -depth at the centre, the rim height at the edge.
                ? -depth * (1.0 - q2) + rim * q2 * q2
                // The raised lip outside the bowl, reaching zero at q = 2.
                : rim * Math.pow(q, -6.0) * (2.0 - q);
        }
    }

    /**
     * The craters whose outline reaches into the given area, in block coordinates. Fewer
     * candidates are kept where the ground is darker.
     */
    public static List<Crater> in(double minX, double minZ, double maxX, double maxZ,
                                  DoubleBinaryOperator lightness) {
        List<Crater> out = new ArrayList<>();
        // A crater reaches at most twice its radius, which is MAX_WIDTH, so widening the area by
        // this much catches every cell whose craters can touch it.
        double reach = MAX_WIDTH;
        int cx0 = Math.floorDiv((int) Math.floor(minX - reach), CELL);
        int cx1 = Math.floorDiv((int) Math.floor(maxX + reach), CELL);
        int cz0 = Math.floorDiv((int) Math.floor(minZ - reach), CELL);
        int cz1 = Math.floorDiv((int) Math.floor(maxZ + reach), CELL);
        for (int cz = cz0; cz <= cz1; cz++) {
            for (int cx = cx0; cx <= cx1; cx++) {
                // The stream depends only on the cell, so a cell yields the same craters whatever
                // area is asked for.
                SplittableRandom r = new SplittableRandom(SEED ^ (cx * 0x9E3779B97F4A7C15L)
                    ^ (cz * 0xC2B2AE3D27D4EB4FL));
                for (int k = 0; k < PER_CELL; k++) {
                    // Candidates lie anywhere inside their own cell.
                    double x = (cx + r.nextDouble()) * CELL;
                    double z = (cz + r.nextDouble()) * CELL;
                    /* Widths cluster towards MIN_WIDTH and are capped at MAX_WIDTH. */
                    double width = Math.min(MAX_WIDTH, MIN_WIDTH / Math.sqrt(1.0 - r.nextDouble() * 0.999));
                    double keep = r.nextDouble(); // consumed whether or not it is used
                    double radius = width / 2.0;
                    // Skipped only after all four draws, so the next candidate reads the same
                    // random values either way.
                    if (x + 2 * radius < minX || x - 2 * radius > maxX
                        || z + 2 * radius < minZ || z - 2 * radius > maxZ) {
                        continue;
                    }
                    /* Between 35% and all of the candidates survive, by how light the ground is. */
                    if (keep > 0.35 + 0.65 * lightness.applyAsDouble(x, z)) {
                        continue;
                    }
                    // Depth is a fifth of the width: width 10 gives depth 2 and a rim of 0.4.
                    out.add(new Crater(x, z, radius, width * 0.2));
                }
            }
        }
        return out;
    }

    /**
     * Overlapping craters add up; an empty list gives 0.
     */
    public static double offset(List<Crater> craters, double x, double z) {
        double sum = 0;
        for (Crater c : craters) {
            sum += c.offset(x, z);
        }
        return sum;
    }
}
