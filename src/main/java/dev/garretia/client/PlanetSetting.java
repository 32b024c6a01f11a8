package dev.garretia.client;

/** The planet's shape: cube keeps a flat horizon, sphere curves it. */
public enum PlanetSetting {
	/**
	 * Each constant needs a line in OptionsCommand.planetLine, whose switch has no default.
	 */
	CUBE,
	SPHERE
}
