package dev.garretia.client;

import net.minecraft.world.phys.Vec3;

/** What the planet looks like at a camera position: either a sphere that
 *  curves away, or a flat square slab. */
public sealed interface PlanetShape permits PlanetShape.Sphere, PlanetShape.Flat {

    /**
     * CUBE keeps the camera's horizontal position so the dip can vary by azimuth. SPHERE has one
     * dip for every azimuth.
     */
    static PlanetShape at(PlanetSetting setting, Vec3 cam) {
        double sea = 63.0;
        // Clamped at zero so a camera below sea level gets a level horizon instead of a negative
        // height.
        double height = Math.max(0, cam.f_82480_ - sea);
        return switch (setting) {
            case CUBE -> new Flat(cam.f_82479_, cam.f_82481_, height);
            case SPHERE -> {
                double r = Curvature.radius(50);
                double ra = Curvature.angleRadius(r, cam.f_82480_, 30000.0);
                double rs = Curvature.sphereRadius(r, cam.f_82480_, 30000.0);
                yield new Sphere(ra, rs, Curvature.dip(height, rs + sea));
            }
        };
    }

    /** How far the planet's surface falls away at distance d and height y. */
    double drop(double d, double y);

    /** Apparent size scale at distance d and height y. */
    double scale(double d, double y);

    /** Downward angle from the true horizon at which solid land begins. */
    double dipAt(double azimuth);

    /** Whether the camera is over the planet itself. */
    boolean overPlanet();

    record Sphere(double angleRadius, double sphereRadius, double dip) implements PlanetShape {
        public double drop(double d, double y) { return Curvature.drop(d, y, angleRadius, sphereRadius); }
        public double scale(double d, double y) { return Curvature.scale(d, y, angleRadius, sphereRadius); }
        public double dipAt(double azimuth) { return dip; }
        public boolean overPlanet() { return true; }
    }

    record Flat(double cameraX, double cameraZ, double height) implements PlanetShape {
        /**
         * Direction parts smaller than this count as parallel to a wall, so wall() never divides
         * by a near-zero value.
         */
        private static final double PARALLEL = 1e-12;

        public double drop(double d, double y) { return 0; }
        public double scale(double d, double y) { return 1; }
        public double dipAt(double azimuth) {
            // Angle of the edge seen from height. Height 100 with the edge 100 away gives π/4. At
            // or past the edge the distance is 0, which gives π/2 (or 0 at height 0).
            return Math.atan2(height, edgeDistance(cameraX, cameraZ, azimuth, 12800.0));
        }
        public boolean overPlanet() {
            return Math.abs(cameraX) <= 12800.0
                && Math.abs(cameraZ) <= 12800.0;
        }

        /** Horizontal distance from (x, z) to the square's edge along the unit
         *  direction (cos a, sin a), or 0 once outside it. */
        public static double edgeDistance(double x, double z, double azimuth, double half) {
            // Outside the square there is no edge ahead, so the dip goes straight down.
            if (Math.abs(x) > half || Math.abs(z) > half) return 0;
            double fromX = wall(x, Math.cos(azimuth), half);
            double fromZ = wall(z, Math.sin(azimuth), half);
            // The ray leaves the square through whichever wall it meets first. From (0, 0) at
            // azimuth 0 with half 10, fromX is 10 and fromZ is infinite, giving 10.
            return Math.min(fromX, fromZ);
        }

        private static double wall(double from, double part, double half) {
            if (Math.abs(part) < PARALLEL) return Double.POSITIVE_INFINITY;
            // Picks the wall the ray is heading toward, so the result is never negative inside the
            // square.
            return part > 0 ? (half - from) / part : (-half - from) / part;
        }
    }
}
