// Stand-in for Minecraft's BlockStateProperties: the shared properties garretia asks of block states.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;

/**
 * Only waterlogged and horizontal facing here; Minecraft's class defines many more.
 */
public final class BlockStateProperties {
    /** WATERLOGGED */
    public static final BooleanProperty f_61362_ = BooleanProperty.create("waterlogged");
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = DirectionProperty.create("facing", horizontal());

    private BlockStateProperties() {
    }

    private static List<Direction> horizontal() {
        List<Direction> out = new ArrayList<>();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            out.add(d);
        }
        return out;
    }
}
