// Stand-in for Minecraft's BlockHitResult: a hit on a block (only passed along by garretia).
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
