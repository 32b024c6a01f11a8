// Stand-in for Minecraft's NbtUtils: the helper garretia calls.
package net.minecraft.nbt;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** getDataVersion: the tag's DataVersion, or the fallback when it has none. */
    public static int m_264487_(CompoundTag tag, int fallback) {
        return tag.values.get("DataVersion") instanceof Number n ? n.intValue() : fallback;
    }
}
