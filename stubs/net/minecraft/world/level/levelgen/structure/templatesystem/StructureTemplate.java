// Stand-in for Minecraft's StructureTemplate: a template's palettes of blocks, and the turn that places them.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<Palette> palettes = new ArrayList<>();

    public StructureTemplate() {
    }

    /**
     * load: the stand-in's tag has no list readers, so a template loaded from a tag gets one palette (as the game's always does), with no blocks;
     * a stand-in game adds palettes through garretia's accessor of the list.
     */
    public void m_246595_(HolderGetter<Block> blocks, CompoundTag tag) {
        // Minecraft's load reads the size, palettes and entities from the tag, but here neither
        // argument is read, so the manager can pass null for both.
        palettes.clear();
        palettes.add(new Palette(List.of()));
    }

    /** transform: the position mirrored, then turned about the pivot's column. */
    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> {
            }
        }
        int px = pivot.m_123341_();
        int pz = pivot.m_123343_();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case NONE -> new BlockPos(x, y, z);
        };
    }

    /** One palette: the template's blocks with their states. */
    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        public Palette(List<StructureBlockInfo> blocks) {
            this.blocks = List.copyOf(blocks);
        }

        /** blocks */
        public List<StructureBlockInfo> m_74652_() {
            return blocks;
        }
    }

    /** A block of a template: its local position, state and block-entity data (may be null). */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }
}
