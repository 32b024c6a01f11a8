package dev.garretia;

/**
 * The handoff decision as plain data, so it can be tested without a running server. The
 * teleports themselves stay with {@link ServerHandoff}.
 */
public final class HandoffRules {
    /** Blocks below {@code handoffY} the way back wins. */
    public static final double RETURN_MARGIN = 16;

    public enum Move {
        ENTER_SPACE, RETURN_TO_PLANET, STAY
    }

    /** What to do with a player at height y. `inSpace` is whether they already stand in space. */
    public static Move decide(boolean inSpace, double y, double handoffY) {
        if (!inSpace && y >= handoffY) return Move.ENTER_SPACE;
        // With handoffY 1500 a player enters space at 1500 but returns only below 1484; between
        // the two, a player in space stays.
        if (inSpace && y < handoffY - RETURN_MARGIN) return Move.RETURN_TO_PLANET;
        return Move.STAY;
    }

    private HandoffRules() {
    }
}
