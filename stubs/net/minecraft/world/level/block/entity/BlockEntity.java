// Stand-in for Minecraft's BlockEntity: only named as a type by garretia.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
