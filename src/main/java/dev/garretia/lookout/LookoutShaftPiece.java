/*
 * Builds a vertical column of Blocks.f_50283_ below the lookout origin, one ladder column on each
 * horizontal side of it, each facing that side, and a column of Blocks.f_152480_ at spaced layers.
 * The piece stores only its origin and rotation, which are saved under OX, OY, OZ and Rot and read
 * back by the tag constructor. m_213694_ finds where ground starts beneath the pillar and passes
 * each column to placeColumn, which clips it to the given box and to that column's own ground.
 */
package dev.garretia.lookout;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Builds the shaft column below the lookout, the invisible ladders around it and the
 * light blocks beside it, down to the first ground below the template.
 */
public final class LookoutShaftPiece extends StructurePiece {

    /**
     * Both constructors call TYPE.get(), so this register must be attached before any piece is
     * built; the ContextlessType cast lets saved pieces load through the tag constructor.
     */
    public static final DeferredRegister<StructurePieceType> TYPES =
            DeferredRegister.create(Registries.f_256786_, "garretia");
    public static final RegistryObject<StructurePieceType> TYPE = TYPES.register("lookout_shaft",
            () -> (StructurePieceType.ContextlessType) LookoutShaftPiece::new);

    private static final ResourceLocation LADDER = new ResourceLocation("dragonminez", "invisible_ladder_block");
    /** Send to clients, skip neighbour shape updates. */
    private static final int FLAGS = 18;
    /**
     * Fixed lower bound of the bounding box; placement itself stops at the floor the level
     * reports.
     */
    private static final int LOWEST_Y = -64;

    private final BlockPos origin;
    private final Rotation rotation;

    public LookoutShaftPiece(BlockPos origin, Rotation rotation) {
        super(TYPE.get(), 0, box(origin, rotation));
        this.origin = origin;
        this.rotation = rotation;
    }

    public LookoutShaftPiece(CompoundTag tag) {
        super(TYPE.get(), tag);
        this.origin = new BlockPos(tag.m_128451_("OX"), tag.m_128451_("OY"), tag.m_128451_("OZ"));
        // Reads back the enum name written under Rot; an unknown name makes valueOf throw.
        this.rotation = Rotation.valueOf(tag.m_128461_("Rot"));
    }

    /**
     * Extends one block around the shaft column in x and z, from LOWEST_Y up to the origin's y.
     * This covers the four ladder columns and also the light column, whose local position is the
     * shaft's minus one on both axes.
     */
    private static BoundingBox box(BlockPos origin, Rotation rotation) {
        BlockPos c = column(origin, rotation, LookoutShaft.SHAFT_X, LookoutShaft.SHAFT_Z);
        return new BoundingBox(c.m_123341_() - 1, LOWEST_Y, c.m_123343_() - 1, c.m_123341_() + 1, origin.m_123342_(),
                c.m_123343_() + 1);
    }

    /**
     * Rotates the local offset (lx, 0, lz) with Mirror.NONE about BlockPos.f_121853_ and adds it
     * to the origin.
     */
    private static BlockPos column(BlockPos origin, Rotation rotation, int lx, int lz) {
        return origin.m_121955_(StructureTemplate.m_74593_(
                new BlockPos(lx, 0, lz), Mirror.NONE, rotation, BlockPos.f_121853_));
    }

