package dev.garretia.client;

import dev.garretia.GarreTia;

import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps a client-side copy of the player's mount under them after a switch,
 * until the real one is ridden again, the level changes, or
 * {@link #PATIENCE_NS} has passed.
 */
public final class CarryVehicle {

    /** How long the stand-in is kept at most. */
    private static final long PATIENCE_NS = 5_000_000_000L;

    // Negative and counting down, so these ids stay clear of the server's.
    private static int lastId = -2_000_000;

    @Nullable
    private static Entity standIn;
    private static Vec3 offset = Vec3.f_82478_;
    private static long since;

    private CarryVehicle() {}

    /**
     * Their mount, if they had one: copied into the new level, with its
     * place carried over by {@code point} and its yaw by {@code turn}.
     */
    static void carry(LocalPlayer old, LocalPlayer now, UnaryOperator<Vec3> point, float turn) {
        drop(Minecraft.m_91087_(), "another switch");
        var ridden = old.m_20201_();
        // When m_20201_ gives the player itself, there is no mount to copy.
        if (ridden == old) return;
        if (!(now.m_9236_() instanceof ClientLevel level)) return;
        var copy = ridden.m_6095_().m_20615_(level);
        if (copy == null) return;
        copy.m_20361_(ridden);
        // A fresh identity, so the copy is never taken for the real mount.
        copy.m_20084_(UUID.randomUUID());
        copy.m_20234_(lastId--);
        copy.m_20256_(Vec3.f_82478_);
        var at = point.apply(ridden.m_20182_());
        copy.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, ridden.m_146908_() + turn, ridden.m_146909_());
        // The gap between rider and mount, kept while the copy follows the player.
        offset = point.apply(old.m_20182_()).m_82546_(at);
        level.m_104627_(copy.m_19879_(), copy);
        standIn = copy;
        // nanoTime is monotonic, so the patience is not affected by changes to the wall clock.
        since = System.nanoTime();
    }

    /** Every frame: the copy follows the player, or is dropped. */
    static void frame(Minecraft mc, float partialTick) {
        var copy = standIn;
        if (copy == null) return;
        var player = mc.f_91074_;
        // Riding anything other than the copy counts as the real mount being back.
        boolean riding = player != null && player.m_20201_() != player && player.m_20201_() != copy;
        // A missing player fails the same-level test, so player is non-null below this.
        if (!keep(riding, player != null && copy.m_9236_() == mc.f_91073_, System.nanoTime() - since)) {
            drop(mc, riding ? "the real one is there" : "no real one came");
            return;
        }
        // Moved every frame, so the copy keeps the kept gap under the player between ticks.
        var at = under(player.m_20318_(partialTick), offset);
        copy.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, copy.m_146908_(), copy.m_146909_());
    }

    private static void drop(Minecraft mc, String why) {
        var copy = standIn;
        if (copy == null) return;
        standIn = null;
        // The copy is removed only from the level still shown. Otherwise it is just forgotten.
        if (copy.m_9236_() == mc.f_91073_ && mc.f_91073_ != null) mc.f_91073_.m_171642_(copy.m_19879_(), Entity.RemovalReason.DISCARDED);
        // since still holds this copy's start, because only standIn was cleared.
        GarreTia.LOG.info("[garretia] the ridden {} stood in for {} ms: {}", EntityType.m_20613_(copy.m_6095_()),
                (System.nanoTime() - since) / 1_000_000, why);
    }

    /** Where the mount stands while the rider stands here: the rider, less the gap between them. */
    static Vec3 under(Vec3 player, Vec3 offset) {
        return player.m_82546_(offset);
    }

    static boolean keep(boolean ridingAgain, boolean sameLevel, long elapsedNs) {
        return !ridingAgain && sameLevel && elapsedNs <= PATIENCE_NS;
    }
}
