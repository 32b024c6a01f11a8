package dev.garretia;

import dev.garretia.body.Face;
import dev.garretia.body.PlanetBody;
import dev.garretia.network.BodyS2C;
import dev.garretia.network.LandmarkS2C;
import dev.garretia.network.Net;
import dev.garretia.network.PlanetMapS2C;
import dev.garretia.network.SkyS2C;
import dev.garretia.solar.SolarFrame;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** What the server has published about the planet: map parts per side, the body, the
 *  landmark and the sky seed, held so players logging in later get them too. */
public final class ServerSpaceState {
	private ServerSpaceState() {}

	/** The latest map parts published, per side. */
	private static final Map<Face, List<PlanetMapS2C>> mapParts = new EnumMap<>(Face.class);
	/** The planet's body, sent to each player on login. */
	private static PlanetBody body;
	/** The placed landmark, sent to each player on login. */
	private static LandmarkS2C landmark;
	/** The sky seed, sent to each player on login once set. */
	private static Long cloudSeed;
	/** The cloud field built from the sky seed. */
	private static CloudField cloudField;

	/** Hold a side's map parts and send them to everyone connected. */
	public static void publishMap(List<PlanetMapS2C> parts) {
		// Parts are filed under the first part's side, so the list must not be empty and must
		// belong to one side. A later publish for the same side replaces the earlier one.
		mapParts.put(parts.get(0).face(), parts);
		for (PlanetMapS2C part : parts) Net.CHANNEL.send(PacketDistributor.ALL.noArg(), part);
	}

	public static void setBody(PlanetBody planet) { body = planet; }

	/** The set body, or a default one centred on the origin. */
	public static PlanetBody body() {
		// A new default body each call until one is set.
		return body != null ? body : new PlanetBody(SolarFrame.EARTH_HALF, 0.0, 0.0);
	}

	/** Hold the landmark and send it to everyone connected. */
	public static void publishLandmark(LandmarkS2C placed) {
		landmark = placed;
		Net.CHANNEL.send(PacketDistributor.ALL.noArg(), placed);
	}

	/** Hold the sky seed and build the cloud field from it. */
	public static void setCloudSeed(long seed) {
		cloudSeed = seed;
		cloudField = new CloudField(seed);
	}

	/** The cloud field, or null until the sky seed is set. */
	public static CloudField cloudField() {
		return cloudField;
	}

	/** Send everything held to one player at login. */
	public static void sendTo(ServerPlayer player) {
		PacketDistributor.PacketTarget target = PacketDistributor.PLAYER.with(() -> player);
		// The body is always sent, even before one is set, so the client gets the default.
		Net.CHANNEL.send(target, new BodyS2C(body()));
		if (cloudSeed != null) Net.CHANNEL.send(target, new SkyS2C(cloudSeed));
		if (landmark != null) Net.CHANNEL.send(target, landmark);
		sendMap(target);
	}

	/** Send every held map part to one target. */
	private static void sendMap(PacketDistributor.PacketTarget target) {
		// The EnumMap walks the sides in their declared order, whatever order they were published
		// in.
		for (List<PlanetMapS2C> parts : mapParts.values()) {
			for (PlanetMapS2C part : parts) Net.CHANNEL.send(target, part);
		}
	}

	/** Forget all held state. */
	public static void clear() {
		// Emptied at each overworld load and after the server stops, so no state carries over to
		// the next server.
		mapParts.clear();
		body = null;
		landmark = null;
		cloudSeed = null;
		cloudField = null;
	}
}
