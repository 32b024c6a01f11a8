package dev.garretia.client;

/**
 * The sky the player chose: stars always, or only away from planets.
 */
public enum StarSetting {
    /**
     * The choice only changes the rules in StarStrength.
     */
    ALWAYS,
    AWAY_FROM_PLANETS,

}
