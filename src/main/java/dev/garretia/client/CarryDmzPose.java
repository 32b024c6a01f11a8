package dev.garretia.client;

import dev.garretia.GarreTia;

import java.util.Map;

import net.minecraft.client.player.LocalPlayer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.state.BoneSnapshot;

final class CarryDmzPose {

    private CarryDmzPose() {}

    /**
     * Copies the GeckoLib bone snapshots of the old player onto the new one,
     * each player's animation manager found by its entity id.
     *
     * <p>What is carried is the pose the body is standing in, as
     * {@link BoneSnapshot} copies, not the animations it may be in the middle of.
     */
    static void carry(LocalPlayer old, LocalPlayer now) {
        // Both players must be GeckoLib animatables, or there are no managers to copy between.
        if (!(old instanceof GeoAnimatable from) || !(now instanceof GeoAnimatable to)) {
            GarreTia.LOG.info("[garretia] DMZ pose: the players are not drawn by GeckoLib, nothing carried");
            return;
        }
        try {
            // Managers are keyed by entity id, so each player's own id finds its own manager.
            AnimatableManager<?> oldManager = from.getAnimatableInstanceCache().getManagerForId(old.m_19879_());
            AnimatableManager<?> newManager = to.getAnimatableInstanceCache().getManagerForId(now.m_19879_());
            // Snapshots are copied, not shared, so animating the new player leaves the old one's
            // pose alone. Bones found only in the new map are kept.
            copySnapshots(oldManager.getBoneSnapshotCollection(), newManager.getBoneSnapshotCollection());
            GarreTia.LOG.info("[garretia] DMZ pose: {} bones carried to the new player", oldManager.getBoneSnapshotCollection().size());
        } catch (RuntimeException e) {
            GarreTia.LOG.warn("[garretia] DMZ pose: not carried", e);
        }
    }

    /** Copies every bone snapshot from one map into the other. */
    static void copySnapshots(Map<String, BoneSnapshot> from, Map<String, BoneSnapshot> to) {
        // Any bone already present under the same name is overwritten.
        for (var e : from.entrySet()) to.put(e.getKey(), BoneSnapshot.copy(e.getValue()));
    }
}
