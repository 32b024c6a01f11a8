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
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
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
        entity.m_8119_();
    }

    public void tickPassenger(Entity vehicle, Entity passenger) {
        passenger.m_8119_();
    }

    /** Random ticks: none run in the stand-in's chunks. */
    public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
    }

    /** A scheduled block tick: the stand-in's blocks do nothing on it. */
    public void tickBlock(BlockPos pos, Block block) {
    }

    /** A scheduled fluid tick: the stand-in's fluids do nothing on it. */
    public void tickFluid(BlockPos pos, Fluid fluid) {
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
        if (!entities.contains(entity)) entities.add(entity);
        entity.setLevel(this);
        return true;
    }

    /** Takes it out of this level, as when it leaves for another. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
