/*
 * Works out where the sun and the Moon stand for the camera, and draws them along with the
 * overworld's air, the far Earth, the Earth's limb glow, a lens flare and the view from inside the
 * sun. Each draw path first builds a Now through make(), from the overworld's land, a space frame
 * or the Moon's frame. It then brackets its drawing between begin() and end(), which set and
 * restore projection, model-view, depth, cull and blend. Two pieces of state are shared.
 * eclipseLight is written by overworld() and read by the darkening, stars, fog and drawing code.
 * VIEW must be filled by rememberView() before drawFlare() reads it in the same frame.
 */
package dev.garretia.client;

import com.dragonminez.client.systems.DragonSkyState;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.garretia.ClimbHeights;
import dev.garretia.GarreTia;
import dev.garretia.body.Face;
import dev.garretia.body.Frame;
import dev.garretia.body.Planet;
import dev.garretia.body.PlanetBody;
import dev.garretia.body.PlanetWorlds;
import dev.garretia.body.Planets;
import dev.garretia.solar.EarthAir;
import dev.garretia.solar.EarthCover;
import dev.garretia.solar.EclipseView;
import dev.garretia.solar.MoonAxes;
import dev.garretia.solar.SkySizes;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;
import dev.garretia.solar.SunNear;

import java.io.IOException;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The sun, the Moon and the Earth in the sky, wherever the camera is: over the overworld through
 * its air, in space, or on the Moon.
 *
 * <p>Everything is worked out in the planet's frame (the frame {@link SolarFrame} moves the sun
 * and the Moon in) from where the camera stands in it, and turned into the real frame to be
 * drawn. Small bodies are drawn larger than they are ({@link SkySizes}), and what an eclipse
 * hides is measured on the discs as drawn ({@link EclipseView}, {@link EarthCover}), so what is
 * dimmed matches what is seen.</p>
 */
public final class SolarSky {

    /**
     * One moment of the sky, seen from one place.
     *
     * @param timeOfDay       the overworld's time of day the sun and the Moon stand at
     * @param days            the days gone, for the Moon's orbit
     * @param toReal          the turn from the planet's frame into the real frame
     * @param earthFrom       where the camera is, from the Earth's centre, in the planet's frame
     * @param sunWorld        the unit direction to the sun, in the real frame
     * @param moonTopo        from the camera to the Moon's centre, in the real frame
     * @param moonBehindEarth whether the Moon is farther off than the Earth
     * @param pink            how pink the twilight is, 0 to 1; 0 without air
     * @param dust            how dusty the low sun's air is, 0 to 1; 0 without air
     * @param air             whether the sky is seen through the overworld's air
     */
    public record Now(double timeOfDay, double days, Quaterniond toReal, Vector3d earthFrom,
                      Vector3d sunWorld, Vector3d moonTopo, boolean moonBehindEarth,
                      float pink, float dust, boolean air) {}

    /** How far off the sky's glows and the far bodies are drawn. */
    private static final double SKY = 100.0;
    /** The far plane the sky is drawn with. */
    private static final float FAR = 1_000_000.0F;
    /** Beyond this distance ClientSpace no longer draws the Earth, and it becomes a far body. */
    private static final double EARTH_FAR = 980000.0;

    /** Steps round the sky dome and the balls, and from pole to pole. */
    private static final int SEGMENTS = 48;
    /**
     * Half of SEGMENTS, so dome and ball cells span 7.5° both ways: 360° over 48 and 180° over 24.
     */
    private static final int RINGS = 24;
    /** Cells along a cube side's edge. */
    private static final int CUBE_CELLS = 8;

    /** How much darker the sun's limb is than its centre. */
    private static final double LIMB = 0.6;

    /**
     * The neutral tint used wherever there is no air to colour the light.
     */
    private static final float[] WHITE = {1.0F, 1.0F, 1.0F};
    /**
     * The sun's base colour: drawSun multiplies it by the air's tint, and the flare uses it as it
     * is.
     */
    private static final float[] SUN = {1.0F, 0.97F, 0.90F};
    /** The sun seen from inside, at the centre and at the surface. */
    private static final float[] CORE = {1.0F, 1.0F, 0.96F};
    private static final float[] PHOTOSPHERE = {1.0F, 0.80F, 0.45F};
    private static final float[] CORONA = {0.85F, 0.90F, 1.0F};
    private static final float[] PROMINENCE = {1.0F, 0.35F, 0.45F};
    private static final float[] RING = {1.0F, 0.95F, 0.92F};
    /** The Moon deep in the Earth's shadow, lit only by the red of the Earth's sunsets. */
    private static final float[] BLOOD = {1.0F, 0.42F, 0.28F};
    /** How much of the sunlight the Earth's shadow takes from the Moon. */
    private static final float EARTH_SHADOW = 0.9F;
    /** Earthlight on the Moon's night side, with the Earth full. */
    private static final float EARTHSHINE = 0.3F;
    /**
     * The colour earthshine adds, handed to MoonNear with a strength of EARTHSHINE times the
     * Earth's lit share.
     */
    private static final float[] EARTHLIGHT = {0.30F, 0.35F, 0.45F};
    /** The far Earth's colour at full daylight. */
    private static final float[] EARTH = {0.32F, 0.48F, 0.80F};

    /** The lens ghosts along the line from the sun through the screen's centre: place on it, size, colour. */
    private static final float[][] GHOSTS = {
            {0.55F, 0.05F, 1.0F, 0.85F, 0.55F},
            {0.25F, 0.08F, 0.60F, 1.0F, 0.60F},
            {-0.25F, 0.12F, 0.55F, 0.70F, 1.0F},
            {-0.55F, 0.06F, 1.0F, 0.60F, 0.45F},
            {-0.95F, 0.20F, 0.50F, 0.80F, 1.0F},
    };
    /** How many rays the camera's aperture throws round the sun. */
    private static final int RAYS = 6;

    /**
     * Both are set only by the registration callbacks. While they are null, drawSun uses the plain
     * position-colour shader and drawFlare returns early.
     */
    private static ShaderInstance sunShader;
    private static ShaderInstance flareShader;

    /** The view turn at the last sky stage, for what is drawn at the end of the level. */
    private static final Matrix4f VIEW = new Matrix4f();

    /** The light an eclipse leaves over the overworld, 1 outside one; kept for the sky's darkening. */
    private static volatile float eclipseLight = 1.0F;

    private SolarSky() {}

