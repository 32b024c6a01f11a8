/*
 * Finds the lava tubes that can reach a block area and tells, per column, where their hollow lies.
 * `in` scans every 256-block cell that could reach the area and seeds a SplittableRandom from the
 * cell's coordinates alone. A cell that rolls a tube, and whose start lies under ground darker
 * than MoonGround.SEA, draws six pieces joined end to end, with a drifting heading, one radius and
 * a fresh depth at each joint. `air` then asks each kept Tube's `hollow` about one column and
 * merges the answers. Depths are measured down from the column's own ground, so the caller passes
 * that height for every column.
 */
package dev.garretia.moon;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * Lava tubes under the dark plains: winding hollows some blocks under the ground,
 * laid out per cell as the craters are, so every chunk finds the same ones. Where a
 * tube comes up to the surface its roof is open.
 */
public final class MoonTubes {
    /** Side of the tube cell in blocks. */
    static final int CELL = 256;
    /** Straight pieces a tube is made of, end to end. */
    static final int PIECES = 6;
    /** Length of the shortest piece. */
    static final double MIN_PIECE = 32;
    /** Length of the longest piece. */
    static final double MAX_PIECE = 64;
    /** Half the width of the narrowest tube. */
    static final double MIN_RADIUS = 3;
    /** Half the width of the widest tube. */
    static final double MAX_RADIUS = 8;
    /** A hollow's height over its width. */
    static final double FLAT = 0.6;
    /** Shallowest a closed joint's axis lies under the ground. */
    static final double MIN_DEPTH = 10;
    /** Deepest a joint's axis lies under the ground. */
    static final double MAX_DEPTH = 24;

    /**
     * Mixed with the cell coordinates in `in`, so changing it moves every tube in every world.
     */
    private static final long SEED = 0x4D6F6F6E54756265L; // "MoonTube"
    /** Share of cells that hold a tube, if it starts under dark plain. */
    private static final double CHANCE = 0.3;
    /** Share of joints where the tube comes up to the surface. */
    private static final double OPEN = 0.1;
    /** Most a tube turns at a joint. */
    private static final double TURN = Math.toRadians(35);

    private MoonTubes() {
    }

    /**
     * One straight piece of a tube, from (x0, z0) to (x1, z1), with its axis {@code depth0} and
     * {@code depth1} under the ground at its ends. Across, the hollow is an ellipse {@code radius}
     * wide each way and {@link #FLAT} times that high; the ends are rounded, so pieces joined end
     * to end make one hollow.
     */
    public record Tube(double x0, double z0, double x1, double z1, double radius, double depth0, double depth1) {
        /** The hollow's bottom and top y over a column whose ground stands at {@code surface}, or null. */
        double[] hollow(double px, double pz, double surface) {
            double dx = x1 - x0;
            double dz = z1 - z0;
            // The share of the way along the piece to the point nearest the column, held to the
            // piece; a piece is never shorter than MIN_PIECE, so the length is not zero.
            double t = Math.max(0, Math.min(1, ((px - x0) * dx + (pz - z0) * dz) / (dx * dx + dz * dz)));
            // Offset from the nearest point on the axis; because t is clamped, a column past an
            // end measures to the end point itself, which is what rounds the ends.
            double ax = px - (x0 + dx * t);
            double az = pz - (z0 + dz * t);
            // Squared distance in units of the radius: radius 4 at distance 2 gives 0.25, inside
            // the hollow.
            double q2 = (ax * ax + az * az) / (radius * radius);
            // On or past the rim the column misses this piece, so no zero-height span is ever
            // returned.
            if (q2 >= 1) {
                return null;
            }
            // Half the hollow's height here: radius × FLAT over the axis, nothing at the side.
            double half = radius * FLAT * Math.sqrt(1 - q2);
            // The depth is blended linearly along the piece: halfway between joints at depths 10
            // and 24 the axis lies 17 under the ground. With radius 5 over the axis, half is 3; a
            // joint at depth 0 under ground 64 then gives the span 61 to 67, open above the
            // ground.
            double axis = surface - (depth0 + (depth1 - depth0) * t);
            return new double[]{axis - half, axis + half};
        }
    }

