package dev.garretia.client;

import com.dragonminez.client.systems.DragonSkyState;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeFogRenderEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiFogRenderParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiMutableFogRenderParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

import dev.garretia.ClimbHeights;
import dev.garretia.CloudCover;
import dev.garretia.CloudField;
import dev.garretia.GarreTia;
import dev.garretia.body.Crossing;
import dev.garretia.body.Face;
import dev.garretia.body.Frame;
import dev.garretia.body.Planet;
import dev.garretia.body.PlanetBody;
import dev.garretia.body.PlanetGravity;
import dev.garretia.body.PlanetWorlds;
import dev.garretia.body.Planets;
import dev.garretia.mixin.FlySkillEventAccessor;
import dev.garretia.moon.MoonLand;
import dev.garretia.solar.MoonAxes;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** Client-side space view: registers the dimension effects and event hooks, and draws the sky, stars and planet maps. */
public final class ClientSpace {

    /** Render state of one face map. */
    private static final class MapTexture {
        final ResourceLocation name;
        DynamicTexture texture;
        int version = -1;

        MapTexture(Face face) {
            // The name comes from the face's ordinal, so reordering Face renames every map
            // texture.
            this.name = new ResourceLocation("garretia", "orbital_map_" + face.ordinal());
        }
    }

    /** Per-face client state, one slot per face so any face can be drawn. */
    private static final Map<Face, MapTexture> TEXTURES;

    static {
        TEXTURES = new EnumMap<>(Face.class);
        // Every face gets a slot up front, so TEXTURES.get never returns null in drawMap.
        for (Face face : Face.values()) TEXTURES.put(face, new MapTexture(face));
    }

    private static final int SEA_LEVEL = 63;
    /** Depth ahead of the camera that maps drawn over the world are placed at. */
    private static final float COVER_NEAR = 32.0F;
    /** Per-channel gain for the lit map textures. */
    public static volatile float[] mapGain = {0.65F, 0.66F, 0.68F};
    /** How much of DH's fog thickness to keep; 1 leaves it untouched. */
    private static volatile float dhFogKeep = 1;
    private static boolean dhFogHooked;
    private static boolean dhFogSeen;
    private static boolean dhSpaceHooked;
    /** Whether DH's own clouds have been turned off. */
    private static boolean dhCloudsOff;
    private static boolean landmarkStandInSeen;
    private static float starsShown;
    private static long starsEasedAt;
    private static boolean dhLadderHidden;
    /** The curvature last written to DH, for writing it only on change. {@link #DH_CURVE_CLEARED} means the world is not a planet's. */
    private static int dhCurveSet = -1;
    private static final int DH_CURVE_CLEARED = -2;
    /** The yaw a respawned player holds until the server's position arrives. */
    private static final float VANILLA_RESPAWN_YAW = -180;
    /** The player the carry corrected, until the next frame restores its yaw. */
    private static LocalPlayer carriedTo;
    private static float carriedYaw, carriedYawO;
    /** When the space switch landed, for the arrival diagnostic. */
    private static long switchedAt;
    private static long lastFrame;
    private static long worstFrameMs;
    private static int slowFrames;
    private static boolean ridingLogged, groundLogged;
    /** The planet the curvature was last written for. */
    private static Planet dhCurvePlanet;
    /** Beyond this distance the Earth is not drawn. */
    private static final double EARTH_DRAWN = 980000.0;

    private ClientSpace() {}

    public static void init(IEventBus modBus) {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientOptions.SPEC);
        CloudCover.setClientField(CloudLayer::field);
        MoonSides.start();
        PlanetGravity.clientPulling(ClientSpace::pulling);
        MinecraftForge.EVENT_BUS.addListener(OptionsCommand::onRegisterCommands);
        modBus.addListener(ClientSpace::onRegisterEffects);
        MinecraftForge.EVENT_BUS.addListener(ClientSpace::onScreenOpening);
        MinecraftForge.EVENT_BUS.addListener(ClientSpace::onRenderStage);
        MinecraftForge.EVENT_BUS.addListener(ClientSpace::onFogColour);
        MinecraftForge.EVENT_BUS.addListener(ClientSpace::onRespawn);
        MinecraftForge.EVENT_BUS.addListener(ClientSpace::onRenderTick);
        MinecraftForge.EVENT_BUS.addListener(ClientPackets::onLoggingOut);
        MinecraftForge.EVENT_BUS.addListener(ClientSpace::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(SolarSky::onRenderFog);
        MinecraftForge.EVENT_BUS.addListener(CloudLayer::onRenderFog);
        modBus.addListener(TerrainShadows::onRegisterShaders);
        modBus.addListener(SolarSky::onRegisterShaders);
        modBus.addListener(NaturalClouds::onRegisterShaders);
        modBus.addListener(FarClouds::onRegisterShaders);
    }

