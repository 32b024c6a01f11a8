package dev.garretia.client;

import dev.garretia.ClimbHeights;
import dev.garretia.CloudField;
import dev.garretia.GarreTia;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

/**
 * One number: how much of the sky's weather you see, from the cloud over your column and your
 * height against the cloud layer.
 */
public final class ClientWeather {
	/** The most the cloud cover may change in one tick. */
	private static final float EASE_PER_TICK = 1 / 60f;

	/**
	 * Starts at full weather. underLevel is null until a level has been seen.
	 */
	private static float under = 1;
	private static ClientLevel underLevel;

	private ClientWeather() {
	}

	/** Once per client tick. */
	public static void tick(Minecraft minecraft) {
		ClientLevel level = minecraft.f_91073_;
		Camera camera = minecraft.f_91063_ == null ? null : minecraft.f_91063_.m_109153_();
		// Without a ready camera the weather shows in full, and the next level starts at its
		// target with no easing.
		if (level == null || camera == null || !camera.m_90593_()) {
			under = 1;
			underLevel = null;
			return;
		}
		boolean overworld = level.m_46472_() == Level.f_46428_;
		// The cloud over your column, in the overworld only.
		float target = overworld
				? cloudOver(CloudLayer.field(),
						camera.m_90583_().f_82479_, camera.m_90583_().f_82481_,
						level.m_46467_(), level.f_46438_)
				: 1f;
		// Eased within a level, set at once on entering one.
		under = level == underLevel ? ease(under, target) : target;
		underLevel = level;
	}

	/**
	 * The cloud density over a column, with the field blown by the wind and the rain level rounded
	 * to twentieths; 1 without a field.
	 */
	static float cloudOver(@Nullable CloudField field, double x, double z, long gameTime, float rain) {
		if (field == null) {
			return 1;
		}
		double[] wind = CloudField.wind(gameTime);
		// The field is sampled upwind by the wind's offset. Rain is rounded to twentieths, so 0.33
		// becomes round(6.6) / 20 = 0.35.
		return (float) field.density(x - wind[0], z - wind[1], Math.round(rain * 20) / 20.0);
	}

	/** One tick toward {@code to}, capped. */
	static float ease(float from, float to) {
		// From 0 to 1 takes 60 ticks, which is 3 seconds at 20 ticks a second.
		return from + Math.max(-EASE_PER_TICK, Math.min(EASE_PER_TICK, to - from));
	}

	/** 1 where the weather shows in full, 0 where none is seen. */
	public static float factor() {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft == null || minecraft.f_91063_ == null) return 1;
		ClientLevel level = minecraft.f_91073_;
		Camera camera = minecraft.f_91063_.m_109153_();
		if (level == null || !camera.m_90593_()) return 1;
		// The eased cloud cover is multiplied by the height fade, which uses a band of 32 blocks.
		return under * factor(level.m_46472_() == GarreTia.SPACE, level.m_46472_() == Level.f_46428_,
				camera.m_90583_().f_82480_, level.m_104583_().m_108871_(), 32.0);
	}

	/** Kept a function of plain numbers: none in space, and fading out above the cloud layer. */
	static float factor(boolean space, boolean overworld, double eyeY, double layer, double band) {
		if (space) return 0;
		// The overworld fades from the climb heights' cloud top. Other levels fade from their own
		// cloud height plus the band.
		if (overworld) return SkyFade.weather(eyeY, ClimbHeights.cloudTop(), band);
		return SkyFade.weather(eyeY, layer + band, band);
	}
}
