// Stand-in for Distant Horizons' EDhApiDepthRange: the range of DH's depth values.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiDepthRange {
    NEG_ONE_TO_POS_ONE,
    ZERO_TO_POS_ONE
}
