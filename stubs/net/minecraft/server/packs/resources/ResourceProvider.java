// Stand-in for Minecraft's ResourceProvider: where shaders would read their files from; passed along only.
package net.minecraft.server.packs.resources;

/**
 * Declares nothing here; Minecraft's looks resources up by name.
 */
public interface ResourceProvider {
}
