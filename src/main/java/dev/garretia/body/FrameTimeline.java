package dev.garretia.body;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The frames a traveller has been sent, in order, with how late recent answers arrived, so a
 * response can be read under the frame of its time.
 */
public final class FrameTimeline {
    /** The least a frame is read behind. */
    public static final double BEHIND = 1.5;
    /** The most a frame is read behind, and the most one answer's lateness counts. */
    public static final double MOST_BEHIND = 6;

    /** Past this long after the newest frame, no day time is given. */
    public static final double STALE = 10;

    /**
     * KEEP is the number of sent frames kept. LATE_KEEP is the number of lateness samples held in
     * the ring.
     */
    private static final int KEEP = 8, LATE_KEEP = 40;

    /** A frame with the game time and day time it was sent at. */
    public record Stamped(Frame frame, long gameTime, long dayTime) {}

    /**
     * Room for one more than KEEP, because add appends before it trims.
     */
    private final List<Stamped> sent = new ArrayList<>(KEEP + 1);
    /** Recent answers' lateness past the newest frame, as a ring. */
    private final double[] late = new double[LATE_KEEP];
    /**
     * lateCount stops at LATE_KEEP. lateNext is the slot the next sample overwrites.
     */
    private int lateCount, lateNext;

    public FrameTimeline(Stamped first) {
        sent.add(first);
    }

    /** Starts a new timeline, keeping the lateness record of the one before, if any. */
    public FrameTimeline(Stamped first, FrameTimeline before) {
        this(first);
        if (before == null) return;
        // The whole ring and its position are copied, so the read delay carries over into the new
        // timeline.
        System.arraycopy(before.late, 0, late, 0, LATE_KEEP);
        lateCount = before.lateCount;
        lateNext = before.lateNext;
    }

    /** Records how late an answer arrived past the newest frame. */
    public void arrived(double clientTime) {
        // The lateness is clamped to between 0 and MOST_BEHIND, so one very late answer cannot
        // raise the delay past the cap.
        late[lateNext] = Math.max(0, Math.min(MOST_BEHIND, clientTime - newest().gameTime()));
        lateNext = (lateNext + 1) % LATE_KEEP;
        lateCount = Math.min(lateCount + 1, LATE_KEEP);
    }

    /** How far behind to read frames: the most recent lateness plus one, between {@link #BEHIND} and
        {@link #MOST_BEHIND}. */
    public double behind() {
        double most = 0;
        // Until the ring fills, slots 0 to lateCount - 1 are exactly the samples written. For
        // example, a worst lateness of 2.3 gives 3.3, no samples give 1.5, and 5.5 gives 6.
        for (int i = 0; i < lateCount; i++) most = Math.max(most, late[i]);
        return Math.min(MOST_BEHIND, Math.max(BEHIND, most + 1));
    }

    /** Appends a sent frame, replacing the newest one if it is not later, and keeps only the last few. */
    public void add(Stamped next) {
        Stamped last = newest();
        // Game times in the list strictly increase. The list is never empty, because at most one
        // frame is removed before one is added.
        if (next.gameTime() <= last.gameTime()) sent.remove(sent.size() - 1);
        sent.add(next);
        while (sent.size() > KEEP) sent.remove(0);
    }

    public Stamped newest() {
        return sent.get(sent.size() - 1);
    }

    /**
     * The frame at time {@code at}, interpolated over the tick before each sent frame, with
     * {@code from} the real position the interpolation keeps.
     */
    public Frame frameAt(double at, Vec3 from) {
        Stamped newest = newest();
        if (at >= newest.gameTime()) return newest.frame();
        for (int i = sent.size() - 1; i > 0; i--) {
            Stamped b = sent.get(i), a = sent.get(i - 1);
            if (at >= a.gameTime()) {
                // The change from a to b runs over the single tick before b. For example, with a
                // at 100 and b at 105, a time of 104.5 gives t = 0.5 and a time of 102 gives a's
                // frame.
                double t = Math.max(0, Math.min(1, at - (b.gameTime() - 1)));
                return t <= 0 ? a.frame() : Frame.between(a.frame(), b.frame(), (float) t, from);
            }
        }
        // Times before the oldest kept frame get the oldest frame.
        return sent.get(0).frame();
    }

    /**
     * The day time at time {@code at}, interpolated the same way; NaN past {@link #STALE} after the
     * newest frame.
     */
    public double dayTimeAt(double at) {
        Stamped newest = newest();
        // NaN tells the caller there is no day time to use.
        if (at > newest.gameTime() + STALE) return Double.NaN;
        if (at >= newest.gameTime()) return newest.dayTime();
        for (int i = sent.size() - 1; i > 0; i--) {
            Stamped b = sent.get(i), a = sent.get(i - 1);
            if (at >= a.gameTime()) {
                double t = Math.max(0, Math.min(1, at - (b.gameTime() - 1)));
                // Uses the same t as frameAt, so the day time and the frame move together.
                return a.dayTime() + (b.dayTime() - a.dayTime()) * t;
            }
        }
        return sent.get(0).dayTime();
    }
}