    public BlockPos pillar() {
        return column(origin, rotation, LookoutShaft.SHAFT_X, LookoutShaft.SHAFT_Z);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("OX", origin.m_123341_());
        tag.m_128405_("OY", origin.m_123342_());
        tag.m_128405_("OZ", origin.m_123343_());
        tag.m_128359_("Rot", rotation.name());
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                          RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pos) {
        BlockPos pillar = pillar();
        int top = pillar.m_123342_();
        int floor = level.m_141937_();

        // Descend from the top while the pillar column is not ground or already holds the shaft block.
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        // The second operand reads cell, which the first operand has just moved, so the two must
        // stay in this order. Example: with ground at y 90 below a top of 319, bottom is 91. Cells
        // that already hold Blocks.f_50283_ do not stop the descent, so a repeated run reaches the
        // same ground.
        int bottom = LookoutShaft.bottom(top, floor,
                y -> !isGround(level.m_8055_(cell.m_122178_(pillar.m_123341_(), y, pillar.m_123343_())))
                        || level.m_8055_(cell).m_60713_(Blocks.f_50283_));
        // bottom is top + 1 when the top cell is already ground, which leaves nothing to build.
        if (bottom > top) return;

        placeColumn(level, box, pillar.m_123341_(), pillar.m_123343_(), bottom, top, floor,
                y -> Blocks.f_50283_.m_49966_());

        Block ladder = ForgeRegistries.BLOCKS.getValue(LADDER);
        // Ladders are skipped when the block is missing, equals Blocks.f_50016_, or lacks the
        // f_61374_ property used to face them.
        if (ladder != null && ladder != Blocks.f_50016_
                && ladder.m_49966_().m_61138_(BlockStateProperties.f_61374_)) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                // Each ladder column sits beside the pillar in direction side and faces that same
                // side.
                BlockState facing = ladder.m_49966_().m_61124_(BlockStateProperties.f_61374_, side);
                placeColumn(level, box, pillar.m_123341_() + side.m_122429_(), pillar.m_123343_() + side.m_122431_(),
                        bottom, top, floor, y -> facing);
            }
        }

        BlockPos light = column(origin, rotation, LookoutShaft.LIGHT_X, LookoutShaft.LIGHT_Z);
        // Returns null off the light layers, so only every seventh y is filled. Example: origin y
        // 300 places lights at 294, 287, 280 and so on downward.
        placeColumn(level, box, light.m_123341_(), light.m_123343_(), bottom, top, floor,
                y -> LookoutShaft.isLightLayer(origin.m_123342_(), y) ? Blocks.f_152480_.m_49966_() : null);
    }

    /** Places the column's states inside the box, waterlogged where a water source already stands. */
    private static void placeColumn(WorldGenLevel level, BoundingBox box, int x, int z,
                                    int bottom, int top, int floor, StateAt state) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top, z);
        // When the column's top is outside box, nothing is placed, even if lower cells fall inside
        // it.
        if (!box.m_71051_(pos)) return;
        // This column's own bottom, so nothing is placed below its own ground.
        int own = LookoutShaft.bottom(top, floor,
                y -> !isGround(level.m_8055_(pos.m_122178_(x, y, z))) || level.m_8055_(pos).m_60713_(Blocks.f_50283_));
        for (int y = Math.max(bottom, own); y <= top; y++) {
            BlockState place = state.at(y);
            // Null states and cells outside box are skipped one by one, so a column cut by the box
            // is placed only in part.
            if (place == null || !box.m_71051_(pos.m_122178_(x, y, z))) continue;
            if (place.m_61138_(BlockStateProperties.f_61362_)) {
                // The box check has just moved pos to this cell, so both fluid reads concern it;
                // the property is forced to false everywhere else, whatever the state's default.
                boolean water = level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                        && level.m_6425_(pos).m_76170_();
                place = place.m_61124_(BlockStateProperties.f_61362_, water);
            }
            level.m_7731_(pos, place, FLAGS);
        }
    }

    /** Solid blocks without fluid, except a few excluded tags and blocks. */
    public static boolean isGround(BlockState state) {
        // Any state that carries fluid fails here, so waterlogged blocks never count as ground.
        if (!state.m_280555_() || !state.m_60819_().m_76178_()) return false;
        return !state.m_204336_(BlockTags.f_13035_) && !state.m_204336_(BlockTags.f_13106_)
                && !state.m_204336_(BlockTags.f_13047_) && !state.m_60713_(Blocks.f_50128_)
                && !state.m_60713_(Blocks.f_50571_) && !state.m_60713_(Blocks.f_50182_)
                && !state.m_60713_(Blocks.f_50180_) && !state.m_60713_(Blocks.f_50181_);
    }

    /**
     * A null result leaves that cell as it is.
     */
    private interface StateAt {
        @Nullable BlockState at(int worldY);
    }
}
