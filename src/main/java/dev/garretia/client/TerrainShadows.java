/*
 * Draws cloud shadows across the rendered world in one full-screen pass. onRegisterShaders stores
 * the shader, and prepare keeps a depth texture sized to the main render target. On each call,
 * draw copies the target's depth into that texture, fills the shader uniforms from camera, wind,
 * sun direction and cloud texture state, and blends a quad over the screen. The shader, the
 * texture id and the texture's size are static state shared by these methods, and draw does
 * nothing until prepare has run at the current size.
 */
package dev.garretia.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.garretia.ClimbHeights;
import dev.garretia.CloudField;
import dev.garretia.GarreTia;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * Cloud shadows rendered from a copy of the scene depth as one full-screen pass.
 * Nothing is drawn if the shader did not load.
 */
public final class TerrainShadows {

    /**
     * Set only by the registration callback; it stays null when loading throws, which makes draw
     * return at once.
     */
    private static ShaderInstance shader;
    /**
     * GL texture id of the depth copy, -1 until prepare first runs; on a resize the id is kept and
     * its storage is reallocated.
     */
    private static int depthTexture = -1;
    /**
     * Size the depth texture was last allocated at; copyDepth and draw compare it with the target
     * on every call and skip on a mismatch.
     */
    private static int copyWidth, copyHeight;

    private TerrainShadows() {
    }

    /** Registers the cloud shadow shader. */
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // The consumer stores the instance once the event registers it; this vertex format
            // must match the one draw builds its quad with.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                            new ResourceLocation("garretia", "cloud_shadow"), DefaultVertexFormat.f_85814_),
                    shaderInstance -> shader = shaderInstance);
        } catch (IOException exception) {
            GarreTia.LOG.error("[garretia] cloud shadow shader failed to load", exception);
        }
    }

    /** Creates the depth copy texture, or recreates it when the main target's size changed. */
    public static void prepare(Minecraft minecraft) {
        RenderTarget target = minecraft.m_91385_();
        // Returns early when a texture already exists at the target's current size, so repeated
        // calls allocate only on the first call or after a resize.
        if (depthTexture != -1 && copyWidth == target.f_83915_ && copyHeight == target.f_83916_) return;
        if (depthTexture == -1) depthTexture = TextureUtil.generateTextureId();
        GlStateManager._bindTexture(depthTexture);
        // Nearest filtering keeps each texel's depth exact instead of blending the depths of
        // neighbouring pixels.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // With compare mode off, sampling yields the stored depth value rather than a comparison
        // result.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
        // Null data allocates level-0 storage without uploading anything; copyDepth fills it
        // later.
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT32F, target.f_83915_, target.f_83916_,
                0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, null);
        copyWidth = target.f_83915_;
        copyHeight = target.f_83916_;
        GarreTia.LOG.info("[garretia] cloud shadows: depth texture {}x{}", target.f_83915_, target.f_83916_);
    }

    /** Copies the main target's depth into the texture; -1 if the texture does not match the target size. */
    static int copyDepth(Minecraft minecraft) {
        RenderTarget target = minecraft.m_91385_();
        if (depthTexture == -1 || copyWidth != target.f_83915_ || copyHeight != target.f_83916_) return -1;
        GlStateManager._bindTexture(depthTexture);
        // Copies a rectangle of the texture's size from the read framebuffer's corner into level 0
        // at 0,0; nothing is reallocated here.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, target.f_83915_, target.f_83916_);
        return depthTexture;
    }

    /** Draws the cloud shadow over the scene as a full-screen quad. */
    public static void draw(RenderLevelStageEvent event, Minecraft minecraft) {
        if (shader == null || !CloudShadows.on(minecraft)) return;
        if (minecraft.f_91073_.m_46472_() != Level.f_46428_ || !FarClouds.ready()) return;
        float partial = event.getPartialTick();
        float day = minecraft.f_91073_.m_46942_(partial);
        float strength = CloudShadow.strength(day, minecraft.f_91073_.m_46722_(partial));
        // Skips the whole pass when the shadow would be nearly invisible.
        if (strength <= 0.005f) return;
        RenderTarget target = minecraft.m_91385_();
        // Same check as in copyDepth, done first so DepthSampler never receives -1.
        if (depthTexture == -1 || copyWidth != target.f_83915_ || copyHeight != target.f_83916_) return;
        target.m_83947_(false);
        int sceneDepth = copyDepth(minecraft);

        Vec3 cam = event.getCamera().m_90583_();
        double[] wind = CloudField.wind(minecraft.f_91073_.m_46467_());
        Vector3d sunReal = ClientSideTime.skyToReal(cam).transform(SolarFrame.sunDir(
                SolarClock.vanillaTimeOfDay(minecraft.f_91073_.m_6106_().m_6792_())));
        // Ground offset of the shadow, computed from the real sun direction at one below the cloud
        // shell height.
        double[] shift = CloudShadow.offset(sunReal, ClimbHeights.cloudShell() - 1.0);
        // Inverse of projection times the pose matrix, mapping clip-space positions back through
        // both transforms.
        Matrix4f invProjView = new Matrix4f(event.getProjectionMatrix())
                .mul(event.getPoseStack().m_85850_().m_252922_()).invert();

        shader.m_173350_("DepthSampler", sceneDepth);
        shader.m_173350_("CloudSampler", FarClouds.textureId());
        shader.m_173350_("NextSampler", FarClouds.nextTextureId());
        shader.m_173356_("Mix").m_5985_(FarClouds.mix());
        shader.m_173356_("InvProjView").m_5679_(invProjView);
        shader.m_173356_("CameraPos").m_5889_((float) cam.f_82479_, (float) cam.f_82480_, (float) cam.f_82481_);
        shader.m_173356_("Shift").m_7971_((float) shift[0], (float) shift[1]);
        // Adds the part of the current tick already elapsed: at partial 0.5 this adds 0.05 on x
        // and 0.015 on the second axis, so the wind moves between ticks.
        shader.m_173356_("Wind").m_7971_(
                (float) (wind[0] + 2.0 * partial / 20.0), (float) (wind[1] + 0.6 * partial / 20.0));
        shader.m_173356_("CloudY").m_5985_((float) ClimbHeights.cloudShell());
        shader.m_173356_("Strength").m_5985_(strength);
        RenderSystem.setShader(() -> shader);
        // The depth test is off so scene depth does not reject the quad, and depth writes are off
        // so the scene depth stays intact.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        // Corners at -1 and 1 on both axes, positions only, matching the registered vertex format.
        buffer.m_5483_(-1, -1, 0).m_5752_();
        buffer.m_5483_(1, -1, 0).m_5752_();
        buffer.m_5483_(1, 1, 0).m_5752_();
        buffer.m_5483_(-1, 1, 0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        // Restores fixed defaults rather than whatever state was set on entry.
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }
}
