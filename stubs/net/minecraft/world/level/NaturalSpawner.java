// Stand-in for Minecraft's NaturalSpawner: the type garretia's spawning mixin names.
package net.minecraft.world.level;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** The per-tick spawning tallies handed to each chunk. */
    public static class SpawnState {
    }
}
