package dev.garretia.client;

import dev.garretia.moon.MoonLand;
import dev.garretia.solar.MoonAxes;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Sky/fog properties for the Moon dimension: airless like space ({@link SpaceEffects}), with
 * the skylight tinted by earthlight.
 */
public final class MoonEffects extends SpaceEffects {

    /** The earthlight tint applied to the lightmap. */
    private static final float R = 0.30f, G = 0.35f, B = 0.45f;

    /**
     * Earthlight on the ground: at night the skylight rows of the lightmap are raised
     * toward the earthlight tint.
     */
    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker,
                                     float skyLight, int pixelX, int pixelY, Vector3f colors) {
        // dark is 0 once the value reaches 1, and 1 at or below 0.2. A value of 0.6 gives 0.5.
        float dark = Math.max(0.F, Math.min(1.F, (1.F - level.m_104805_(partialTicks)) / 0.8F));
        if (dark <= 0.F) {
            return;
        }
        // At full strength the tint tops out at (0.30, 0.35, 0.45).
        float strength = earthLight(level) * dark * LightTexture.m_234316_(level.m_6042_(), pixelY);
        if (strength <= 0.F) {
            return;
        }
        // Only ever lighten.
        colors.set(
                Math.max(colors.x, strength * R),
                Math.max(colors.y, strength * G),
                Math.max(colors.z, strength * B));
    }

    /**
     * Earthlight at the camera's lunar spot: Earth's lit fraction times how high Earth
     * stands in the local frame at the camera's position. It ramps from 0 at -2 degrees
     * elevation to full at 8 degrees.
     */
    static float earthLight(ClientLevel level) {
        Minecraft mc = Minecraft.m_91087_();
        // Before the game renderer exists there is no camera position, so there is no earthlight.
        if (mc.f_91063_ == null) {
            return 0.F;
        }
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        long day = level.m_6106_().m_6792_();
        double angle = SolarClock.vanillaTimeOfDay(day);
        double time = SolarFrame.days(day);
        Vector3d earth = MoonAxes.earthSeen(angle, time);
        Vector3d sun = MoonAxes.sunSeen(angle, time);
        // For unit vectors, Earth along the sun gives 0 and Earth opposite the sun gives 1.
        double phase = (1.D - earth.dot(sun)) / 2.D;
        Vector3d local = MoonLand
                .frame(cam.f_82479_, cam.f_82481_)
                .transformInverse(new Vector3d(earth).normalize());
        // The clamp keeps asin inside its domain despite rounding.
        double elev = Math.toDegrees(Math.asin(Math.max(-1.D, Math.min(1.D, local.y))));
        // Example: an elevation of 3 degrees gives 0.5.
        double seen = Math.max(0.D, Math.min(1.D, (elev + 2.D) / 10.D));
        return (float) (phase * seen);
    }
}
