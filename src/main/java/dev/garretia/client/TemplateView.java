/*
 * Presents a fixed map of block states, keyed by packed position longs, as a read-only level for
 * the block renderers. Positions missing from the map read as air, fluids come from the stored
 * state, and there are no block entities. Tint colours come from the single biome at each
 * position's x and z. Light is fixed at full sky light with no block light, so asking for a light
 * engine throws. The height range is whatever the constructor was given.
 */
package dev.garretia.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

/**
 * A fixed set of blocks presented to the block renderers as a level, with one biome and light
 * answered directly.
 */
final class TemplateView implements BlockAndTintGetter {
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    private final Long2ObjectOpenHashMap<BlockState> blocks;
    private final Holder<Biome> biome;
    private final int minY;
    private final int height;

    TemplateView(Long2ObjectOpenHashMap<BlockState> blocks, Holder<Biome> biome, int minY, int height) {
        this.blocks = blocks;
        this.biome = biome;
        this.minY = minY;
        this.height = height;
    }

    /**
     * Any position not in the map reads as air; minY and height are not checked here, so positions
     * outside that range also give air.
     */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : AIR;
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    public @Nullable BlockEntity m_7702_(BlockPos pos) {
        return null;     // no block entities
    }

    /**
     * Unshaded faces get full brightness; shaded faces are dimmed by a fixed factor per direction,
     * for example 0.6 for a west face.
     */
    public float m_7717_(Direction direction, boolean shaded) {
        return !shaded ? 1.0f : switch (direction) {
            case DOWN -> 0.5f;
            case UP -> 1.0f;
            case NORTH, SOUTH -> 0.8f;
            case WEST, EAST -> 0.6f;
        };
    }

    /**
     * Every position shares the one biome, and only the position's x and z reach the resolver.
     */
    public int m_6171_(BlockPos pos, ColorResolver resolver) {
        return resolver.m_130045_(biome.m_203334_(), pos.m_123341_(), pos.m_123343_());
    }

    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : 0;        // full sky light, no block light
    }

    /**
     * Sky light is always 15, so a darkening of 4 gives 11.
     */
    public int m_45524_(BlockPos pos, int darkening) {
        return 15 - darkening;     // full sky light less the darkening
    }

    public LevelLightEngine m_5518_() {
        // Light is answered directly by the getters above
        throw new UnsupportedOperationException(
                "a landmark's view has no light engine; its brightness is answered directly");
    }

    public int m_141928_() {
        return height;
    }

    public int m_141937_() {
        return minY;
    }
}
