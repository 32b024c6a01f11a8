// Stand-in for GeckoLib's AnimatableInstanceCache: one animation manager per instance id.
package software.bernie.geckolib.core.animatable.instance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class AnimatableInstanceCache {
    private final Map<Long, AnimatableManager<?>> managers = new ConcurrentHashMap<>();

    /** The manager for this id, made on first request. */
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        // Managers here are made bare, with no animatable or controllers, unlike GeckoLib's.
        return (AnimatableManager<T>) managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>());
    }
}
