package dev.garretia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/** Mipmaps for a square map texture. */
public final class MapMip {

    private MapMip() {
    }

    /** log2(size): the size has to be a power of two so that the last level is 1*1. */
    static int levels(int size) {
        // 256 gives 8, for levels 0 to 8 down to 1*1. A size that is not a power of two rounds
        // down, so 300 also gives 8; 0 gives -1.
        return 31 - Integer.numberOfLeadingZeros(size);
    }

    /** The whole pyramid, generated for the bound texture. */
    static void generate(int textureId, int size) {
        RenderSystem.assertOnRenderThread();
        int top = levels(size);
        // Binds the texture itself, replacing the caller's binding.
        GlStateManager._bindTexture(textureId);
        // Generation stops at the 1*1 level.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, top);
        // Let sampling reach the smallest level.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LOD, top);
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
        // Anisotropic filtering at the driver's maximum, where the extension exists.
        if (GL.getCapabilities().GL_EXT_texture_filter_anisotropic) {
            float most = GL11.glGetFloat(EXTTextureFilterAnisotropic.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, most);
        }
    }
}
