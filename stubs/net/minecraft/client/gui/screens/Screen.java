// Stand-in for Minecraft's Screen: the base of the screens garretia tells apart.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
