// Stand-in for GeckoLib's AnimatableManager: an animatable's bone snapshots by bone name.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.state.BoneSnapshot;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, BoneSnapshot> boneSnapshots = new HashMap<>();

    /** The live map of bone snapshots; changes to it change the manager's pose. */
    public Map<String, BoneSnapshot> getBoneSnapshotCollection() {
        return boneSnapshots;
    }
}
