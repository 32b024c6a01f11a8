/*
 * Draws the Moon's shadow as one full-screen pass that turns a copy of the depth buffer into world
 * positions and shades them from the textures of MoonShadowMaps. Each frame, prepare must run
 * before either draw: it refreshes those textures, sets the sun, strength, keep and gamma kept in
 * static fields, and sizes the depth copy that pass needs to exist and to match the viewport.
 * drawNear covers Minecraft's own ground, and drawFar covers Distant Horizons' far ground through
 * a hook bound once. pass builds the shader on first use, and after a failed build it never draws
 * again; the GL state it touches is saved first and restored in a finally block.
 */
package dev.garretia.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthRange;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeApplyShaderRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;

import dev.garretia.GarreTia;
import dev.garretia.moon.MoonLand;
import dev.garretia.moon.MoonShade;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * The Moon's shadow falling over the Moon's ground.
 * <p>
 * A full-screen pass reads a copy of the depth buffer, works out where each pixel lies in the
 * world, and shades it from the pictures of {@link MoonShadowMaps}. It is drawn over Minecraft's
 * own ground and, when Distant Horizons is present, over its far ground too. All the GL state a
 * pass changes is saved first and put back afterwards.
 */
public final class MoonShadows {

    private static final String SHADERS = "/assets/garretia/shaders/program/moon_shadow";
    /**
     * The order here is the texture unit order: build sets sampler i to unit i, and pass binds its
     * textures array in the same order, the depth copy on unit 0.
     */
    private static final String[] SAMPLERS = {"DepthSampler", "Height0", "Height1", "Height2",
            "AxisEast", "AxisUp", "AxisSouth", "BlockLight"};
    /**
     * The index of each name is its slot in uniform: 0 to 3 take the matrix, depth mapping, far
     * depth and camera, 4 to 8 take the five entries of MoonShadowMaps.PLACE in turn, and 9 to 14
     * take the sun, top, keep, strength, gamma and curve.
     */
    private static final String[] UNIFORMS = {"InvProjView", "DepthToNdc", "FarDepth", "CameraPos",
            "Level0", "Level1", "Level2", "Axes", "Blocks", "Sun", "Top", "Keep",
            "Strength", "Gamma", "Curve"};

    /**
     * -1 until build succeeds; pass builds the shader lazily when it sees -1.
     */
    private static int program = -1;
    private static int vao = -1;
    private static int vbo = -1;
    /**
     * Set by a failed build; from then on pass returns false without trying again.
     */
    private static boolean failed;

    /** Whether the pass has been bound to Distant Horizons' render event. */
    private static boolean dhHooked;

    /**
     * Each of the flags below lets its message be logged only once, however many frames hit the
     * case.
     */
    private static boolean wrongTargetLogged;

    private static boolean sizeLogged;

    private static boolean nearLogged;
    private static boolean farLogged;

    /**
     * Locations read by build, indexed as in UNIFORMS.
     */
    private static final int[] uniform = new int[UNIFORMS.length];

    /** A copy of the depth buffer, which cannot be read while it is being drawn into. */
    private static int depthTexture = -1;
    /**
     * The size the depth copy was last allocated at; pass skips any viewport of another size.
     */
    private static int depthWidth;
    private static int depthHeight;

    /**
     * The sun as MoonShade.sunMoonLocal gives it, sent to the shader unchanged.
     */
    private static final Vector3d sun = new Vector3d();
    private static float strength;
    private static float keep;
    private static float gamma;

    private MoonShadows() {}

    /**
     * The shadow is drawn only with a level loaded, in the Moon dimension, and when ClimbClouds
     * reports no shader pack in use.
     */
    static boolean on(Minecraft mc) {
        return mc.f_91073_ != null && mc.f_91073_.m_46472_() == GarreTia.MOON
                && !ClimbClouds.shaderPackInUse();
    }

    /** Brings the pictures up to date and reads the sun, the strength of the shadow and the depth copy's size. */
    static void prepare(Minecraft mc) {
        if (!on(mc) || mc.f_91063_ == null) return;
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        MoonShadowMaps.prepare(mc, cam);

        long dayTime = mc.f_91073_.m_6106_().m_6792_();
        sun.set(MoonShade.sunMoonLocal(dayTime));
        // A copy of the sun is transformed so that the field kept for the shader is not changed;
        // here is the sun in the frame of the ground under the camera.
        Vector3d here = MoonLand.frame(cam.f_82479_, cam.f_82481_).transformInverse(new Vector3d(sun));
        // The strength follows the sun's height in that frame; the draws skip anything at 0.005 or
        // below as too faint to matter.
        strength = (float) MoonShade.strength(here.y);
        keep = (float) MoonShade.keep(MoonEffects.earthLight(mc.f_91073_));
        gamma = mc.f_91066_.m_231927_().m_231551_().floatValue();
        // Run every frame so a resized window gets a depth copy of the new size before the next
        // pass.
        sizeDepth(mc.m_91385_());
    }

