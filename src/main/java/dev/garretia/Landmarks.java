/*
 * Finds the Lookout structure on server start and publishes its description to clients.
 * onServerStarted first stores a cloud seed derived from the overworld seed, so the seed is set
 * even if no Lookout is found. It then calls find on the same level. find gets the Lookout's chunk
 * from its placement and reads that chunk's structure start. It then collects the template piece
 * and the optional shaft piece, and samples the ocean floor under the shaft's pillar and the biome
 * at the template's centre. It checks the template id and the biome name's length, and reads a CRC
 * of the template's file before handing a LandmarkS2C to ServerSpaceState. Each failed check logs
 * and returns, so nothing partial is ever published.
 */
package dev.garretia;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.server.world.structure.fitted.FittedTemplatePiece;
import com.dragonminez.server.world.structure.placement.UniqueNearSpawnPlacement;

import dev.garretia.lookout.LookoutPlacement;
import dev.garretia.lookout.LookoutShaftPiece;
import dev.garretia.network.LandmarkS2C;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ResourceLocationException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Kami's Lookout on the map. The Lookout's chunk is computed by its
 * {@link UniqueNearSpawnPlacement}, that chunk's structure start is read, and the result is
 * published via {@link LandmarkS2C}.
 */
public final class Landmarks {
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        ServerSpaceState.setCloudSeed(CloudSeed.of(event.getServer().m_129783_().m_7328_()));
        find(event.getServer().m_129783_());
    }

    /** The Lookout's chunk origin, or ZERO when there is no placement or custom structures are off. */
    public static BlockPos centre(ServerLevel level) {
        // A null set means no structure set is registered under the Lookout's key in this level's
        // registry access.
        StructureSet set = level.m_9598_().m_175515_(Registries.f_256998_)
                .m_7745_(LookoutPlacement.LOOKOUT);
        if (set == null) return BlockPos.f_121853_;
        // Unlike find, this also checks the custom-structures config flag. find instead relies on
        // the chunk holding no valid start when structures are off.
        if (!(set.f_210004_() instanceof UniqueNearSpawnPlacement placement)
                || !ConfigManager.getServerConfig().getWorldGen().getGenerateCustomStructures())
            return BlockPos.f_121853_;
        // getStructureChunk is given only the level's seed, the same long that CloudSeed.of
        // receives, so centre and find name the same chunk and no chunk is loaded here.
        return placement.getStructureChunk(level.m_7328_()).m_151394_(0);
    }

    private static void find(ServerLevel level) {
        StructureSet set = level.m_9598_().m_175515_(Registries.f_256998_)
                .m_7745_(LookoutPlacement.LOOKOUT);
        if (set == null || !(set.f_210004_() instanceof UniqueNearSpawnPlacement placement)) {
            GarreTia.LOG.info("[garretia] landmark: no Lookout structure set");
            return;
        }

        ChunkPos chunk = placement.getStructureChunk(level.m_7328_());

        Structure structure = level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_7745_(LookoutPlacement.LOOKOUT);
        // The chunk is fetched at a set status and the start for the Lookout structure is read
        // from it. Both a null start and one that fails m_73603_ count as no Lookout.
        StructureStart start = level.m_6522_(chunk.f_45578_, chunk.f_45579_, ChunkStatus.f_62315_, true)
                .m_213652_(structure);
        if (start == null || !start.m_73603_()) {
            GarreTia.LOG.info("[garretia] landmark: no Lookout start in chunk {} (DMZ's structures off, or its biome check failed)", chunk);
            return;
        }

        // The Lookout's pieces by class: the template and, if any, the shaft.
        FittedTemplatePiece template = null;
        LookoutShaftPiece shaft = null;
        // If a start held two pieces of the same class, the later one would win.
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof FittedTemplatePiece t) template = t;
            else if (piece instanceof LookoutShaftPiece s) shaft = s;
        }
        // The template is required, while the shaft may be absent.
        if (template == null) {
            GarreTia.LOG.info("[garretia] landmark: the Lookout's start in chunk {} has no template piece", chunk);
            return;
        }

        // The ocean floor under the shaft's pillar.
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState random = level.m_7726_().m_214994_();
        // Without a shaft, pillar stays null and bottom stays Integer.MIN_VALUE, and both go into
        // the packet unchanged. The log below reports that case as having no shaft.
        BlockPos pillar = shaft != null ? shaft.pillar() : null;
        int bottom = shaft != null
                ? generator.m_214096_(pillar.m_123341_(), pillar.m_123343_(),
                Heightmap.Types.OCEAN_FLOOR_WG, level, random)
                : Integer.MIN_VALUE;

        // The biome, at the template's centre.
        BlockPos middle = template.m_73547_().m_162394_();
        // The biome source is sampled in quarter positions, so each block coordinate of the
        // template's centre is converted through QuartPos first.
        Holder<Biome> biome =
                generator.m_62218_().m_203407_(QuartPos.m_175400_(middle.m_123341_()),
                        QuartPos.m_175400_(middle.m_123342_()), QuartPos.m_175400_(middle.m_123343_()),
                        random.m_224579_());

        ResourceLocation id = template.templateId();
        // Only the Lookout's own template is sent.
        if (!LookoutPlacement.isLookout(id)) {
            GarreTia.LOG.info("[garretia] landmark: the Lookout in chunk {} is built from another template than {}, it is not sent",
                    chunk, LookoutPlacement.LOOKOUT);
            return;
        }
        // A biome name too long for the packet is never sent.
        ResourceKey<Biome> biomeName = biome.m_203543_().orElse(Biomes.f_48202_);
        if (!LandmarkS2C.mayBeSent(biomeName.m_135782_())) {
            GarreTia.LOG.warn("[garretia] landmark: the name of the Lookout's biome is longer than clients read, the Lookout is not sent");
            return;
        }
        int crc;
        try {
            crc = templateCrc(level, id);
        } catch (IOException | ResourceLocationException e) {
            GarreTia.LOG.warn("[garretia] landmark: could not read {} for its CRC, the Lookout is not sent", id, e);
            return;
        }

        // Every field has been resolved by this point. Only this call hands the landmark to
        // ServerSpaceState.
        ServerSpaceState.publishLandmark(new LandmarkS2C(id, crc, template.origin(),
                template.rotation(), pillar, bottom, biomeName));

        GarreTia.LOG.info("[garretia] landmark: Kami's Lookout at {}, turned {}, {}, biome {}, template {} CRC {}",
                template.origin().m_123344_(), template.rotation(),
                shaft != null ? "shaft down to y " + bottom : "no shaft (placed before the pin)",
                biome.m_203543_().map(k -> k.m_135782_().toString()).orElse("?"),
                id, Integer.toHexString(crc));
    }

    /**
     * The template's CRC from its .nbt bytes: the saved structure file if there is one, else the
     * resource from the server's resources.
     */
    private static int templateCrc(ServerLevel level, ResourceLocation id) throws IOException {
        // A saved structure file for the id takes precedence. If that file exists but cannot be
        // read, the IOException propagates and there is no fallback to the resource.
        Path saved = level.m_215082_().m_230361_(id, ".nbt");
        if (Files.isRegularFile(saved)) {
            try (InputStream in = Files.newInputStream(saved)) {
                return LandmarkS2C.crcOf(in);
            }
        }
        ResourceLocation file =
                new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt");
        // try-with-resources closes the stream whether crcOf returns or throws.
        try (InputStream in = level.m_7654_().m_177941_().m_215595_(file)) {
            return LandmarkS2C.crcOf(in);
        }
    }
}
