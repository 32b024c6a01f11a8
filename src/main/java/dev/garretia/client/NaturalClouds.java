package dev.garretia.client;

import com.dragonminez.client.systems.DragonSkyState;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthRange;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeApplyShaderRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;

import dev.garretia.ClimbHeights;
import dev.garretia.GarreTia;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;

/**
 * Clouds drawn by the clouds_below shader, tested against the scene's depth
 * and, when present, DistantHorizons' depth.
 */
public final class NaturalClouds {

    /** Height band below the cloud base over which these clouds fade out. */
    static final double HANDOVER = 100.0;

    private static ShaderInstance shader;

    /* DistantHorizons' depth texture, the inverse matrix of the frame it came from, and its depth range. */
    private static int dhDepth = -1;
    private static final Matrix4f DH_INVERSE = new Matrix4f();
    private static float dhScale, dhOffset, dhFar;
    private static long frame;
    private static long dhFrame = -1;
    private static boolean dhHooked;

    private NaturalClouds() {}

    static void newFrame() {
        frame += 1;
    }

    /** Binds once to DH's before-shader render event. */
    static void hookDh() {
        if (dhHooked) {
            return;
        }
        // Set before binding, so a bind that throws is not tried again.
        dhHooked = true;
        DhApi.events.bind(DhApiBeforeApplyShaderRenderEvent.class,
            new DhApiBeforeApplyShaderRenderEvent() {
                @Override
                public void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> event) {
                    rememberDh(event.value);
                }
            });
    }

    /** Keeps DH's depth texture and projection for this frame; any failure marks them stale. */
    private static void rememberDh(DhApiRenderParam p) {
        try {
            IDhApiRenderProxy proxy = DhApi.Delayed.renderProxy;
            DhApiResult<Integer> depth = proxy.getDhDepthTextureGlId();
            // On failure dhFrame keeps its older value, so draw ignores DH depth this frame.
            if (!depth.success) {
                return;
            }
            dhDepth = depth.payload;
            DH_INVERSE.setTransposed(p.dhInverseMvmProjectionMatrix.getValuesAsArray());
            // A 0 to 1 range gives scale 1 and offset 0; any other range gives scale 2 and offset
            // -1, so depth 0.5 maps to 0.
            dhScale = proxy.getDepthRange() == EDhApiDepthRange.ZERO_TO_POS_ONE ? 1F : 2F;
            dhOffset = dhScale == 1F ? 0F : -1F;
            dhFar = proxy.getDepthDirection().farDepth;
            dhFrame = frame;
        } catch (RuntimeException e) {
            // A failure part-way may leave some fields updated, but clearing dhFrame keeps draw
            // from using them.
            dhFrame = -1;
        }
    }

    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // The shader field is set only by this callback; if loading fails it stays null and
            // shown gives 0.
            event.registerShader(
                new ShaderInstance(
                    event.getResourceProvider(),
                    new ResourceLocation("garretia", "clouds_below"),
                    DefaultVertexFormat.f_85819_
                ),
                s -> shader = s
            );
        } catch (IOException e) {
            GarreTia.LOG.error("[garretia] natural clouds shader failed to load", e);
        }
    }

    /** 1 well below the cloud base, fading to 0 at the base itself. */
    public static double share(double h) {
        return 1.0 - Atmosphere.smooth(ClimbHeights.cloudBase() - HANDOVER, ClimbHeights.cloudBase(), h);
    }

    /** How much of the deck to draw; nothing without the shader or the far clouds. */
    static double shown(double h) {
        return shader != null && FarClouds.ready() ? share(h) : 0D;
    }

    /**
     * The shader is used without a null check, so callers must only draw once it has loaded.
     */
    static void draw(Minecraft mc, Vec3 camera, BodyView view, PlanetShape shape, float partialTick, float share, boolean overWorld) {
        if (overWorld) {
            int depth = TerrainShadows.copyDepth(mc);
            // Without the scene's depth nothing is drawn and no uniform is touched.
            if (depth == -1) {
                return;
            }
            shader.m_173350_("DepthSampler", depth);

            /* DH's depth only counts if it was captured this frame. */
            boolean dh = dhFrame == frame && dhDepth > 0;
            if (dh) {
                shader.m_173350_("DhDepthSampler", dhDepth);
                shader.m_173356_("DhInverse").m_5679_(DH_INVERSE);
            }
            // Without current DH depth the scale goes out as 0, while offset and far keep their
            // last values.
            shader.m_173356_("DhDepth").m_5889_(dh ? dhScale : 0F, dhOffset, dhFar);
        }

        SolarSky.Now now = SolarSky.now(mc.f_91073_, camera.f_82479_, camera.f_82480_, camera.f_82481_);
        shader.m_173356_("SunDir").m_5889_((float) now.sunWorld().x, (float) now.sunWorld().y, (float) now.sunWorld().z);
        shader.m_173356_("Pink").m_5985_(now.pink());
        shader.m_173356_("Dust").m_5985_(now.dust());
        shader.m_173356_("Light").m_5985_(SolarSky.skyLight(partialTick));

        shader.m_173356_("Rain").m_5985_(ClimbClouds.rawRain(mc.f_91073_, partialTick));
        shader.m_173356_("SkyRain").m_5985_(mc.f_91073_.m_46722_(partialTick));
        shader.m_173356_("Thunder").m_5985_(ClimbClouds.rawThunder(mc.f_91073_, partialTick));
        // Off the overworld the depth samplers and DhDepth are not set here and keep whatever they
        // held before.
        shader.m_173356_("OverWorld").m_5985_(overWorld ? 1F : 0F);

        /* Moonlight follows the lit fraction of the Moon, and is off during the dragon's darkness. */
        Vector3d moon = new Vector3d(now.moonTopo()).normalize();
        // (1 - cos) / 2 between the Moon and sun directions: opposite gives 1, the same direction
        // gives 0. Only the Moon direction is normalised here, so sunWorld must already be unit
        // length.
        float lit = (float) ((1.0 - moon.dot(now.sunWorld())) / 2.0);
        boolean dragonNight = DragonSkyState.darkness(partialTick) >= 0.5F;
        shader.m_173356_("MoonDir").m_5889_((float) moon.x, (float) moon.y, (float) moon.z);
        shader.m_173356_("MoonLight").m_5985_(dragonNight ? 0F : lit);

        FarClouds.drawNatural(
            shader, view.cam(), view.landX(), view.landZ(), shape,
            mc.f_91073_.m_46467_(), partialTick, share
        );
    }
}