    /** The shadow over Minecraft's own ground. */
    static void drawNear(RenderLevelStageEvent event, Minecraft mc) {
        if (!on(mc) || !MoonShadowMaps.ready() || strength <= 0.005f) return;
        // Inverting projection times pose takes screen positions back to world space.
        Matrix4f inverse = new Matrix4f(event.getProjectionMatrix())
                .mul(event.getPoseStack().m_85850_().m_252922_())
                .invert();
        RenderTarget main = mc.m_91385_();
        main.m_83947_(false);
        // Minecraft's depth is handed over as scale 2 and offset -1, far depth 1, and no ground
        // curve.
        boolean ok = pass(inverse, 2f, -1f, 1f, event.getCamera().m_90583_(), 0f);
        if (ok && !nearLogged) {
            nearLogged = true;
            GarreTia.LOG.info("[garretia] the Moon's shadows drawn on Minecraft's ground");
        }
    }

    /** Draws the shadow on Distant Horizons' far ground before it applies its shader; bound only once. */
    static void hookDh() {
        // The flag keeps repeated calls from binding a second listener and drawing the far shadow
        // twice.
        if (dhHooked) return;
        dhHooked = true;
        DhApi.events.bind(DhApiBeforeApplyShaderRenderEvent.class, new DhApiBeforeApplyShaderRenderEvent() {
            @Override
            public void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> input) {
                drawFar(input.value);
            }
        });
    }

    private static void drawFar(DhApiRenderParam d) {
        Minecraft mc = Minecraft.m_91087_();
        // Reads everything through Minecraft's single instance, since the event only carries
        // Distant Horizons' own parameters.
        if (!on(mc) || !MoonShadowMaps.ready() || strength <= 0.005f || mc.f_91063_ == null) return;
        IDhApiRenderProxy proxy = DhApi.Delayed.renderProxy;
        DhApiResult<Integer> colour = proxy.getDhColorTextureGlId();
        // With no colour texture id from Distant Horizons there is nothing to check the target
        // against, so the far ground is left as it is.
        if (!colour.success) return;
        int target = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        // Framebuffer 0 has no attachment to ask about; it counts as the wrong target.
        int colourBound = target == 0
                ? 0
                : GL30.glGetFramebufferAttachmentParameteri(
                        GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
        // Drawing only when Distant Horizons' colour texture is attachment 0 of the bound
        // framebuffer keeps the shadow out of any other picture.
        if (target == 0 || colourBound != colour.payload) {
            if (!wrongTargetLogged) {
                wrongTargetLogged = true;
                GarreTia.LOG.warn("[garretia] the Moon's shadows: Distant Horizons' picture is not the one bound, "
                        + "its far ground left unshaded");
            }
            return;
        }

        // A zero-to-one depth range is passed as scale 1 and offset 0; any other range gets 2 and
        // -1 as for Minecraft's depth.
        float scale = proxy.getDepthRange() == EDhApiDepthRange.ZERO_TO_POS_ONE ? 1f : 2f;
        // Distant Horizons' flat array is read transposed into the JOML matrix.
        Matrix4f inverse = new Matrix4f().setTransposed(d.dhInverseMvmProjectionMatrix.getValuesAsArray());
        // Only the far ground gets the ground curve; the near pass sends 0.
        float curve = (float) ClientSpace.groundCurve();
        boolean ok = pass(inverse, scale, scale == 1f ? 0f : -1f, proxy.getDepthDirection().farDepth,
                mc.f_91063_.m_109153_().m_90583_(), curve);
        if (ok && !farLogged) {
            farLogged = true;
            GarreTia.LOG.info("[garretia] the Moon's shadows drawn on Distant Horizons' far ground");
        }
    }

    /** Keeps the depth copy the size of Minecraft's main target. */
    private static void sizeDepth(RenderTarget main) {
        // Nothing to do when the copy exists and already has the main target's width and height.
        if (depthTexture != -1 && depthWidth == main.f_83915_ && depthHeight == main.f_83916_) return;

        if (depthTexture == -1) depthTexture = TextureUtil.generateTextureId();
        GlStateManager._bindTexture(depthTexture);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // Compare mode off, so the shader samples plain depth values rather than comparison
        // results.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, 0);
        // Null data only allocates storage; pass fills it by copying from the framebuffer.
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT32F, main.f_83915_, main.f_83916_, 0,
                GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, null);
        depthWidth = main.f_83915_;
        depthHeight = main.f_83916_;
        GarreTia.LOG.info("[garretia] the Moon's shadows: depth copy {}x{}", main.f_83915_, main.f_83916_);
    }

    /** A strip of two triangles covering the whole screen. */
    private static final float[] CORNERS = {-1, -1, 1, -1, -1, 1, 1, 1};

    /**
     * Returns true only when the quad was drawn; the callers log their first success on that.
     */
    private static boolean pass(Matrix4f inverse, float scale, float offset, float farDepth, Vec3 cam, float curve) {
        if (failed || depthTexture == -1) return false;

        // The depth copy only fits a view of the same size; any other is skipped.
        int[] view = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, view);
        if (view[2] != depthWidth || view[3] != depthHeight) {
            if (!sizeLogged) {
                sizeLogged = true;
                GarreTia.LOG.warn("[garretia] the Moon's shadows: a {}x{} view against a {}x{} depth copy, skipped",
                        view[2], view[3], depthWidth, depthHeight);
            }
            return false;
        }

        // Saved before the build as well, since build also changes the program, vertex array and
        // array buffer bindings.
        GlState saved = GlState.save(SAMPLERS.length);
        try {
            // A failed build has already set failed, so the finally still restores and later
            // frames return at once.
            if (program == -1 && !build()) return false;

            // The read framebuffer is set to the draw framebuffer so that the copy below takes the
            // depth of the very target about to be shaded.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, saved.drawFramebuffer);

            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTexture);
            // Copies a depthWidth by depthHeight block from the viewport's corner, which the size
            // check above made equal to the viewport.
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0,
                    view[0], view[1], depthWidth, depthHeight);

            int[] textures = {depthTexture,
                    MoonShadowMaps.heightTexture(0), MoonShadowMaps.heightTexture(1), MoonShadowMaps.heightTexture(2),
                    MoonShadowMaps.axesTexture(0), MoonShadowMaps.axesTexture(1), MoonShadowMaps.axesTexture(2),
                    MoonShadowMaps.blockTexture()};
            // Starts at unit 1 because unit 0 already holds the depth copy bound for the copy.
            for (int i = 1; i < textures.length; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[i]);
            }

            GL20.glUseProgram(program);
            GL20.glUniformMatrix4fv(uniform[0], false, inverse.get(new float[16]));
            GL20.glUniform2f(uniform[1], scale, offset);
            GL20.glUniform1f(uniform[2], farDepth);
            GL20.glUniform3f(uniform[3], (float) cam.f_82479_, (float) cam.f_82480_, (float) cam.f_82481_);
            // The callers check MoonShadowMaps.ready() first, so all five PLACE entries are set
            // here.
            for (int k = 0; k < 5; k++) {
                float[] p = MoonShadowMaps.PLACE[k];
                GL20.glUniform4f(uniform[4 + k], p[0], p[1], p[2], p[3]);
            }
            GL20.glUniform3f(uniform[9], (float) sun.x, (float) sun.y, (float) sun.z);
            GL20.glUniform1f(uniform[10], MoonShadowMaps.top());
            GL20.glUniform1f(uniform[11], keep);
            GL20.glUniform1f(uniform[12], strength);
            GL20.glUniform1f(uniform[13], gamma);
            GL20.glUniform1f(uniform[14], curve);

            // Blended over the colour, leaving its alpha as it is, with no depth test, culling or scissor.
            GL11.glEnable(GL11.GL_BLEND);
            // Colour blends by the shader's alpha, while alpha uses zero and one so the target's
            // own alpha stays as it was.
            GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ZERO, GL11.GL_ONE);
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);

            GL30.glBindVertexArray(vao);
            // Four vertices of CORNERS as a strip make two triangles over the whole screen.
            GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
            return true;
        } finally {
            saved.restore();
        }
    }

    private static boolean build() {
        try {
            // Any failure from here on, compile, link or a missing file, lands in the catch below.
            int vertex = compile(GL20.GL_VERTEX_SHADER, read(SHADERS + ".vsh"));
            int fragment = compile(GL20.GL_FRAGMENT_SHADER, read(SHADERS + ".fsh"));
            int p = GL20.glCreateProgram();
            GL20.glAttachShader(p, vertex);
            GL20.glAttachShader(p, fragment);
            // Binds Position to attribute 0 before linking, matching the attribute set up for the
            // corners below.
            GL20.glBindAttribLocation(p, 0, "Position");
            GL20.glLinkProgram(p);
            // The linked program keeps its compiled code, so the shader objects are no longer
            // needed.
            GL20.glDeleteShader(vertex);
            GL20.glDeleteShader(fragment);
            if (GL20.glGetProgrami(p, GL20.GL_LINK_STATUS) == 0)
                throw new IllegalStateException("link: " + GL20.glGetProgramInfoLog(p));

            // The program must be current for glUniform1i; the state saved by pass puts the old
            // program back.
            GL20.glUseProgram(p);
            for (int i = 0; i < SAMPLERS.length; i++)
                GL20.glUniform1i(GL20.glGetUniformLocation(p, SAMPLERS[i]), i);
            for (int i = 0; i < UNIFORMS.length; i++)
                uniform[i] = GL20.glGetUniformLocation(p, UNIFORMS[i]);

            vao = GL30.glGenVertexArrays();
            GL30.glBindVertexArray(vao);
            vbo = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, CORNERS, GL15.GL_STATIC_DRAW);
            GL20.glEnableVertexAttribArray(0);
            // Two tightly packed floats per corner, the x and y of CORNERS.
            GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, 0L);

            // program is set only after every step has gone through, so a build that throws leaves
            // it at -1.
            program = p;
            GarreTia.LOG.info("[garretia] the Moon's shadow shader is built");
            return true;
        } catch (RuntimeException | IOException e) {
            failed = true;
            GarreTia.LOG.error("[garretia] the Moon's shadow shader failed; no shadows on the Moon", e);
            return false;
        }
    }

    /**
     * Compiles one shader, or deletes it and throws with the GL log so build records the failure.
     */
    private static int compile(int type, String source) {
        int s = GL20.glCreateShader(type);
        GL20.glShaderSource(s, source);
        GL20.glCompileShader(s);
        if (GL20.glGetShaderi(s, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(s);
            GL20.glDeleteShader(s);
            throw new IllegalStateException("compile: " + log);
        }
        return s;
    }

    private static String read(String path) throws IOException {
        // Read from the classpath; a missing file gives null and is turned into an IOException
        // that build catches.
        try (InputStream in = MoonShadows.class.getResourceAsStream(path)) {
            if (in == null) throw new IOException("missing " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The whole of what a pass leaves changed, read back so that it can be left as found.
     */
    private record GlState(int program, int activeTexture, int[] textures, int vertexArray,
                           int arrayBuffer, int readFramebuffer, int drawFramebuffer,
                           boolean blend, int[] blendFunc, int[] blendEquation,
                           boolean depthTest, boolean depthMask, boolean cull, boolean scissor) {

        /**
         * Reads each unit's 2D binding by making it active in turn, then makes the first active
         * unit active again.
         */
        static GlState save(int units) {
            int active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            int[] textures = new int[units];
            for (int i = 0; i < units; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                textures[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            }
            GL13.glActiveTexture(active);
            return new GlState(
                    GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM),
                    active,
                    textures,
                    GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING),
                    GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING),
                    GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING),
                    GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                    GL11.glIsEnabled(GL11.GL_BLEND),
                    new int[]{GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB), GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                              GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA), GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)},
                    new int[]{GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB), GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA)},
                    GL11.glIsEnabled(GL11.GL_DEPTH_TEST),
                    GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK),
                    GL11.glIsEnabled(GL11.GL_CULL_FACE),
                    GL11.glIsEnabled(GL11.GL_SCISSOR_TEST));
        }

        /**
         * Puts back every unit's binding before the active unit, since binding a texture needs its
         * unit made active.
         */
        void restore() {
            GL20.glUseProgram(program);
            for (int i = 0; i < textures.length; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[i]);
            }
            GL13.glActiveTexture(activeTexture);
            GL30.glBindVertexArray(vertexArray);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            set(GL11.GL_BLEND, blend);
            GL14.glBlendFuncSeparate(blendFunc[0], blendFunc[1], blendFunc[2], blendFunc[3]);
            GL20.glBlendEquationSeparate(blendEquation[0], blendEquation[1]);
            set(GL11.GL_DEPTH_TEST, depthTest);
            GL11.glDepthMask(depthMask);
            set(GL11.GL_CULL_FACE, cull);
            set(GL11.GL_SCISSOR_TEST, scissor);
        }

        /**
         * Enables or disables a capability to match the saved flag.
         */
        private static void set(int cap, boolean on) {
            if (on) GL11.glEnable(cap);
            else GL11.glDisable(cap);
        }
    }
}
