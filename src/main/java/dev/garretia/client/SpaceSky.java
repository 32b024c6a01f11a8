/*
 * Renders a night sky on a dome of radius 100 around the camera: a Milky Way panorama on a sphere
 * mesh and 45000 star sprites. The first draw call starts a background bake of the panorama
 * pixels, the star list and both meshes. Later calls poll that bake and, once it is done, upload
 * two textures and two vertex buffers on the calling thread. Until then, and for good after a
 * failed bake, draw returns without drawing. After upload, each draw compares the current pixel
 * density with the density the star mesh was built for. When they drift apart, it rebuilds only
 * the star mesh in the background and swaps it in on a later frame.
 */
package dev.garretia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.garretia.GarreTia;

import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draws the Milky Way panorama and the star field on a sky dome. */
final class SpaceSky {
    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private SpaceSky() {}

    /**
     * Id that upload registers the panorama texture under and that draw binds for the sphere.
     */
    private static final ResourceLocation BAND =
            new ResourceLocation("garretia", "milky_way");
    /**
     * Id that upload registers the star sprite texture under and that draw binds for the stars.
     */
    private static final ResourceLocation STAR =
            new ResourceLocation("garretia", "star");

    /**
     * upload reads the baked panorama as PANORAMA_H rows of PANORAMA_W pixels, so the array needs
     * at least W times H values.
     */
    private static final int PANORAMA_W = 2048;
    private static final int PANORAMA_H = 1024;
    /**
     * Side of the square star sprite; its alpha reaches zero at half this distance from the
     * centre.
     */
    private static final int SPRITE = 64;

    // =================== the stars ===================
    //
    // Each star is a quad of a round sprite, lying tangent to the dome and so facing its centre.

    private static final int STARS = 45000;
    private static final int STAR_SEED = 7331;
    /**
     * Radius of the dome. Star centres and sphere corners are directions scaled by this, and star
     * quad sizes are derived from it.
     */
    private static final float STAR_DIST = 100f;

    // =================== the caches ===================

    private record Mesh(BufferBuilder.RenderedBuffer data) {}

    /**
     * 180000 vertices is STARS times four corners. Bake and resize both fill this builder, but
     * resize starts only after stars is set, which happens after the bake has joined, and at most
     * one resize is in flight.
     */
    private static final BufferBuilder STAR_BUILDER = new BufferBuilder(180000 * DefaultVertexFormat.f_85819_.m_86020_());
    /**
     * 8192 vertices is the dome's 64 by 32 quads times four corners.
     */
    private static final BufferBuilder SPHERE_BUILDER = new BufferBuilder(8192 * DefaultVertexFormat.f_85817_.m_86020_());

    /**
     * Bake in flight; cleared once its result is taken.
     */
    private static @Nullable CompletableFuture<Baked> pending;
    /**
     * Star-mesh rebuild in flight; at most one at a time.
     */
    private static @Nullable CompletableFuture<Resized> resizing;
    private static @Nullable VertexBuffer stars;
    private static @Nullable VertexBuffer sphere;
    /**
     * Star list kept from the bake, so resize can rebuild the mesh without generating the stars
     * again.
     */
    private static StarField.Star @Nullable [] field;
    /**
     * Density the current star mesh was built for; resize compares against it.
     */
    private static double builtPixelsPerDegree;
    /**
     * nanoTime of the upload; draw turns it into seconds for StarStrength.landed.
     */
    private static long landedAt;
    /**
     * Set when the bake yields null, which stops ready from starting another.
     */
    private static boolean failed;

    /** Built off the render thread; the textures and buffers are uploaded on it. */
    private record Baked(int[] panorama, StarField.Star[] field, Mesh stars,
                         double pixelsPerDegree, Mesh sphere, long ms) {}

    /**
     * A rebuilt star mesh and the density it was built for.
     */
    private record Resized(Mesh stars, double pixelsPerDegree) {}

