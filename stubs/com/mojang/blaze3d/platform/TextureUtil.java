// Stand-in for Minecraft's TextureUtil: hands out texture ids: OpenGL's with a GL context, else from a counter.
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

public class TextureUtil {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static int generateTextureId() {
        return GlStateManager.hasContext() ? org.lwjgl.opengl.GL11.glGenTextures() : NEXT_ID.getAndIncrement();
    }
}
