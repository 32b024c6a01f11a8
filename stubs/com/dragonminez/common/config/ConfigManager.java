// Stand-in for DragonMineZ's ConfigManager: the server world-gen switch garretia reads.
package com.dragonminez.common.config;

public final class ConfigManager {
    private static final ServerConfig SERVER = new ServerConfig();

    private ConfigManager() {
    }

    public static ServerConfig getServerConfig() {
        return SERVER;
    }

    public static final class ServerConfig {
        private final WorldGen worldGen = new WorldGen();

        public WorldGen getWorldGen() {
            return worldGen;
        }
    }

    public static final class WorldGen {
        /** Whether DragonMineZ generates its own structures. */
        private final boolean generateCustomStructures = true;

        public boolean getGenerateCustomStructures() {
            return generateCustomStructures;
        }
    }
}
