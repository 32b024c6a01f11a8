// Stand-in for Minecraft's ResourceManager: opens a resource of the loaded packs by name.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** open */
    InputStream m_215595_(ResourceLocation name) throws IOException;
}
