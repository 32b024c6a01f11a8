// Stand-in for Distant Horizons' Config tree: the culling entry garretia changes.
package com.seibel.distanthorizons.core.config;

import com.seibel.distanthorizons.core.config.types.ConfigEntry;

public final class Config {
    private Config() {
    }

    public static final class Client {
        public static final class Advanced {
            public static final class Graphics {
                public static final class Culling {
                    /** Comma-separated block ids DH does not render. */
                    public static final ConfigEntry<String> ignoredRenderBlockCsv = new ConfigEntry<>("");
                }
            }
        }
    }
}
