// Stand-in for Minecraft's AbstractTexture: a texture's id and filter settings.
package net.minecraft.client.renderer.texture;


public abstract class AbstractTexture implements AutoCloseable {

    private int id = -1;
    protected boolean blur;
    protected boolean mipmap;

    /** setFilter. */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    /** getId: a number of its own, given on first ask. */
    public int m_117963_() {
        if (id == -1) {
            id = com.mojang.blaze3d.platform.TextureUtil.generateTextureId();
        }
        return id;
    }

    @Override
    public void close() {
        if (id != -1 && com.mojang.blaze3d.platform.GlStateManager.hasContext()) org.lwjgl.opengl.GL11.glDeleteTextures(id);
        id = -1;
    }
}
