// Stand-in for Distant Horizons' EDhApiWorldGeneratorReturnType: what a generator hands back.
package com.seibel.distanthorizons.api.enums.worldGeneration;

public enum EDhApiWorldGeneratorReturnType {
    VANILLA_CHUNKS,
    API_CHUNKS,
    API_DATA_SOURCES
}
