package dev.garretia.client;

import dev.garretia.GarreTia;
import dev.garretia.PlanetSamples;
import dev.garretia.body.Face;
import dev.garretia.network.BodyS2C;
import dev.garretia.network.LandmarkS2C;
import dev.garretia.network.PlanetMapS2C;
import dev.garretia.network.SkyS2C;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;

/**
 * What each of this mod's packets does on the client.
 */
public final class ClientPackets {
    /** The parts of each face's map received so far. */
    private static final Map<Face, List<PlanetMapS2C>> received = new EnumMap<>(Face.class);
    /** Each face's maps are painted on a thread of their own, the latest only. */
    private static final long PAINT_PAUSE_MILLIS = 1000L;
    /**
     * One painter per face, so a slow face does not hold up the others. Each thread's name carries
     * the face's ordinal.
     */
    private static final Map<Face, LatestOnly> PAINTERS = new EnumMap<>(Face.class);

    static {
        for (Face face : Face.values()) {
            PAINTERS.put(face, new LatestOnly("garretia-map-paint-" + face.ordinal(), PAINT_PAUSE_MILLIS));
        }
    }

    private ClientPackets() {
    }

    public static void body(BodyS2C message) {
        ClientSpaceState.current().setBody(message.body());
    }

    public static void sky(SkyS2C message) {
        ClientSpaceState.current().setCloudSeed(message.cloudSeed());
    }

    public static void landmark(LandmarkS2C message) {
        // The biome is looked up in the client's own registry.
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection == null) {
            return;
        }
        Registry<Biome> biomes = connection.m_105152_().m_175515_(Registries.f_256952_);
        Holder<Biome> holder = biomes.m_203636_(message.biome()).orElse(null);
        if (holder == null) {
            // An unknown biome falls back to plains.
            GarreTia.LOG.warn("[garretia] landmark: biome {} is unknown here, the Lookout's leaves "
                    + "are tinted as plains", message.biome().m_135782_());
            holder = biomes.m_246971_(Biomes.f_48202_);
        }
        ClientSpaceState.current().publishLandmark(message, holder);
    }

    public static void mapPart(PlanetMapS2C part) {
        List<PlanetMapS2C> parts = received.computeIfAbsent(part.face(), f -> new ArrayList<>());
        // A part with a different count, or one already held, starts the face's map over.
        if (!parts.isEmpty() && (parts.get(0).parts() != part.parts() || parts.stream().anyMatch(p -> p.part() == part.part()))) {
            parts.clear();
        }
        parts.add(part);
        // With repeated part numbers turned away above, reaching the count means that many
        // distinct parts are held.
        if (parts.size() < part.parts()) {
            return;
        }
        byte[] encoded = PlanetMapS2C.join(parts);
        // Emptied before painting, so the face's next map starts from nothing.
        parts.clear();
        paint(part.face(), encoded);
    }

    /**
     * Paints a face's map off the client thread and publishes it back on it, unless a newer map
     * for the face arrived meanwhile.
     */
    private static void paint(Face face, byte[] encoded) {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc.m_91403_();
        // Without a connection no ticket is taken, and the map is dropped.
        if (connection == null) {
            return;
        }
        // Captured on the receiving thread and handed to the painter thread.
        RegistryAccess registries = connection.m_105152_();
        ClientSpaceState state = ClientSpaceState.current();
        // The ticket is taken before the work is queued, so any map that arrives later makes this
        // one stale.
        int ticket = state.mapArriving(face);
        PAINTERS.get(face).offer(() -> {
            try {
                long t0 = System.nanoTime();
                Painted painted = paint(encoded, () -> state.isCurrent(face, ticket),
                        samples -> PlanetColours.paint(samples, registries));
                if (painted == null) {
                    return;
                }
                GarreTia.LOG.info("[garretia] painted the {} side's {}x{} map ({} bytes from the server) in {} ms",
                        face, painted.size(), painted.size(), encoded.length, (System.nanoTime() - t0) / 1_000_000);
                // Published back on the client thread, where the state's maps are read.
                mc.execute(() -> {
                    // Dropped when logged out or superseded meanwhile.
                    if (!state.publishMap(face, ticket, painted.pixels(), painted.size(), painted.half())) {
                        GarreTia.LOG.info("[garretia] painted map dropped: logged out, or a newer one arrived meanwhile");
                    }
                });
            } catch (Throwable e) {
                // Only the first failure since logging in is logged.
                mc.execute(() -> {
                    if (state.firstFailure(face, ticket)) {
                        GarreTia.LOG.error("[garretia] the server's planet map could not be painted", e);
                    }
                });
            }
        });
    }

    /** The pixels {@link #paint(byte[], BooleanSupplier, Function)} hands over. */
    record Painted(int[] pixels, int size, int half) {
    }

    /**
     * Decodes and colours a map, handed back instead of published. Null when it stopped being
     * current before or after the decode.
     */
    static Painted paint(byte[] encoded, BooleanSupplier current, Function<PlanetSamples, int[]> colours) {
        // Checked before decoding, so stale work does no decoding.
        if (!current.getAsBoolean()) {
            return null;
        }
        PlanetSamples samples = PlanetSamples.decode(encoded);
        // Checked again after decoding, so stale work does no colouring.
        if (!current.getAsBoolean()) {
            return null;
        }
        return new Painted(colours.apply(samples), samples.size(), samples.half());
    }

    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // ClientSpaceState.clear() raises every side's arrival count, so paints still running fail
        // isCurrent and are not published.
        received.clear();
        ClientSpaceState.current().clear();
        ClientFrames.clear();
        AcrossTheSwitch.clear();
        PAINTERS.values().forEach(LatestOnly::clear);
    }

}
