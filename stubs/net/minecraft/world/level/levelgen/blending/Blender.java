// Stand-in for Minecraft's Blender: only passed along to garretia's generator.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
