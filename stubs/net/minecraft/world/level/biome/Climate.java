// Stand-in for Minecraft's Climate: only its Sampler, handed to a biome source.
package net.minecraft.world.level.biome;

public class Climate {
    /** The climate noise a biome source is sampled with. */
    public static class Sampler {
    }
}
