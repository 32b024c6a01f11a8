// Stand-in for Minecraft's Tag: the kind of value a CompoundTag holds under a key.
package net.minecraft.nbt;

public interface Tag {
}
