// Stand-in for Minecraft's Frustum: the view volume; passed along only.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
