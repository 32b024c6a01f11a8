package dev.garretia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/** Draws the sky dome: rings of colour from below the horizon up to the
 *  zenith, each lowered by the planet's dip at its azimuth. */
public final class SkyDome {
    private SkyDome() {}

    /** Steps around the dome. */
    private static final int SEGMENTS = 64;
    /** Rings evenly spaced across the horizon band. */
    private static final int NEAR_RINGS = 40;
    /** Rings from the band's top up to the zenith, spaced quadratically. */
    private static final int HIGH_RINGS = 24;

    private static final double DEG = Math.PI / 180;

    /** Dome radius. */
    private static final double RADIUS = 100;

    /** Draws the dome with a far-reaching projection and an identity model
     *  view, colours from Atmosphere.overlay, blended at the given alpha. */
    public static void draw(Matrix4f pose, Matrix4f projection, double h,
            PlanetShape shape, float daylight, @Nullable float[] sunrise, float alpha) {
        double w = Atmosphere.bandWidth(h);
        double[] dip = dips(shape);
        double deepest = dip[0];
        // The zenith ring is raised by the deepest dip, so after each segment subtracts its own
        // dip no top vertex falls short of the zenith.
        for (double d : dip) deepest = Math.max(deepest, d);
        double[] elevations = rings(w, deepest);

        float[][] colour = new float[elevations.length][];
        for (int i = 0; i < elevations.length; i++) {
            colour[i] = Atmosphere.overlay(elevations[i], h, daylight, sunrise);
        }

        // Copy of the projection with depth terms for near 0.5 and far 1,000,000, so the dome of
        // radius 100 is not clipped.
        Matrix4f far = new Matrix4f(projection);
        float near = 0.5f;
        float farPlane = 1_000_000;
        far.m22(-(farPlane + near) / (farPlane - near));
        far.m32(-2 * farPlane * near / (farPlane - near));

        // Projection and model view changed here are restored at the end in reverse order.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(far, VertexSorting.f_276450_);

        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();

        // The dome neither writes nor tests depth, so world geometry drawn later covers it. Cull
        // is off because the quads are seen from inside.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        // Alpha comes through the shader colour and is reset to 1 after drawing.
        RenderSystem.setShaderColor(1, 1, 1, alpha);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int i = 0; i + 1 < elevations.length; i++) {
            for (int j = 0; j < SEGMENTS; j++) {
                // Wraps the last segment back to azimuth 0 to close the seam.
                int jn = (j + 1) % SEGMENTS;
                double t0 = j * 2 * Math.PI / SEGMENTS;
                double t1 = (j + 1) * 2 * Math.PI / SEGMENTS;
                // Each vertex drops by the dip at its own azimuth, while its colour depends only
                // on the ring.
                put(buffer, pose, elevations[i] - dip[j], t0, colour[i]);
                put(buffer, pose, elevations[i] - dip[jn], t1, colour[i]);
                put(buffer, pose, elevations[i + 1] - dip[jn], t1, colour[i + 1]);
                put(buffer, pose, elevations[i + 1] - dip[j], t0, colour[i + 1]);
            }
        }
        BufferUploader.m_231202_(buffer.m_231175_());

        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /** The planet's horizon dip at each segment's azimuth. */
    static double[] dips(PlanetShape shape) {
        double[] dip = new double[SEGMENTS];
        for (int j = 0; j < SEGMENTS; j++) {
            dip[j] = shape.dipAt(j * 2 * Math.PI / SEGMENTS);
        }
        return dip;
    }

    /** Ring elevations: one low ring, evenly spaced rings across the band,
     *  then quadratic spacing up to the zenith raised by the dip. */
    static double[] rings(double w, double dip) {
        // 15 degrees below the horizon
        double low = -0.2617993877991494;
        // The band spans from -4w to 6w around the horizon.
        double bandLow = -4 * w;
        double bandHigh = 6 * w;
        double zenith = Math.PI / 2 + dip;

        // One low ring, NEAR_RINGS + 1 band rings and HIGH_RINGS upper rings: 66 in all.
        double[] a = new double[NEAR_RINGS + HIGH_RINGS + 2];
        int k = 0;
        // At least 1° below the band, so the first quad never has zero height.
        a[k++] = Math.min(low, bandLow - DEG);
        for (int i = 0; i <= NEAR_RINGS; i++) {
            a[k++] = bandLow + (bandHigh - bandLow) * i / (double) NEAR_RINGS;
        }
        for (int i = 1; i <= HIGH_RINGS; i++) {
            double t = i / (double) HIGH_RINGS;
            // Quadratic spacing packs rings near the band. At t 0.5 the ring is a quarter of the
            // way to the zenith.
            a[k++] = bandHigh + (zenith - bandHigh) * t * t;
        }
        return a;
    }

    private static void put(BufferBuilder buffer, Matrix4f pose, double elevation,
            double azimuth, float[] c) {
        // A ring pushed past π/2 by the raised zenith is clamped onto the zenith instead of
        // tipping over.
        double e = Math.min(elevation, Math.PI / 2);
        float x = (float) (RADIUS * Math.cos(e) * Math.cos(azimuth));
        float y = (float) (RADIUS * Math.sin(e));
        float z = (float) (RADIUS * Math.cos(e) * Math.sin(azimuth));
        buffer.m_252986_(pose, x, y, z).m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
    }
}
