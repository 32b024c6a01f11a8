// Stand-in for Distant Horizons' EDhApiWorldGenerationStep: how far a column has been generated.
package com.seibel.distanthorizons.api.enums.worldGeneration;

public enum EDhApiWorldGenerationStep {
    EMPTY,
    SURFACE,
    FEATURES,
    LIGHT
}
