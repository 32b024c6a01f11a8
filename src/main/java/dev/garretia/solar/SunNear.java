package dev.garretia.solar;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Frames, sizes and fades for viewing the sun from close by. */
public final class SunNear {

  /** The near sun's radius. */
  public static final double R = 1_392_700.0;

  /** Base texture size at LOD 0. */
  public static final int PIXELS = 64;

  private SunNear() {}

  /** Sun-local axes: z points against the sun direction, x is (0, 0, -1) crossed with z, y completes the frame. */
  public static Matrix3d axes(Vector3dc sunDir) {
    Vector3d z = new Vector3d(sunDir).negate().normalize();
    Vector3d x = new Vector3d(0, 0, -1).cross(z).normalize();
    Vector3d y = new Vector3d(z).cross(x).normalize();
    // JOML's three-vector constructor takes the vectors as columns.
    return new Matrix3d(x, y, z);
  }

  /** A place's offset from the sun center at time t, expressed in the sun-local axes. */
  public static Vector3d local(Vector3dc place, double t) {
    Vector3d from = new Vector3d(place).sub(SolarFrame.sunPos(t));
    // The axes are orthonormal, so the transpose is their inverse and maps world offsets into
    // sun-local ones.
    return new Matrix3d(axes(SolarFrame.sunDir(t))).transpose().transform(from);
  }

  /** Height of a local offset above the surface, measured on a sphere or, if cube is set, on a cube of half size R. */
  public static double height(Vector3dc local, boolean cube) {
    if (!cube) return local.length() - R;
    // The cube height uses the largest absolute coordinate, not the Euclidean length.
    return Math.max(Math.abs(local.x()), Math.max(Math.abs(local.y()), Math.abs(local.z()))) - R;
  }

  /** Distance from the center as a share of R, clamped to 0..1. */
  public static double depthShare(Vector3dc local, boolean cube) {
    return Math.max(0.0, Math.min(1.0, (height(local, cube) + R) / R));
  }

  /** The point the given height above the surface, on the side facing away from the sun direction. */
  public static Vector3d over(double t, double height) {
    return SolarFrame.sunPos(t).add(SolarFrame.sunDir(t).negate().mul(R + height));
  }

  /** Rotation taking +Y onto the direction opposite the sun direction. */
  public static Quaterniond upAway(double t) {
    return new Quaterniond().rotationTo(new Vector3d(0, 1, 0), SolarFrame.sunDir(t).negate());
  }

  /** Angular diameter seen from distance d to the center; PI once inside. */
  public static double width(double d) {
    // For example, at d = 2R the width is 2 * asin(0.5) = PI / 3, which is 60 degrees.
    return d <= R ? Math.PI : 2 * Math.asin(R / d);
  }

  /** Texture LOD for a height above the surface, clamped to 0..10. */
  public static double lod(double height) {
    // Height is floored at 1 so the log stays finite. Each halving of height adds one level, and
    // heights near 1 exceed 10 and clamp to 10.
    return Math.max(0.0, Math.min(10.0, Math.log(2.7854E08 / (Math.max(height, 1.0) * PIXELS)) / Math.log(2.0)));
  }

  /** Texture size for an LOD, rounded up to the next whole level. */
  public static int pixels(double lod) {
    // Fractional levels round up, so 0.2 gives 128 and 10 gives 65536.
    return PIXELS << (int) Math.ceil(lod);
  }

  /** Aura weight: full up to 20 radii above the surface, gone by 60 radii. */
  public static double aura(double height) {
    return 1.0 - smooth(20.0 * R, 60.0 * R, height);
  }

  /** Glare left at an angular width: full below 3 degrees, gone above 25 degrees. */
  public static double glareLeft(double width) {
    return 1.0 - smooth(Math.toRadians(3), Math.toRadians(25), width);
  }

  /** Star brightness left at an angular width: full below 10 degrees, down to 0.4 above 60 degrees. */
  public static double starsLeft(double width) {
    return 1.0 - 0.6 * smooth(Math.toRadians(10), Math.toRadians(60), width);
  }

  /**
   * Six prominences at time t, each row: angle, height, width, strength, shape seed, eruption, thickness.
   * Each one runs through hashed cycles (see {@link #h3}) of its own length.
   */
  public static float[][] prominences(double t) {
    float[][] p = new float[6][8];
    for (int i = 0; i < 6; i++) {
      // Each prominence has a fixed cycle length in [16, 25).
      double per = 16 + 9 * h3(i, 0, 71);
      // A per-prominence time offset keeps the cycles from lining up.
      double tt = t + i * 5.3;
      long k = (long) Math.floor(tt / per);
      // floor keeps k correct for negative times, and life stays in [0, 1) within cycle k.
      double life = tt / per - k;
      boolean on = h3(i, k, 72) > 0.3;
      boolean erupt = h3(i, k, 73) > 0.65;
      double angle = (h3(i, k, 74) * 2 - 1) * Math.PI;
      double maxH = 0.10 + 0.28 * h3(i, k, 75);
      double w = 0.05 + 0.11 * h3(i, k, 76);
      double rise = smooth(0.0, 0.3, life);
      double fade = 1.0 - smooth(0.72, 1.0, life);
      p[i][0] = (float) angle;
      p[i][1] = (float) (maxH * rise * (1.0 + 0.08 * Math.sin(t * 0.7 + i)));
      p[i][2] = (float) w;
      p[i][3] = (float) (on ? Math.min(1.0, rise * 1.5) * fade : 0);
      // floorMod keeps the seed non-negative when k is negative.
      p[i][4] = Math.floorMod(k, 97) + i * 13;
      p[i][5] = (float) (erupt ? smooth(0.55, 1.0, life) * 0.9 : 0);
      p[i][6] = (float) (0.03 + 0.02 * h3(i, k, 77));
    }
    return p;
  }

  /** Hash of three integers to a double in [0, 1). */
  static double h3(long x, long y, long z) {
    // Each input is cut to its low 32 bits. Multiplication binds before ^, and int overflow wraps.
    int h = (int) x * 374761393 ^ (int) y * 668265263 ^ (int) z * 1442695041;
    h = (h ^ (h >>> 13)) * 1274126177;
    h ^= h >>> 16;
    // Dividing the unsigned value by 2^32 gives [0, 1).
    return Integer.toUnsignedLong(h) / 4294967296.0;
  }

  /** Cubic smoothstep of x between edge0 and edge1. */
  static double smooth(double edge0, double edge1, double x) {
    double t = Math.max(0.0, Math.min(1.0, (x - edge0) / (edge1 - edge0)));
    return t * t * (3 - 2 * t);
  }
}
