// Stand-in for Distant Horizons' EDhApiDistantGeneratorMode: how far DH asks generation to go.
package com.seibel.distanthorizons.api.enums.worldGeneration;

public enum EDhApiDistantGeneratorMode {
    PRE_EXISTING_ONLY,
    SURFACE,
    FEATURES
}
