/*
 * Checks EclipseView's geometry and fades. It covers how much of the sun's disc a moon's disc
 * leaves uncovered for given radii and centre distance, corona and light against that amount, the
 * umbra's width at a distance, and how deep a moon sits in the shadow cast away from the sun.
 */
package dev.garretia.solar;

import static org.junit.jupiter.api.Assertions.*;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** EclipseView's overlaps, shadow and fades. */
class SkyViewTest {

    @Test
    void eclipseCoverageAndShadow() {
        // A disc of radius 0.5 centred on a unit disc covers a quarter of its area, leaving 0.75.
        assertEquals(0.75, EclipseView.uncovered(1, 0.5, 0), 1e-12);
        assertEquals(1, EclipseView.uncovered(1, 0.5, 1.5), "touching");
        assertEquals(0, EclipseView.uncovered(1, 1.2, 0.1), "a larger moon over it");
        // The lens meets the inner case without a jump; equal unit discs one radius apart leave 1 - lens.
        assertEquals(0.75, EclipseView.uncovered(1, 0.5, 0.5 + 1e-9), 1e-6);
        // Two unit discs one radius apart overlap in a lens of 2·acos(0.5) − √3/2, about 1.228.
        // The uncovered share is 1 − lens/π, about 0.609.
        double lens = 2 * Math.acos(0.5) - 0.5 * Math.sqrt(3);
        assertEquals(1 - lens / Math.PI, EclipseView.uncovered(1, 1, 1), 1e-12);
        assertEquals(0.5, EclipseView.uncoveredSquares(1, 1, 1, 0), 1e-12);
        assertEquals(1, EclipseView.corona(0));
        assertEquals(0, EclipseView.corona(0.06));
        // The light at zero uncovered area is 0.03, and at 0.1 uncovered it is about 0.37.
        assertEquals(0.03, EclipseView.light(0), 1e-12);
        assertEquals(0.37, EclipseView.light(0.1), 0.005);
        assertEquals(0.012, EclipseView.umbra(SolarFrame.MOON_MEAN), 0.0005);
        // Past the shadow cone's tip there is no umbra at all.
        assertEquals(0, EclipseView.umbra(3e6), "past the cone's tip");
        Vector3d sun = new Vector3d(0, 5, 0);
        // A moon straight opposite the sun is fully in shadow. Moved one unit sideways it is out
        // of the shadow altogether.
        assertEquals(1, EclipseView.lunarDepth(sun, new Vector3d(0, -3, 0), SolarFrame.MOON_MEAN), 1e-12);
        assertEquals(0, EclipseView.lunarDepth(sun, new Vector3d(1, -3, 0), SolarFrame.MOON_MEAN), 1e-12);
    }
}
