// Stand-in for DragonMineZ's StatsData: a player's DMZ state, copied across a respawn.
package com.dragonminez.common.stats;

public class StatsData {
    private final Status status = new Status();

    public Status getStatus() {
        return status;
    }

    /** Takes over every value of {@code other}. */
    public void copyFrom(StatsData other) {
        status.hasCreatedCharacter = other.status.hasCreatedCharacter;
    }

    public static class Status {
        /** Whether the player has made their DMZ character. */
        public boolean hasCreatedCharacter;

        public boolean isHasCreatedCharacter() {
            return hasCreatedCharacter;
        }
    }
}
