/*
 * Checks the pure rules around the climb to space: when HandoffRules moves a traveller between
 * planet and space, the switch height ClimbHeights gives for a body size and cloud top, the height
 * from which ClimbWeather drops weather, and which face BakeOrder bakes next.
 */
package dev.garretia;

import static org.junit.jupiter.api.Assertions.*;

import dev.garretia.HandoffRules.Move;
import dev.garretia.body.Face;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** HandoffRules, ClimbHeights, ClimbWeather and BakeOrder. */
class ClimbRulesTest {

    @Test
    void handoffEntersAtTheHeightAndReturnsBelowTheMargin() {
        // Entering takes the switch height itself; 0.1 short of it stays on the planet.
        assertEquals(Move.ENTER_SPACE, HandoffRules.decide(false, 1500, 1500));
        assertEquals(Move.STAY, HandoffRules.decide(false, 1499.9, 1500));
        // Leaving takes more than 16 under the switch: 1484 stays and 1483.9 returns.
        assertEquals(Move.STAY, HandoffRules.decide(true, 1484, 1500), "in the band, in space, stays");
        assertEquals(Move.RETURN_TO_PLANET, HandoffRules.decide(true, 1483.9, 1500));
        assertEquals(Move.STAY, HandoffRules.decide(true, 5000, 1500));
    }

    @Test
    void switchHeightsAndWeather() {
        // A body of half 12800 switches higher than one of half 6400, and without a cloud top 6400
        // switches at 750.
        assertEquals(1500, ClimbHeights.switchFor(12800, ClimbHeights.CLOUD_TOP));
        assertEquals(1185, ClimbHeights.switchFor(6400, ClimbHeights.CLOUD_TOP));
        assertEquals(750, ClimbHeights.switchFor(6400, 0));
        // 705 is the lowest height with no weather.
        assertTrue(ClimbWeather.noWeatherAt(705));
        assertFalse(ClimbWeather.noWeatherAt(704));
    }

    @Test
    void bakeOrderTopThenWantedThenTheRest() {
        // TOP goes first even when only EAST is wanted.
        assertEquals(Face.TOP, BakeOrder.next(List.of(Face.EAST, Face.TOP), Set.of(Face.EAST)));
        // Among wanted faces the missing list's order decides.
        assertEquals(Face.SOUTH, BakeOrder.next(List.of(Face.WEST, Face.SOUTH, Face.NORTH), Set.of(Face.NORTH, Face.SOUTH)));
        // With no missing face wanted, the list's first is taken.
        assertEquals(Face.WEST, BakeOrder.next(List.of(Face.WEST, Face.SOUTH), Set.of(Face.BOTTOM)));
    }
}