    static void draw(Matrix4f planetPose, Matrix4f projection, float strength) {
        // Half the m_85442_ value times m11, the cotangent of half the vertical field of view,
        // gives pixels per radian near the centre; times π/180 gives pixels per degree.
        double pixelsPerDegree = Minecraft.m_91087_().m_91268_().m_85442_() / 2.0
                * projection.m11() * Math.PI / 180.0;
        // ready is evaluated before the strength check, so the bake starts even on frames that
        // draw nothing.
        if (!ready(pixelsPerDegree) || strength <= 0f) return;
        // Nothing is drawn while a shader pack is in use.
        if (ClimbClouds.shaderPackInUse()) return;
        strength *= StarStrength.landed(
                (System.nanoTime() - landedAt) / 1_000_000_000.0);

        // The same projection with a far plane wide enough to hold the whole dome.
        Matrix4f far = new Matrix4f(projection);
        // The dome sits at distance 100; a far plane of a million keeps it inside the clip range
        // whatever the caller's far plane was.
        float near = 0.5f, farPlane = 1_000_000f;
        // Standard OpenGL perspective depth terms: here m22 is about -1.000001 and m32 about
        // -1.0000005.
        far.m22(-(farPlane + near) / (farPlane - near));
        far.m32(-2f * farPlane * near / (farPlane - near));

        // The sky is drawn over whatever is in the target and leaves depth untouched; culling is
        // off because the quads are seen from inside the dome.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // Source colour times alpha is added to the target, so the band and stars add light and
        // strength scales how much.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShaderColor(1f, 1f, 1f, strength);

        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, BAND);
        draw(sphere, planetPose, far);

        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, STAR);
        draw(stars, planetPose, far);

        // Restores the states set above. The shader colour must return to opaque white, or later
        // draws would inherit strength as their alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void draw(VertexBuffer buffer, Matrix4f planetPose, Matrix4f projection) {
        ShaderInstance shader = RenderSystem.getShader();
        // Skips the draw when no shader is set.
        if (shader == null) return;
        buffer.m_85921_();
        buffer.m_253207_(planetPose, projection, shader);
        VertexBuffer.m_85931_();
    }

    /** Kicks the bake off on first call and uploads its result once it is done. */
    private static boolean ready(double pixelsPerDegree) {
        // After upload this branch runs every frame, which is where resize is polled.
        if (stars != null) {
            resize(pixelsPerDegree);
            return true;
        }
        if (failed) return false;
        if (pending == null) {
            // Errors are logged and mapped to null, so the join below returns null rather than
            // throwing.
            pending = CompletableFuture.supplyAsync(() -> bake(pixelsPerDegree), Util.m_183991_())
                    .exceptionally(e -> {
                        GarreTia.LOG.error("[garretia] space sky: bake failed", e);
                        return null;
                    });
            // Nothing is uploaded on the starting frame; upload happens on a later call once the
            // future is done.
            return false;
        }
        if (!pending.isDone()) return false;
        Baked baked = pending.join();
        pending = null;
        if (baked == null) { // a failed bake is not retried
            failed = true;
            return false;
        }
        upload(baked);
        // The fade factor in draw is measured from this moment.
        landedAt = System.nanoTime();
        return true;
    }

    /** Rebuilds the star mesh off the render thread once the pixel density drifts more than
     *  10% from the one it was built for. */
    private static void resize(double pixelsPerDegree) {
        // A finished rebuild is swapped in first, closing the old buffer. A null result is
        // dropped, and since builtPixelsPerDegree stays unchanged, the check below starts another
        // rebuild.
        if (resizing != null && resizing.isDone()) {
            Resized resized = resizing.join();
            resizing = null;
            if (resized != null && stars != null) {
                stars.close();
                stars = upload(resized.stars());
                builtPixelsPerDegree = resized.pixelsPerDegree();
            }
        }
        // The background task captures this local array.
        StarField.Star[] made = field;
        if (resizing != null || made == null) return;
        // Example: a mesh built at 20 with a current density of 22.5 gives 0.125, above 0.10, and
        // starts a rebuild; a current density of 21.9 gives 0.095 and keeps the mesh.
        if (Math.abs(pixelsPerDegree / builtPixelsPerDegree - 1.0) <= 0.10) return;

        resizing = CompletableFuture.supplyAsync(
                        () -> new Resized(starMesh(made, pixelsPerDegree), pixelsPerDegree), Util.m_183991_())
                .exceptionally(e -> {
                    GarreTia.LOG.error("[garretia] space sky: resizing the stars failed", e);
                    return null;
                });
    }

    /**
     * Runs on the background executor; ms covers the panorama, the star list and both meshes.
     */
    private static Baked bake(double pixelsPerDegree) {
        long t0 = System.nanoTime();
        int[] panorama = MilkyWay.bake(PANORAMA_W, PANORAMA_H);
        StarField.Star[] made = StarField.generate(STARS, STAR_SEED);
        return new Baked(panorama, made, starMesh(made, pixelsPerDegree), pixelsPerDegree,
                sphereMesh(), (System.nanoTime() - t0) / 1_000_000L);
    }

    private static Mesh starMesh(StarField.Star[] field, double pixelsPerDegree) {
        BufferBuilder b = begin(STAR_BUILDER, DefaultVertexFormat.f_85819_);
        Vector3f d = new Vector3f(), e1 = new Vector3f(), e2 = new Vector3f();
        for (StarField.Star s : field) {
            // e1 becomes the up axis crossed with d, or the x axis once |d.y| reaches 0.9, where
            // that cross product would shrink; e2 = d × e1 then makes a pair perpendicular to d.
            d.set(s.x(), s.y(), s.z());
            (Math.abs(d.y) < 0.9f ? e1.set(0f, 1f, 0f) : e1.set(1f, 0f, 0f))
                    .cross(d).normalize();
            d.cross(e1, e2).normalize();

            StarField.Drawn drawn = StarField.drawn(s.size(), pixelsPerDegree);
            // h is half the quad's side, so from the centre the quad spans drawn.degrees: 0.1
            // degrees gives 100 × tan(0.05°) ≈ 0.087.
            float h = (float) (STAR_DIST * Math.tan(Math.toRadians(drawn.degrees()) / 2.0));
            float k = drawn.brightness();
            // Each channel is scaled by brightness and clamped at 1, so bright stars saturate.
            float r = Math.min(1f, s.r() * k), g = Math.min(1f, s.g() * k), bl = Math.min(1f, s.b() * k);

            float cx = d.x * STAR_DIST, cy = d.y * STAR_DIST, cz = d.z * STAR_DIST;
            // Corners at ±h along both tangent axes span a quad of side 2h over the unit sprite.
            star(b, cx - e1.x * h - e2.x * h, cy - e1.y * h - e2.y * h, cz - e1.z * h - e2.z * h, 0, 0, r, g, bl);
            star(b, cx + e1.x * h - e2.x * h, cy + e1.y * h - e2.y * h, cz + e1.z * h - e2.z * h, 1, 0, r, g, bl);
            star(b, cx + e1.x * h + e2.x * h, cy + e1.y * h + e2.y * h, cz + e1.z * h + e2.z * h, 1, 1, r, g, bl);
            star(b, cx - e1.x * h + e2.x * h, cy - e1.y * h + e2.y * h, cz - e1.z * h + e2.z * h, 0, 1, r, g, bl);
        }
        return new Mesh(b.m_231175_());
    }

    private static void star(BufferBuilder b, float x, float y, float z, float u, float v,
                             float r, float g, float bl) {
        // Alpha is fixed at 1; transparency comes from the sprite and the shader colour.
        b.m_5483_(x, y, z).m_7421_(u, v).m_85950_(r, g, bl, 1f).m_5752_();
    }

    /**
     * 64 by 32 cells over texture space, 2048 quads. Corners keep their u,v, so the panorama lands
     * on the dome where MilkyWay.direction places each coordinate.
     */
    private static Mesh sphereMesh() {
        final int lon = 64, lat = 32;
        BufferBuilder b = begin(SPHERE_BUILDER, DefaultVertexFormat.f_85817_);
        for (int j = 0; j < lat; j++)
            for (int i = 0; i < lon; i++) {
                corner(b, (float) i / lon, (float) j / lat);
                corner(b, (float) (i + 1) / lon, (float) j / lat);
                corner(b, (float) (i + 1) / lon, (float) (j + 1) / lat);
                corner(b, (float) i / lon, (float) (j + 1) / lat);
            }
        return new Mesh(b.m_231175_());
    }

    private static void corner(BufferBuilder b, float u, float v) {
        double[] d = MilkyWay.direction(u, v);
        // Scales the direction to the dome radius and keeps u,v as the texture coordinate.
        b.m_5483_((float) d[0] * STAR_DIST, (float) d[1] * STAR_DIST, (float) d[2] * STAR_DIST)
                .m_7421_(u, v).m_5752_();
    }

    /**
     * Creates GL textures and buffers, so it runs on the thread that calls draw. It also keeps the
     * star list and density for resize.
     */
    private static void upload(Baked baked) {
        NativeImage band = new NativeImage(PANORAMA_W, PANORAMA_H, false);
        // Baked pixels are row-major at index y * PANORAMA_W + x; each passes through
        // MilkyWay.lightInAlpha and then abgr.
        for (int y = 0; y < PANORAMA_H; y++)
            for (int x = 0; x < PANORAMA_W; x++)
                band.m_84988_(x, y, abgr(MilkyWay.lightInAlpha(baked.panorama()[y * PANORAMA_W + x])));
        DynamicTexture bandTexture = new DynamicTexture(band);
        bandTexture.m_117960_(true, false); // linear filtering
        Minecraft.m_91087_().m_91097_().m_118495_(BAND, bandTexture);

        NativeImage sprite = new NativeImage(SPRITE, SPRITE, false);
        for (int y = 0; y < SPRITE; y++)
            for (int x = 0; x < SPRITE; x++) {
                // Distance from the pixel centre to the sprite centre over the half-width: 0 at
                // the centre, 1 at the edge midpoints, above 1 in the corners.
                double r = Math.hypot(x + 0.5 - SPRITE / 2.0, y + 0.5 - SPRITE / 2.0) / (SPRITE / 2.0);
                // Smoothstep falloff from 30% of the radius out to the edge.
                double t = Math.min(1.0, Math.max(0.0, (r - 0.3) / 0.7));
                // Example: r = 0.65 gives t = 0.5, smoothstep 0.5 and alpha 128; r ≥ 1 gives 0, so
                // the corners are transparent.
                int a = (int) Math.round((1.0 - t * t * (3.0 - 2.0 * t)) * 255.0);
                // White in every channel, so only the vertex colour tints each star.
                sprite.m_84988_(x, y, (a << 24) | 0xFFFFFF);
            }
        DynamicTexture spriteTexture = new DynamicTexture(sprite);
        spriteTexture.m_117960_(true, false); // linear filtering
        Minecraft.m_91087_().m_91097_().m_118495_(STAR, spriteTexture);

        stars = upload(baked.stars());
        sphere = upload(baked.sphere());
        field = baked.field();
        builtPixelsPerDegree = baked.pixelsPerDegree();
        GarreTia.LOG.info("[garretia] space sky: {} stars and the Milky Way baked in {} ms",
                STARS, baked.ms());
    }

    /**
     * Copies a finished mesh into a new static buffer, binding it only for the upload.
     */
    private static VertexBuffer upload(Mesh mesh) {
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        buffer.m_231221_(mesh.data());
        VertexBuffer.m_85931_();
        return buffer;
    }

    private static BufferBuilder begin(BufferBuilder b, VertexFormat format) {
        if (b.m_85732_()) b.m_231175_().m_231200_(); // drop a build left unfinished
        // In quads mode every four vertices form one quad, which is how star and corner emit them.
        b.m_166779_(VertexFormat.Mode.QUADS, format);
        return b;
    }

    /** The panorama is ARGB; NativeImage wants ABGR ints. */
    private static int abgr(int argb) {
        // Keeps alpha and green and swaps the red and blue bytes: 0x80112233 becomes 0x80332211.
        return (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >> 16) & 0xFF);
    }
}
