package dev.garretia.client;

import dev.garretia.body.Face;
import dev.garretia.body.PlanetBody;
import dev.garretia.network.LandmarkS2C;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/**
 * What the client knows of the space around it: the body it stands on, the painted map of each
 * side, the landmark and the cloud seed.
 */
public final class ClientSpaceState {
	/** The body stood on before the server has sent one. */
	private static final PlanetBody NO_BODY_YET = new PlanetBody(12800.0, 0.0, 0.0);

	/**
	 * One side's painted map. {@code version} counts the maps this side has had.
	 */
	public record BakedMap(int[] pixels, int size, int half, int version) {
	}

	/**
	 * The landmark the server placed, with the client's own holder of its biome; {@code version}
	 * counts the landmarks published.
	 */
	public record Landmark(LandmarkS2C placed, Holder<Biome> biome, int version) {
	}

	/** One side's map and its bookkeeping. */
	private static final class Side {
		/** The newest published map, or null. */
		BakedMap map;

		/** The counter behind the maps' versions. */
		int lastMap;

		/**
		 * The arrival counter every paint's ticket is judged against. Volatile, as the painter
		 * threads read it.
		 */
		volatile int arrivals;

		/** The arrivals at the last logout. */
		int lastLogout;
	}

	/**
	 * One state for the whole client. clear() empties it on logout.
	 */
	private static final ClientSpaceState CURRENT = new ClientSpaceState();

	private final Map<Face, Side> sides = new EnumMap<>(Face.class);

	/** The planet you stand on, until the server says otherwise. */
	private PlanetBody body = NO_BODY_YET;

	/** The landmark, or null until the server places one. */
	private Landmark landmark;

	/** The cloud seed, or null until the server sends one. */
	private Long cloudSeed;

	/** The counter behind each landmark's version. */
	private int lastLandmark;

	/** Whether a paint has failed since logging in. */
	private boolean failed;

	ClientSpaceState() {
		for (Face face : Face.values()) {
			sides.put(face, new Side());
		}
	}

	public static ClientSpaceState current() {
		return CURRENT;
	}

	/** The newest map for this side, or null when none has been published. */
	public BakedMap map(Face face) {
		return sides.get(face).map;
	}

	public PlanetBody body() {
		return body;
	}

	public void setBody(PlanetBody planet) {
		this.body = planet;
	}

	public Landmark landmark() {
		return landmark;
	}

	public Long cloudSeed() {
		return cloudSeed;
	}

	/**
	 * Counts a map arriving for this side and returns its ticket; only a paint holding the newest
	 * ticket is current.
	 */
	public int mapArriving(Face face) {
		// Pre-incremented, so the first ticket is 1. Every new ticket makes all earlier ones
		// stale.
		return ++sides.get(face).arrivals;
	}

	public boolean isCurrent(Face face, int ticket) {
		// Read from the painter threads, which is why arrivals is volatile.
		return ticket == sides.get(face).arrivals;
	}

	/**
	 * Whether this is the first paint to fail since the last logout, so that one failure is
	 * reported once.
	 */
	public boolean firstFailure(Face face, int ticket) {
		// Tickets at or below lastLogout were handed out before the last logout, so their failures
		// are not reported in the new session.
		if (failed || ticket <= sides.get(face).lastLogout) {
			return false;
		}
		failed = true;
		return true;
	}

	/**
	 * Publishes a painted map, on the client thread.
	 * @return whether it was kept - it is dropped when a newer one has arrived meanwhile
	 */
	public boolean publishMap(Face face, int ticket, int[] pixels, int size, int half) {
		if (!isCurrent(face, ticket)) {
			return false;
		}
		Side side = sides.get(face);
		// Versions start at 1 and are never reset, so a map published after a logout still has a
		// higher version than any before it.
		side.map = new BakedMap(pixels, size, half, ++side.lastMap);
		return true;
	}

	/** Records what the server placed, with the client's holder of its biome. */
	public void publishLandmark(LandmarkS2C placed, Holder<Biome> biome) {
		// Like the maps, landmark versions are never reset by clear().
		landmark = new Landmark(placed, biome, ++lastLandmark);
	}

	public void setCloudSeed(long seed) {
		cloudSeed = seed;
	}

	/** Forgets everything learnt from the server, and turns away paints still running. */
	public void clear() {
		for (Side side : sides.values()) {
			side.map = null;
			// Raising arrivals past every ticket handed out turns away running paints. lastLogout
			// remembers that point for firstFailure.
			side.lastLogout = ++side.arrivals;
		}
		body = NO_BODY_YET;
		landmark = null;
		cloudSeed = null;
		// Reset, so the next session can report its own first failure.
		failed = false;
	}
}
