// Stand-in for GeckoLib's GeoAnimatable: something GeckoLib animates, with its instance cache.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

/**
 * Declares only the cache, without GeckoLib's registerControllers and getTick.
 */
public interface GeoAnimatable {
    AnimatableInstanceCache getAnimatableInstanceCache();
}
