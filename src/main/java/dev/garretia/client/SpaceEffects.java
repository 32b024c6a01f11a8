/*
 * Client dimension effects that switch off what vanilla would draw for this dimension. The three
 * render hooks each return true without drawing anything, so vanilla treats sky, clouds and snow
 * or rain as already done. The colour override returns the same vector whatever its inputs. The
 * class holds no state, so its methods work in any order.
 */
package dev.garretia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Sky/fog properties for the space dimension. There is no air: the vanilla sky, clouds and
 * weather are all suppressed, and the sky is drawn by {@link ClientSpace}.
 */
public class SpaceEffects extends DimensionSpecialEffects {

    /**
     * Passes a NaN first argument and SkyType.NONE, with every boolean flag false.
     */
    public SpaceEffects() {
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    @Override
    public Vec3 m_5927_(Vec3 fogColor, float brightness) {
        // Both arguments are ignored, so every call returns the same constant.
        return Vec3.f_82478_;  // constant black fog
    }

    @Override
    public boolean m_5781_(int x, int y) {
        return false;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera,
                             Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        // Returning true reports the sky as handled, so the vanilla sky is skipped. The same holds
        // for clouds and weather below.
        return true;  // the vanilla sky is skipped
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
                                double camX, double camY, double camZ, Matrix4f projectionMatrix) {
        return true;  // no clouds
    }

    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
                                     double camX, double camY, double camZ) {
        return true;  // nor weather
    }
}