    /**
     * The tube pieces that may reach into the given area, in block coordinates. A tube starts
     * only under dark plain, where the lava ran.
     */
    public static List<Tube> in(MoonGround ground, int minX, int minZ, int maxX, int maxZ) {
        List<Tube> out = new ArrayList<>();
        // A tube reaches at most all its pieces and its radius from its start, which lies in its
        // own cell, so widening the area by this much catches every cell whose tube can touch it.
        double reach = PIECES * MAX_PIECE + MAX_RADIUS;
        // With minX 0 the reach is 6 × 64 + 8 = 392, and floorDiv(-392, 256) is -2, so cells from
        // -2 on are scanned; floorDiv keeps negative coordinates in the right cell.
        int cx0 = Math.floorDiv((int) Math.floor(minX - reach), CELL);
        int cx1 = Math.floorDiv((int) Math.floor(maxX + reach), CELL);
        int cz0 = Math.floorDiv((int) Math.floor(minZ - reach), CELL);
        int cz1 = Math.floorDiv((int) Math.floor(maxZ + reach), CELL);
        for (int cz = cz0; cz <= cz1; cz++) {
            for (int cx = cx0; cx <= cx1; cx++) {
                // The stream depends only on the cell, so a cell yields the same tube whatever area
                // is asked for; nothing else reads it, so a cell may stop drawing at any point.
                SplittableRandom r = new SplittableRandom(SEED ^ (cx * 0x9E3779B97F4A7C15L)
                    ^ (cz * 0xC2B2AE3D27D4EB4FL));
                // The first draw of every cell: about 30% of cells go on.
                if (r.nextDouble() >= CHANCE) {
                    continue;
                }
                // The start lies anywhere inside the cell: cx 2 with a draw of 0.5 gives x 640.
                double x = (cx + r.nextDouble()) * CELL;
                double z = (cz + r.nextDouble()) * CELL;
                // Only the start is checked against the ground's lightness, so later pieces may
                // run out under lighter ground.
                if (ground.lightness(x, z) >= MoonGround.SEA) {
                    continue;
                }
                double heading = r.nextDouble() * 2 * Math.PI;
                // Drawn once per tube, so every piece of a tube has the same width.
                double radius = MIN_RADIUS + r.nextDouble() * (MAX_RADIUS - MIN_RADIUS);
                // Depth at the start of the first piece.
                double depth = depth(r);
                for (int k = 0; k < PIECES; k++) {
                    // Each piece turns from the last by up to 35 degrees either way.
                    heading += (2 * r.nextDouble() - 1) * TURN;
                    double length = MIN_PIECE + r.nextDouble() * (MAX_PIECE - MIN_PIECE);
                    double nx = x + Math.cos(heading) * length;
                    double nz = z + Math.sin(heading) * length;
                    // Depth at the far end, which becomes the next piece's start depth, so joined
                    // pieces meet at one depth.
                    double next = depth(r);
                    // Skipped only after its draws, so the pieces after it come out the same
                    // either way.
                    if (!(Math.max(x, nx) + radius < minX || Math.min(x, nx) - radius > maxX
                        || Math.max(z, nz) + radius < minZ || Math.min(z, nz) - radius > maxZ)) {
                        // Kept when its box, grown by the radius, overlaps the area. The box is
                        // coarse, so a kept piece can still miss every column, which `hollow` then
                        // settles.
                        out.add(new Tube(x, z, nx, nz, radius, depth, next));
                    }
                    // The end becomes the next start whether or not this piece was kept.
                    x = nx;
                    z = nz;
                    depth = next;
                }
            }
        }
        return out;
    }

    /**
     * The hollow at a column whose ground stands at {@code surface}: its bottom and top y, or null
     * where no tube passes. Where hollows meet in a column the one span covers them all.
     */
    public static double[] air(List<Tube> tubes, double x, double z, double surface) {
        // Stays null until a tube covers the column.
        double[] out = null;
        for (Tube t : tubes) {
            double[] h = t.hollow(x, z, surface);
            if (h == null) {
                continue;
            }
            if (out == null) {
                // `hollow` builds a new array on every call, so widening this one later changes no
                // tube.
                out = h;
            } else {
                // The span grows to the lowest bottom and the highest top seen: spans 40 to 46 and
                // 44 to 50 give 40 to 50.
                out[0] = Math.min(out[0], h[0]);
                out[1] = Math.max(out[1], h[1]);
            }
        }
        return out;
    }

    /**
     * A joint's depth: most lie between MIN_DEPTH and MAX_DEPTH, but one in ten comes up to the
     * surface, where the roof over the ends of its pieces is open.
     */
    private static double depth(SplittableRandom r) {
        // Both draws are made either way, so the joints after it draw the same values whichever
        // opens.
        double open = r.nextDouble();
        // Uniform between 10 and 24.
        double d = MIN_DEPTH + r.nextDouble() * (MAX_DEPTH - MIN_DEPTH);
        // A draw under 0.1 gives depth 0, which puts the axis right on the ground.
        return open < OPEN ? 0 : d;
    }
}
