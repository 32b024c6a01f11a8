// Stand-in for Distant Horizons' IDhApiRenderProxy: DH's render textures and depth conventions.
package com.seibel.distanthorizons.api.interfaces.render;

import com.seibel.distanthorizons.api.enums.config.EDhApiDepthDirection;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthRange;
import com.seibel.distanthorizons.api.objects.DhApiResult;

public interface IDhApiRenderProxy {
    DhApiResult<Integer> getDhColorTextureGlId();

    DhApiResult<Integer> getDhDepthTextureGlId();

    EDhApiDepthRange getDepthRange();

    EDhApiDepthDirection getDepthDirection();
}
