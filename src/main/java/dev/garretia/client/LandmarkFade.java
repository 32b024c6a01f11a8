package dev.garretia.client;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Opacity and visibility helpers for landmarks drawn in the sky.
 */
public final class LandmarkFade {
    private LandmarkFade() {
    }

    /**
     * Opacity of a landmark: 1 in space, otherwise SkyFade's map cover for the camera height.
     */
    public static float alpha(boolean inSpace, double cameraY, double handoffY, double band) {
        return inSpace ? 1.0F : SkyFade.mapCover(cameraY, handoffY, band);
    }

    /**
     * Whether the camera is above the cloud top and farther from the lookout box than the render distance reaches, horizontally or vertically.
     */
    public static boolean standsIn(double camX, double camY, double camZ, BoundingBox lookout, int renderDistance, double cloudTop) {
        if (camY <= cloudTop) {
            return false;
        }
        // One chunk short of the full render distance: a distance of 12 gives 12 * 16 - 16 = 176
        // blocks.
        double reach = renderDistance * 16 - 16;
        // Gap to the box on this axis; zero while the camera lies within its span.
        double dx = Math.max(0, Math.max(lookout.m_162395_() - camX, camX - (lookout.m_162399_() + 1)));
        double dz = Math.max(0, Math.max(lookout.m_162398_() - camZ, camZ - (lookout.m_162401_() + 1)));
        double dy = Math.max(0, Math.max(lookout.m_162396_() - camY, camY - (lookout.m_162400_() + 1)));
        // Horizontal gaps are combined, the vertical one is tested alone.
        return Math.hypot(dx, dz) > reach || dy > reach;
    }
}
