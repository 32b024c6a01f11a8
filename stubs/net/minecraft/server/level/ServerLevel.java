// Stand-in for Minecraft's ServerLevel: a level on the server, with its server, chunk source, seed and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.WritableLevelData;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final StructureTemplateManager structureManager;
    private final long seed;

    public ServerLevel(MinecraftServer server, WritableLevelData levelData, ResourceKey<Level> dimension,
                       DimensionType dimensionType, ServerChunkCache chunkSource,
                       StructureTemplateManager structureManager, long seed) {
        super(levelData, dimension, dimensionType, false);
        this.server = server;
        this.chunkSource = chunkSource;
        this.structureManager = structureManager;
        this.seed = seed;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    public MinecraftServer getServer() {
        return m_7654_();
    }

    /** getSeed */
    public long m_7328_() {
        return seed;
    }

    public long getSeed() {
        return m_7328_();
    }

    /** registryAccess: the server's registries. */
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getStructureManager */
    public StructureTemplateManager m_215082_() {
        return structureManager;
    }

    public void setDayTime(long time) {
        f_46442_.setDayTime(time);
    }

    // Ticks

    public void tickNonPassenger(Entity entity) {
        // Passengers are not ticked here; Minecraft's ticks them after the vehicle.
        entity.m_8119_();
    }

    public void tickPassenger(Entity vehicle, Entity passenger) {
        // Only the tick runs; Minecraft's uses rideTick, unmounts a passenger whose vehicle
        // changed or was removed, and ticks its own passengers too.
        passenger.m_8119_();
    }

    /** Random ticks: the block at randomTickSpeed random spots of each section of the chunk. */
    public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
        LevelChunkSection[] sections = chunk.m_7103_();
        // Every section gets ticks and only the block's randomTick runs; Minecraft's skips
        // sections with nothing that ticks randomly, ticks only blocks and fluids that do, and
        // also does weather.
        for (int i = 0; i < sections.length; i++) {
            for (int n = 0; n < randomTickSpeed; n++) {
                int x = f_46441_.m_188503_(16), y = f_46441_.m_188503_(16), z = f_46441_.m_188503_(16);
                BlockState state = sections[i].m_62982_(x, y, z);
                state.m_60734_().randomTick(state, this, new BlockPos(chunk.m_7697_().m_45604_() + x,
                        chunk.m_141937_() + (i << 4) + y, chunk.m_7697_().m_45605_() + z), f_46441_);
            }
        }
    }

    /** A scheduled block tick: the block's own, when the block is still there. */
    public void tickBlock(BlockPos pos, Block block) {
        BlockState state = m_8055_(pos);
        if (state.m_60713_(block)) block.tick(state, this, pos, f_46441_);
    }

    /** A scheduled fluid tick: the fluid's own, when the fluid is still there. */
    public void tickFluid(BlockPos pos, Fluid fluid) {
        FluidState state = m_6425_(pos);
        if (state.m_76152_() == fluid) fluid.tick(this, pos, state);
    }

    // Players and entities

    /** players: the server players among the level's entities. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    @Override
    public List<ServerPlayer> players() {
        return m_6907_();
    }

    /** getAllEntities: every entity here that is not removed, players among them. */
    public Iterable<Entity> m_8583_() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.m_213877_()) all.add(e);
        }
        return all;
    }

    /** addFreshEntity: puts it in this level. */
    public boolean m_7967_(Entity entity) {
        // Always true here; Minecraft's gives false when an entity with the same UUID is already
        // in the level.
        if (!entities.contains(entity)) entities.add(entity);
        entity.setLevel(this);
        return true;
    }

    /** Takes it out of this level, as when it leaves for another. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
