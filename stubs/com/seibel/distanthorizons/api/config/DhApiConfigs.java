// Stand-in for Distant Horizons' API config tree: the graphics values garretia sets.
package com.seibel.distanthorizons.api.config;

import com.seibel.distanthorizons.core.config.types.ConfigEntry;

public final class DhApiConfigs {
    private final Graphics graphics = new Graphics();

    public Graphics graphics() {
        return graphics;
    }

    public static final class Graphics {
        /**
         * Both values start from fixed defaults in fresh entries, not from the user's Distant
         * Horizons config as in the real API.
         */
        private final DhApiConfigValue<Integer> earthCurvatureRatio = new DhApiConfigValue<>(new ConfigEntry<>(0));
        private final GenericRendering genericRendering = new GenericRendering();

        public DhApiConfigValue<Integer> earthCurvatureRatio() {
            return earthCurvatureRatio;
        }

        public GenericRendering genericRendering() {
            return genericRendering;
        }
    }

    public static final class GenericRendering {
        private final DhApiConfigValue<Boolean> cloudRenderingEnabled = new DhApiConfigValue<>(new ConfigEntry<>(true));

        public DhApiConfigValue<Boolean> cloudRenderingEnabled() {
            return cloudRenderingEnabled;
        }
    }
}
