// Stand-in for Minecraft's ItemStack: a stack of items (only passed along by garretia).
package net.minecraft.world.item;

public final class ItemStack {
}
