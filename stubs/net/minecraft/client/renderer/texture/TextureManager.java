// Stand-in for Minecraft's TextureManager: the textures registered by name.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /** register: the texture now answers to the name. */
    public void m_118495_(ResourceLocation name, AbstractTexture texture) {
        // A replaced texture stays open here; the game's manager closes it.
        byPath.put(name, texture);
    }
}
