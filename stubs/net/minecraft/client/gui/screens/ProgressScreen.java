// Stand-in for Minecraft's ProgressScreen: a loading screen, told apart by its type.
package net.minecraft.client.gui.screens;

public class ProgressScreen extends Screen {
}
