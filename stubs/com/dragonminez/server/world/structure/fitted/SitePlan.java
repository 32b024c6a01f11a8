// Stand-in for DragonMineZ's SitePlan: where and how a fitted template structure is placed.
package com.dragonminez.server.world.structure.fitted;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * @param origin      the template's origin block
 * @param center      the site's centre block
 * @param templateBox the box the template fills
 * @param groundLevel the ground height the site is fitted to
 * @param skirt       depth of the fill skirt under the template
 * @param deviation   how far the sampled ground strays from groundLevel
 * @param water       whether the site is over water
 * @param sampleX     x of the ground sample the plan was made from
 * @param sampleZ     z of that sample
 * @param sampleTop   the ground height found there
 */
public record SitePlan(Rotation rotation, BlockPos origin, BlockPos center, BoundingBox templateBox, int groundLevel,
                       int skirt, int deviation, boolean water, int sampleX, int sampleZ, int sampleTop) {
}
