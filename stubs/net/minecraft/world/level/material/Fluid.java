// Stand-in for Minecraft's Fluid: a kind of fluid, the tags it carries and its scheduled tick.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

public class Fluid {
    /** The tags this fluid is in; a plain set its owner fills. */
    public final Set<TagKey<Fluid>> tags = new HashSet<>();

    /** A scheduled tick of the fluid at the position: nothing, unless a fluid says otherwise. */
    public void tick(Level level, BlockPos pos, FluidState state) {
    }
}
