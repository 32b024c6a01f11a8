// Stand-in for Minecraft's RenderTarget: a framebuffer's size, nothing drawn.
package com.mojang.blaze3d.pipeline;

/**
 * This stub can be built directly from a size, unlike Minecraft's RenderTarget, which is abstract
 * and whose constructor takes only a depth flag.
 */
public class RenderTarget {
    /** Width in pixels. */
    public int f_83915_;
    /** Height in pixels. */
    public int f_83916_;

    public RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    /** bindWrite: takes the request; no framebuffer is bound. */
    public void m_83947_(boolean setViewport) {
    }
}
