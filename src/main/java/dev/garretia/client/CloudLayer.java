package dev.garretia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.garretia.ClimbHeights;
import dev.garretia.CloudField;
import dev.garretia.GarreTia;
import dev.garretia.body.PlanetBody;
import dev.garretia.body.PlanetWorlds;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

/**
 * The clouds we paint onto the sky: the far cloud layer, the near puffs, and the vanilla-style
 * natural deck, blended by height.
 *
 * <p>Also the cloud's effect on the sun ({@link #overSun}) and the fog while standing inside the
 * deck ({@link #onFogColour}, {@link #onRenderFog}).
 */
public final class CloudLayer {

    /** Whether the puffs are drawn before the weather: while the camera is below the cloud base. */
    public static boolean puffsBeforeWeather(double camY) {
        // The comparison is strict, so a camera exactly at the base is drawn by afterWeather, not
        // afterParticles.
        return camY < ClimbHeights.cloudBase();
    }

    private static CloudField field;
    private static long fieldSeed;

    private CloudLayer() {}

    /** How much of the puffs this height keeps: all of it below 1500, none above 2500. */
    public static double puffShare(double bodyHeight) {
        // Callers skip placing and drawing the puffs when this is 0.
        return 1.0 - Atmosphere.smooth(1500.0, 2500.0, bodyHeight);
    }

    /** The field for this body's seed, made again when the seed changes. */
    static CloudField field() {
        // With no seed there is no field, so drawsHere is false and nothing of ours is drawn.
        Long seed = ClientSpaceState.current().cloudSeed();
        if (seed == null) return null;
        // The field is rebuilt only when the seed changes. The null check makes the first call
        // build it whatever fieldSeed holds.
        if (field == null || fieldSeed != seed) {
            field = new CloudField(seed);
            fieldSeed = seed;
        }
        return field;
    }

    /** Kept current every frame, whether or not the clouds are seen. */
    public static void update(Minecraft mc, float partial) {
        // This runs before the level check, so the natural deck starts a new frame even with no
        // level.
        NaturalClouds.newFrame();
        if (mc.f_91073_ == null) return;
        FarClouds.update(ClientSpaceState.current().cloudSeed(), ClimbClouds.rawRain(mc.f_91073_, partial));
    }

    /** Whether anything of ours is to be drawn at all. */
    private static boolean drawsHere(Minecraft mc) {
        // Clouds are drawn only in a dimension PlanetWorlds knows, or in the space dimension.
        return mc.f_91073_ != null
                && ClimbClouds.active()
                && field() != null
                && (PlanetWorlds.of(mc.f_91073_.m_46472_()) != null
                || mc.f_91073_.m_46472_() == GarreTia.SPACE);
    }

    /** The cloud colour at the level's own time of day. */
    private static float[] colour(Minecraft mc, float partial, float vanillaShade, float thickness) {
        return colour(mc, partial, vanillaShade, thickness,
                mc.f_91073_.m_46942_(partial));
    }

    /** The cloud colour at the given time of day, with the level's rain and thunder. */
    private static float[] colour(Minecraft mc, float partial, float vanillaShade, float thickness, float timeOfDay) {
        float dayLevel = DayLight.factor(timeOfDay);
        return ClimbClouds.colour(
                dayLevel, ClimbClouds.rawRain(mc.f_91073_, partial), ClimbClouds.rawThunder(mc.f_91073_, partial),
                vanillaShade, thickness);
    }

    /** After the sky: in space the whole layer; below the cloud base the natural deck and the far layer,
     *  blended by height. */
    public static void afterSky(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape,
                                boolean inSpace) {
        if (!drawsHere(mc)) return;
        Vec3 cam = event.getCamera().m_90583_();
        if (inSpace) {
            draw(event, mc, view, shape, false, true, true);
            return;
        }
        // At or above the base this stage draws nothing. In the overworld, afterWeather draws the
        // layer instead.
        if (cam.f_82480_ >= ClimbHeights.cloudBase()) return;
        // The natural deck and the far layer cross-fade. For example, 0.3 draws the deck at 0.3
        // and fades the far layer to 0.7.
        float natural = (float) NaturalClouds.shown(cam.f_82480_);
        if (natural > 0.0F) drawNatural(event, mc, view, shape, natural, false);
        if (natural < 1.0F) {
            // No puffs are drawn here. Below the base, afterParticles draws them.
            draw(event, mc, view, shape, false, true, false, null, 1.0F - natural);
        }
    }

