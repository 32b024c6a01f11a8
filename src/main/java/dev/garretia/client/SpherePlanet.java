package dev.garretia.client;

import dev.garretia.body.Face;
import dev.garretia.body.Frame;
import dev.garretia.body.PlanetBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The spherical scene: how far down the planet curves, and which way is up. Near the player the
 * scene stays the flat land slab; with distance and height the cube-space directions turn towards
 * the sphere direction and the world curves away.
 *
 * <p>A {@link Round} fixes how that bend builds up with height: off the ground a shallow arc (see
 * {@link Curvature}), and between {@link Round#switchY()} and {@link Round#roundUpY()} the
 * roundness eases in until the surface is drawn as the real sphere.</p>
 */
public final class SpherePlanet {
    /** Cells per face edge. */
    private static final int CELLS = 48;
    /**
     * Corners per face edge: 48 cells need 49 corners, so every grid array holds SIDE * SIDE =
     * 2401 entries.
     */
    private static final int SIDE = CELLS + 1;
    /** Hard cull distance (blocks): nothing is drawn past it. */
    private static final double MAX_REACH = 100_000.0;
    /** Fraction of the switch-to-round span over which the far surface rounds out. */
    private static final double FAR_ROUND = 0.10;
    /** Start of the far cross-fade, as a fraction of the flat span. */
    private static final double FAR_FROM = 0.35;
    /** End of the far cross-fade, as a fraction of the flat span. */
    private static final double FAR_ALL = 0.9;

    /**
     * One chart of the surface: a cube {@link Face}'s own grid wrapped over the ball, or a cloth
     * between two faces, as a {@link PlanetMesh.Frame}, and — for the cloths only — the index of
     * the face cell each cloth vertex takes its per-corner values from. {@code source} is
     * {@code null} for a regular face, where the values carry over as-is.
     */
    public record Patch(Face face, PlanetMesh.Frame mesh, int[] source) {
        /**
         * A regular face, or a null input, gets the same array back rather than a copy. For a
         * cloth, byCorner must cover a whole face grid, because source entries reach CELLS * SIDE
         * + CELLS = 2400.
         */
        public float[] values(float[] byCorner) {
            if (source == null || byCorner == null) {
                return byCorner;
            }
            float[] out = new float[source.length];
            for (int k = 0; k < source.length; k++) {
                out[k] = byCorner[source[k]];
            }
            return out;
        }
    }

    /**
     * The geometry under everything that follows: which face is below, the sea-level point under
     * the player, the blended up direction, the matching direction on the ball, the altitude and
     * the roundness weight. Everything downstream of {@link #spot} agrees on which way is up, so
     * {@link #view} and {@link #patches} line up.
     */
    private record Spot(Face face, Vector3d below, Vector3d up, Vector3d onBall,
                        double altitude, double roundUp) {
    }

    /** How the curvature builds with height. */
    public record Round(double curve, double switchY, double roundUpY, boolean wander) {
        /** Earth's build/blend. */
        public static final Round EARTH = new Round(Curvature.radius(50), 1500.0, 30_000.0, true);
    }

    private SpherePlanet() {
    }

    /** The planet's presence with {@code round} as the build/blend. */
    private static Spot spot(PlanetBody body, Vector3dc place, Round round) {
        double height = body.height(place);
        double w = Curvature.roundUp(height, round.switchY(), round.roundUpY());
        PlanetBody.Land land = body.toLand(place);
        // The land point at y 63, the sea level that the flat altitude is measured from.
        Vector3d below = body.fromLand(land.face(), land.x(), PlanetBody.SEA, land.z());
        Vector3d radial = new Vector3d(place).normalize();
        Vector3d up = body.up(place).lerp(radial, w).normalize();
        // below is scaled into the unit cube before it is mapped to the ball. At w = 1 both onBall
        // and up become the plain radial direction.
        Vector3d onBall = cubeToSphere(new Vector3d(below).div(body.half())).lerp(radial, w).normalize();
        // Flat height above sea level blended with the true distance above the cube's half. For
        // example, w = 0.5, height 1063 and length minus half = 900 give 0.5 * 1000 + 0.5 * 900 =
        // 950. The result is kept at 1 or more.
        double altitude = (1.0 - w) * (height - PlanetBody.SEA) + w * (place.length() - body.half());
        return new Spot(land.face(), below, up, onBall, Math.max(1.0, altitude), w);
    }

    /**
     * The local up direction in cube-space: the body's own up, blended towards straight out as
     * the roundness eases in.
     */
    public static Vector3d up(PlanetBody body, Vector3dc place, Round round) {
        return spot(body, place, round).up();
    }

    /**
     * The view of the body from the camera: the position relative to the centre of the face below,
     * and the rotation from the frame into that face's coordinates, tilted to the player's up.
     * Brightness {@code 1}.
     */
    public static BodyView view(PlanetBody body, Frame frame, Vec3 cam) {
        Vector3d place = frame.toPlanet(cam);
        Spot spot = spot(body, place, Round.EARTH);
        // The same toLand call as inside spot, so land.face() matches spot.face().
        PlanetBody.Land land = body.toLand(place);
        double x = body.faceCentreX(land.face());
        double z = body.faceCentreZ(land.face());
        // The face's frame turned from the face's own up to the player's up.
        Quaterniond turn = new Quaterniond(frame.turn()).conjugate()
                .mul(new Quaterniond().rotationTo(land.face().up(), spot.up()))
                .mul(land.face().rotation());
        // Never below 64, because the altitude is at least 1.
        double height = PlanetBody.SEA + spot.altitude();
        return new BodyView(land.face(), new Vec3(land.x() - x, height, land.z() - z), x, z, turn, height, 1.0);
    }

    /**
     * The world drawn with {@code place}'s face curved away, using {@link Round#EARTH}'s build/blend.
     */
    public static List<Patch> patches(PlanetBody body, Vector3dc place) {
        return patches(body, place, Round.EARTH);
    }

    /**
     * The world drawn with {@code place}'s face curved away: the faces plus the cloths between
     * them, flat near the player and rounding with distance and height (see {@link Curvature}).
     */
    public static List<Patch> patches(PlanetBody body, Vector3dc place, Round round) {
        return patches(body, place, round, 0.0);
    }

    /**
     * The cloud layer: the ordinary {@link #patches}, raised by {@code over} blocks.
     */
    public static List<Patch> clouds(PlanetBody body, Vector3dc place, Round round, double over) {
        // A negative over is clamped to 0, which gives the plain surface through the lift <= 0
        // branch of place.
        return patches(body, place, round, Math.max(0.0, over));
    }

    private static List<Patch> patches(PlanetBody body, Vector3dc place, Round round, double lift) {
        Spot spot = spot(body, place, round);
        double height = body.height(place);
        double w = spot.roundUp();
        double r = round.curve();
        double ra = Curvature.angleRadius(r, height, round.switchY(), round.roundUpY(), body.half());
        double rs = Curvature.sphereRadius(r, height, round.switchY(), round.roundUpY(), body.half());
        // The horizon distance for the current altitude, with a small margin
        double sea = PlanetBody.SEA * (1.0 - w);
        // The cloud layer sits lift blocks nearer the eye, so it uses the lower altitude on a
        // larger radius. Capped at MAX_REACH.
        double reach = Math.min(MAX_REACH,
                1.05 * Curvature.dip(Math.max(1.0, spot.altitude() - lift), rs + sea + lift) * (ra + sea + lift));
        // Roundness of the far surface, reaching full over the first FAR_ROUND of the switch-to-round span
        double farRound = Curvature.roundUp(height, round.switchY(),
                round.switchY() + FAR_ROUND * (round.roundUpY() - round.switchY()));

        Shape shape = new Shape(body, spot, ra, rs, sea, reach,
                new Quaterniond().rotationTo(spot.face().up(), spot.up()),
                new Quaterniond().rotationTo(spot.onBall(), spot.up()), round.wander(), farRound, lift);
        // Room for 6 faces and up to 4 cloths.
        List<Patch> out = new ArrayList<>(10);
        // The face opposite the one below is skipped until the planet is mostly round
        for (Face face : Face.values()) {
            // The opposite face has a dot of -1 with the face below. It is kept once w reaches
            // 0.5.
            if (w < 0.5 && face.up().dot(spot.face().up()) < -0.5) {
                continue;
            }
            PlanetMesh.Frame mesh = shape.side(face);
            if (mesh.quads().length > 0) {
                out.add(new Patch(face, mesh, null));
            }
        }
        // The cloths: one per pair of perpendicular faces that both border the face below
        if (w < 1.0) {
            Face home = spot.face();
            for (Face a : Face.values()) {
                for (Face b : Face.values()) {
                    // Each unordered pair is taken once. Both faces must be perpendicular to the
                    // face below and to each other, which leaves the four adjacent side pairs.
                    if (a.ordinal() >= b.ordinal() || Math.abs(a.up().dot(home.up())) > 0.5
                            || Math.abs(b.up().dot(home.up())) > 0.5 || Math.abs(a.up().dot(b.up())) > 0.5) {
                        continue;
                    }
                    // A fresh index table for each cloth, filled by web.
                    int[] source = new int[SIDE * SIDE];
                    PlanetMesh.Frame mesh = shape.web(a, b, source);
                    if (mesh.quads().length > 0) {
                        out.add(new Patch(a, mesh, source));
                    }
                }
            }
        }
        return out;
    }

    private record Shape(PlanetBody body, Spot spot, double ra, double rs, double sea,
                         double reach, Quaterniond tilt, Quaterniond ball,
                         boolean wanders, double farRound, double lift) {
        PlanetMesh.Frame side(Face face) {
            // The dot is 1 for the face below, 0 for a side face and -1 for the opposite face,
            // which gets no flat placement.
            double same = face.up().dot(spot.face().up());
            Vector3d cube = new Vector3d();
            Vector3d flat = new Vector3d();
            return grid((i, j, at) -> {
                cube.set(face.up()).fma(2.0 * i / CELLS - 1.0, face.ex()).fma(2.0 * j / CELLS - 1.0, face.ez());
                // the flat placement: the corner laid out on the plane of the face below
                Vector3d laid = null;
                if (spot.roundUp() < 1.0 && same > -0.5) {
                    flat.set(cube).mul(body.half()).sub(spot.below());
                    // depth is how far the corner lies below the plane of the face below. Adding
                    // it back along that face's up projects the corner onto the plane.
                    double depth = -flat.dot(spot.face().up());
                    flat.fma(depth, spot.face().up());
                    if (same < 0.5) {
                        flat.fma(depth, face.up());      // a side face is unfolded outwards
                    }
                    laid = tilt.transform(flat);
                }
                return place(cube, laid, at);
            }, (i, j) -> (double) i / CELLS, (i, j) -> (double) j / CELLS);
        }

        /** The cloth between faces {@code a} and {@code b}: each cell takes its texture and values
         *  from the mirrored cell of face {@code a}, recorded in {@code source}. */
        PlanetMesh.Frame web(Face a, Face b, int[] source) {
            // The sum of three perpendicular unit normals is the cube vertex shared by the face
            // below, a and b.
            Vector3d corner = new Vector3d(spot.face().up()).add(a.up()).add(b.up());
            Vector3d flat = new Vector3d();
            Vector3d edge = new Vector3d();
            Vector3d mirror = new Vector3d();
            return grid((i, j, at) -> {
                double s = (double) i / CELLS;
                double t = (double) j / CELLS;
                // Stepping outward past that vertex along a's and b's normals, then projecting
                // onto the plane of the face below.
                flat.set(corner).fma(2.0 * s, a.up()).fma(2.0 * t, b.up()).mul(body.half()).sub(spot.below());
                flat.fma(-flat.dot(spot.face().up()), spot.face().up());
                // The cube position slides from the shared vertex (s + t = 0) down the a–b edge,
                // and stays at its far end once s + t reaches 1.
                edge.set(corner).fma(-2.0 * Math.min(1.0, s + t), spot.face().up());
                // the mirrored point on face a whose cell this one copies
                mirror.set(corner).fma(-2.0 * s, spot.face().up()).fma(-2.0 * t, b.up());
                int si = (int) Math.round((mirror.dot(a.ex()) + 1.0) / 2.0 * CELLS);
                int sj = (int) Math.round((mirror.dot(a.ez()) + 1.0) / 2.0 * CELLS);
                // Rounded and clamped to 0..CELLS, so source always indexes inside face a's grid.
                source[i * SIDE + j] = Math.max(0, Math.min(CELLS, si)) * SIDE + Math.max(0, Math.min(CELLS, sj));
                return place(edge, tilt.transform(flat), at);
            }, (i, j) -> (mirrorAt(a, b, corner, i, j).dot(a.ex()) + 1.0) / 2.0,
                    (i, j) -> (mirrorAt(a, b, corner, i, j).dot(a.ez()) + 1.0) / 2.0);
        }

        /**
         * The same point as mirror in web, computed fresh for each texture coordinate.
         */
        private Vector3d mirrorAt(Face a, Face b, Vector3dc corner, int i, int j) {
            return new Vector3d(corner).fma(-2.0 * i / CELLS, spot.face().up())
                    .fma(-2.0 * j / CELLS, b.up());
        }

        /**
         * Place one cube-space position: its sphere direction is turned into a distance along the
         * surface from the player, blended with the flat placement {@code laid} (if any) by the
         * roundness, and dropped by the curve. Returns the horizontal distance for the horizon.
         *
         * <p>With {@code lift > 0} the point is placed on an arc {@code lift} blocks higher.</p>
         */
        double place(Vector3dc cube, Vector3d laid, Vector3d at) {
            double half = body.half();
            double w = spot.roundUp();
            Vector3d dir = wanders
                    ? wander(cube, w, cubeToSphere(cube))
                    : cubeToSphere(cube);
            // A dot of unit vectors can leave [-1, 1] by rounding, and acos would then give NaN.
            double cos = Math.max(-1.0, Math.min(1.0, dir.dot(spot.onBall())));
            double psi = Math.acos(cos);
            // Surface distance along the great circle; at the antipode any side is chosen.
            double far = psi * (half / (Math.PI / 4.0));
            Vector3d round = new Vector3d(dir).fma(-cos, spot.onBall());
            if (round.lengthSquared() < 1.0e-18 && cos < 0.0) {
                round.set(across(spot.onBall()));
            }
            // When dir equals onBall the offset stays the zero vector, which cannot be normalised.
            if (round.lengthSquared() > 1.0e-18) {
                round.normalize(far);
            }
            // ball turns onBall onto up, so the tangent offset lands in the player's frame.
            ball.transform(round);
            Vector3d across = round;
            if (laid != null) {
                double flatTo = (1.0 - farRound) * half;
                // For example, farRound 0.5 and half 1000 give flatTo 500, and the fade runs from
                // 175 to 451 blocks.
                double k = Math.max(w, farRound * Atmosphere.smooth(
                        FAR_FROM * flatTo, FAR_ALL * flatTo + 1.0, far));
                // JOML's lerp writes into laid itself and returns it.
                across = laid.lerp(round, k);
            }
            double d = across.length();
            if (lift <= 0.0) {
                at.set(spot.up()).mul(-spot.altitude() + Curvature.drop(d, sea, ra, rs))
                        .fma(Curvature.scale(d, sea, ra, rs), across);
                return d;
            }
            double turnY = sea + lift * (1.0 - w);
            double out = rs + sea + lift;
            // phi is the arc angle on a circle of radius ra + turnY. along * d = out * sin(phi),
            // and the d → 0 branch uses the limit of sin(phi) / d.
            double phi = d / (ra + turnY);
            double along = d < 1.0e-9 ? out / (ra + turnY) : out * Math.sin(phi) / d;
            // A point on the raised arc around the sphere's centre
            at.set(spot.up()).mul(-spot.altitude() - rs - sea + out * Math.cos(phi)).fma(along, across);
            return d;
        }

        private PlanetMesh.Frame grid(Corner corner, Uv u, Uv v) {
            int n = SIDE * SIDE;
            float[] x = new float[n];
            float[] y = new float[n];
            float[] z = new float[n];
            float[] us = new float[n];
            float[] vs = new float[n];
            float[] haze = new float[n];
            boolean[] past = new boolean[n];
            Vector3d at = new Vector3d();
            for (int i = 0; i < SIDE; i++) {
                for (int j = 0; j < SIDE; j++) {
                    double d = corner.at(i, j, at);
                    int k = i * SIDE + j;
                    x[k] = (float) at.x;
                    y[k] = (float) at.y;
                    z[k] = (float) at.z;
                    us[k] = (float) u.of(i, j);
                    vs[k] = (float) v.of(i, j);
                    // Haze grows to at most 0.85 between FAR_FROM * reach and reach.
                    haze[k] = (float) (0.85 * Atmosphere.smooth(FAR_FROM * reach, reach, d));
                    past[k] = d > reach;
                }
            }
            // the sphere's centre, the common reference for which way each cell faces
            Vector3d middle = new Vector3d(spot.up()).mul(-spot.altitude() - rs - sea);
            int[] quads = new int[CELLS * CELLS * 4];
            int q = 0;
            for (int i = 0; i < CELLS; i++) {
                for (int j = 0; j < CELLS; j++) {
                    int k = i * SIDE + j;
                    // A cell is dropped only when all four of its corners lie past reach.
                    if (past[k] && past[k + 1] && past[k + SIDE + 1] && past[k + SIDE]) {
                        continue;
                    }
                    if (faces(x, y, z, k, k + 1, k + SIDE + 1, k + SIDE, middle)) {
                        quads[q++] = k;
                        quads[q++] = k + 1;
                        quads[q++] = k + SIDE + 1;
                        quads[q++] = k + SIDE;
                    }
                }
            }
            // Four corner indices per kept cell, trimmed to the count written.
            return new PlanetMesh.Frame(x, y, z, us, vs, haze, reach, Arrays.copyOf(quads, q));
        }

        private interface Corner { double at(int i, int j, Vector3d at); }

        private interface Uv { double of(int i, int j); }
    }

    /** Any unit direction perpendicular to {@code direction}. */
    private static Vector3d across(Vector3dc direction) {
        // The helper axis is chosen away from the direction, so the cross product never nears
        // zero.
        Vector3d other = Math.abs(direction.x()) < 0.5 ? new Vector3d(1.0, 0.0, 0.0) : new Vector3d(0.0, 1.0, 0.0);
        return other.cross(direction).normalize();
    }

    /**
     * Whether the cell's surface faces the viewer, its orientation taken relative to the common
     * reference point {@code middle}.
     */
    private static boolean faces(float[] x, float[] y, float[] z, int a, int b, int c, int d, Vector3d middle) {
        Vector3d p = new Vector3d(x[a], y[a], z[a]);
        Vector3d normal = new Vector3d(x[c], y[c], z[c]).sub(p)
                .cross(new Vector3d(x[d] - x[b], y[d] - y[b], z[d] - z[b]));
        double out = normal.dot(new Vector3d(p).sub(middle));
        // The normal is first oriented outward from middle. The cell is kept when that outward
        // normal points back towards the viewer at the origin.
        return (out < 0.0 ? -1 : 1) * normal.dot(p) < 0.0;
    }

    /** One seam of the cube: the edge between two faces, its direction {@code along} and the sideways {@code across}. */
    private record Cut(Vector3dc a, Vector3dc b, Vector3dc along, Vector3dc across, double phase) {
    }

    private static final List<Cut> CUTS = cuts();
    /**
     * Wind a direction gradually off each nearby seam: sine noise (frequencies 3/7/13 along the
     * seam, phases keyed to the seam), fading out with the distance from the seam and towards
     * the seam's ends.
     */
    private static final double WANDER = Math.PI / 80.0;   // 2.25 degrees at most
    /** Width of the wander band around each seam, in cells. */
    private static final double BAND = 4.0;

    private static List<Cut> cuts() {
        List<Cut> out = new ArrayList<>();
        for (Face a : Face.values()) {
            for (Face b : Face.values()) {
                if (a.ordinal() >= b.ordinal() || Math.abs(a.up().dot(b.up())) > 0.5 || a.linesUp(b)) {
                    continue;
                }
                // The phase varies per seam; for example, ordinals 0 and 2 give 1.8.
                out.add(new Cut(a.up(), b.up(), new Vector3d(a.up()).cross(b.up()),
                        new Vector3d(a.up()).sub(b.up()).normalize(), 1.7 * a.ordinal() + 0.9 * b.ordinal()));
            }
        }
        return out;
    }

    static Vector3d wander(Vector3dc cube, double weight, Vector3d dir) {
        // With zero weight the direction is returned as-is, not renormalised.
        if (weight <= 0.0) {
            return dir;
        }
        for (Cut cut : CUTS) {
            // A point on the seam scores 0. Each cell of 2 / CELLS away adds 1.
            double cells = (1.0 - cube.dot(cut.a()) + (1.0 - cube.dot(cut.b()))) * CELLS / 2.0;
            if (cells >= BAND) {
                continue;
            }
            double s = Math.max(-1.0, Math.min(1.0, cube.dot(cut.along())));
            double p = cut.phase();
            double noise = 0.5 * Math.sin(3.0 * Math.PI * s + p)
                    + 0.3 * Math.sin(7.0 * Math.PI * s + 2.0 * p)
                    + 0.2 * Math.sin(13.0 * Math.PI * s + 3.0 * p);    // within [-1, 1]
            // The strength falls linearly across the band. The sine term is 0 at the seam's ends
            // (s = ±1) and 1 at its middle.
            dir.fma(WANDER * noise * (1.0 - cells / BAND)
                    * Math.sin(Math.PI * (s + 1.0) / 2.0) * weight, cut.across());
        }
        return dir.normalize();
    }

    /**
     * Map a cube-space point onto the unit sphere with the equiangular remap: the dominant axis
     * keeps its sign, the other coordinates are spread by {@link #even}.
     */
    static Vector3d cubeToSphere(Vector3dc cube) {
        double ax = Math.abs(cube.x());
        double ay = Math.abs(cube.y());
        double az = Math.abs(cube.z());
        double most = Math.max(ax, Math.max(ay, az));
        return new Vector3d(even(cube.x(), most), even(cube.y(), most), even(cube.z(), most)).normalize();
    }

    /**
     * The equiangular remap: the dominant coordinate maps to its sign, the others to the tangent
     * of their share of a quarter turn, so angles grow linearly across the face.
     */
    private static double even(double c, double most) {
        // For example, c = 0.5 and most = 1 give tan(π/8) ≈ 0.414.
        return Math.abs(c) >= most ? Math.signum(c) : Math.tan(c / most * Math.PI / 4.0);
    }

}
