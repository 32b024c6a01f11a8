// Stand-in for Minecraft's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** is */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** is: whether the block carries the tag. */
    public boolean m_204336_(TagKey<Block> tag) {
        return block.tags.contains(tag);
    }

    /** isAir */
    public boolean m_60795_() {
        return block.properties.isAir;
    }

    /** blocksMotion */
    public boolean m_280555_() {
        // Reads only the collision flag, unlike Minecraft, which also weighs the state's solidity.
        return block.properties.hasCollision;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return block.getFluidState(this);
    }

    /** getRenderShape */
    public RenderShape m_60799_() {
        return block.getRenderShape(this);
    }

    /** rotate */
    public BlockState m_60717_(Rotation rotation) {
        return block.rotate(this, rotation);
    }

    /** getSeed: the seed for picking model variants at a position. */
    public long m_60726_(BlockPos pos) {
        // The packed position serves as the seed; Minecraft hashes the coordinates.
        return pos.m_121878_();
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** setValue: this state with the property set to the value. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        // Makes a new state each call, where Minecraft reuses one shared state per value set;
        // compare with equals, not ==.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * block.hashCode() + values.hashCode();
    }

    @Override
    public String toString() {
        return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString());
    }
}
