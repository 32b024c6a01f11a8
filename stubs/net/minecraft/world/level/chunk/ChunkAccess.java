// Stand-in for Minecraft's ChunkAccess: a chunk's sections of block states, heightmaps and structure starts.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final int minY;
    private final int height;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<Structure, StructureStart> starts = new HashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heights) {
        this.pos = pos;
        this.minY = heights.m_141937_();
        this.height = heights.m_141928_();
        this.sections = new LevelChunkSection[heights.m_151559_()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }

    @Override
    public int m_141928_() {
        return height;
    }

    @Override
    public int m_141937_() {
        return minY;
    }

    /** getSections: lowest first. */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    /** getBlockState: air outside the chunk's height. */
    public BlockState m_8055_(BlockPos pos) {
        int i = m_151564_(pos.m_123342_());
        if (i < 0 || i >= sections.length) {
            return Blocks.f_50016_.m_49966_();
        }
        return sections[i].m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    /** getOrCreateHeightmapUnprimed */
    public Heightmap m_6005_(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    /** getHeight: the y of the column's highest block the type counts. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        // The heightmap is made unprimed, so a column nothing updated gives minY - 1, e.g. -65
        // when minY is -64; Minecraft's proto chunk primes a missing heightmap from its blocks
        // first.
        return m_6005_(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    /** getStartForStructure: null when the structure has no start here. */
    public StructureStart m_213652_(Structure structure) {
        return starts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }
}
