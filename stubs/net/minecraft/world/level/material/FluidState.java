// Stand-in for Minecraft's FluidState: a fluid, or none, and whether it is a source.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    /** No fluid. */
    public static final FluidState EMPTY = new FluidState(null, false);

    private final Fluid fluid;
    private final boolean source;

    public FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    /** getType */
    public Fluid m_76152_() {
        // For EMPTY this gives null, unlike Minecraft, where an empty state's type is the empty
        // fluid.
        return fluid;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return fluid == null;
    }

    /** isSource */
    public boolean m_76170_() {
        return source;
    }

    /** is: whether the fluid carries the tag. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid != null && fluid.tags.contains(tag);
    }
}
