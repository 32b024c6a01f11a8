// Stand-in for Minecraft's LevelLightEngine: only named as a type by garretia.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
