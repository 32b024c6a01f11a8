// Stand-in for Minecraft's MultiBufferSource: the buffers an entity is drawn into; passed along only.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