    /** The globe's sky: the far layer drawn on the cloud shell around the body, then the puffs. */
    public static void afterSkyOnBall(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape,
                                      PlanetBody body, Vector3dc place, Matrix4f pose) {
        if (!drawsHere(mc)) return;
        float partial = event.getPartialTick();
        long dayTime = mc.f_91073_.m_6106_().m_6792_();
        Vector3d sun = SolarFrame.sunDir(SolarClock.vanillaTimeOfDay(dayTime));
        float rain = ClimbClouds.rawRain(mc.f_91073_, partial);
        float thunder = ClimbClouds.rawThunder(mc.f_91073_, partial);
        List<SpherePlanet.Patch> shell = SpherePlanet.clouds(
                body, place, SpherePlanet.Round.EARTH, ClimbHeights.cloudShell() - PlanetBody.SEA);
        Vector3d up = SpherePlanet.up(body, place, SpherePlanet.Round.EARTH);
        double share = puffShare(view.height());
        draw(event, mc, view, shape, false, true, true,
                () -> FarClouds.drawOnBall(pose, shell, body, place, sun, up,
                        mc.f_91073_.m_46467_(), partial,
                        sunHeight -> ClimbClouds.colour(DayLight.fromSunHeight(sunHeight), rain, thunder, 1.0F, 0.0F),
                        NearClouds.reach(), share));
    }

    /** The puffs after particles, in the overworld while the camera is below the cloud base. */
    public static void afterParticles(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape) {
        if (!drawsHere(mc) || mc.f_91073_.m_46472_() != Level.f_46428_) return;
        Vec3 cam = event.getCamera().m_90583_();
        // At or above the base, afterWeather draws instead, so the puffs are never drawn twice in
        // a frame.
        if (!puffsBeforeWeather(cam.f_82480_)) return;
        float natural = (float) NaturalClouds.shown(cam.f_82480_);
        if (natural > 0.0F) drawNatural(event, mc, view, shape, natural, true);
        if (natural < 1.0F) {
            // Depth tested and without the far layer. The fade scales only the puffs' alpha here.
            draw(event, mc, view, shape, true, false, true, null, 1.0F - natural);
        }
    }

    /** The far layer and puffs after the weather, in the overworld while the camera is at or above the
     *  cloud base. */
    public static void afterWeather(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape) {
        if (!drawsHere(mc) || mc.f_91073_.m_46472_() != Level.f_46428_) return;
        if (puffsBeforeWeather(event.getCamera().m_90583_().f_82480_)) return;
        draw(event, mc, view, shape, true, true, true);
    }

    private static void draw(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape,
                             boolean puffsUnderWeather, boolean sphere, boolean puffs) {
        draw(event, mc, view, shape, puffsUnderWeather, sphere, puffs, null);
    }

    private static void draw(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape,
                             boolean puffsUnderWeather, boolean sphere, boolean puffs, Runnable ball) {
        draw(event, mc, view, shape, puffsUnderWeather, sphere, puffs, ball, 1.0F);
    }

