// Stand-in for Minecraft's AbstractTexture: a texture's id and filter settings.
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTexture implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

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
            id = NEXT_ID.getAndIncrement();
        }
        return id;
    }

    @Override
    public void close() {
        id = -1;
    }
}
