package dev.garretia.solar;

import dev.garretia.body.Face;
import dev.garretia.body.PlanetBody;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Sun direction, noon shift and sky frame for a spot on a planet face. */
public final class SpotSky {

  /** Height at which the spot frame starts easing to the face frame. */
  static final double TURN_START = 864.0;
  /** Height from which the face frame is used fully. */
  static final double TURN_END = 1500.0;

  private static final double TAU = Math.PI * 2;
  private static final Vector3dc NORTH_SOUTH = new Vector3d(0, 0, 1);
  private static final Vector3dc EAST = new Vector3d(1, 0, 0);

  private SpotSky() {}

  /** Unit direction from the planet center to this land spot at sea level. */
  public static Vector3d direction(PlanetBody body, Face face, double x, double z) {
    return body.fromLand(face, x, PlanetBody.SEA, z).normalize();
  }

  /**
   * The noon shift for a surface normal: the weight is the normal's distance from the pole axis (capped at 1),
   * the offset its bearing around that axis as a fraction of a turn in (-0.5, 0.5].
   */
  public static SideTime.Shift shift(Vector3dc n) {
    double weight = Math.min(1, Math.hypot(n.x(), n.y()));
    // Near the pole axis the bearing is undefined, so the offset is pinned to 0. The weight is
    // still passed through and stays below 1e-12.
    if (weight < 1e-12) return new SideTime.Shift(0, weight);
    // atan2(x, y) measures the bearing from +y toward +x. Its range of [-PI, PI] becomes [-0.5,
    // 0.5] of a turn.
    double offset = Math.atan2(n.x(), n.y()) / TAU;
    // Folds -0.5 onto 0.5 so that each bearing has exactly one offset.
    if (offset <= -0.5) offset += 1;
    return new SideTime.Shift(offset, weight);
  }

  /** The sky frame at a land spot, with the spot's height share toward the face top used for pole faces. */
  public static Quaterniond frame(PlanetBody body, Face face, double x, double z) {
    Vector3d p = body.fromLand(face, x, PlanetBody.SEA, z);
    // p is copied before it is normalized, so p.y stays in world units for the height share.
    return frame(new Vector3d(p).normalize(), face, p.y / body.half());
  }

  /**
   * The sky frame for a normal. Off the pole faces it is the compass frame (or the tilted face frame where the
   * compass frame is undefined); on pole faces the bearing eases from the tilted face frame toward the compass
   * frame as towardTop goes from 0 to 1.
   */
  public static Quaterniond frame(Vector3dc n, Face face, double towardTop) {
    Quaterniond round = round(n);
    if (!SolarClock.isPole(face)) return round != null ? round : tilted(face, n);
    // tilt is 1 at towardTop <= 0 and 0 at towardTop >= 1, so the compass frame is fully reached
    // at the face top.
    double tilt = 1 - smooth(0, 1, towardTop);
    Quaterniond tilted = tilted(face, n);
    if (tilt >= 1 || round == null) return tilted;
    // Signed angle around n between the two frames' east axes; the compass frame is turned by the remaining tilt share of it.
    Vector3d roundEast = round.transform(new Vector3d(EAST));
    Vector3d tiltedEast = tilted.transform(new Vector3d(EAST));
    // Atan2 of the sine along n and the cosine gives a signed angle. This keeps the turn direction
    // right past 90 degrees.
    double angle = Math.atan2(n.dot(new Vector3d(roundEast).cross(tiltedEast)), roundEast.dot(tiltedEast));
    // When tilt is 0 this returns round unchanged, so both cases meet without a jump.
    return new Quaterniond().rotationAxis(angle * tilt, n.x(), n.y(), n.z()).mul(round).normalize();
  }

  /** The sky frame at a spot and height: the spot frame below TURN_START, the face rotation above TURN_END, slerped between. */
  public static Quaterniond frame(PlanetBody body, Face face, double x, double y, double z) {
    double flat = smooth(TURN_START, TURN_END, y);
    if (flat >= 1) return face.rotation();
    Quaterniond spot = frame(body, face, x, z);
    return flat <= 0 ? spot : spot.slerp(face.rotation(), flat).normalize();
  }

  /** The compass frame at n (east, up, south as columns), or null where n lies on the pole axis. */
  private static Quaterniond round(Vector3dc n) {
    Vector3d east = new Vector3d(n).cross(NORTH_SOUTH);
    // A squared length below 1e-18 means n is within about 1e-9 of the z axis.
    if (east.lengthSquared() < 1e-18) return null;
    east.normalize();
    Vector3d south = new Vector3d(east).cross(n);
    // setFromNormalized needs orthonormal columns. east is unit and perpendicular to n, so south
    // is unit only if n is unit.
    return new Quaterniond().setFromNormalized(new Matrix3d().setColumn(0, east).setColumn(1, n).setColumn(2, south));
  }

  /** The face rotation turned by the shortest rotation that brings the face's up onto n. */
  private static Quaterniond tilted(Face face, Vector3dc n) {
    return new Quaterniond().rotationTo(face.up(), n).mul(face.rotation()).normalize();
  }

  /** Cubic smoothstep of x between a and b. */
  static double smooth(double a, double b, double x) {
    // For example, smooth(864, 1500, 1182) gives t = 0.5, which returns 0.5.
    double t = Math.max(0.0, Math.min(1.0, (x - a) / (b - a)));
    return t * t * (3 - 2 * t);
  }
}
