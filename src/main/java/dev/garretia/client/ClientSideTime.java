package dev.garretia.client;

import dev.garretia.body.Face;
import dev.garretia.body.PlanetBody;
import dev.garretia.solar.MoonClock;
import dev.garretia.solar.SideTime;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;
import dev.garretia.solar.SpotSky;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * The client's local time of day and sky rotation, eased toward those of the side the camera is
 * over rather than jumping when the side changes.
 */
final class ClientSideTime {
    private ClientSideTime() {
    }

    private static final double SETTLE_TICKS = 10.0;
    /** Time constant of the sky's easing, in seconds. */
    private static final double SKY_SECONDS = 0.16666666666666666;

    /** The eased time shift; NaN when it must start over at its target. */
    private static double offset = Double.NaN;
    private static double noon;
    private static boolean onMoon;

    /** The eased sky rotation, and when it was last read. */
    private static Quaterniond sky;
    private static long skyAt;

    static void tick(Minecraft mc) {
        // Only in the overworld and on the Moon does the client work out its own side's time.
        boolean moon = mc.f_91073_ != null && SideTime.moon(mc.f_91073_);
        // The offset is reset to NaN, so on returning the time starts at its target instead of
        // easing from a stale value.
        if (mc.f_91073_ == null || (mc.f_91073_.m_46472_() != Level.f_46428_ && !moon) || mc.f_91063_ == null) {
            offset = Double.NaN;
            SideTime.setClient(null);
            return;
        }
        // Switching between the overworld and the Moon restarts the easing instead of blending one
        // clock into the other.
        if (moon != onMoon) {
            offset = Double.NaN;
        }
        onMoon = moon;

        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // A camera not yet placed falls back to the player's position.
        if (mc.f_91074_ != null && cam.m_82556_() == 0.0) cam = mc.f_91074_.m_20182_();
        PlanetBody body = ClientSpaceState.current().body();
        SideTime.Shift target = moon
                ? MoonClock.at(cam.f_82479_, cam.f_82481_)
                : SideTime.at(body, body.faceAt(cam.f_82479_, cam.f_82481_), cam.f_82479_, cam.f_82481_);

        if (Double.isNaN(offset)) {
            offset = target.offsetDays();
            noon = target.noonHeight();
        } else {
            // k = 1 - e^-0.3, about 0.259. Each tick covers about 26% of the remaining gap, so a
            // gap of 0.1 day closes by about 0.026.
            double k = 1.0 - Math.exp(-0.30000000000000004);
            // The remainder takes the short way round the day. From 0.95 toward 0.05 the raw gap
            // of -0.9 becomes 0.1, so the offset moves forward instead of back across most of the
            // day.
            offset += Math.IEEEremainder(target.offsetDays() - offset, 1.0) * k;
            // This keeps the offset within [-0.5, 0.5] days.
            offset = Math.IEEEremainder(offset, 1.0);
            // The noon height does not wrap around like the day does.
            noon += (target.noonHeight() - noon) * k;
        }
        SideTime.setClient(new SideTime.Shift(offset, noon));
    }

    /**
     * The rotation that carries a sky drawn in the camera's side into the real world's, eased over
     * time.
     */
    static Quaterniond skyToReal(Vec3 cam) {
        PlanetBody body = ClientSpaceState.current().body();
        Quaterniond goal = SpotSky.frame(
                body, body.faceAt(cam.f_82479_, cam.f_82481_), cam.f_82479_, cam.f_82480_, cam.f_82481_).conjugate();
        long now = System.nanoTime();
        // skyAt starts at 0, so the first read sees a huge gap and snaps.
        double seconds = (now - skyAt) / 1e9;
        skyAt = now;
        // After more than a second without a read, the sky snaps to its goal.
        if (sky == null || seconds > 1) {
            sky = goal;
        } else if (!sky.equals(goal, 1e-9)) {
            // At 60 frames a second, 1/60 s gives a factor of 1 - e^-0.1, about 0.095 of the way
            // per frame.
            sky = new Quaterniond(sky).slerp(goal, 1 - Math.exp(-seconds / SKY_SECONDS)).normalize();
        }
        // slerp mutates its receiver, and sky is the thing travelling.
        return new Quaterniond(sky);
    }

    /**
     * The time of day for a spot on a face: the level's own where the camera stands in the
     * overworld, otherwise the face's shifted time.
     */
    static float timeOfDay(Minecraft mc, Face face, double x, double z, float partialTick) {
        // This needs a level and a game renderer, as neither is checked here. The camera's own
        // face in the overworld uses the level's time, so it matches the world exactly.
        if (mc.f_91073_.m_46472_() == Level.f_46428_ && face == cameraFace(mc)) {
            return mc.f_91073_.m_46942_(partialTick);
        }
        return (float) SideTime.timeOfDay(SolarClock.vanillaTimeOfDay(mc.f_91073_.m_6106_().m_6792_()), nearest(face, x, z));
    }

    /** The sun's direction as seen from a spot on a face, clamped to the face. */
    static Vector3d sunOnLand(Minecraft mc, Face face, double x, double z) {
        PlanetBody body = ClientSpaceState.current().body();
        double[] spot = clamped(body, face, x, z);
        Vector3d sun = SolarFrame.sunDir(SolarClock.vanillaTimeOfDay(mc.f_91073_.m_6106_().m_6792_()));
        // The inverse carries the sun's direction into the spot's own frame.
        return SpotSky.frame(body, face, spot[0], spot[1]).transformInverse(sun);
    }

    /** The time shift of the face at the nearest spot on it. */
    private static SideTime.Shift nearest(Face face, double x, double z) {
        PlanetBody body = ClientSpaceState.current().body();
        double[] spot = clamped(body, face, x, z);
        return SideTime.at(body, face, spot[0], spot[1]);
    }

    /** The spot clamped to within the face's half-width of its centre. */
    private static double[] clamped(PlanetBody body, Face face, double x, double z) {
        double cx = body.faceCentreX(face), cz = body.faceCentreZ(face);
        double half = body.half();
        // For example, with centre 0 and half-width 100, x = 250 becomes 100 and x = -30 stays
        // -30.
        return new double[] { cx + Math.max(-half, Math.min(half, x - cx)),
                cz + Math.max(-half, Math.min(half, z - cz)) };
    }

    /** The face the camera is over. */
    private static Face cameraFace(Minecraft mc) {
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        return ClientSpaceState.current().body().faceAt(cam.f_82479_, cam.f_82481_);
    }
}
