// Stand-in for GeckoLib's BoneSnapshot: a bone's rotation, offset and scale at one moment.
package software.bernie.geckolib.core.state;

public class BoneSnapshot {
    public final String boneName;
    public float rotX, rotY, rotZ;
    public float offsetX, offsetY, offsetZ;
    public float scaleX = 1, scaleY = 1, scaleZ = 1;

    /**
     * Starts at zero rotation and offset and unit scale, unlike GeckoLib's, which copies a bone.
     */
    public BoneSnapshot(String boneName) {
        this.boneName = boneName;
    }

    /** A separate snapshot with the same values. */
    public static BoneSnapshot copy(BoneSnapshot snapshot) {
        BoneSnapshot c = new BoneSnapshot(snapshot.boneName);
        c.rotX = snapshot.rotX;
        c.rotY = snapshot.rotY;
        c.rotZ = snapshot.rotZ;
        c.offsetX = snapshot.offsetX;
        c.offsetY = snapshot.offsetY;
        c.offsetZ = snapshot.offsetZ;
        c.scaleX = snapshot.scaleX;
        c.scaleY = snapshot.scaleY;
        c.scaleZ = snapshot.scaleZ;
        return c;
    }
}
