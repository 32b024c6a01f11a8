// Stand-in for Minecraft's Fluid: a kind of fluid and the tags it carries.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    /** The tags this fluid is in; a plain set its owner fills. */
    public final Set<TagKey<Fluid>> tags = new HashSet<>();
}