    /**
     * The two registrations share one try block, so whichever construction throws ends both; each
     * field is written only by its own callback.
     */
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // Each field stays null if its shader fails to load: the sun is then drawn plain and
            // the flare not at all.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("garretia", "sun"), DefaultVertexFormat.f_85819_), s -> sunShader = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("garretia", "flare"), DefaultVertexFormat.f_85819_), s -> flareShader = s);
        } catch (IOException e) {
            GarreTia.LOG.error("[garretia] the sun's shaders failed to load", e);
        }
    }

    // =================== the moment ===================

    /** The overworld's sky at a spot: the sun and the Moon over it, turned as its sky is. */
    public static Now now(ClientLevel level, double x, double y, double z) {
        // The camera's land position is carried into the planet's frame through the face under it,
        // so the sun and Moon vectors can be measured from there.
        PlanetBody body = ClientSpaceState.current().body();
        Face face = body.faceAt(x, z);
        // The overworld is drawn by its level's own clock, a whole tick at a time, like the stars.
        return make(level.m_6106_().m_6792_(), ClientSideTime.skyToReal(new Vec3(x, y, z)),
                body.fromLand(face, x, y, z), true);
    }

    /** The sky from space, at the player's own day time when its timeline has one. */
    public static Now nowInSpace(ClientLevel level, Frame camFrame, Vec3 cam, float partialTick) {
        // A NaN day time means the player's timeline has none, and the level's own time is used
        // instead.
        double dayTime = ClientFrames.mineDayTime(partialTick);
        if (Double.isNaN(dayTime)) dayTime = level.m_6106_().m_6792_();
        // Conjugating the frame's unit turn inverts it, and that inverse becomes toReal.
        return make(dayTime, new Quaterniond(camFrame.turn()).conjugate(), camFrame.toPlanet(cam), false);
    }

    /** The sky from the Moon, at the level's day time, as the Moon's frame is placed. */
    public static Now nowOnMoon(ClientLevel level, Frame camFrame, Vec3 cam) {
        // Unlike nowInSpace, this takes no partial tick and always uses the level's time.
        return make(level.m_6106_().m_6792_(), new Quaterniond(camFrame.turn()).conjugate(), camFrame.toPlanet(cam), false);
    }

    /**
     * Every Now is built here. SolarFrame's positions minus the camera's give camera-relative
     * vectors in the planet's frame, and these are turned into the real frame; transform works in
     * place on these fresh vectors. The sun keeps only its direction, while the Moon keeps its
     * distance.
     */
    private static Now make(double dayTime, Quaterniond toReal, Vector3d from, boolean air) {
        double t = SolarClock.vanillaTimeOfDay(dayTime);
        // Kept fractional, so the Moon moves within a day and wander() eases between days.
        double days = dayTime / SolarClock.DAY;
        Vector3d sun = SolarFrame.sunPos(t).sub(from);
        Vector3d moon = SolarFrame.moonPos(t, days).sub(from);
        // Compares the camera–Moon distance with the camera's distance from the Earth's centre;
        // drawBodies uses this to order the far Earth and the Moon.
        boolean behind = moon.length() > from.length();
        // Twilight's colours change from one evening to the next, and only air shows them.
        return new Now(t, days, toReal, from, toReal.transform(sun).normalize(), toReal.transform(moon), behind,
                air ? wander(days, 1) : 0.0F, air ? wander(days, 2) : 0.0F, air);
    }

    /** The overworld's sky at the camera, keeping the light its eclipse leaves. */
    private static Now overworld(ClientLevel level, Vec3 cam) {
        Now now = now(level, cam.f_82479_, cam.f_82480_, cam.f_82481_);
        // The only write of eclipseLight: every overworld Now from the draw, fog and sky-light
        // paths refreshes it for the latest camera.
        eclipseLight = (float) EclipseView.light(uncovered(now, sunDrawn(now)));
        return now;
    }

    /** A value wandering through 0 to 1: a fresh one each day, eased in from the day before. */
    private static float wander(double days, int salt) {
        // Floor rather than a cast, so negative days go to the day below: −0.5 gives day −1 and f
        // 0.5.
        long day = (long) Math.floor(days);
        double f = days - day;
        // Smoothstep easing: f 0.25 becomes 0.15625, and its slope is zero at both ends, so each
        // day's value joins the next without a kink.
        f = f * f * (3 - 2 * f);
        // At f 0 this is exactly the day's own hash, and it tends to the next day's as f nears 1;
        // day 3.25 gives 0.84375·hash(3) + 0.15625·hash(4).
        return (float) (hash(day, salt) * (1 - f) + hash(day + 1, salt) * f);
    }

    /** A day number and a salt hashed to [0, 1). */
    private static double hash(long day, int salt) {
        // The salt is widened to long before the multiply, and long multiplication wraps; the
        // shifts and the second multiply then spread every input bit across the word.
        long h = day * 0x9E3779B97F4A7C15L + salt * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // The top 53 bits over 2^53.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** From the camera to the sun's centre, in the planet's frame. */
    private static Vector3d sunFrom(Now now) {
        // Recomputed in the planet's frame from the time in Now, rather than read from sunWorld,
        // which is turned and normalised; each call returns a fresh vector that callers may
        // change.
        return SolarFrame.sunPos(now.timeOfDay()).sub(now.earthFrom());
    }

    /** From the camera to the Moon's centre, in the planet's frame. */
    private static Vector3d moonFrom(Now now) {
        return SolarFrame.moonPos(now.timeOfDay(), now.days()).sub(now.earthFrom());
    }

    /**
     * Read on every call, so a change to the planet-shape option shows on the next frame.
     */
    private static boolean cube() {
        return ClientOptions.planetShape() == PlanetSetting.CUBE;
    }

    /** A direction's height over the horizon in degrees; straight up where there is no horizon. */
    private static double elevation(Now now, Vector3dc real) {
        if (!now.air()) return 90.0;
        // The clamp stops rounding from pushing the sine just past ±1, where asin would give NaN.
        return Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, real.y() / real.length()))));
    }

    /** How much a body swells toward the horizon; not at all without air. */
    private static double swell(Now now, Vector3dc real) {
        return now.air() ? SkySizes.horizon(Math.toRadians(elevation(now, real))) : 1.0;
    }

    // =================== what is seen ===================

    /** The sun's drawn half-angle: magnified while it is small, and swollen low over the horizon. */
    public static double sunDrawn(Now now) {
        // SkySizes.width gives the angular width of radius R at this distance, drawn() magnifies
        // it, halving gives the half-angle, and swell enlarges it toward the horizon.
        return SkySizes.drawn(SkySizes.width(SunNear.R, sunFrom(now).length())) / 2 * swell(now, now.sunWorld());
    }

    /** The Moon's drawn half-angle, the same way. */
    private static double moonDrawn(Now now) {
        return SkySizes.drawn(SkySizes.width(SolarFrame.MOON_HALF, moonFrom(now).length())) / 2
                * swell(now, now.moonTopo());
    }

    /** How much of the sun, drawn at {@code drawn}, is left clear of the Moon and the Earth. */
    public static double sunShown(Now now, double drawn) {
        // A product of the Moon's share and the Earth's share, so either one covering the sun
        // fully takes the result to zero.
        return uncovered(now, drawn) * earthCover(now, drawn);
    }

    /** How much of the sun the Moon leaves clear: discs with the sphere setting, squares with the cube. */
    private static double uncovered(Now now, double sunHalf) {
        Vector3d toSun = sunFrom(now);
        Vector3d toMoon = moonFrom(now);
        // A Moon behind the sun covers nothing.
        if (toMoon.length() >= toSun.length()) return 1;
        double moonHalf = moonDrawn(now);
        // normalize() works in place, so s and m are toSun and toMoon themselves; the distance
        // test above has to run before this.
        Vector3d s = toSun.normalize();
        Vector3d m = toMoon.normalize();
        // With round discs only the angle between the centres matters.
        if (!cube()) return EclipseView.uncovered(sunHalf, moonHalf, s.angle(m));
        // The cube sun shows the face whose axes SunNear gives; the Moon's offset is measured
        // along them.
        Matrix3d axes = SunNear.axes(SolarFrame.sunDir(now.timeOfDay()));
        double along = m.dot(s);
        // Each offset is the Moon's angle from the sun's centre along one face axis: a Moon 0.01
        // rad off along the first axis gives atan2(sin 0.01, cos 0.01) = 0.01.
        double dx = Math.atan2(m.dot(axes.getColumn(0, new Vector3d())), along);
        double dy = Math.atan2(m.dot(axes.getColumn(1, new Vector3d())), along);
        return EclipseView.uncoveredSquares(sunHalf, moonHalf, dx, dy);
    }

    /** How much of the sun the Earth leaves clear; through the air the ground hides the sun itself. */
    private static double earthCover(Now now, double sunHalf) {
        if (now.air()) return 1;
        Vector3d toSun = sunFrom(now);
        // An Earth farther off than the sun is behind it and covers nothing, as for the Moon.
        if (now.earthFrom().length() >= toSun.length()) return 1;
        // The Earth's centre lies at −earthFrom from the camera. EarthCover takes it with the sun
        // vector, the drawn half-angle and the body's half-size, square or round by the setting.
        return EarthCover.uncovered(now.earthFrom(), toSun, sunHalf,
                ClientSpaceState.current().body().half(), cube());
    }

    /** The stars left beside a sun of the drawn size: all of them until it fills much of the sky. */
    public static float starsLeft(Now now) {
        // Doubled, because SunNear.starsLeft takes the full drawn width.
        return (float) SunNear.starsLeft(2 * sunDrawn(now));
    }

    /** The stars an eclipse brings out over the overworld. */
    public static float eclipseStars() {
        // Reads the last eclipseLight, so it follows the most recent overworld Now.
        return (float) EclipseView.stars(eclipseLight);
    }

    /** The sky-darken value, dimmed toward night as far as an eclipse over the overworld takes the light. */
    public static float eclipseSkyDarken(float darken) {
        // Noon's 1 with half the light left gives 0.2 + 0.8 × 0.5 = 0.6, and no light left gives
        // the night's 0.2.
        float light = eclipseLight;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With full light, with no level or outside the overworld, the given value passes through
        // unchanged.
        if (light >= 1.0F || level == null || level.m_46472_() != Level.f_46428_) return darken;
        // The value runs from 0.2 at night to 1 at noon; the eclipse pulls it toward the night's.
        return 0.2F + (darken - 0.2F) * light;
    }

    /** The light the sky's clouds are lit by: what an eclipse leaves, and nothing in the dragon's darkness. */
    public static float skyLight(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // eclipseLight is refreshed from the camera only in the overworld; anywhere else the value
        // from the last overworld frame is used.
        if (mc.f_91073_ != null && mc.f_91063_ != null && mc.f_91073_.m_46472_() == Level.f_46428_) {
            overworld(mc.f_91073_, mc.f_91063_.m_109153_().m_90583_());
        }
        return eclipseLight * (1.0F - DragonSkyState.darkness(partialTick));
    }

    /**
     * The light on the Moon's ground: the sun, taken by the Earth's shadow and reddened in it, tinted
     * by the air it is seen through low over the overworld, and the Earth's light on its night side.
     */
    public static MoonNear.Light moonLight(Now now) {
        double t = now.timeOfDay(), days = now.days();
        // At depth 0 the tint stays white and the sunlight whole. At depth 1 the tint is BLOOD and
        // the sunlight is 1 − 0.9 = 0.1.
        double depth = EclipseView.lunarDepth(SolarFrame.sunDir(t), SolarFrame.moonDir(t, days),
                SolarFrame.moonDistance(days));
        float[] tint = new float[3];
        // Only when the view is through the overworld's air does the Moon take the tint of its
        // height in the sky; otherwise the tint is WHITE.
        float[] low = now.air() ? SkyColours.sunTint(elevation(now, now.moonTopo()), now.pink()) : WHITE;
        for (int i = 0; i < 3; i++) tint[i] = DayLight.lerp(1.0F, BLOOD[i], (float) depth) * low[i];
        // The Earth's lit share as seen from the Moon: 1 when the Earth is full.
        Vector3d earth = MoonAxes.earthSeen(t, days);
        Vector3d sun = MoonAxes.sunSeen(t, days);
        // For unit directions seen from the Moon: an Earth opposite the sun (dot −1) gives 1, one
        // at a right angle (dot 0) gives 0.5, and one in line with the sun gives 0.
        float phase = (float) ((1.0 - earth.dot(sun)) / 2.0);
        return new MoonNear.Light(1.0F - EARTH_SHADOW * (float) depth, EARTHSHINE * phase, EARTHLIGHT, tint);
    }

    // =================== fog ===================

    /** The overworld's haze colour where the camera looks, or null where the vanilla fog stays. */
    public static float[] fogColour(Minecraft mc, Camera camera, float partialTick) {
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != Level.f_46428_) return null;
        // overworld() runs before the checks below, so eclipseLight is refreshed even where the
        // vanilla fog is kept.
        Now now = overworld(mc.f_91073_, camera.m_90583_());
        // Only the sky we paint has this haze, and only air: under water or in lava the fog is
        // vanilla's.
        if (!ClimbClouds.active() || camera.m_167685_() != FogType.NONE) return null;
        Vector3f look = camera.m_253058_();
        double[] c = SkyColours.horizon(look.x(), look.z(), sun(now), now.pink(), now.dust(), eclipseLight);
        float[] weather = weather(mc.f_91073_, partialTick);
        // Multiplied channel by channel by the rain and thunder dimming, just as drawAir's sky is.
        return new float[]{(float) c[0] * weather[0], (float) c[1] * weather[1], (float) c[2] * weather[2]};
    }

    /** Where there is no air there is no fog: the fog is pushed out past everything. */
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        Planet planet = PlanetWorlds.of(level.m_46472_());
        // Space always loses its fog, and any other level only when PlanetWorlds knows it as a
        // planet without air; unknown levels and planets with air keep the usual fog.
        if (level.m_46472_() != GarreTia.SPACE && (planet == null || planet.air())) return;
        // Both planes at FAR, the far plane the bodies are projected with, so fog reaches nothing
        // that is drawn.
        event.setNearPlaneDistance(FAR);
        event.setFarPlaneDistance(FAR);
        // Forge applies the changed plane distances only when this event is canceled.
        event.setCanceled(true);
    }

    /** Rain and thunder dim the haze and the sky, by vanilla's fog's own amounts. */
    private static float[] weather(ClientLevel level, float partialTick) {
        float rain = level.m_46722_(partialTick);
        float storm = 1.0F - level.m_46661_(partialTick) * 0.5F;
        // Rain 1 without thunder gives (0.5, 0.5, 0.6), and full thunder halves that again to
        // (0.25, 0.25, 0.3); blue always keeps the most.
        return new float[]{(1.0F - rain * 0.5F) * storm, (1.0F - rain * 0.5F) * storm, (1.0F - rain * 0.4F) * storm};
    }

    private static double[] sun(Now now) {
        return new double[]{now.sunWorld().x, now.sunWorld().y, now.sunWorld().z};
    }

    // =================== drawing ===================

    /** Keeps the view turn of this frame's sky stage. */
    public static void rememberView(Matrix4f view) {
        // Copied into VIEW, so drawFlare, which runs at the end of the level, uses this frame's
        // turn as long as this is called first.
        VIEW.set(view);
    }

    /** The overworld's sky: its air, the sun and the Moon, where we paint the sky at all. */
    public static void drawBodies(RenderLevelStageEvent event, Minecraft mc) {
        // Where the sky is not painted here, the vanilla sky stays and nothing is drawn.
        if (!ClimbClouds.active()) return;
        Vec3 cam = event.getCamera().m_90583_();
        Now now = overworld(mc.f_91073_, cam);
        // The air thins out from the build limit up, as the sky fades into space's.
        float keep = 1.0F - SkyFade.factor(cam.f_82480_, mc.f_91073_.m_151558_(), ClimbHeights.HANDOFF_Y);
        Matrix4f stage = event.getPoseStack().m_85850_().m_252922_();
        begin(event);
        // With depth off, order decides overlap: the air goes first over the stars, then the sun,
        // then the Moon, which has to cover the sun in an eclipse.
        drawAir(stage, now, weather(mc.f_91073_, event.getPartialTick()), keep);
        drawSun(stage, mc, now, cam, event.getPartialTick());
        drawMoon(stage, now, moonAlpha(now, keep));
        end();
    }

    /**
     * The bodies seen from space or the Moon: with {@code sunAndFar} the sun and, once the Earth is
     * past where ClientSpace draws it, the Earth; with {@code moon} the Moon. The nearer of the Moon
     * and the far Earth is drawn over the other.
     */
    public static void drawBodies(RenderLevelStageEvent event, Minecraft mc, Now now, boolean sunAndFar, boolean moon) {
        Vec3 cam = event.getCamera().m_90583_();
        Matrix4f stage = event.getPoseStack().m_85850_().m_252922_();
        // The far Earth is drawn only along with the sun, and only from EARTH_FAR out.
        boolean far = sunAndFar && now.earthFrom().length() >= EARTH_FAR;
        begin(event);
        if (sunAndFar) drawSun(stage, mc, now, cam, event.getPartialTick());
        // Without depth, the later body covers the earlier. A Moon behind the Earth is drawn first
        // and the Earth over it; otherwise the Earth goes first.
        if (far && !(moon && now.moonBehindEarth())) drawFarEarth(stage, now);
        if (moon) drawMoon(stage, now, 1.0F);
        if (far && moon && now.moonBehindEarth()) drawFarEarth(stage, now);
        end();
    }

    /** A far projection and an untouched model-view; nothing drawn on the sky tests or writes depth. */
    private static void begin(RenderLevelStageEvent event) {
        // A copy, so the event's projection is left as it is; only its depth terms change.
        Matrix4f projection = new Matrix4f(event.getProjectionMatrix());
        float near = 0.5F;
        // The standard perspective depth terms for near 0.5 and far FAR; field of view and aspect
        // stay as the event had them, so bodies out to FAR stay inside the clip range.
        projection.m22(-(FAR + near) / (FAR - near));
        projection.m32(-2.0F * FAR * near / (FAR - near));
        begin(projection);
    }

    /** The given projection and an untouched model-view, with no depth test or write and no culling. */
    private static void begin(Matrix4f projection) {
        // Undone by restoreProjectionMatrix in end; the two stay paired.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        // The model-view stack gets an entry here that end() removes, so the caller's model-view
        // comes back intact.
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        // Depth test and writes are off: the sky lies behind the level, and overlap among bodies
        // comes only from the order of drawing.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
    }

    /**
     * Undoes begin() and also resets the shader colour and blend function that the draws changed.
     * Every begin() must reach this; the draw methods return early only before begin() or inside a
     * caller's bracket.
     */
    private static void end() {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /**
     * The overworld's air: every direction of the sky in its colour at this sun. It is laid over
     * what is drawn already as much as the day is bright, so the stars show through at night and
     * in an eclipse; {@code keep} thins it as the camera climbs out of the air.
     */
    private static void drawAir(Matrix4f stage, Now now, float[] weather, float keep) {
        // Air thinned to nothing draws nothing.
        if (keep <= 0.0F) return;
        double[] sun = sun(now);
        float light = eclipseLight;
        // The alpha of every vertex: how much of what lies behind the air it hides. It follows the
        // sun's height through SkyColours.smooth and is cut by an eclipse and by climbing out, so
        // stars stay at night and in a deep eclipse.
        float cover = (float) SkyColours.smooth(-0.12, 0.12, sun[1]) * light * keep;
        // One colour per grid vertex, RINGS + 1 rows from pole to pole by SEGMENTS columns, shared
        // by the four quads meeting there.
        float[][] colour = new float[(RINGS + 1) * SEGMENTS][];
        for (int i = 0; i <= RINGS; i++) {
            // Ring i's elevation: −90° at 0, the horizon at 12, +90° at 24.
            double e = -Math.PI / 2 + Math.PI * i / RINGS;
            for (int j = 0; j < SEGMENTS; j++) {
                double a = 2 * Math.PI * j / SEGMENTS;
                double dx = Math.cos(e) * Math.cos(a), dy = Math.sin(e), dz = Math.cos(e) * Math.sin(a);
                double[] night = SkyColours.night(dx, dy, dz);
                double[] day = SkyColours.day(dx, dy, dz, sun, now.pink(), now.dust());
                float[] c = new float[4];
                // The eclipse takes the sky back toward the night's, as SkyColours.horizon does.
                for (int k = 0; k < 3; k++) c[k] = (float) (night[k] + (day[k] - night[k]) * light) * weather[k] * keep;
                c[3] = cover;
                colour[i * SEGMENTS + j] = c;
            }
        }
        RenderSystem.setShader(GameRenderer::m_172811_);
        // Premultiplied: the air's light is added, and what lies under it kept as far as the day
        // leaves it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // With ONE, ONE_MINUS_SRC_ALPHA the result is air + behind × (1 − cover): at cover 0 the
        // air only adds light, at cover 1 it replaces what is behind.
        BufferBuilder b = Draw.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < RINGS; i++) {
            for (int j = 0; j < SEGMENTS; j++) {
                // Wraps the last column back to the first, so the dome has no seam.
                int jn = (j + 1) % SEGMENTS;
                dome(b, stage, i, j, colour[i * SEGMENTS + j]);
                dome(b, stage, i, jn, colour[i * SEGMENTS + jn]);
                dome(b, stage, i + 1, jn, colour[(i + 1) * SEGMENTS + jn]);
                dome(b, stage, i + 1, j, colour[(i + 1) * SEGMENTS + j]);
            }
        }
        Draw.mesh(b);
    }

    private static void dome(BufferBuilder b, Matrix4f pose, int ring, int segment, float[] c) {
        // The same angles as drawAir's colour loop, so each vertex, SKY units out, gets the colour
        // worked out for its own direction.
        double e = -Math.PI / 2 + Math.PI * ring / RINGS;
        double a = 2 * Math.PI * segment / SEGMENTS;
        b.m_252986_(pose, (float) (SKY * Math.cos(e) * Math.cos(a)), (float) (SKY * Math.sin(e)),
                (float) (SKY * Math.cos(e) * Math.sin(a))).m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
    }

    /**
     * The sun: its surface as a ball (a cube with the cube setting) in its own axes, as bright as
     * SkyColours reads a disc of its shown share and height, dimmed by the cloud before it; then
     * the corona and prominences round it while it is close, or while the Moon covers it.
     */
    private static void drawSun(Matrix4f stage, Minecraft mc, Now now, Vec3 cam, float partialTick) {
        boolean cube = cube();
        // SunNear.local gives the camera's place in the sun's frame, and height its height over
        // the surface, sphere or cube.
        double height = SunNear.height(SunNear.local(now.earthFrom(), now.timeOfDay()), cube);
        // From inside, drawInside paints the sun instead.
        if (height <= 0) return;
        Vector3d toSun = sunFrom(now);
        double half = sunDrawn(now);
        // The Moon's cover is kept apart from shown, because glare and the corona answer to the
        // Moon covering the sun in particular.
        double uncovered = uncovered(now, half);
        double shown = uncovered * earthCover(now, half);
        float cloud = now.air() ? CloudLayer.overSun(mc, cam, now.sunWorld(), partialTick) : 0.0F;
        // uncovered < 1 tells glare that the Moon is over part of the sun; the cloud in front then
        // takes off its share.
        float bright = SkyColours.glare(shown, elevation(now, now.sunWorld()), uncovered < 1) * (1.0F - cloud);
        float[] tint = now.air() ? SkyColours.sunTint(elevation(now, now.sunWorld()), now.pink()) : WHITE;
        float[] rgb = {SUN[0] * tint[0], SUN[1] * tint[1], SUN[2] * tint[2]};

        // Drawn nearer than it is while magnified, then the whole scaled toward the camera: far
        // off to the sky's distance, close by so its nearest point stays past the near plane.
        Vector3d place = SkySizes.drawnPlace(toSun, SunNear.R).div(swell(now, now.sunWorld()));
        // Dividing by the swell brought the sun nearer, so its unchanged radius looks larger
        // toward the horizon.
        double d = place.length();
        // The surface's height scaled to the drawn distance: the gap, as drawn, between the camera
        // and the nearest point of the surface.
        double nearest = height * d / toSun.length();
        // Uniform scaling about the camera keeps every angle. Far off, SKY / d puts the centre 100
        // out, so d 50 gives s 2. Close by, 2 / nearest keeps the nearest point 2 out, past the
        // near plane of 0.5, so nearest 0.01 gives s 200. FAR / (2d) keeps the centre within half
        // the far plane.
        double s = Math.min(Math.max(SKY / d, 2.0 / Math.max(nearest, 1.0e-6)), FAR / (2.0 * d));
        Vector3d centre = now.toReal().transform(place).mul(s);
        // The sun's own axes from SunNear, carried into the real frame so that the cube's faces
        // and the texture turn with it.
        Matrix3d axes = new Matrix3d().rotation(now.toReal()).mul(SunNear.axes(SolarFrame.sunDir(now.timeOfDay())));
        boolean textured = sunShader != null;
        if (textured) {
            // The surface's detail grows as the camera nears it.
            sunShader.m_173356_("Pixels").m_5985_(SunNear.pixels(SunNear.lod(height)));
            RenderSystem.setShader(() -> sunShader);
        } else {
            RenderSystem.setShader(GameRenderer::m_172811_);
        }
        RenderSystem.defaultBlendFunc();
        // The radius takes the same s as the centre, so the apparent size stays what sunDrawn
        // gives.
        ball(stage, centre, axes, SunNear.R * s, cube, textured, (n, p) -> {
            // Limb darkening: the surface seen edge-on is seen higher up, where it is cooler.
            double mu = Math.max(0, -n.dot(p) / p.length());
            // mu is the cosine between the outward normal and the line back to the camera: facing
            // the camera mu 1 gives k 1, and at the edge mu 0 gives k 0.4.
            float k = (float) (1 - LIMB * (1 - mu));
            return new float[]{rgb[0] * k, rgb[1] * k, rgb[2] * k, bright};
        });

        // The larger of the near-sun aura and the corona the Moon's cover brings out, so the glow
        // shows in both cases.
        float glow = (float) Math.max(SunNear.aura(height), EclipseView.corona(uncovered));
        if (glow <= 0.005F) return;
        RenderSystem.setShader(GameRenderer::m_172811_);
        // Additive, so the glow only brightens what is behind it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // Four drawn radii out, capped at half the sky.
        double reach = Math.min(Math.PI, 4 * half);
        // Alpha is glow at the limb and falls with the cube of the angle and a linear taper to 0
        // at reach: with reach 4·half, a = 2·half gives glow × 1/8 × 2/3 = glow/12.
        glow(stage, now.sunWorld(), half, reach, CORONA,
                a -> glow * Math.pow(half / a, 3) * (1 - (a - half) / (reach - half)));
        // Ticks plus partialTick, over twenty ticks to a second, so the arches move smoothly
        // between ticks.
        prominences(stage, now.sunWorld(), half, (mc.f_91073_.m_46467_() + partialTick) / 20.0, glow);
    }

    /** The arches standing off the sun's limb, each lifted, wide and bright as SunNear has it now. */
    private static void prominences(Matrix4f pose, Vector3dc at, double half, double seconds, float glow) {
        // e holds the two axes across the sun's direction that on() turns bearings about. The
        // limb's tangent, capped at 1.55 just under a right angle, stays finite; r 1 then lands
        // exactly on the drawn limb, since atan(tan half) = half.
        Vector3d[] e = EarthAir.sheet(at);
        // The limb's radius seen as an angle's tangent, so heights in sun radii become angles.
        double limb = Math.tan(Math.min(half, 1.55));
        BufferBuilder b = Draw.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Each entry, as read here: [0] bearing, [1] height, [2] angular spread of the feet, [3]
        // brightness, [4] seed, [5] share erupted, [6] thickness, the heights in sun radii.
        for (float[] p : SunNear.prominences(seconds)) {
            // Faint arches are skipped whole.
            float a = p[3] * glow;
            if (a <= 0.005F) continue;
            // An erupting arch has come away from the limb by its share of its height.
            double lift = p[5] * p[1];
            // Sixteen strips from foot to foot, each a quad from the arch's inner edge to its
            // outer edge.
            for (int k = 0; k < 16; k++) {
                double s0 = k / 16.0, s1 = (k + 1) / 16.0;
                arch(b, pose, at, e, p, lift, limb, s0, -1, a);
                arch(b, pose, at, e, p, lift, limb, s0, 1, a);
                arch(b, pose, at, e, p, lift, limb, s1, 1, a);
                arch(b, pose, at, e, p, lift, limb, s1, -1, a);
            }
        }
        Draw.mesh(b);
    }

    /** One edge point of an arch, {@code s} along it from foot to foot, on its inner or outer side. */
    private static void arch(BufferBuilder b, Matrix4f pose, Vector3dc at, Vector3d[] e, float[] p,
            double lift, double limb, double s, int side, float a) {
        // The bearing runs from p[0] − p[2]/2 at one foot to p[0] + p[2]/2 at the other.
        double bearing = p[0] + (s - 0.5) * p[2];
        // The seed gives each arch its own lean.
        double r = 1 + lift + p[1] * Math.sin(Math.PI * s) * (1 + 0.15 * Math.sin(p[4] + 7 * s)) + side * p[6] / 2;
        // atan(r · limb) turns a distance from the centre, in sun radii, into an angle from the
        // sun's direction.
        Vector3d d = on(at, e, bearing, Math.atan(r * limb)).mul(SKY);
        // The alpha scales by √sin(πs): 0 at both feet, full at the top.
        b.m_252986_(pose, (float) d.x, (float) d.y, (float) d.z)
                .m_85950_(PROMINENCE[0], PROMINENCE[1], PROMINENCE[2], a * (float) Math.sqrt(Math.sin(Math.PI * s)))
                .m_5752_();
    }

    /**
     * The Moon, drawn by MoonNear from where the camera stands to it in the Moon's frame, moved
     * nearer while it is magnified. Its light is added to the sky, and what lies behind it kept
     * by {@code alpha}; then the ring of light round it as the sun's last edge goes.
     */
    private static void drawMoon(Matrix4f stage, Now now, float alpha) {
        // Nothing is drawn until MoonSides reports ready.
        if (!MoonSides.ready()) return;
        double t = now.timeOfDay(), days = now.days();
        Quaterniond axes = MoonAxes.of(t, days);
        // The camera's place from the Moon's centre, turned into the Moon's own axes for MoonNear.
        Vector3d place = axes.transformInverse(new Vector3d(now.earthFrom()).sub(SolarFrame.moonPos(t, days)));
        // Brought nearer while magnified, and nearer again by the swell, as for the sun.
        place = SkySizes.drawnPlace(place, SolarFrame.MOON_HALF).div(swell(now, now.moonTopo()));
        // Premultiplied: MoonNear's light is added, and its alpha keeps what lies behind.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // The Moon's axes followed by toReal carry the Moon's frame into the real one.
        MoonNear.draw(stage, new Quaterniond(now.toReal()).mul(axes), place, MoonAxes.sunSeen(t, days),
                moonLight(now), alpha);

        // Only the Moon's cover counts, as for drawSun's corona; the ring follows the light that
        // is left.
        float ring = (float) EclipseView.ring(EclipseView.light(uncovered(now, sunDrawn(now))));
        if (ring <= 0.005F) return;
        double half = moonDrawn(now);
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // From the limb to 1.1 drawn radii, the alpha falling from ring at the limb to 0 at the
        // outer edge.
        glow(stage, new Vector3d(now.moonTopo()).normalize(), half, half * 1.1,
                RING, a -> ring * (1 - (a - half) / (half * 0.1)));
    }

    /**
     * How much of what lies behind the Moon it hides over the overworld: all of it at night, none
     * in a bright day sky, and all of it once it comes near the sun, so it covers the sun in an
     * eclipse.
     */
    private static float moonAlpha(Now now, float keep) {
        // How bright the day sky is here, cut by an eclipse and by climbing out of the air.
        double day = SkyColours.smooth(-0.12, 0.12, now.sunWorld().y) * eclipseLight * keep;
        // The angle between the centres at which the two drawn discs begin to touch.
        double touch = sunDrawn(now) + moonDrawn(now);
        double contact = Atmosphere.smooth(1.3 * touch, touch, now.sunWorld().angle(now.moonTopo()));
        // Whichever asks for more cover wins: with day 1 and contact 0 the alpha is 0, so the Moon
        // only adds its light.
        return (float) Math.max(1 - day, contact);
    }

    /** The Earth past where ClientSpace draws it: a ball (a cube with the cube setting) lit by the sun. */
    private static void drawFarEarth(Matrix4f stage, Now now) {
        PlanetBody body = ClientSpaceState.current().body();
        // From the camera to the Earth's centre.
        Vector3d toEarth = new Vector3d(now.earthFrom()).negate();
        // The centre is placed SKY out and the radius scaled alike, which keeps the Earth's true
        // angular size.
        double s = SKY / toEarth.length();
        Vector3d centre = now.toReal().transform(toEarth).mul(s);
        Vector3d sun = now.toReal().transform(SolarFrame.sunDir(now.timeOfDay()));
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.defaultBlendFunc();
        ball(stage, centre, new Matrix3d().rotation(now.toReal()), body.half() * s, cube(), false, (n, p) -> {
            // Each vertex is lit by the sun's height over its normal, n · sun, through DayLight's
            // gains; alpha 1 makes the Earth opaque.
            float[] gain = DayLight.mapGain(DayLight.fromSunHeight(n.dot(sun)));
            return new float[]{EARTH[0] * gain[0], EARTH[1] * gain[1], EARTH[2] * gain[2], 1.0F};
        });
    }

    /**
     * The Earth's air seen from outside: a thin glow round its limb in the colour its sky has
     * there, and the light of the sun setting or rising behind the limb.
     */
    public static void drawEarthAir(RenderLevelStageEvent event, Minecraft mc, Now now, Quaterniond toReal,
            Vector3d earthFrom, PlanetBody body, boolean cube) {
        // The real-frame vector from the camera to the Earth's centre; c, its direction, is what
        // the limb is measured round.
        Vector3d centre = toReal.transform(new Vector3d(earthFrom).negate());
        Matrix3d turn = new Matrix3d().rotation(toReal);
        Vector3d c = new Vector3d(centre).normalize();
        Vector3d[] e = EarthAir.sheet(c);
        // The air reaches up to where the climb hands over to space.
        double air = Planets.EARTH.switchY() - PlanetBody.SEA;
        Matrix4f stage = event.getPoseStack().m_85850_().m_252922_();
        begin(event);
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        // For each bearing, the angle from c to the Earth's edge and to the top of the air, sphere
        // or cube; SEGMENTS + 1 entries, so the last quad closes on the first bearing.
        double[] inner = new double[SEGMENTS + 1], outer = new double[SEGMENTS + 1];
        float[][] colour = new float[SEGMENTS + 1][];
        for (int j = 0; j <= SEGMENTS; j++) {
            double phi = 2 * Math.PI * j / SEGMENTS;
            inner[j] = EarthAir.edge(centre, turn, body.half(), cube, phi);
            outer[j] = EarthAir.edge(centre, turn, body.half() + air, cube, phi);
            // Seen edge-on the air shows the colour of its sky overhead, at the sun's height there.
            double up = new Vector3d(e[0]).mul(Math.cos(phi)).fma(Math.sin(phi), e[1]).dot(now.sunWorld());
            // up is the sun's height over the limb at this bearing. The sun is rebuilt at that
            // height as (√(1 − up²), up, 0) and the sky read straight overhead, so up 0 gives the
            // overhead sky with the sun on the horizon.
            double[] sky = SkyColours.day(0, 1, 0, new double[]{Math.sqrt(Math.max(0, 1 - up * up)), up, 0}, 0, 0);
            colour[j] = new float[]{(float) sky[0], (float) sky[1], (float) sky[2]};
        }
        BufferBuilder b = Draw.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Two bands per bearing. The first runs from one air-depth inside the limb out to the
        // limb, alpha 0 to 1; a limb at 0.30 rad with air up to 0.32 starts it at 0.28. The second
        // runs from the limb to the air's top, alpha 1 to 0.
        for (int j = 0; j < SEGMENTS; j++) {
            // Brightest at the limb, fading out over the air's depth inward and outward.
            rim(b, stage, c, e, j, 2 * inner[j] - outer[j], colour[j], 0.0F);
            rim(b, stage, c, e, j + 1, 2 * inner[j + 1] - outer[j + 1], colour[j + 1], 0.0F);
            rim(b, stage, c, e, j + 1, inner[j + 1], colour[j + 1], 1.0F);
            rim(b, stage, c, e, j, inner[j], colour[j], 1.0F);
            rim(b, stage, c, e, j, inner[j], colour[j], 1.0F);
            rim(b, stage, c, e, j + 1, inner[j + 1], colour[j + 1], 1.0F);
            rim(b, stage, c, e, j + 1, outer[j + 1], colour[j + 1], 0.0F);
            rim(b, stage, c, e, j, outer[j], colour[j], 0.0F);
        }
        Draw.mesh(b);

        double half = sunDrawn(now);
        // Null when EarthAir gives no sun here; otherwise [0] and [1] give the bearing, [2] the
        // glow's scale and [3] its crossing share, as used below.
        double[] sun = EarthAir.sun(centre, turn, body.half(), cube, now.sunWorld(), half);
        // 4s(1 − s) is 1 at s 0.5 and 0 at both ends; s 0.25 gives 0.75.
        if (sun != null) {
            // Strongest while the sun crosses the limb, gone once it is clear or wholly behind.
            float a = (float) (4 * sun[3] * (1 - sun[3]));
            double phi = Math.atan2(sun[1], sun[0]);
            Vector3d at = on(c, e, phi, EarthAir.edge(centre, turn, body.half(), cube, phi));
            // The glow reaches six times sun[2] from the limb point, fading linearly.
            double reach = 6 * sun[2];
            // The sun's horizon colour without pink.
            if (a > 0.005F) glow(stage, at, 0, reach, SkyColours.sunTint(0, 0), x -> a * (1 - x / reach));
        }
        end();
    }

    private static void rim(BufferBuilder b, Matrix4f pose, Vector3dc c, Vector3d[] e, int j, double angle,
            float[] rgb, float a) {
        // Negative angles, where the inner band would pass the centre, are clamped to 0.
        Vector3d d = on(c, e, 2 * Math.PI * j / SEGMENTS, Math.max(0, angle)).mul(SKY);
        b.m_252986_(pose, (float) d.x, (float) d.y, (float) d.z).m_85950_(rgb[0], rgb[1], rgb[2], a).m_5752_();
    }

    /** The direction {@code angle} out from {@code at} along {@code bearing} on the sheet round it. */
    private static Vector3d on(Vector3dc at, Vector3d[] e, double bearing, double angle) {
        // Spherical offset: cos(angle) toward at, plus sin(angle) along the bearing between e[0]
        // and e[1]; angle 0 returns at itself. Always a fresh vector, so callers may scale it in
        // place.
        return new Vector3d(at).mul(Math.cos(angle))
                .fma(Math.sin(angle) * Math.cos(bearing), e[0])
                .fma(Math.sin(angle) * Math.sin(bearing), e[1]);
    }

    /** A glow on the sky round a unit direction, from angle {@code from} out to {@code to}, its alpha by angle. */
    private static void glow(Matrix4f pose, Vector3dc at, double from, double to, float[] rgb,
            DoubleUnaryOperator alpha) {
        Vector3d[] e = EarthAir.sheet(at);
        // Culling is off so every quad shows, whatever its winding.
        RenderSystem.disableCull();
        BufferBuilder b = Draw.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // RINGS rings spaced evenly in angle, each ring's alpha read at its inner and outer angle
        // and clamped to 0 or more.
        for (int i = 0; i < RINGS; i++) {
            double a0 = from + (to - from) * i / RINGS, a1 = from + (to - from) * (i + 1) / RINGS;
            float k0 = (float) Math.max(0, alpha.applyAsDouble(a0)), k1 = (float) Math.max(0, alpha.applyAsDouble(a1));
            for (int j = 0; j < SEGMENTS; j++) {
                double b0 = 2 * Math.PI * j / SEGMENTS, b1 = 2 * Math.PI * (j + 1) / SEGMENTS;
                spot(b, pose, on(at, e, b0, a0), rgb, k0);
                spot(b, pose, on(at, e, b1, a0), rgb, k0);
                spot(b, pose, on(at, e, b1, a1), rgb, k1);
                spot(b, pose, on(at, e, b0, a1), rgb, k1);
            }
        }
        Draw.mesh(b);
    }

    private static void spot(BufferBuilder b, Matrix4f pose, Vector3d d, float[] rgb, float a) {
        // Scales the given vector in place; on() always hands over a fresh one.
        d.mul(SKY);
        b.m_252986_(pose, (float) d.x, (float) d.y, (float) d.z).m_85950_(rgb[0], rgb[1], rgb[2], a).m_5752_();
    }

    /** A point's colour on a ball's surface, from its outward normal and its place from the camera. */
    private interface Shade {
        /**
         * Returns RGBA; both arguments are in the real frame, and place is measured from the
         * camera.
         */
        float[] at(Vector3dc normal, Vector3dc place);
    }

    /**
     * A ball round {@code centre} (from the camera, in the real frame): a sphere, or a cube of
     * half-width {@code radius} with the cube setting, in {@code axes}. Only the quads facing the
     * camera are drawn, so it needs no culling and no depth.
     */
    private static void ball(Matrix4f pose, Vector3dc centre, Matrix3dc axes, double radius, boolean cube,
            boolean textured, Shade shade) {
        // MoonNear turns culling back on, and the far Earth may follow the Moon.
        RenderSystem.disableCull();
        BufferBuilder b = Draw.begin(VertexFormat.Mode.QUADS,
                textured ? DefaultVertexFormat.f_85819_ : DefaultVertexFormat.f_85815_);
        // Reused for every quad, and filled anew before each call to quad().
        Vector3d[] local = new Vector3d[4];
        double[][] uv = new double[4][];
        if (cube) {
            for (Face face : Face.values()) {
                for (int i = 0; i < CUBE_CELLS; i++) {
                    for (int j = 0; j < CUBE_CELLS; j++) {
                        for (int k = 0; k < 4; k++) {
                            // Corners in the order (i, j), (i + 1, j), (i + 1, j + 1), (i, j + 1).
                            int ci = i + (k == 1 || k == 2 ? 1 : 0), cj = j + (k >= 2 ? 1 : 0);
                            // ci and cj from 0 to 8 map to −1..1 across the face: 0 gives −1, 4
                            // gives 0, 8 gives 1; uv runs 0..1 the same way.
                            local[k] = new Vector3d(face.up())
                                    .fma(2.0 * ci / CUBE_CELLS - 1, face.ex()).fma(2.0 * cj / CUBE_CELLS - 1, face.ez());
                            uv[k] = new double[]{(double) ci / CUBE_CELLS, (double) cj / CUBE_CELLS};
                        }
                        // A cube face is flat, so all four corners share its turned normal.
                        Vector3d normal = axes.transform(new Vector3d(face.up()));
                        quad(b, pose, centre, axes, radius, textured, local, uv, new Vector3d[]{normal, normal, normal, normal}, shade);
                    }
                }
            }
        } else {
            Vector3d[] normals = new Vector3d[4];
            for (int j = 0; j < RINGS; j++) {
                for (int i = 0; i < SEGMENTS; i++) {
                    for (int k = 0; k < 4; k++) {
                        int ci = i + (k == 1 || k == 2 ? 1 : 0), cj = j + (k >= 2 ? 1 : 0);
                        // Latitude from −90° at cj 0 to +90° at cj RINGS; longitude 7.5° per
                        // segment.
                        double lon = 2 * Math.PI * ci / SEGMENTS, lat = -Math.PI / 2 + Math.PI * cj / RINGS;
                        local[k] = new Vector3d(Math.cos(lat) * Math.cos(lon), Math.sin(lat), Math.cos(lat) * Math.sin(lon));
                        uv[k] = new double[]{(double) ci / SEGMENTS, (double) cj / RINGS};
                        // On a unit sphere a point's outward normal is the point itself.
                        normals[k] = axes.transform(new Vector3d(local[k]));
                    }
                    quad(b, pose, centre, axes, radius, textured, local, uv, normals, shade);
                }
            }
        }
        Draw.mesh(b);
    }

    private static void quad(BufferBuilder b, Matrix4f pose, Vector3dc centre, Matrix3dc axes, double radius,
            boolean textured, Vector3d[] local, double[][] uv, Vector3d[] normals, Shade shade) {
        Vector3d[] place = new Vector3d[4];
        // Sums of the four positions and normals stand in for their means, since only the sign of
        // their dot product is tested.
        Vector3d middle = new Vector3d(), facing = new Vector3d();
        for (int k = 0; k < 4; k++) {
            // Scaled by the radius, turned by axes and moved to the centre, giving the corner as
            // seen from the camera.
            place[k] = axes.transform(new Vector3d(local[k]).mul(radius)).add(centre);
            middle.add(place[k]);
            facing.add(normals[k]);
        }
        // A quad whose outward side points away from the camera is on the far side.
        if (facing.dot(middle) >= 0) return;
        for (int k = 0; k < 4; k++) {
            // Shade sees each corner's own normal and place, so lighting and limb darkening vary
            // per vertex.
            float[] c = shade.at(normals[k], place[k]);
            if (textured) {
                b.m_252986_(pose, (float) place[k].x, (float) place[k].y, (float) place[k].z)
                        .m_7421_((float) uv[k][0], (float) uv[k][1]).m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
            } else {
                b.m_252986_(pose, (float) place[k].x, (float) place[k].y, (float) place[k].z)
                        .m_85950_(c[0], c[1], c[2], c[3]).m_5752_();
            }
        }
    }

    // =================== after the level ===================

    /**
     * The camera's rays and lens flare round the sun, while the option is on: as strong as the sun
     * reads, less what covers it and what cloud stands before it, and hidden where the level's
     * ground stands in front of it.
     */
    public static void drawFlare(RenderLevelStageEvent event, Minecraft mc) {
        // Nothing without the option or the flare shader.
        if (!ClientOptions.sunRays() || flareShader == null) return;
        Vec3 cam = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();
        Now now;
        // In space the camera's own frame gives the Now; elsewhere it is the overworld's, which
        // also refreshes eclipseLight.
        if (mc.f_91073_.m_46472_() == GarreTia.SPACE) {
            now = nowInSpace(mc.f_91073_, ClientFrames.mine(partialTick, cam), cam, partialTick);
        } else {
            // Over the overworld the flare is our sun's, so only where we paint the sky.
            if (!ClimbClouds.active()) return;
            now = overworld(mc.f_91073_, cam);
        }
        // No flare from inside the sun, where drawInside fills the screen.
        if (SunNear.height(SunNear.local(now.earthFrom(), now.timeOfDay()), cube()) <= 0) return;
        double half = sunDrawn(now);
        double uncovered = uncovered(now, half);
        double shown = uncovered * earthCover(now, half);
        float cloud = now.air() ? CloudLayer.overSun(mc, cam, now.sunWorld(), partialTick) : 0.0F;
        // shown counts twice, once inside glare and once as a factor, so a partial eclipse cuts
        // the flare faster than the disc; glareLeft fades it as the drawn sun grows.
        float strength = SkyColours.glare(shown, elevation(now, now.sunWorld()), uncovered < 1)
                * (float) shown * (1.0F - cloud) * (float) SunNear.glareLeft(2 * half);
        if (strength <= 0.005F) return;

        // Where the sun is on the screen.
        Vector3f view = VIEW.transformDirection(new Vector3f(
                (float) now.sunWorld().x, (float) now.sunWorld().y, (float) now.sunWorld().z));
        // In view space the camera looks down −z, so z ≥ 0 puts the sun beside or behind it.
        if (view.z >= 0) return;
        // For a perspective projection m00 is m11 over the aspect, so m11 / m00 below is width
        // over height.
        Matrix4f projection = event.getProjectionMatrix();
        Vector4f clip = projection.transform(new Vector4f(view, 1.0F));
        // Normalised device coordinates, −1 to 1 across the screen.
        float x = clip.x / clip.w, y = clip.y / clip.w;
        // A margin up to 1.5 keeps the flare while the sun is just off the screen, e.g. at x 1.2.
        if (Math.abs(x) > 1.5F || Math.abs(y) > 1.5F) return;
        // The copy reads from the framebuffer bound for reading, which must be the main one.
        mc.m_91385_().m_83947_(false);
        // −1 means no depth copy, and the flare is then skipped.
        int depth = TerrainShadows.copyDepth(mc);
        if (depth == -1) return;

        // Screen width over height, to keep round things round.
        float aspect = projection.m11() / projection.m00();
        flareShader.m_173350_("DepthSampler", depth);
        // From device coordinates to 0–1: x −1 gives 0, x 1 gives 1.
        flareShader.m_173356_("SunPos").m_7971_(x * 0.5F + 0.5F, y * 0.5F + 0.5F);
        // The sun's drawn radius on the screen: tan(half)·m11 in device units, halved for 0–1
        // coordinates.
        flareShader.m_173356_("SunSize").m_5985_((float) (Math.tan(half) * projection.m11() / 2));
        // An identity projection, so sprite coordinates are device coordinates directly.
        begin(new Matrix4f());
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(() -> flareShader);

        BufferBuilder b = Draw.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // The glare at the sun, and the rays of the aperture's edges.
        sprite(b, x, y, 0.18F, 0.18F, 0.0F, aspect, SUN, 0.5F * strength);
        // Angles π/12 + kπ/6 for k 0 to 5, that is 15°, 45° … 165°; each sprite runs both ways
        // from the sun, giving twelve spokes.
        for (int k = 0; k < RAYS; k++) {
            sprite(b, x, y, 0.45F * (float) Math.sqrt(strength), 0.008F,
                    (float) (Math.PI / 12 + Math.PI * k / RAYS), aspect, SUN, 0.6F * strength);
        }
        // The ghosts, on the line from the sun through the middle of the screen.
        for (float[] g : GHOSTS) {
            // Scaling the sun's position by g[0] places each ghost on the line through the
            // screen's centre; a negative g[0] puts it across, e.g. x 0.5 with −0.95 gives −0.475.
            sprite(b, x * g[0], y * g[0], g[1], g[1], 0.0F, aspect, new float[]{g[2], g[3], g[4]}, 0.25F * strength);
        }
        Draw.mesh(b);
        end();
    }

    /** A soft sprite on the screen: {@code along} by {@code across} half-sizes, turned by {@code angle}. */
    private static void sprite(BufferBuilder b, float x, float y, float along, float across, float angle,
            float aspect, float[] rgb, float a) {
        // Corners (−1,−1), (1,−1), (1,1), (−1,1) are turned by angle, and x is divided by the
        // aspect so a square sprite stays square in pixels; u and v go to the shader as ±1.
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        for (int k = 0; k < 4; k++) {
            float u = k == 1 || k == 2 ? 1.0F : -1.0F, v = k >= 2 ? 1.0F : -1.0F;
            float px = u * along * c - v * across * s, py = u * along * s + v * across * c;
            b.m_5483_(x + px / aspect, y + py, 0.0).m_7421_(u, v).m_85950_(rgb[0], rgb[1], rgb[2], a).m_5752_();
        }
    }

    /** Inside the sun the view is the sun's own light: hotter and whiter toward its centre. */
    public static void drawInside(RenderLevelStageEvent event, Minecraft mc) {
        Vec3 cam = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();
        Now now = nowInSpace(mc.f_91073_, ClientFrames.mine(partialTick, cam), cam, partialTick);
        boolean cube = cube();
        Vector3d local = SunNear.local(now.earthFrom(), now.timeOfDay());
        // Only strictly below the surface.
        if (SunNear.height(local, cube) >= 0) return;
        // The share picks the colour between CORE at the centre and PHOTOSPHERE at the surface.
        float share = (float) SunNear.depthShare(local, cube);
        float[] c = new float[3];
        for (int i = 0; i < 3; i++) c[i] = DayLight.lerp(CORE[i], PHOTOSPHERE[i], share);

        begin(new Matrix4f());
        // Blend is off, so the quad replaces the whole screen with the sun's light.
        RenderSystem.disableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);
        // Corners at -1 and 1 cover the whole screen.
        BufferBuilder b = Draw.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        b.m_5483_(-1, -1, 0).m_85950_(c[0], c[1], c[2], 1.0F).m_5752_();
        b.m_5483_(1, -1, 0).m_85950_(c[0], c[1], c[2], 1.0F).m_5752_();
        b.m_5483_(1, 1, 0).m_85950_(c[0], c[1], c[2], 1.0F).m_5752_();
        b.m_5483_(-1, 1, 0).m_85950_(c[0], c[1], c[2], 1.0F).m_5752_();
        Draw.mesh(b);
        end();
    }
}