    /** The planet pulling the local player while in space, from the client's own frame; null for anyone else or elsewhere. */
    private static Planet pulling(LivingEntity living) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns null for any entity but the local player and outside the space dimension, so
        // other entities are left to the rest of PlanetGravity.
        if (living != mc.f_91074_ || mc.f_91073_ == null || mc.f_91073_.m_46472_() != GarreTia.SPACE) return null;
        return Planets.pulling(ClientSpaceState.current().body(),
                ClientFrames.mine(), living.m_20182_(), ClientFrames.mineClock());
    }

    private static void onRegisterEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(new ResourceLocation("garretia", "space"), new SpaceEffects());
        event.register(new ResourceLocation("garretia", "moon"), new MoonEffects());
        event.register(new ResourceLocation("overworld"), new OverworldSky());
    }

    /** Keeps the loading screens from opening over a world switch while in play. */
    private static void onScreenOpening(ScreenEvent.Opening event) {
        Minecraft mc = Minecraft.m_91087_();
        // A loading screen is cancelled only while a world and player exist and no screen is
        // already open; the first join still shows its loading screens.
        if (mc.f_91073_ == null || mc.f_91074_ == null || event.getCurrentScreen() != null) return;
        if (event.getNewScreen() instanceof ReceivingLevelScreen
                || event.getNewScreen() instanceof ProgressScreen)
            event.setCanceled(true);
    }

    /** Sets the fog colour per dimension, hooks Distant Horizons, and thins DH's fog on the moon and high over the overworld. */
    private static void onFogColour(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // These hooks run on every fog event, but each binds or writes only once, so calling them
        // per frame is cheap.
        hookDhSpace();
        MoonShadows.hookDh();
        NaturalClouds.hookDh();
        KeepClouds.hook();
        hookDhLadder();
        hookDhCurve(mc.f_91073_.m_46472_(), ClientOptions.planetShape());
        // Space returns before dhFogKeep is set; DH draws nothing there anyway.
        if (mc.f_91073_.m_46472_() == GarreTia.SPACE) {
            // no atmosphere: black fog
            event.setRed(0); event.setGreen(0); event.setBlue(0);
            return;
        }
        if (mc.f_91073_.m_46472_() == GarreTia.MOON) {
            // airless: DH's fog goes entirely
            hookDhFog();
            // The moon's value stays until the overworld's fog path writes a new one.
            dhFogKeep = 0;
            return;
        }
        if (mc.f_91073_.m_46472_() != Level.f_46428_) return;
        Camera camera = event.getCamera();
        double cameraY = camera.m_90583_().f_82480_;
        float fade = skyFade(mc.f_91073_, cameraY);
        Vector3f look = camera.m_253058_();
        double dip = shape(BodyView.overworld(ClientSpaceState.current().body(), camera.m_90583_()))
                .dipAt(Math.atan2(look.z(), look.x()));
        float keep = 1 - (float) Atmosphere.darkness(dip, cameraY);
        hookDhFog();
        hookDhClouds();
        // Thinning grows with the sky fade: at the build limit the fade is 0 and DH's fog is kept
        // whole, and at a full fade it is gone.
        dhFogKeep = 1 - fade;
        float[] haze = SolarSky.fogColour(mc, camera, (float) event.getPartialTick());
        if (haze != null) {
            event.setRed(haze[0]); event.setGreen(haze[1]); event.setBlue(haze[2]);
        }
        // darkened by the look direction's dip below the horizon
        event.setRed(event.getRed() * keep);
        event.setGreen(event.getGreen() * keep);
        event.setBlue(event.getBlue() * keep);
        CloudLayer.onFogColour(event, mc);
    }

    private static void hookDhFog() {
        if (dhFogHooked) return;
        dhFogHooked = true;
        DhApi.events.bind(DhApiBeforeFogRenderEvent.class, new DhApiBeforeFogRenderEvent() {
            public void beforeRender(DhApiCancelableEventParam<EventParam> event) {
                // The volatile field is read once so the four thicknesses use the same value even
                // if the client thread changes it mid-event.
                float keep = dhFogKeep;
                // Any keep of 1 or more leaves DH's fog exactly as DH set it.
                if (keep >= 1) return;
                DhApiFogRenderParam original = event.value.getOriginalFogRenderParam();
                DhApiMutableFogRenderParam fog = event.value.getFogRenderParam();
                // Each thickness is scaled from DH's original value, not from the mutable one, so
                // running the event every frame never compounds the thinning; keep 0 removes the
                // fog and 0.5 halves it.
                fog.setFarFogMinThickness(original.getFarFogMinThickness() * keep);
                fog.setFarFogMaxThickness(original.getFarFogMaxThickness() * keep);
                fog.setHeightFogMinThickness(original.getHeightFogMinThickness() * keep);
                fog.setHeightFogMaxThickness(original.getHeightFogMaxThickness() * keep);
                if (!dhFogSeen) {
                    dhFogSeen = true;
                    GarreTia.LOG.info("[garretia] thinning DH fog through its fog event (keep {})", keep);
                }
            }
        });
    }

    private static void hookDhSpace() {
        if (dhSpaceHooked) return;
        dhSpaceHooked = true;
        // DH draws nothing in the space dimension
        DhApi.events.bind(DhApiBeforeRenderEvent.class, new DhApiBeforeRenderEvent() {
            public void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> event) {
                Minecraft mc = Minecraft.m_91087_();
                // Bound once but checked on every DH render, so DH is cancelled only while the
                // space dimension is the current world.
                if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == GarreTia.SPACE) event.cancelEvent();
            }
        });
    }

    /** Writes DH's curvature for a planet's world: the planet's ratio with the sphere setting, 0 (flat) with the cube; cleared in other worlds. */
    private static void hookDhCurve(ResourceKey<Level> dimension, PlanetSetting setting) {
        Planet planet = PlanetWorlds.of(dimension);
        int curve = planet == null ? DH_CURVE_CLEARED : setting == PlanetSetting.SPHERE ? planet.dhRatio() : 0;
        // The planet is compared as well as the ratio, so moving between two planets whose ratios
        // match still logs the new planet. The starting value of -1 differs from every value
        // written, so the first call always writes or clears.
        if (curve == dhCurveSet && planet == dhCurvePlanet) return;
        dhCurveSet = curve; dhCurvePlanet = planet;
        if (planet != null) DhApi.Delayed.configs.graphics().earthCurvatureRatio().setValue(curve);
        else DhApi.Delayed.configs.graphics().earthCurvatureRatio().clearValue();
        GarreTia.LOG.info("[garretia] Distant Horizons' curvature: {}",
                planet == null ? "cleared (not a planet's world)"
                        : curve != 0 ? "ratio " + curve + " (" + planet.name() + ")" : "off, forced flat (cube setting)");
    }

    /** The radius DH curves the ground by: 0 when it curves none. */
    static double groundCurve() {
        // Only a positive ratio curves; 0 (cube setting), -1 (never written) and DH_CURVE_CLEARED
        // all give a radius of 0.
        return dhCurvePlanet != null && dhCurveSet > 0 ? Curvature.radius(dhCurveSet) : 0;
    }

    /** Hides DH's ladder, once. */
    private static void hookDhLadder() {
        if (dhLadderHidden) return;
        dhLadderHidden = true;
        DhLadder.hide();
    }

    /** How far the sky has faded at this camera height, from the build limit up. */
    private static float skyFade(Level level, double cameraY) {
        return SkyFade.factor(cameraY, level.m_151558_(), ClimbHeights.HANDOFF_Y);
    }

    private static void hookDhClouds() {
        if (dhCloudsOff) return;
        dhCloudsOff = true;
        // Once turned off DH's clouds are never turned back on here.
        DhApi.Delayed.configs.graphics().genericRendering().cloudRenderingEnabled().setValue(false);
        GarreTia.LOG.info("[garretia] Distant Horizons' clouds off");
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            ClientSideTime.tick(Minecraft.m_91087_());
        } else {
            AcrossTheSwitch.tick(Minecraft.m_91087_());
            ClientWeather.tick(Minecraft.m_91087_());
            // planets with their own gravity lighten the client's fall
            Minecraft mc = Minecraft.m_91087_();
            Planet planet = mc.f_91073_ == null ? null : PlanetWorlds.of(mc.f_91073_.m_46472_());
            // A gravity of exactly 1.0 leaves the fall to vanilla.
            if (planet != null && planet.gravity() != 1.0 && !mc.m_91104_()) {
                PlanetGravity.lighten(mc.f_91073_.m_104735_(), planet.gravity());
            }
        }
    }

    /** Resets the switch diagnostics and carries the view and DMZ state across a handoff between space and a planet's world. */
    private static void onRespawn(ClientPlayerNetworkEvent.Clone event) {
        // The diagnostics restart on every clone, handoff or not.
        switchedAt = System.nanoTime(); worstFrameMs = 0; slowFrames = 0; ridingLogged = false; groundLogged = false;
        carryView(event.getOldPlayer(), event.getNewPlayer());
        if (isHandoff(event.getOldPlayer().m_9236_().m_46472_(), event.getNewPlayer().m_9236_().m_46472_())) {
            CarryDmzBody.carry(event.getOldPlayer(), event.getNewPlayer());
            CarryDmzPose.carry(event.getOldPlayer(), event.getNewPlayer());
            // Time is carried only when both players' levels are client levels.
            if (event.getOldPlayer().m_9236_() instanceof ClientLevel old
                    && event.getNewPlayer().m_9236_() instanceof ClientLevel now)
                CarryTime.carry(old, now);
        }
    }

    /** Carries position, previous positions, rotations and motion from the old player to the new one, converted between the space frame and the land frame; the yaw is restored again on the next frame. */
    private static void carryView(LocalPlayer old, LocalPlayer now) {
        // Both carry paths check the handoff, so the view is carried only for a planet/space
        // crossing, never for a plain respawn in the same dimension.
        if (!old.m_6084_() || !isHandoff(old.m_9236_().m_46472_(), now.m_9236_().m_46472_())) return;
        boolean down = now.m_9236_().m_46472_() != GarreTia.SPACE;
        // the planet whose world is on the land side of the switch
        Planet planet = PlanetWorlds.of(down ? now.m_9236_().m_46472_() : old.m_9236_().m_46472_());
        PlanetBody body = planet.body(ClientSpaceState.current().body());
        Frame frame = planet.at(ClientFrames.mineClock()).local(ClientFrames.mine());
        Vec3 pos = old.m_20182_();
        UnaryOperator<Vec3> point = down
                ? (p -> Crossing.onLand(body, frame, pos, p, planet.switchY()))
                : (p -> Crossing.inSpace(body, frame, pos, p));
        UnaryOperator<Vec3> direction = down
                ? (d -> Crossing.directionOnLand(body, frame, pos, d)) : (d -> d);
        // how far the yaw turns between the frames
        float turn = down ? Crossing.down(body, frame, pos,
                old.m_146908_(), Vec3.f_82478_, planet.switchY()).yaw() - old.m_146908_() : 0;
        Vec3 to = point.apply(pos);
        // Each of the three position triples is mapped with the same point function, so the
        // interpolation between them stays continuous in the new frame instead of streaking from
        // the old frame's coordinates.
        Vec3 o = point.apply(new Vec3(old.f_19854_, old.f_19855_, old.f_19856_));
        Vec3 was = point.apply(new Vec3(old.f_19790_, old.f_19791_, old.f_19792_));
        now.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        now.f_19854_ = o.f_82479_; now.f_19855_ = o.f_82480_; now.f_19856_ = o.f_82481_;
        now.f_19790_ = was.f_82479_; now.f_19791_ = was.f_82480_; now.f_19792_ = was.f_82481_;
        now.m_146926_(old.m_146909_());
        now.f_19860_ = old.f_19860_;
        now.f_20883_ = old.f_20883_ + turn; now.f_20884_ = old.f_20884_ + turn;
        now.m_5616_(old.m_6080_() + turn); now.f_20886_ = old.f_20886_ + turn;
        now.m_20256_(direction.apply(old.m_20184_()));
        // the flight vector is kept apart from the motion and turns with it
        if (down) FlySkillEventAccessor.garretia$flightVector(
                direction.apply(FlySkillEventAccessor.garretia$flightVector()));
        now.m_150110_().f_35935_ = old.m_150110_().f_35935_;
        CarryVehicle.carry(old, now, point, turn);
        ClientFrames.shiftTrail(old, point);
        // The yaw is remembered because the server's respawn can still reset it to vanilla's value
        // before the first frame; restoreCarriedYaw checks that on the next render tick.
        carriedTo = now;
        carriedYaw = old.m_146908_() + turn;
        carriedYawO = old.f_19859_ + turn;
    }

    private static boolean isHandoff(ResourceKey<Level> from, ResourceKey<Level> to) {
        // The && pairs bind before the ||, so this is true only for a planet's world to space or
        // space to a planet's world; planet to planet and space to space are not handoffs.
        return PlanetWorlds.of(from) != null && to == GarreTia.SPACE
                || from == GarreTia.SPACE && PlanetWorlds.of(to) != null;
    }

    /** Runs at the top of the next frame: if the player still holds vanilla's respawn yaw, the server's position has not arrived, and the carried yaw replaces it. */
    private static void restoreCarriedYaw(Minecraft mc) {
        // The hand-off is cleared first, so the check runs once even when the player has since
        // been replaced.
        LocalPlayer p = carriedTo; carriedTo = null;
        if (p == null || mc.f_91074_ != p) return;
        // Exact comparison: only the untouched respawn yaw counts as late; any other yaw means the
        // server's position has been applied and is kept.
        boolean late = p.m_146908_() == VANILLA_RESPAWN_YAW;
        if (late) {
            p.m_146922_(carriedYaw);
            p.f_19859_ = carriedYawO;
            p.m_5616_(carriedYaw);
            p.f_20886_ = carriedYawO;
        }
        GarreTia.LOG.info("[garretia] first frame after the switch: the server's position {}; body yaw {}, look yaw {}",
                late ? "had not arrived (vanilla would draw this frame from 0, 0, 0); drawn from the carried view"
                     : "had arrived",
                String.format(Locale.ROOT, "%.1f", p.f_20883_),
                String.format(Locale.ROOT, "%.1f", p.m_146908_()));
    }

    /** Logs when the player rides again and when the chunk under it arrives after a switch. */
    private static void logArrivals(Minecraft mc, long ms) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (!ridingLogged && mc.f_91074_.m_20159_()) {
            ridingLogged = true;
            GarreTia.LOG.info("[garretia] riding again {} ms after the switch", ms);
        }
        if (!groundLogged && mc.f_91073_.m_7726_().m_5563_(
                SectionPos.m_235865_(mc.f_91074_.m_20185_()),
                SectionPos.m_235865_(mc.f_91074_.m_20189_()))) {
            groundLogged = true;
            GarreTia.LOG.info("[garretia] the chunk under the player arrived {} ms after the switch", ms);
        }
    }

    private static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        if (carriedTo != null) restoreCarriedYaw(Minecraft.m_91087_());
        LandmarkModel.update(ClientSpaceState.current().landmark());
        CloudLayer.update(Minecraft.m_91087_(), event.renderTickTime);
        CarryVehicle.frame(Minecraft.m_91087_(), event.renderTickTime);
        if (Minecraft.m_91087_().f_91073_ != null && ClimbClouds.active())
            TerrainShadows.prepare(Minecraft.m_91087_());
        MoonShadows.prepare(Minecraft.m_91087_());
        // frame times for five seconds after a switch
        long now = System.nanoTime();
        if (switchedAt != 0) {
            // lastFrame is updated on every frame, measured or not, so the first measured interval
            // is a real frame time and not the time since start-up.
            long ms = (now - lastFrame) / 1_000_000;
            // A frame over 50 ms is a frame below 20 per second.
            if (ms > 50) slowFrames++;
            worstFrameMs = Math.max(worstFrameMs, ms);
            logArrivals(Minecraft.m_91087_(), (now - switchedAt) / 1_000_000);
            // 5_000_000_000 ns is 5 s; setting switchedAt to 0 ends the measuring until the next
            // switch.
            if (now - switchedAt > 5_000_000_000L) {
                GarreTia.LOG.info("[garretia] 5 s after switch: worst frame {} ms, {} frames over 50 ms", worstFrameMs, slowFrames);
                switchedAt = 0;
            }
        }
        lastFrame = now;
    }

    private static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                BodyView view = overworldView(event);
                CloudLayer.afterParticles(event, mc, view, shape(view));
            }
            return;
        }
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            MoonShadows.drawNear(event, Minecraft.m_91087_());
            onAfterWeather(event);
            return;
        }
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            Minecraft mc = Minecraft.m_91087_();
            // no flare while the dragon's sky darkens
            if (mc.f_91073_ != null && (mc.f_91073_.m_46472_() == Level.f_46428_
                    || mc.f_91073_.m_46472_() == GarreTia.SPACE)
                    && DragonSkyState.darkness(event.getPartialTick()) < 0.5f)
                SolarSky.drawFlare(event, mc);
            if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == GarreTia.SPACE) SolarSky.drawInside(event, mc);
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        // The view is remembered before the level check, so SolarSky has it even on a frame
        // without a world.
        SolarSky.rememberView(event.getPoseStack().m_85850_().m_252922_());
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (mc.f_91073_.m_46472_() == GarreTia.SPACE) {
            drawSpace(event, mc);
        } else if (mc.f_91073_.m_46472_() == GarreTia.MOON) {
            drawMoonSky(event, mc);
        } else if (mc.f_91073_.m_46472_() == Level.f_46428_) {
            BodyView view = overworldView(event);
            PlanetShape shape = shape(view);
            // the dome only above the cloud tops
            if (event.getCamera().m_90583_().f_82480_ > ClimbHeights.cloudTop())
                drawSky(event, mc, view, shape);
            float dragonNight = DragonSkyState.darkness(event.getPartialTick());
            SpaceSky.draw(skyPose(event, ClientSideTime.skyToReal(event.getCamera().m_90583_())),
                    event.getProjectionMatrix(),
                    Math.max(Math.max(easeStars(event, false, 0), SolarSky.eclipseStars()),
                            dragonNight));
            if (dragonNight < 0.5f) SolarSky.drawBodies(event, mc);
            CloudLayer.afterSky(event, mc, view, shape, false);
            // The map is drawn only above the cloud base and only once the face's map has arrived.
            if (event.getCamera().m_90583_().f_82480_ > ClimbHeights.cloudBase() && map(view) != null)
                drawMap(event, overworldSides(event, view), 1, false);
        }
    }

    /** The sky seen from the space dimension, in the client's own frame. */
    private static void drawSpace(RenderLevelStageEvent event, Minecraft mc) {
        Vec3 cam = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();
        Frame camFrame = ClientFrames.mine(partialTick, cam);
        SolarSky.Now bodies = SolarSky.nowInSpace(mc.f_91073_, camFrame, cam, partialTick);
        drawFrom(event, mc, camFrame, bodies, Double.NaN, true);
    }

    /** The sky seen from the moon, at the camera's height above the moon's sea level. */
    private static void drawMoonSky(RenderLevelStageEvent event, Minecraft mc) {
        Vec3 cam = event.getCamera().m_90583_();
        Frame camFrame = moonFrame(mc.f_91073_, cam);
        drawFrom(event, mc, camFrame, SolarSky.nowOnMoon(mc.f_91073_, camFrame, cam),
                cam.f_82480_ - SEA_LEVEL, false);
    }

    /** The camera's frame on the moon: its place on the moon's body, turned by the moon's axes and moved to the moon's position for the world's day time. */
    static Frame moonFrame(ClientLevel level, Vec3 cam) {
        long dayTime = level.m_6106_().m_6792_();
        double t = SolarClock.vanillaTimeOfDay(dayTime);
        double days = SolarFrame.days(dayTime);
        Quaterniond axes = MoonAxes.of(t, days);
        // The land frame is applied first and the moon's axes on top; the place is turned by the
        // same axes before the moon's position is added.
        Quaterniond turn = new Quaterniond(axes).mul(MoonLand.frame(cam.f_82479_, cam.f_82480_, cam.f_82481_));
        Vector3d place = axes.transform(MoonLand.place(cam.f_82479_, cam.f_82480_, cam.f_82481_)).add(SolarFrame.moonPos(t, days));
        return Frame.keeping(place, cam, turn);
    }

    /** Draws the sky from a frame away from the overworld: stars, sun and moon, and the Earth as a sphere or as cube faces when it is near enough. {@code moonHeight} is NaN unless seen from the moon. */
    private static void drawFrom(RenderLevelStageEvent event, Minecraft mc,
            Frame camFrame, SolarSky.Now bodies, double moonHeight, boolean moon) {
        Vec3 cam = event.getCamera().m_90583_();
        PlanetBody body = ClientSpaceState.current().body();
        Frame frame = Frame.keeping(bodies.earthFrom(), cam, camFrame.turn());
        // the angle between the look and the sun dims the stars near the sun
        Vector3f look = event.getCamera().m_253058_();
        // The dot product is clamped to -1..1 because rounding can push two unit vectors' dot
        // slightly past 1 and acos would then return NaN.
        double fromView = Math.acos(Math.max(-1, Math.min(1, look.x() * bodies.sunWorld().x
                + look.y() * bodies.sunWorld().y + look.z() * bodies.sunWorld().z)));
        float sun = StarStrength.sunLeaves(ClientOptions.stars(), fromView,
                SolarSky.sunShown(bodies, SolarSky.sunDrawn(bodies)));
        // The nearest planet is looked up only in space; from the moon moonHeight is a number and
        // near stays null, which the star choice below relies on.
        Planets.Near near = Double.isNaN(moonHeight)
                ? Planets.nearest(body, camFrame, cam, ClientFrames.mineClock()) : null;
        // stars by height over the moon, the nearest planet, or the Earth
        float stars = (!Double.isNaN(moonHeight) ? easeStars(event, true, moonHeight, sun, MoonLand.HALF)
                : near.planet() != Planets.EARTH
                        ? easeStars(event, true, near.height() - SEA_LEVEL, sun, near.body().half())
                        : easeStars(event, true, body.height(frame.toPlanet(cam)) - SEA_LEVEL, sun, body.half()))
                * SolarSky.starsLeft(bodies);
        // the moon is drawn before the Earth when behind it, after it otherwise
        boolean behind = moon && bodies.moonBehindEarth();
        boolean after = moon && !bodies.moonBehindEarth();
        // Beyond EARTH_DRAWN only the stars and the far bodies are drawn; the sky dome, maps,
        // clouds and Earth's air are skipped.
        boolean earth = bodies.earthFrom().length() < EARTH_DRAWN;
        if (ClientOptions.planetShape() == PlanetSetting.SPHERE) {
            if (!earth) {
                SpaceSky.draw(skyPose(event, new Quaterniond(frame.turn()).conjugate()),
                        event.getProjectionMatrix(), stars);
                // Without the Earth nothing can hide the moon, so the moon flag alone decides
                // whether it is drawn in this pass.
                SolarSky.drawBodies(event, mc, bodies, true, moon);
                return;
            }
            BodyView view = SpherePlanet.view(body, frame, cam);
            PlanetShape shape = shape(view);
            Matrix4f pose = planetPose(event, new Quaterniond(frame.turn()).conjugate());
            drawSky(event, mc, view, shape);
            SpaceSky.draw(skyPose(event, new Quaterniond(frame.turn()).conjugate()),
                    event.getProjectionMatrix(), stars);
            SolarSky.drawBodies(event, mc, bodies, true, behind);
            drawMap(event, sphere(body, frame.toPlanet(cam), pose), 1, false);
            CloudLayer.afterSkyOnBall(event, mc, view, shape, body, frame.toPlanet(cam), pose);
            if (view.face() == Face.TOP) LandmarkModel.drawInSpace(event, view, shape);
            SolarSky.drawEarthAir(event, mc, bodies, new Quaterniond(frame.turn()).conjugate(),
                    bodies.earthFrom(), body, false);
            if (after) SolarSky.drawBodies(event, mc, bodies, false, true);
            return;
        }
        if (!earth) {
            SpaceSky.draw(skyPose(event, new Quaterniond(frame.turn()).conjugate()),
                    event.getProjectionMatrix(), stars);
            SolarSky.drawBodies(event, mc, bodies, true, moon);
            return;
        }
        // the cube: one view per visible face
        List<BodyView> views = BodyView.of(body, frame, cam);
        for (BodyView view : views) {
            PlanetShape shape = shape(view);
            // On the cube a face's sky dome is drawn only when the camera is over that face.
            if (shape.overPlanet()) drawSky(event, mc, view, shape);
        }
        SpaceSky.draw(skyPose(event, new Quaterniond(frame.turn()).conjugate()),
                event.getProjectionMatrix(), stars);
        SolarSky.drawBodies(event, mc, bodies, true, behind);
        for (BodyView view : views) drawMap(event, List.of(flat(event, view)), 1, false);
        for (BodyView view : views) {
            CloudLayer.afterSky(event, mc, view, shape(view), true);
            if (view.face() == Face.TOP) LandmarkModel.drawInSpace(event, view, shape(view));
        }
        SolarSky.drawEarthAir(event, mc, bodies, new Quaterniond(frame.turn()).conjugate(),
                bodies.earthFrom(), body, true);
        if (after) SolarSky.drawBodies(event, mc, bodies, false, true);
    }

    /** One map side as the draw takes it: its mesh, pose, shading and place. {@code landAxes} marks a side drawn in its face's land axes rather than the planet's. */
    private record Side(Face face, PlanetMesh.Frame mesh, Matrix4f pose, double shade,
                        Vector3d place, boolean landAxes, Vec3 over) {}

    private static Side flat(RenderLevelStageEvent event, BodyView view) {
        ClientSpaceState.BakedMap map = map(view);
        double bodyHalf = ClientSpaceState.current().body().half();
        float half = map != null ? (float) map.half() : (float) bodyHalf;
        // The camera's height is moved so sea level sits on the face: a camera at y 1563 over a
        // body of half H is placed at H + 1500.
        Vector3d place = new Vector3d(view.cam().f_82479_, bodyHalf + view.cam().f_82480_ - SEA_LEVEL, view.cam().f_82481_);
        return new Side(view.face(), PlanetMesh.frame(view.cam(), half, shape(view), view.height()),
                view.pose(event.getPoseStack().m_85850_().m_252922_()), view.shade(), place, true, view.overLand());
    }

    /** The sphere's patches as sides, all in the planet's pose and unshaded. */
    private static List<Side> sphere(PlanetBody body, Vector3d place, Matrix4f pose) {
        return SpherePlanet.patches(body, place).stream().map(p -> {
            Vector3d over = body.onFace(p.face(), place);
            return new Side(p.face(), p.mesh(), pose, 1, new Vector3d(place), false,
                    new Vec3(over.x, over.y, over.z));
        }).toList();
    }

    private static float easeStars(RenderLevelStageEvent event, boolean inSpace, double heightAboveSurface) {
        return easeStars(event, inSpace, heightAboveSurface, 1);
    }

    private static float easeStars(RenderLevelStageEvent event, boolean inSpace, double heightAboveSurface, float sun) {
        return easeStars(event, inSpace, heightAboveSurface, sun, ClientSpaceState.current().body().half());
    }

    /** The stars' strength, eased over time toward the target for this height, night and rain. */
    private static float easeStars(RenderLevelStageEvent event, boolean inSpace, double heightAboveSurface, float sun, double half) {
        Minecraft mc = Minecraft.m_91087_();
        double y = event.getCamera().m_90583_().f_82480_;
        float partialTick = event.getPartialTick();
        float target = sun * StarStrength.target(ClientOptions.stars(), inSpace, y,
                heightAboveSurface, half,
                StarStrength.night(mc.f_91073_.m_46942_(partialTick)),
                mc.f_91073_.m_46722_(partialTick));
        long now = System.nanoTime();
        // starsEasedAt starts at 0, so the first call sees a gap of many seconds and jumps
        // straight to the target.
        float seconds = (now - starsEasedAt) / 1e9f;
        starsEasedAt = now;
        // after a long gap the strength jumps straight to the target
        starsShown = seconds > 1 ? target : StarStrength.ease(starsShown, target, seconds);
        return starsShown;
    }

    /** The planet pose turned by the stars' angle for the world's day time. */
    private static Matrix4f skyPose(RenderLevelStageEvent event, Quaterniond toReal) {
        long dayTime = Minecraft.m_91087_().f_91073_.m_6106_().m_6792_();
        double angle = SolarFrame.starAngle(SolarClock.vanillaTimeOfDay(dayTime), SolarFrame.days(dayTime));
        return planetPose(event, toReal).rotateZ((float) angle);
    }

    /** The stage's pose rotated by the given turn. */
    private static Matrix4f planetPose(RenderLevelStageEvent event, Quaterniond toReal) {
        return new Matrix4f(event.getPoseStack().m_85850_().m_252922_()).rotate(
                new Quaternionf((float) toReal.x, (float) toReal.y, (float) toReal.z, (float) toReal.w));
    }

    /** The overworld's map sides: the flat face with the cube setting, the sphere's patches otherwise. */
    private static List<Side> overworldSides(RenderLevelStageEvent event, BodyView view) {
        if (ClientOptions.planetShape() == PlanetSetting.CUBE)
            return List.of(flat(event, view));
        PlanetBody body = ClientSpaceState.current().body();
        Vec3 cam = view.overLand();
        return sphere(body, body.fromLand(view.face(), cam.f_82479_, cam.f_82480_, cam.f_82481_),
                planetPose(event, view.face().rotation().conjugate()));
    }

    /** The overworld's view of the body from the camera. */
    private static BodyView overworldView(RenderLevelStageEvent event) {
        return BodyView.overworld(ClientSpaceState.current().body(), event.getCamera().m_90583_());
    }

    private static ClientSpaceState.BakedMap map(BodyView view) {
        return ClientSpaceState.current().map(view.face());
    }

    /** The view's planet shape under the current planet setting. */
    private static PlanetShape shape(BodyView view) {
        return PlanetShape.at(ClientOptions.planetShape(), view.cam());
    }

    /** After weather: the moon's near cover, or over the overworld the terrain shadows, the map fading in with height, the landmark model and the clouds. */
    private static void onAfterWeather(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == GarreTia.MOON) {
            moonCover(event, mc);
            return;
        }
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != Level.f_46428_) return;
        BodyView view = overworldView(event);
        PlanetShape shape = shape(view);
        TerrainShadows.draw(event, mc);
        float cover = map(view) == null ? 0
                : SkyFade.mapCover(event.getCamera().m_90583_().f_82480_, ClimbHeights.HANDOFF_Y, ClimbHeights.BLEND_BAND);
        float landmark = LandmarkFade.alpha(false,
                event.getCamera().m_90583_().f_82480_, ClimbHeights.HANDOFF_Y, ClimbHeights.BLEND_BAND);
        if (cover > 0) {
            LandmarkModel.drawInBand(event, view, shape, landmark, () -> {
                drawMap(event, overworldSides(event, view), cover, true);
                // on the flat face, sky and stars in the haze past the map's edge
                if (shape instanceof PlanetShape.Flat) {
                    EdgeHaze.draw(event.getProjectionMatrix(), view, view.pose(
                            event.getPoseStack().m_85850_().m_252922_()),
                            ClientSpaceState.current().body().half(), cover, COVER_NEAR, () -> {
                        drawSky(event, mc, view, shape, cover);
                        SpaceSky.draw(skyPose(event, view.face().rotation().conjugate()),
                                event.getProjectionMatrix(), starsShown * cover);
                    });
                }
                CloudLayer.afterWeather(event, mc, view, shape);
            });
        } else if (LandmarkModel.standsIn(event.getCamera().m_90583_(), mc.f_91066_.m_193772_())) {
            if (!landmarkStandInSeen) {
                landmarkStandInSeen = true;
                GarreTia.LOG.info("[garretia] the Lookout's model stands in over the clouds at y {}",
                        (int) event.getCamera().m_90583_().f_82480_);
            }
            LandmarkModel.drawInBand(event, view, shape, 1f,
                    () -> CloudLayer.afterWeather(event, mc, view, shape));
        } else {
            CloudLayer.afterWeather(event, mc, view, shape);
        }
    }

    /** The moon's near surface drawn over the world as the camera rises, with the stars past its edge on the cube. */
    private static void moonCover(RenderLevelStageEvent event, Minecraft mc) {
        Vec3 cam = event.getCamera().m_90583_();
        float cover = SkyFade.mapCover(cam.f_82480_, MoonLand.SWITCH, ClimbHeights.BLEND_BAND);
        // Nothing is drawn until the moon's sides are ready.
        if (cover <= 0 || !MoonSides.ready()) return;
        PlanetBody body = MoonLand.BODY;
        Face face = body.faceAt(cam.f_82479_, cam.f_82481_);
        long dayTime = mc.f_91073_.m_6106_().m_6792_();
        double t = SolarClock.vanillaTimeOfDay(dayTime);
        double days = SolarFrame.days(dayTime);
        Frame camFrame = moonFrame(mc.f_91073_, cam);
        SolarSky.Now now = SolarSky.nowOnMoon(mc.f_91073_, camFrame, cam);
        Matrix4f stage = event.getPoseStack().m_85850_().m_252922_();
        // overProjection and endOverProjection must stay paired: the projection backup and the
        // model-view change made there are undone in endOverProjection.
        overProjection(event);
        MoonNear.draw(stage, face.rotation().conjugate(),
                MoonLand.place(cam.f_82479_, cam.f_82480_, cam.f_82481_), MoonAxes.sunSeen(t, days),
                SolarSky.moonLight(now), cover);
        endOverProjection();
        if (ClientOptions.planetShape() == PlanetSetting.CUBE) {
            BodyView view = BodyView.overworld(body, cam);
            // The edge haze is drawn after the projection is restored, so it uses the stage's own
            // projection.
            EdgeHaze.draw(event.getProjectionMatrix(), view,
                    view.pose(stage), body.half(), cover, COVER_NEAR, () -> SpaceSky.draw(
                            skyPose(event, new Quaterniond(camFrame.turn()).conjugate()),
                            event.getProjectionMatrix(), starsShown * cover));
        }
    }

    /** Sets up a projection with a far-off far plane whose depth is pulled to {@link #COVER_NEAR} ahead, so what follows draws over the world, blended and without writing depth. */
    private static void overProjection(RenderLevelStageEvent event) {
        Matrix4f projection = new Matrix4f(event.getProjectionMatrix());
        float near = 0.5f;
        float far = 1_000_000f;
        projection.m22(-(far + near) / (far - near));
        projection.m32(-2f * far * near / (far - near));
        // every depth becomes the depth COVER_NEAR ahead in the original projection
        Vector4f ahead = event.getProjectionMatrix().transform(new Vector4f(0, 0, -COVER_NEAR, 1));
        // Column 2 of the matrix is about to be rebuilt as k times column 3, so clip z always
        // equals k times clip w and every vertex lands at NDC depth k, the depth a point
        // COVER_NEAR ahead has in the stage's own projection. With the depth test on and depth
        // writes off, world geometry nearer than 32 blocks still covers what is drawn, and
        // anything farther is painted over.
        float k = ahead.z / ahead.w;
        projection.m02(k * projection.m03());
        projection.m12(k * projection.m13());
        projection.m22(k * projection.m23());
        projection.m32(k * projection.m33());
        // The stage projection is saved here and restored in endOverProjection.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private static void endOverProjection() {
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /** The far clouds' shadow over a map side, offset by the sun and moved by the wind. */
    private static void drawMapShadow(RenderLevelStageEvent event, Side side, float alpha, float timeOfDay) {
        Minecraft mc = Minecraft.m_91087_();
        if (!CloudShadows.on(mc) || !FarClouds.ready()) return;
        float partialTick = event.getPartialTick();
        float strength = CloudShadow.strength(timeOfDay,
                mc.f_91073_.m_46722_(partialTick)) * alpha;
        // Shadows weaker than 0.005 are not drawn at all.
        if (strength <= 0.005f) return;
        double[] offset = CloudShadow.offset(
                ClientSideTime.sunOnLand(mc, side.face(), side.over().f_82479_, side.over().f_82481_),
                SEA_LEVEL);
        double[] wind = CloudField.wind(mc.f_91073_.m_46467_());
        // Worked example: a face centre x of 12800 with no offset, wind or partial tick gives du =
        // -0.5 + 12800 / 25600 = 0. A partial tick of 1 moves it by -0.1 / 25600.
        float du = (float) (-0.5 + (ClientSpaceState.current().body().faceCentreX(side.face()) + offset[0]
                - wind[0] - 2.0 * partialTick / 20.0) / 25600.0);
        float dv = (float) (-0.5 + (ClientSpaceState.current().body().faceCentreZ(side.face()) + offset[1]
                - wind[1] - 0.6 * partialTick / 20.0) / 25600.0);
        FarClouds.bind(false);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        PlanetMesh.drawShadow(side.pose(), side.mesh(), du, dv, strength);
    }

    /** The sky dome over a face, lit by that face's time of day. */
    private static void drawSky(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape) {
        drawSky(event, mc, view, shape, 1);
    }

    private static void drawSky(RenderLevelStageEvent event, Minecraft mc, BodyView view, PlanetShape shape,
            float alpha) {
        // shader packs draw their own sky
        if (ClimbClouds.shaderPackInUse()) return;
        double cameraY = view.height();
        float timeOfDay = ClientSideTime.timeOfDay(mc, view.face(),
                view.overLand().f_82479_, view.overLand().f_82481_, event.getPartialTick());
        SkyDome.draw(view.pose(event.getPoseStack().m_85850_().m_252922_()), event.getProjectionMatrix(),
                cameraY, shape, DayLight.factor(timeOfDay),
                mc.f_91073_.m_104583_().m_7518_(timeOfDay, event.getPartialTick()), alpha);
    }

    /** Draws the map sides lit by the sun, with cloud shadows and haze; {@code over} draws them over the world at {@link #COVER_NEAR}, otherwise behind everything. */
    private static void drawMap(RenderLevelStageEvent event, List<Side> sides, float alpha, boolean over) {
        long dayTime = Minecraft.m_91087_().f_91073_.m_6106_().m_6792_();
        Vector3d sun = SolarFrame.sunDir(SolarClock.vanillaTimeOfDay(dayTime));
        // a far-off far plane, so the whole planet fits in
        Matrix4f projection = new Matrix4f(event.getProjectionMatrix());
        float near = 0.5f, far = 1_000_000f;
        projection.m22(-(far + near) / (far - near));
        projection.m32(-2f * far * near / (far - near));
        if (over) {
            Vector4f ahead = event.getProjectionMatrix().transform(new Vector4f(0, 0, -COVER_NEAR, 1));
            // Same depth pull as overProjection: with over set, every side's depth becomes k, so
            // terrain within COVER_NEAR stays in front of the map and everything farther is hidden
            // by it.
            float k = ahead.z / ahead.w;
            projection.m02(k * projection.m03());
            projection.m12(k * projection.m13());
            projection.m22(k * projection.m23());
            projection.m32(k * projection.m33());
        }
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        if (over) {
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        } else {
            // With over false the depth test is off, so the draw order alone decides what covers
            // what; callers draw the map after the dome, stars and far bodies and before the
            // clouds and near bodies.
            RenderSystem.disableDepthTest();
        }
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // The array reference is read once, so every side in this call uses the same gains. The
        // volatile field covers only the reference, so a new gain should be published as a new
        // array rather than by writing its elements.
        float[] gain = mapGain;
        for (Side side : sides) {
            float sideTime = ClientSideTime.timeOfDay(Minecraft.m_91087_(), side.face(),
                    side.over().f_82479_, side.over().f_82481_, event.getPartialTick());
            float daylight = DayLight.factor(sideTime);
            ClientSpaceState.BakedMap map = ClientSpaceState.current().map(side.face());
            MapTexture texture = TEXTURES.get(side.face());
            // Keeps side shading in 0.62..1: a shade of 0 gives 0.62, 0.5 gives 0.81, and the
            // sphere's patches, which pass 1, get the full 1.0.
            float shade = (float) (0.62 + 0.38 * side.shade());
            // Blend is set again for every side because the shadow and haze steps at the end of
            // each pass leave it on; without this the second and later opaque sides would be
            // blended.
            if (over) RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
            if (map != null) {
                ensureTexture(texture, map);
                RenderSystem.setShader(GameRenderer::m_172817_);
                RenderSystem.setShaderTexture(0, texture.name);
                texture.texture.m_117960_(true, true);
                // Flat sides are posed in their face's land axes, so the sun is brought into those
                // axes with the inverse of the face rotation; sphere patches already use the
                // planet's axes and take the sun as it is.
                Vector3d sunHere = side.landAxes() ? side.face().rotation().transformInverse(new Vector3d(sun)) : sun;
                RenderSystem.setShader(GameRenderer::m_172820_);
                RenderSystem.setShaderColor(1, 1, 1, alpha);
                PlanetMesh.drawTexturedLit(side.pose(), side.mesh(), side.place(), sunHere, gain, shade);
            } else {
                RenderSystem.setShader(GameRenderer::m_172811_);
                RenderSystem.setShaderColor(shade, shade, shade, alpha);
                PlanetMesh.drawPlain(side.pose(), side.mesh(), Atmosphere.haze(daylight));
            }
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (map != null) drawMapShadow(event, side, alpha, sideTime);
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.setShaderColor(1, 1, 1, alpha);
            if (!ClimbClouds.shaderPackInUse()) PlanetMesh.drawHaze(side.pose(), side.mesh(), Atmosphere.haze(daylight));
        }
        // Leaves blend off, depth writes and culling on and the depth test on, whatever they were
        // before the call.
        if (!over) RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        if (over) RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /** Uploads the face's colour map once per bake, into the side's own texture. */
    private static void ensureTexture(MapTexture side, ClientSpaceState.BakedMap map) {
        // version starts at -1, so a side's first map is always uploaded; after that only a new
        // bake version uploads again.
        if (side.texture != null && side.version == map.version()) return;
        int size = map.size();
        int[] pixels = map.pixels();
        NativeImage image = new NativeImage(size, size, false);
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                // The pixels are row-major by z: with size 4, pixel x 1, z 2 is index 9.
                image.m_84988_(x, z, pixels[z * size + x]);
            }
        }
        // The old texture is closed before a new one is registered under the same name, so each
        // face keeps one GPU texture.
        if (side.texture != null) side.texture.close();
        side.texture = new DynamicTexture(image);
        Minecraft.m_91087_().m_91097_().m_118495_(side.name, side.texture);
        MapMip.generate(side.texture.m_117963_(), size);
        // glTexParameter acts on the texture bound to the target, so the map texture is bound
        // before its wrap mode is set.
        RenderSystem.bindTexture(side.texture.m_117963_());
        // GL_TEXTURE_2D: wrap S and T clamped to the edge
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        side.version = map.version();
        GarreTia.LOG.info("[garretia] uploaded a {}x{} map texture ({})", size, size, side.name.m_135815_());
    }
}
