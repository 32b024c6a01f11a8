// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky settings and the hooks its subclasses override.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
                                   boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** getBrightnessDependentFogColor. */
    public abstract Vec3 m_5927_(Vec3 fogColor, float brightness);

    /** isFoggyAt. */
    public abstract boolean m_5781_(int x, int y);

    /** getSunriseColor: none here; a subclass may give one. */
    public float[] m_7518_(float timeOfDay, float partialTick) {
        // Always null here; the game's base class gives a sunrise colour while the sun is near the
        // horizon.
        return null;
    }

    /** The height the clouds are drawn at, as constructed. */
    public float getCloudHeight() {
        return cloudLevel;
    }

    /** getCloudHeight. */
    public float m_108871_() {
        return getCloudHeight();
    }

    /** Forge's hook: true when the effects drew the sky themselves. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera,
                             Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** Forge's hook: true when the effects drew the clouds themselves. */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
                                double camX, double camY, double camZ, Matrix4f projectionMatrix) {
        return false;
    }

    /** Forge's hook: true when the effects drew the weather themselves. */
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
                                     double camX, double camY, double camZ) {
        return false;
    }

    /** Forge's hook: may change one lightmap pixel's colour. */
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker,
                                     float skyLight, int pixelX, int pixelY, Vector3f colors) {
    }

    /** Forge's hook: true when the effects ticked the rain themselves. */
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        return false;
    }

    /** The overworld's own effects. */
    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() {
            super(192.0F, true, SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 m_5927_(Vec3 fogColor, float brightness) {
            // Returns the colour unchanged here; the game's overworld darkens the fog colour with
            // the brightness.
            return fogColor;
        }

        @Override
        public boolean m_5781_(int x, int y) {
            return false;
        }
    }

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
