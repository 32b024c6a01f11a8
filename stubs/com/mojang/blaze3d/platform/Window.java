// Stand-in for Minecraft's Window: the game window's size, reached through Minecraft.m_91268_().
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;

    /**
     * This stub only stores the size, unlike Minecraft's Window, whose constructor opens a GLFW
     * window.
     */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getHeight: the framebuffer height in pixels. */
    public int m_85442_() {
        return height;
    }
}
