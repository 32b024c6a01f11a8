// Stand-in for Minecraft's ReceivingLevelScreen: the level loading screen, told apart by its type.
package net.minecraft.client.gui.screens;

public class ReceivingLevelScreen extends Screen {
}
