// Stand-in for Distant Horizons' DhApiRenderParam: the render matrices garretia reads.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;

public class DhApiRenderParam {
    /** Inverse of DH's model-view-projection matrix for the frame. */
    public final DhApiMat4f dhInverseMvmProjectionMatrix;

    public DhApiRenderParam(DhApiMat4f dhInverseMvmProjectionMatrix) {
        this.dhInverseMvmProjectionMatrix = dhInverseMvmProjectionMatrix;
    }
}
