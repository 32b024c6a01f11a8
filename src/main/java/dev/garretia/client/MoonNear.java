package dev.garretia.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.garretia.body.Face;
import dev.garretia.body.Frame;
import dev.garretia.body.MoonBody;
import dev.garretia.body.PlanetBody;
import dev.garretia.body.Planets;
import dev.garretia.moon.MoonGround;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The Moon seen from close by: textured, sun-lit patches, either as cube sides or as
 * sphere patches, lifted toward the real surface from the baked {@link MoonGround}.
 *
 * <p>The relief fades out as the camera climbs and is gone at {@link #RELIEF_GONE}.</p>
 */
final class MoonNear {

    private MoonNear() {}

    /** Height above the Moon's surface level below which the close view is used. */
    static final double CLOSE = 11_000.0;
    /** The Moon's round-off settings for the sphere patches. */
    static final SpherePlanet.Round ROUND = new SpherePlanet.Round(
            Curvature.radius(Planets.MOON.dhRatio()), Planets.MOON.switchY(), Planets.MOON.roundUpY(), false);

    /** Height at which the relief is fully gone. */
    static final double RELIEF_GONE = 6_000.0;
    /** Patch resolution for the cube sides. */
    static final int CELLS = 56;
    /** Patch resolution for the sphere patches. */
    static final int BALL_CELLS = 48;

    /** The baked lunar terrain, once it lands ({@code null} until then). */
    private static volatile MoonGround ground;
    /**
     * Set before the async bake starts, so prepare() launches it at most once. If that bake
     * throws, ground stays null and is never requested again.
     */
    private static boolean asked;

    /**
     * The light rig for the patches: sun gain and tint plus an ambient term.
     */
    record Light(float gain, float amb, float[] ambCol, float[] tint) {
        /** The tint for a given sun height.
         *
         * @param sunHeight the sun's altitude term, clamped to 0..1
         */
        float[] at(double sunHeight) {
            double lit = Math.max(0.D, Math.min(1.D, sunHeight));
            // Normalised so the brightest channel of fully-lit is 1.0; the scale itself
            // goes into the shader colour.
            float s = scale();
            float[] c = new float[3];
            for (int i = 0; i < 3; i++) {
                // Example: gain 1, tint (1, 0.9, 0.8), amb 0.1 and white ambient give a scale of
                // 1.1. Fully lit this yields (1, 0.909, 0.818), and unlit it yields 0.091 in every
                // channel.
                c[i] = (float) ((lit * gain * tint[i] + amb * ambCol[i]) / s);
            }
            return c;
        }

        /** What {@link #at} divides out, so fully-lit maps to a brightest channel of 1. */
        float scale() {
            float most = 0.F;
            for (int i = 0; i < 3; i++) {
                most = Math.max(most, gain * tint[i] + amb * ambCol[i]);
            }
            // The floor keeps at() from dividing by zero when both sun and ambient are black.
            return Math.max(most, 1.0e-6F);
        }
    }

    /** The patch-lift source for a {@code cells × cells} grid on {@code face} (one value per
     * {@code (cells+1)²} vertex), or {@code null} if none is available. */
    interface Lifts { float[] of(Face face, int cells); }

    /**
     * Is the camera near enough to the Moon's surface for the close view to take over?
     */
    static boolean close(Vector3dc place) {
        PlanetBody body = MoonBody.BODY;
        // 63 is the surface level, so the close view covers the first 11,000 above it.
        return body.height(place) - PlanetBody.SEA < CLOSE;
    }

    /** Relief fade toward zero as we climb (1 at {@code switchY} → 0 at {@link #RELIEF_GONE}). */
    static double relief(double heightAboveSea) {
        double t = Math.max(0.D, Math.min(1.D,
                (heightAboveSea - Planets.MOON.switchY()) / (RELIEF_GONE - Planets.MOON.switchY())));
        // Smoothstep of t: 1 at switchY, 0.5 halfway, 0 at RELIEF_GONE. switchY must be below
        // RELIEF_GONE.
        return 1.D - t * t * (3.D - 2.D * t);
    }

    /**
     * Draw the close Moon at {@code place}. {@code stage} is the camera stage,
     * {@code toReal} the rotation into the real frame, {@code sunRender} the sun
     * direction in render coordinates.
     */
    static void draw(Matrix4f stage, Quaterniond toReal, Vector3dc place, Vector3dc sunRender,
            Light light, float alpha) {
        PlanetBody body = MoonBody.BODY;
        // Until the terrain has baked, the relief is 0 and patches are drawn flat.
        double r = prepare() ? relief(body.height(place)) : 0.D;
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172820_);
        // The per-vertex tint is normalised by the light's scale; put the scale back here.
        RenderSystem.setShaderColor(light.scale(), light.scale(), light.scale(), alpha);
        if (ClientOptions.planetShape() == PlanetSetting.CUBE) {
            // Each cube side is drawn in its own face frame, with the sun rotated into it.
            for (Cube side : cube(place, toReal, r, MoonNear::lifts)) {
                RenderSystem.setShaderTexture(0, MoonSides.name(side.view().face()));
                PlanetMesh.drawTexturedLit(side.view().pose(stage), side.mesh(), side.at(),
                        side.view().face().rotation().transformInverse(new Vector3d(sunRender)), light::at);
            }
        } else {
            Matrix4f pose = new Matrix4f(stage).rotate(new Quaternionf(
                    (float) toReal.x, (float) toReal.y, (float) toReal.z, (float) toReal.w));
            for (SpherePlanet.Patch patch : SpherePlanet.patches(body, place, ROUND)) {
                if (r > 0.D) {
                    raise(patch.mesh(), patch.values(lifts(patch.face(), BALL_CELLS)), r, place);
                }
                RenderSystem.setShaderTexture(0, MoonSides.name(patch.face()));
                PlanetMesh.drawTexturedLit(pose, patch.mesh(), place, sunRender, light::at);
            }
        }
        // Restores the colour and culling state changed above, for whatever draws next.
        RenderSystem.setShaderColor(1.F, 1.F, 1.F, 1.F);
        RenderSystem.enableCull();
    }

    /** One lit, textured cube side: its view, mesh and camera vector. */
    record Cube(BodyView view, PlanetMesh.Frame mesh, Vector3d at) {}

    /**
     * The Moon in CUBE mode: one camera-local frame, and per visible side a flat grid
     * ({@link BodyView#of}), lifted by the terrain when {@code r > 0}. Each side is lit
     * by the caller from its {@link Cube#at} vector.
     */
    static List<Cube> cube(Vector3dc place, Quaterniond toReal, double r, Lifts lifts) {
        PlanetBody body = MoonBody.BODY;
        // The conjugate undoes toReal's rotation.
        Frame local = Frame.keeping(place, Vec3.f_82478_, new Quaterniond(toReal).conjugate());
        List<Cube> out = new ArrayList<>(3);
        for (BodyView view : BodyView.of(body, local, Vec3.f_82478_)) {
            // CELLS cells give (CELLS+1)² vertices, the same count lifts() returns. The lift below
            // moves vertices along y only.
            PlanetMesh.Frame mesh = PlanetMesh.flatGrid(view.cam(), body.half(), PlanetBody.SEA, CELLS);
            float[] lift = r > 0.D ? lifts.of(view.face(), CELLS) : null;
            if (lift != null) {
                for (int k = 0; k < lift.length; k++) {
                    mesh.y()[k] += (float) (r * lift[k]);
                }
            }
            out.add(new Cube(view, mesh, new Vector3d(
                    view.cam().f_82479_, body.half() + view.cam().f_82480_ - PlanetBody.SEA, view.cam().f_82481_)));
        }
        return out;
    }

    /**
     * Raise a patch: every vertex along its own finite-difference normal (from the grid
     * neighbours), oriented outward, scaled by the terrain lift and {@code r}. In place.
     */
    static void raise(PlanetMesh.Frame frame, float[] lift, double r, Vector3dc place) {
        int n = frame.x().length;
        // The grid is taken as square, e.g. 49 × 49 = 2401 vertices for BALL_CELLS.
        int side = (int) Math.round(Math.sqrt(n));
        if (lift == null || lift.length != n) {
            return;  // no matching lifts — the patch stays flat
        }
        // Normals come from these unraised copies, so vertices already moved cannot tilt their
        // neighbours' normals.
        float[] x = frame.x().clone();
        float[] y = frame.y().clone();
        float[] z = frame.z().clone();
        Vector3d du = new Vector3d();
        Vector3d dv = new Vector3d();
        Vector3d out = new Vector3d();
        for (int i = 0; i < side; i++) {
            for (int j = 0; j < side; j++) {
                int k = i * side + j;
                // Indices are clamped at the border, so edge vertices use one-sided differences.
                int i0 = Math.max(0, i - 1) * side + j;
                int i1 = Math.min(side - 1, i + 1) * side + j;
                int j0 = i * side + Math.max(0, j - 1);
                int j1 = i * side + Math.min(side - 1, j + 1);
                du.set(x[i1] - x[i0], y[i1] - y[i0], z[i1] - z[i0]);
                dv.set(x[j1] - x[j0], y[j1] - y[j0], z[j1] - z[j0]);
                out.set(du).cross(dv);
                if (out.lengthSquared() < 1.0e-12) {
                    continue;  // degenerate corner: keep the flat position
                }
                out.normalize();
                // The normal is flipped when it faces away from the vertex offset by place.
                if (out.dot(x[k] + place.x(), y[k] + place.y(), z[k] + place.z()) < 0.D) {
                    out.negate();  // orient outward for this surface point
                }
                double by = r * lift[k];
                frame.x()[k] += (float) (out.x * by);
                frame.y()[k] += (float) (out.y * by);
                frame.z()[k] += (float) (out.z * by);
            }
        }
    }

    /**
     * Kick off baking the lunar terrain and its lifts for {@link #CELLS} and
     * {@link #BALL_CELLS} in the background (once). True once the terrain is ready.
     */
    static boolean prepare() {
        if (ground == null && !asked) {
            asked = true;
            CompletableFuture.runAsync(() -> {
                MoonGround g = MoonGround.get();
                for (int cells : new int[] { CELLS, BALL_CELLS }) {
                    // Both resolutions are cached before ground is published, so a non-null ground
                    // always finds them ready. computeIfAbsent covers any other resolution.
                    LIFTS.put(cells, liftsOf(g, cells));
                }
                ground = g;
            });
        }
        return ground != null;
    }

    /** Cached per-face surface lifts, keyed by grid resolution. */
    private static final ConcurrentHashMap<Integer, float[][]> LIFTS =
            new ConcurrentHashMap<>();

    private static float[] lifts(Face face, int cells) {
        MoonGround g = ground;
        return g == null ? null
                : LIFTS.computeIfAbsent(cells, c -> liftsOf(g, c))[face.ordinal()];
    }

    private static float[][] liftsOf(MoonGround g, int cells) {
        float[][] out = new float[Face.values().length][];
        for (Face face : Face.values()) {
            out[face.ordinal()] = lifts(g, face, cells);
        }
        return out;
    }

    /**
     * The surface lift for a {@code cells × cells} grid on {@code face} (one value per
     * {@code (cells+1)²} vertex): the terrain above level 63, averaged over every face
     * whose plane the vertex lies on, so shared edges match.
     */
    static float[] lifts(MoonGround ground, Face face, int cells) {
        PlanetBody body = MoonBody.BODY;
        int side = cells + 1;
        float[] out = new float[side * side];
        Vector3d c = new Vector3d();
        // Samples sit at 0.999999 of the half-extent, not exactly on the face border.
        double inside = 0.999999 * body.half();
        for (int k = 0; k < out.length; k++) {
            // The row k / side sets the ex coordinate and the column k % side sets ez, each from
            // -1 to 1. With cells = 56, k = 0 gives (-1, -1).
            c.set(face.up()).fma(2.D * (k / side) / cells - 1.D, face.ex())
                    .fma(2.D * (k % side) / cells - 1.D, face.ez());
            double sum = 0.D;
            int count = 0;
            for (Face f : Face.values()) {
                // The vertex counts for every face whose plane it touches: its own face, two at an
                // edge and three at a corner. So count is never 0, and shared vertices get equal
                // lifts.
                if (!(c.dot(f.up()) < 0.999999999)) {
                    sum += ground.base(
                            body.faceCentreX(f) + c.dot(f.ex()) * inside,
                            body.faceCentreZ(f) + c.dot(f.ez()) * inside) - PlanetBody.SEA;
                    count++;
                }
            }
            out[k] = (float) (sum / count);
        }
        return out;
    }
}