    private static void draw(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape,
                             boolean puffsUnderWeather, boolean sphere, boolean puffs, Runnable ball,
                             float farFade) {
        Vec3 cam = view.cam();
        float partial = event.getPartialTick();
        long gameTime = mc.f_91073_.m_46467_();
        Matrix4f pose = view.pose(event.getPoseStack().m_85850_().m_252922_());
        // The model-view is reset to identity with no turn, because the pose is passed to each
        // draw call instead.
        begin(event, puffsUnderWeather, null);

        double share = puffShare(view.height());

        // This is computed from the height left below the shell and used as the colour's
        // thickness.
        float fromBelow = (float) CloudField.fromBelow(ClimbHeights.cloudShell() - cam.f_82480_);
        float timeOfDay = ClientSideTime.timeOfDay(mc, view.face(), view.overLand().f_82479_,
                view.overLand().f_82481_, partial);

        if (sphere && ball != null) {
            ball.run();
        } else if (sphere) {
            // A little darker while seen from under the shell.
            float[] farColour = colour(mc, partial, cam.f_82480_ < ClimbHeights.cloudShell() ? 0.78F : 1.0F,
                    fromBelow, timeOfDay);
            // Scaling alpha by the fade lets the far layer cross-fade with the natural deck.
            farColour[3] *= farFade;
            FarClouds.draw(pose, cam, view.landX(), view.landZ(), shape, gameTime, partial,
                    farColour, NearClouds.reach(), share);
        }

        // Above the height where the share reaches 0, the puffs are neither placed nor drawn.
        if (puffs && share > 0.0) {
            NearClouds.place(field(), view.overLand(), gameTime, partial,
                    FarClouds.ready() ? FarClouds.drawnRain() : ClimbClouds.rawRain(mc.f_91073_, partial),
                    shape instanceof PlanetShape.Flat, view.landX(), view.landZ());
            float[] puffColour = colour(mc, partial, 1.0F, fromBelow, timeOfDay);
            // Example: a share of 0.5 with a fade of 0.7 gives the puffs an alpha of 0.35.
            puffColour[3] *= (float) share * farFade;
            // The camera's look and up vectors, carried onto the land.
            NearClouds.draw(pose, onLand(view, event.getCamera().m_252775_()),
                    onLand(view, event.getCamera().m_253028_()), puffColour);
        }

        // This must get the same flag as begin, or depth clamp stays enabled after the draw.
        end(puffsUnderWeather);
    }

    /** The natural cloud deck, in the body view's pose. */
    private static void drawNatural(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape,
                                    float natural, boolean puffsUnderWeather) {
        begin(event, puffsUnderWeather, view.pose(event.getPoseStack().m_85850_().m_252922_()));
        NaturalClouds.draw(mc, event.getCamera().m_90583_(), view, shape, event.getPartialTick(), natural,
                puffsUnderWeather);
        end(puffsUnderWeather);
    }

    private static void begin(RenderLevelStageEvent event, boolean depthTested, Matrix4f turn) {
        // Depth tested: vanilla's projection. Otherwise a far plane a million blocks out.
        Matrix4f projection = depthTested
                ? new Matrix4f(event.getProjectionMatrix())
                : far(event.getProjectionMatrix());
        // This backup is undone by restoreProjectionMatrix in end, and the two must stay paired.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);

        PoseStack modelView = RenderSystem.getModelViewStack();
        // This push is popped in end. Without the pop, the model-view stack would grow every
        // frame.
        modelView.m_85836_();
        modelView.m_166856_();
        if (turn != null) modelView.m_252931_(turn);
        RenderSystem.applyModelViewMatrix();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // Depth writes are off, so these translucent clouds do not hide anything drawn after them.
        RenderSystem.depthMask(false);
        if (depthTested) {
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            // Depth clamp keeps clouds beyond vanilla's far plane from being clipped away while
            // still depth tested.
            GL11.glEnable(GL32.GL_DEPTH_CLAMP); // no clipping at the near and far planes
        } else {
            RenderSystem.disableDepthTest();
        }
    }

