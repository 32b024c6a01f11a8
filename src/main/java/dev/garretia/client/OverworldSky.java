/*
 * Decides, hook by hook, whether the vanilla overworld sky is drawn: each override returns true to
 * skip vanilla's part. The sky and clouds follow ClimbClouds.active(), and the falling rain and
 * its ticking follow whether ClientWeather.factor() has reached zero or below. Nothing is painted
 * here.
 */
package dev.garretia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;

/**
 * The overworld's sky effects: vanilla's own wherever we draw nothing. Where we paint the sky
 * ({@link ClimbClouds#active}) the vanilla sky and clouds are skipped for {@link SolarSky} and
 * {@link CloudLayer}; where none of the weather is seen ({@link ClientWeather#factor}) neither is
 * the vanilla rain. {@link ClimbClouds#isOverworldSky} knows this instance by identity.
 */
public final class OverworldSky extends DimensionSpecialEffects.OverworldEffects {

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera,
                             Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        // Returning true reports the sky as handled, so vanilla's is skipped; false leaves it to
        // vanilla.
        return ClimbClouds.active();
    }

    /**
     * The same test as renderSky, so the vanilla clouds go exactly when the vanilla sky goes and
     * CloudLayer stands in.
     */
    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
                                double camX, double camY, double camZ, Matrix4f projectionMatrix) {
        return ClimbClouds.active();
    }

    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
                                     double camX, double camY, double camZ) {
        // Above the weather no rain falls past the camera.
        return ClientWeather.factor() <= 0.0F;
    }

    /**
     * The same threshold as renderSnowAndRain, so the rain drawn and the rain ticked are dropped
     * together.
     */
    @Override
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        // Nor are its splashes and sounds about.
        return ClientWeather.factor() <= 0.0F;
    }
}
