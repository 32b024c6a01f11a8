package dev.garretia;

import dev.garretia.body.Company;
import dev.garretia.body.Crossing;
import dev.garretia.body.Face;
import dev.garretia.body.Frame;
import dev.garretia.body.Frames;
import dev.garretia.body.Planet;
import dev.garretia.body.PlanetBody;
import dev.garretia.body.PlanetWorlds;
import dev.garretia.body.Planets;
import dev.garretia.network.PlanetMapS2C;
import dev.garretia.solar.SolarFrame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Hands players between the planet dimensions and the airless space dimension, and
 *  bakes the planet's land map. */
public final class ServerHandoff {
	/** Each tick, move players up into space over a planet's switch height, and down
	 *  onto the nearest planet when a player in space sinks below its switch height
	 *  over one of its sides. */
	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event) {
		// The tick event fires at both the start and the end of each tick; acting only at the end
		// runs the handoff once per tick.
		if (event.phase != TickEvent.Phase.END) return;

		MinecraftServer server = event.getServer();
		Frames.tick(server);

		ServerLevel space = server.getLevel(GarreTia.SPACE);
		if (space == null) return;
		PlanetBody body = ServerSpaceState.body();

		// Up: each planet's own dimension, with its own switch height.
		for (Planet planet : Planets.ALL) {
			ServerLevel level = server.getLevel(PlanetWorlds.level(planet));
			if (level == null) continue;
			// A copy, because teleporting a player removes it from this list while the loop walks
			// it.
			for (ServerPlayer p : List.copyOf(level.players())) {
				// A player who rode along with an earlier player's crossing has already left this
				// level, so it is skipped rather than moved twice.
				if (p.level() != level) continue;
				if (HandoffRules.decide(false, p.getY(), planet.switchY()) != HandoffRules.Move.ENTER_SPACE) continue;
				enterSpace(p, planet, body);
			}
		}

		// Down: each player in space returns to the nearest planet when below its switch
		// height and over one of its sides.
		long now = Frames.clock(server);
		for (ServerPlayer p : List.copyOf(space.players())) {
			if (p.level() != space) continue;
			Planets.Near near = Planets.nearest(body, Frames.of(p), p.position(), now);
			if (HandoffRules.decide(true, near.height(), near.planet().switchY()) != HandoffRules.Move.RETURN_TO_PLANET) continue;
			// Below the switch height but between sides, the player stays in space.
			if (!near.body().overAFace(near.place())) continue;
			cross(p, PlanetWorlds.level(near.planet()),
					Crossing.down(near.body(), near.local(), p.position(), p.getYRot(), p.getDeltaMovement(), near.planet().switchY()));
		}
	}

	/** Player up from a planet's side into space, anchored by the player's Company. */
	private static void enterSpace(ServerPlayer p, Planet planet, PlanetBody body) {
		Crossing.Arrival up = Crossing.up(planet.body(body), p.position(), p.getYRot(), p.getDeltaMovement(),
				Company.anchor(p.getUUID()));
		Frame frame = planet.at(Frames.clock(p.server)).planet(up.frame());
		// the frame is set for every rider before the crossing
		for (ServerPlayer rider : riders(p)) Frames.set(rider, frame, true);
		cross(p, GarreTia.SPACE, new Crossing.Arrival(up.pos(), up.yaw(), up.motion(), frame));
	}

	/** Move every rider to the target dimension at one place, with flight kept across
	 *  the teleport, then move the vehicle and seat the riders on it again. The vehicle
	 *  turns by the player's turn. */
	private static void cross(ServerPlayer p, ResourceKey<Level> to, Crossing.Arrival at) {
		ServerLevel target = p.server.getLevel(to);
		if (target == null) return;
		// Read before the riders are teleported off it.
		Entity vehicle = p.getRootVehicle() == p ? null : p.getRootVehicle();
		// Every rider and the vehicle turn by the same amount. With an arrival yaw of 90 and a
		// player yaw of 30, each one turns by 60, so a rider facing 10 arrives facing 70.
		float yawBy = at.yaw() - p.getYRot();
		long t0 = System.nanoTime();
		List<ServerPlayer> riders = riders(p);
		for (ServerPlayer rider : riders) {
			// The teleport can drop flight, so it is read first, put back after, and sent to the
			// client with onUpdateAbilities.
			boolean flying = rider.getAbilities().flying;
			rider.teleportTo(target, at.pos().x, at.pos().y, at.pos().z, rider.getYRot() + yawBy, rider.getXRot());
			rider.getAbilities().flying = flying;
			rider.onUpdateAbilities();
			rider.setDeltaMovement(at.motion());
			// This sends the new motion to the client at once.
			rider.hurtMarked = true;
		}
		if (vehicle != null) {
			// If the vehicle cannot change dimension, the riders arrive unseated.
			Entity moved = vehicle.changeDimension(target, arrivingAt(at, vehicle.getYRot() + yawBy));
			if (moved != null) for (ServerPlayer rider : riders) rider.startRiding(moved, true);
		}
		GarreTia.LOG.info("[garretia] crossed to {} at {}, {}, {} in {} ms (server side)",
				to.location(), Math.round(at.pos().x), Math.round(at.pos().y), Math.round(at.pos().z),
				(System.nanoTime() - t0) / 1_000_000);
	}

	/** Every player riding whatever the player rides, at any depth. */
	private static List<ServerPlayer> riders(ServerPlayer p) {
		Entity root = p.getRootVehicle();
		if (root == p) return List.of(p); // riding nothing: just the player
		List<ServerPlayer> riders = new ArrayList<>();
		// The player itself rides the root, so it is in this list too.
		for (Entity on : root.getIndirectPassengers()) if (on instanceof ServerPlayer rider) riders.add(rider);
		return riders;
	}

	/**
	 * Places the vehicle exactly at the arrival, with its own pitch, without the vanilla portal
	 * handling and without a teleport sound.
	 */
	private static ITeleporter arrivingAt(Crossing.Arrival at, float yaw) {
		return new ITeleporter() {
			@Override
			public PortalInfo getPortalInfo(Entity e, ServerLevel dest, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
				return new PortalInfo(at.pos(), at.motion(), yaw, e.getXRot());
			}

			@Override
			public boolean isVanilla() {
				return false;
			}

			@Override
			public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
				return false;
			}
		};
	}

	/** Threads the map bake uses. */
	private static final int THREADS = MapBaker.defaultThreads(Runtime.getRuntime().availableProcessors());

	/**
	 * Lowest priority, so this runs after the other handlers for the level load.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void onLevelLoad(LevelEvent.Load event) {
		// Only the overworld's load sets the planet up, once per server start.
		if (!(event.getLevel() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return;
		MinecraftServer server = level.getServer();
		// Never inherit a previous server's state.
		ServerSpaceState.clear();
		try {
			BlockPos centre = Landmarks.centre(level);
			PlanetBody body = new PlanetBody(SolarFrame.EARTH_HALF, centre.getX(), centre.getZ());
			ServerSpaceState.setBody(body);
			GarreTia.LOG.info("[garretia] the planet's top is round {}, {}", centre.getX(), centre.getZ());
			// sides saved on disk are loaded now, the rest are baked
			List<Face> missing = new ArrayList<>();
			for (Face face : Face.values()) {
				if (!loadSaved(server, body, face)) missing.add(face);
			}
			// The current generation is captured here. A cancel raises it, and the chain then
			// stops at its next step.
			bakeNext(server, body, missing, bakeGeneration.get());
		} catch (Exception e) {
			// a failure to map the planet must not take the world with it
			GarreTia.LOG.error("[garretia] the planet map could not be made ready, the world opens without it", e);
		}
	}

	@SubscribeEvent
	public void onServerStopping(ServerStoppingEvent event) {
		cancelBake();
	}

	@SubscribeEvent
	public void onServerStopped(ServerStoppedEvent event) {
		// cancelling again is harmless; then drop the server state
		cancelBake();
		ServerSpaceState.clear();
	}

	private static void cancelBake() {
		// Bumping the generation stops the chain of pending bakes.
		bakeGeneration.incrementAndGet();
		if (MapBaker.isBaking()) GarreTia.LOG.info("[garretia] server stopping: cancelling the map bake");
		MapBaker.cancel();
	}

	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) ServerSpaceState.sendTo(player);
	}

	/** Bake generation: a bake chain started under an older generation stops. */
	private static final AtomicInteger bakeGeneration = new AtomicInteger();

	/** Bake the next missing side, publish and save it, then go on with the rest. */
	private static void bakeNext(MinecraftServer server, PlanetBody body, List<Face> missing, int run) {
		if (missing.isEmpty() || run != bakeGeneration.get()) return; // every side ready, or the run was cancelled
		// The next side is picked from those still missing, given the sides players are on now.
		Face face = BakeOrder.next(missing, onSides(server, body));
		// A new list, so the caller's list is never changed. The chosen side is taken out of it.
		List<Face> rest = new ArrayList<>(missing);
		rest.remove(face);
		MapStore.Key key = mapKey(server, body, face);
		Path file = mapFile(server, key, face);
		long t0 = System.nanoTime();
		Consumer<String> tell = msg -> GarreTia.LOG.info("[garretia] {}: {}", face, msg);
		MapBaker.bake(server.overworld(), key.centreX(), key.centreZ(), key.half(), key.biomeStep(), key.heightStep(), THREADS, tell)
				.thenAccept(samples -> {
					tell.accept("baked " + key.size() + "x" + key.size() + " in " + (System.nanoTime() - t0) / 1_000_000 + " ms");
					publish(server, face, samples);
					save(file, key, samples);
					// the next side only after this one is published and saved
					server.execute(() -> bakeNext(server, body, rest, run));
				})
				.exceptionally(err -> {
					// A failure in an earlier stage arrives wrapped in a CompletionException; the
					// cause inside it is what gets logged.
					Throwable cause = err instanceof CompletionException && err.getCause() != null ? err.getCause() : err;
					if (cause instanceof CancellationException) {
						GarreTia.LOG.info("[garretia] map bake cancelled");
					} else {
						GarreTia.LOG.error("[garretia] bake failed", cause);
					}
					// After a cancel or a failure, the sides still missing are not baked in this
					// run.
					return null;
				});
	}

	/** The sides players stand on now, on the planet or in space above it. */
	private static Set<Face> onSides(MinecraftServer server, PlanetBody body) {
		Set<Face> on = EnumSet.noneOf(Face.class);
		if (!server.isSameThread()) return on; // off the server thread: no player positions
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			if (p.level().dimension() == Level.OVERWORLD) {
				on.add(body.faceAt(p.getX(), p.getZ()));
			} else if (p.level().dimension() == GarreTia.SPACE) {
				on.add(body.toLand(Frames.of(p).toPlanet(p.position())).face());
			}
		}
		return on;
	}

	/** Encode a side and publish it on the server thread. */
	private static void publish(MinecraftServer server, Face face, PlanetSamples samples) {
		// Encoding happens on the calling thread; only the publish itself is handed to the server
		// thread.
		List<PlanetMapS2C> parts = PlanetMapS2C.split(face, samples.encode());
		server.execute(() -> {
			// By the time this task runs, the server may have stopped.
			if (server.isRunning() && server.isSameThread()) ServerSpaceState.publishMap(parts);
		});
	}

	/** Where a side's baked map is saved, in the world's data folder. The name carries
	 *  everything that shaped the bake, so a changed setting finds no old file. */
	private static Path mapFile(MinecraftServer server, MapStore.Key key, Face face) {
		// For example, centre 100, -200 with these settings gives
		// garretia_planet_<side>_100_-200_12800_32_128.bin.
		return server.getWorldPath(LevelResource.ROOT).resolve("data")
				.resolve("garretia_planet_" + face.name().toLowerCase(Locale.ROOT)
						+ "_" + key.centreX() + "_" + key.centreZ()
						+ "_" + key.half() + "_" + key.biomeStep() + "_" + key.heightStep()
						+ ".bin");
	}

	/** The key a side's map carries, for bakes and loads alike. */
	private static MapStore.Key mapKey(MinecraftServer server, PlanetBody body, Face face) {
		// The cast truncates toward zero, so -6400.7 becomes -6400. Bakes and loads build the key
		// here alike, so their file names agree.
		return new MapStore.Key(server.overworld().getSeed(), MapBaker.BAKE_VERSION,
				(int) body.faceCentreX(face), (int) body.faceCentreZ(face),
				MapBaker.HALF, MapBaker.BIOME_STEP, MapBaker.HEIGHT_STEP);
	}

	/** Publish a side saved earlier, when its key matches this world. */
	private static boolean loadSaved(MinecraftServer server, PlanetBody body, Face face) {
		long t0 = System.nanoTime();
		MapStore.Key key = mapKey(server, body, face);
		Path file = mapFile(server, key, face);
		PlanetSamples samples = MapStore.load(file, key);
		// Null means the file is absent or cannot be used for this key.
		if (samples == null) {
			// a file that is simply not there passes in silence
			if (Files.exists(file)) GarreTia.LOG.warn(
					"[garretia] the saved map in {} cannot be used (broken, or from another seed or version), the map is baked again", file);
			return false;
		}
		ServerSpaceState.publishMap(PlanetMapS2C.split(face, samples.encode()));
		GarreTia.LOG.info("[garretia] loaded the saved {}x{} map of the {} side in {} ms",
				key.size(), key.size(), face, (System.nanoTime() - t0) / 1_000_000);
		return true;
	}

	/** Save a side's map for the next run; a failed save is only logged. */
	private static void save(Path file, MapStore.Key key, PlanetSamples samples) {
		try {
			MapStore.save(file, key, samples);
			GarreTia.LOG.info("[garretia] saved the map to {}", file);
		} catch (Exception e) {
			// A failed save does not stop the chain. The side stays published and is simply baked
			// again next run.
			GarreTia.LOG.warn("[garretia] could not save the map to {}", file, e);
		}
	}
}
