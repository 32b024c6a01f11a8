package dev.garretia.solar;

import dev.garretia.GarreTia;
import dev.garretia.ServerSpaceState;
import dev.garretia.body.Face;
import dev.garretia.body.PlanetBody;

import net.minecraft.world.level.Level;

/**
 * A spot's own time of day: the shared world clock, shifted by the spot's offset and
 * folded by how high its sun climbs.
 */
public final class SideTime {

    private static final double TAU = Math.PI * 2;

    private SideTime() {}

    /** The sky darkness worked out at the given time of day, not read off the level. */
    public static int skyDarken(double timeOfDay, float rain, float thunder) {
        // Full rain and full thunder each cut the light by 5/16.
        double wet = 1 - rain * 5 / 16.0, storm = 1 - thunder * 5 / 16.0;
        // The cosine is clamped to ±0.25, so sun runs from 1 at noon (time 0) to 0 at midnight
        // (0.5).
        double sun = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(timeOfDay * TAU)));
        // The result is truncated to 0..11. Clear midnight gives 11, clear noon 0, and noon in
        // full rain gives 3.
        return (int) ((1 - sun * wet * storm) * 11);
    }

    /** How a spot's time differs from the world clock: an offset in days and the height of its noon sun. */
    public record Shift(double offsetDays, double noonHeight) {}

    /** The shift at the centre of each face of the planet. */
    private static final Shift[] BY_FACE = new Shift[Face.values().length];

    /** The spot the current thread's work is done for. */
    private static final ThreadLocal<Shift> FOCUS = new ThreadLocal<>();

    /** The client's shift. */
    private static volatile Shift client;

    static {
        for (Face f : Face.values()) {
            // Filled once at class load from each face's up direction.
            BY_FACE[f.ordinal()] = SpotSky.shift(f.up());
        }
    }

    public static Shift of(Face face) {
        return BY_FACE[face.ordinal()];
    }

    /** Sets the spot this thread works for, returning the one set before. */
    public static Shift focus(Shift spot) {
        // Pair each call with restore(before), so nested focuses unwind in order.
        Shift before = FOCUS.get();
        FOCUS.set(spot);
        return before;
    }

    /** Drop the focus, restoring whatever the frame stood in — nested acts stack. */
    public static void restore(Shift before) {
        // Removing rather than setting null leaves no entry behind on the thread.
        if (before == null) FOCUS.remove();
        else FOCUS.set(before);
    }

    /**
     * The shift at a spot of a server level: the moon's spot on the moon, the planet's
     * spot in the overworld, and null on the client, elsewhere or without a planet.
     */
    public static Shift shiftAt(Level level, double x, double z) {
        if (level == null || level.m_5776_()) return null;
        if (level.m_46472_() == GarreTia.MOON) return MoonClock.at(x, z);
        if (level.m_46472_() != Level.f_46428_) return null;
        PlanetBody body = ServerSpaceState.body();
        return body == null ? null : at(body, body.faceAt(x, z), x, z);
    }

    /** The shift at a spot on a face of the planet. */
    public static Shift at(PlanetBody body, Face face, double x, double z) {
        return SpotSky.shift(SpotSky.direction(body, face, x, z));
    }

    /** Whether the level is the moon. */
    public static boolean moon(Level level) {
        return level.m_46472_() == GarreTia.MOON;
    }

    /** Sets the client's shift. */
    public static void setClient(Shift shift) { client = shift; }

    /**
     * The shift a level is read by: the client's on the client, the focused one on the
     * server, and null outside the overworld and the moon.
     */
    public static Shift shift(Level level) {
        if (level.m_46472_() != Level.f_46428_ && !moon(level)) return null;
        // This is null until setClient has run.
        if (level.m_5776_()) return client;
        return FOCUS.get();
    }

    /**
     * A time of day as seen at a spot: shifted by its offset, then, where the noon sun
     * stands below full height, folded through the sun's height so the day stays
     * symmetric about noon and midnight.
     */
    public static double timeOfDay(double timeOfDay, Shift s) {
        double t = SolarClock.frac(timeOfDay + s.offsetDays());
        if (s.noonHeight() >= 1) return t;
        // The sun's height is scaled by noonHeight. For example, 0.5 reads noon as 1/6 and
        // midnight as 1/3. A noonHeight of 0 always gives 0.25.
        double folded = Math.acos(Math.max(-1, Math.min(1, s.noonHeight() * Math.cos(t * TAU))))
                / TAU;
        // acos only spans [0, 0.5], so the second half is mirrored to keep time running forward
        // past midnight.
        return t <= 0.5 ? folded : 1 - folded;
    }

    /**
     * The world day time shifted by a spot's offset; a non-negative time that would turn
     * negative is moved forward by eight days instead.
     */
    public static long dayTime(long dayTime, Shift s) {
        long shifted = dayTime + Math.round(s.offsetDays() * SolarClock.DAY);
        // Example: dayTime 1000 with offset −0.25 gives −5000, which becomes 187000. Eight days is
        // one full moon-phase cycle, so the phase is kept.
        return shifted < 0 && dayTime >= 0 ? shifted + 8 * SolarClock.DAY : shifted;
    }

    /** Whether it is day at a spot, judged by its sky darkness. */
    public static boolean isDay(long dayTime, Shift spot, float rain, float thunder) {
        // The threshold is below 4. Phantoms need 5 or more.
        return skyDarken(timeOfDay(SolarClock.vanillaTimeOfDay(dayTime), spot), rain, thunder) < 4;
    }
}