    private static void end(boolean depthTested) {
        if (depthTested) GL11.glDisable(GL32.GL_DEPTH_CLAMP);
        // These states are reset to fixed defaults, not to whatever was set before begin.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /** Vanilla's projection with the near plane at 0.5 and the far plane a million blocks out. */
    private static Matrix4f far(Matrix4f vanilla) {
        Matrix4f projection = new Matrix4f(vanilla);
        float nearPlane = 0.5F;
        float farPlane = 1_000_000.0F;
        // Only the two depth terms of the perspective are replaced, so the field of view and
        // aspect are kept. Both terms come out near -1.000001 and -1.0000005.
        projection.m22(-(farPlane + nearPlane) / (farPlane - nearPlane));
        projection.m32(-2.0F * farPlane * nearPlane / (farPlane - nearPlane));
        return projection;
    }

    private static Vector3f onLand(BodyView view, Vector3f viewSpace) {
        Vector3d v = view.onLand(new Vector3d(viewSpace));
        return new Vector3f((float) v.x, (float) v.y, (float) v.z);
    }

    /** How much cloud stands between the camera and the sun, in the overworld. */
    public static float overSun(Minecraft mc, Vec3 cam, Vector3dc sun, float partial) {
        if (!drawsHere(mc) || mc.f_91073_.m_46472_() != Level.f_46428_) return 0.0F;
        double[] wind = CloudField.wind(mc.f_91073_.m_46467_());
        // This adds 0.1 and 0.03 per unit of partial tick on x and z, so the field moves between
        // ticks.
        wind[0] += 2.0 * partial / 20.0;
        wind[1] += 0.6 * partial / 20.0;
        // Rain rounded to steps of 0.05.
        double rain = Math.round(ClimbClouds.rawRain(mc.f_91073_, partial) * 20.0F) / 20.0;
        return overSun(field(), cam.f_82479_, cam.f_82480_, cam.f_82481_, sun.x(), sun.y(), sun.z(), wind, rain);
    }

    /**
     * The cloud density where the ray toward the sun crosses the cloud shell, fading out when that
     * point lies between 5000 and 16000 blocks along the ray.
     */
    static float overSun(CloudField field, double x, double camY, double z,
                         double sunX, double sunY, double sunZ, double[] wind, double rain) {
        double ahead = ClimbHeights.cloudShell() - camY;
        // A camera at or above the shell, or a sun at or below 0.001 height, means no cover. This
        // also keeps the division below away from zero.
        if (field == null || ahead <= 0.0 || sunY <= 1.0e-3) return 0.0F;
        // This is the ray parameter at the shell. Example: 300 blocks below with a sun height of
        // 0.5 gives r = 600.
        double r = ahead / sunY;
        double c = field.density(
                x + sunX * r - wind[0],
                z + sunZ * r - wind[1],
                rain);
        return (float) (Atmosphere.smooth(0.0, 0.45, c) * (1.0 - Atmosphere.smooth(5000.0, 16000.0, r)));
    }

    /** 0 outside the deck, up to the cloud density inside it, eased in over 15 blocks at base and top. */
    public static float inside(Minecraft mc, Vec3 cam, float partial) {
        if (!drawsHere(mc) || mc.f_91073_.m_46472_() != Level.f_46428_) return 0.0F;
        // Both bounds are exclusive, so a camera exactly at the base or the top is outside the
        // deck.
        if (cam.f_82480_ <= ClimbHeights.cloudBase() || cam.f_82480_ >= ClimbHeights.cloudTop()) return 0.0F;
        double[] wind = CloudField.wind(mc.f_91073_.m_46467_());
        // field() is not null here, because drawsHere already required it.
        double density = field().density(cam.f_82479_ - wind[0], cam.f_82481_ - wind[1],
                ClimbClouds.rawRain(mc.f_91073_, partial));
        double band = Math.min(Atmosphere.smooth(ClimbHeights.cloudBase(), ClimbHeights.cloudBase() + 15.0,
                        cam.f_82480_),
                1.0 - Atmosphere.smooth(ClimbHeights.cloudTop() - 15.0, ClimbHeights.cloudTop(), cam.f_82480_));
        return (float) (density * band);
    }

    /** How far inside the deck the camera stood at the last fog colour event. */
    private static float inside;

    /** Blends the fog colour toward the cloud colour when deep enough inside the deck. */
    public static void onFogColour(ViewportEvent.ComputeFogColor event, Minecraft mc) {
        inside = inside(mc, event.getCamera().m_90583_(), (float) event.getPartialTick());
        if (inside <= 0.5F) return;
        float shade = 0.9F;
        float[] cloud = colour(mc, (float) event.getPartialTick(), shade, 1.0F);
        // This maps 0.5..1 onto 0..1. For example, inside = 0.75 gives k = 0.5.
        float k = (inside - 0.5F) * 2.0F;
        event.setRed(DayLight.lerp(event.getRed(), cloud[0], k));
        event.setGreen(DayLight.lerp(event.getGreen(), cloud[1], k));
        event.setBlue(DayLight.lerp(event.getBlue(), cloud[2], k));
    }

    /** And pulls the fog in, from 160 blocks down to 24 at the deck's densest. */
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (inside <= 0.5F) return;
        float k = (inside - 0.5F) * 2.0F;
        event.setNearPlaneDistance(0.0F);
        // Example: k = 0.5 gives a far plane of 92 blocks.
        event.setFarPlaneDistance(DayLight.lerp(160.0F, 24.0F, k));
        // Forge applies the changed plane distances only when this event is canceled.
        event.setCanceled(true);
    }
}
