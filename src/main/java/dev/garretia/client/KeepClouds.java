package dev.garretia.client;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeRenderSetupEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeTextureClearEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

import dev.garretia.GarreTia;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/**
 * Keeps the Minecraft "Clouds" option from being switched off by Distant Horizons. The option is remembered before Distant Horizons sets up its
 * render and, if it has been turned off by the time Distant Horizons clears its textures, put back to what it was. While a shader pack is in use
 * the Off is left alone.
 */
final class KeepClouds {
    private KeepClouds() {
    }

    /**
     * Makes hook() run its body once, so a repeat call does not bind both listeners a second time.
     */
    private static boolean hooked;
    /**
     * Null until the first setup event, and restored() then keeps the current value.
     */
    private static CloudStatus before;
    /**
     * Limits the info line to once per run, though the option may be put back on every frame.
     */
    private static boolean logged;

    static void hook() {
        if (hooked) {
            return;
        }
        hooked = true;
        // Remember the clouds option as it stands before Distant Horizons sets up its render.
        DhApi.events.bind(DhApiBeforeRenderSetupEvent.class, new DhApiBeforeRenderSetupEvent() {
            @Override
            public void beforeSetup(DhApiEventParam<DhApiRenderParam> event) {
                before = Minecraft.m_91087_().f_91066_.m_232050_().m_231551_();
            }
        });
        DhApi.events.bind(DhApiBeforeTextureClearEvent.class, new DhApiBeforeTextureClearEvent() {
            @Override
            public void beforeClear(DhApiCancelableEventParam<DhApiRenderParam> event) {
                Options options = Minecraft.m_91087_().f_91066_;
                CloudStatus now = options.m_232050_().m_231551_();
                // With a shader pack in use this always gives back the current value, so an Off
                // stays.
                CloudStatus back = restored(before, now, ClimbClouds.shaderPackInUse());
                if (back == now) {
                    return;
                }
                // Written only when the value changes, so the option is left untouched on most
                // frames.
                options.m_232050_().m_231514_(back);
                if (!logged) {
                    logged = true;
                    GarreTia.LOG.info("[garretia] Distant Horizons turned the Clouds option off; put back to {}", back);
                }
            }
        });
    }

    /**
     * The option value to use: the remembered one if the option is now off, was on before, and no shader pack is in use; otherwise the current one.
     */
    static CloudStatus restored(CloudStatus before, CloudStatus now, boolean shaderPack) {
        // Example: before FANCY, now OFF, no shader pack gives FANCY; before OFF or null gives
        // OFF.
        return now == CloudStatus.OFF && before != null && before != CloudStatus.OFF && !shaderPack
                ? before : now;
    }
}
