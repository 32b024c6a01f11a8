// Stand-in for Minecraft's Level: plain state a stand-in game can use (dimension, blocks, light, chunks, clocks, weather, entities).
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.WritableLevelData;

public abstract class Level implements BlockAndTintGetter {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;

    /** levelData: the day time and game time. */
    protected final WritableLevelData f_46442_;
    /** Rain level at the previous tick and now, then thunder level at the previous tick and now. */
    public float f_46437_;
    public float f_46438_;
    public float f_46439_;
    public float f_46440_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean clientSide;
    private final GameRules gameRules = new GameRules();
    /** The sky's darkness, 0 to 15, as last worked out by whoever runs the level. */
    protected int skyDarken;
    /** Block states by packed position; a missing one is air. */
    protected final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    /** Light by layer and packed position; a missing one is 0. */
    protected final Map<LightLayer, Long2IntOpenHashMap> light = new EnumMap<>(LightLayer.class);
    /** Chunks by packed chunk position. */
    protected final Map<Long, ChunkAccess> chunks = new HashMap<>();
    /** The entities in the level, players among them. */
    protected final List<Entity> entities = new ArrayList<>();
    /** The block entities the level ticks. */
    protected final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();

    protected Level(WritableLevelData levelData, ResourceKey<Level> dimension, DimensionType dimensionType,
            boolean clientSide) {
        this.f_46442_ = levelData;
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.clientSide = clientSide;
        for (LightLayer layer : LightLayer.values()) {
            light.put(layer, new Long2IntOpenHashMap());
        }
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public ResourceKey<Level> dimension() {
        return m_46472_();
    }

    /** dimensionType */
    public DimensionType m_6042_() {
        return dimensionType;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** getLevelData */
    public WritableLevelData m_6106_() {
        return f_46442_;
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return gameRules;
    }

    /** getGameTime */
    public long m_46467_() {
        return f_46442_.m_6793_();
    }

    public long getDayTime() {
        return f_46442_.m_6792_();
    }

    /** The dimension's reading of the day time. */
    public float getTimeOfDay(float partialTick) {
        return dimensionType.m_63904_(f_46442_.m_6792_());
    }

    /** getTimeOfDay */
    public float m_46942_(float partialTick) {
        return getTimeOfDay(partialTick);
    }

    public int getSkyDarken() {
        return skyDarken;
    }

    /** getSkyDarken */
    public int m_7445_() {
        return getSkyDarken();
    }

    /** Day: a dimension whose time runs, with a light sky. */
    public boolean isDay() {
        return !dimensionType.m_63967_() && getSkyDarken() < 4;
    }

    /** Between the previous tick's rain and now's. */
    public float getRainLevel(float partialTick) {
        return f_46437_ + partialTick * (f_46438_ - f_46437_);
    }

    /** getRainLevel */
    public float m_46722_(float partialTick) {
        return getRainLevel(partialTick);
    }

    /** Between the previous tick's thunder and now's. */
    public float getThunderLevel(float partialTick) {
        // Minecraft also multiplies this by the rain level at the same partial tick; this stub
        // does not.
        return f_46439_ + partialTick * (f_46440_ - f_46439_);
    }

    /** getThunderLevel */
    public float m_46661_(float partialTick) {
        return getThunderLevel(partialTick);
    }

    public void addBlockEntityTicker(TickingBlockEntity ticker) {
        blockEntityTickers.add(ticker);
    }

    public void tickBlockEntities() {
        // Each call runs every ticker and never drops one, whereas Minecraft removes tickers whose
        // block entity is gone.
        for (TickingBlockEntity ticker : blockEntityTickers) {
            ticker.tick();
        }
    }

    @Override
    public int m_141928_() {
        return dimensionType.f_156648_();
    }

    @Override
    public int m_141937_() {
        return dimensionType.f_156647_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        // Every unset position reads as air here, even outside the build height, where Minecraft
        // gives void air.
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** setBlock: stores the state (air clears it); the flags are not read. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.m_60795_()) {
            blocks.remove(pos.m_121878_());
        } else {
            blocks.put(pos.m_121878_(), state);
        }
        // This always returns true and makes no neighbour updates; Minecraft returns false when
        // the position is outside the world or the block does not change.
        return true;
    }

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return light.get(layer).get(pos.m_121878_());
    }

    /** getChunk: the stored chunk, or a new empty one when asked to create it; null otherwise. */
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) {
        long key = new ChunkPos(x, z).m_45588_();
        ChunkAccess chunk = chunks.get(key);
        if (chunk == null && create) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    /** players: the players among the level's entities. */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) {
                players.add(p);
            }
        }
        return players;
    }

    public List<? extends Player> players() {
        return m_6907_();
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (id.equals(p.m_20148_())) {
                return p;
            }
        }
        return null;
    }

    /** getEntity: by the entity's id number. */
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id) {
                return e;
            }
        }
        return null;
    }
}
