// Stand-in for Minecraft's DataFixTypes: the structure fix garretia runs, here leaving the tag as it is.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

import net.minecraft.nbt.CompoundTag;

public enum DataFixTypes {
    STRUCTURE;

    /** update: brings the tag from its data version to the current one (nothing to change here). */
    public CompoundTag m_264218_(DataFixer fixer, CompoundTag tag, int version) {
        return tag;
    }
}
