// Stand-in for Distant Horizons' depth direction: which depth value lies farthest.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiDepthDirection {
    /** Depth grows away from the camera. */
    NEAR_TO_FAR(1.0F);

    /** The depth value of the far plane. */
    public final float farDepth;

    EDhApiDepthDirection(float farDepth) {
        this.farDepth = farDepth;
    }
}
