// Stand-in for Minecraft's DynamicTexture: a texture that holds its image (uploaded to OpenGL when the game has a GL context).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        // With a GL context the image is uploaded into the texture, as the game does.
        if (com.mojang.blaze3d.platform.GlStateManager.hasContext()) {
            int w = pixels.m_84982_(), h = pixels.m_85084_();
            java.nio.IntBuffer data = org.lwjgl.BufferUtils.createIntBuffer(w * h);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) data.put(pixels.m_84985_(x, y));
            data.flip();
            com.mojang.blaze3d.platform.GlStateManager._bindTexture(m_117963_());
            com.mojang.blaze3d.platform.GlStateManager._texImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_RGBA,
                    w, h, 0, org.lwjgl.opengl.GL11.GL_RGBA, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, data);
        }
    }

    /** Closes the image with the texture. */
    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
