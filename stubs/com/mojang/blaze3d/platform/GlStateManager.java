// Stand-in for Minecraft's GlStateManager: the texture calls garretia makes, passed to OpenGL when the game has a GL context.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

public class GlStateManager {
    /** Whether this thread has a current GL context (the game's window); without one the calls are only taken. */
    public static boolean hasContext() {
        try {
            return org.lwjgl.opengl.GL.getCapabilities() != null;
        } catch (IllegalStateException none) {
            return false;
        }
    }

    public enum SourceFactor {
        ONE,
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE,
        ONE_MINUS_SRC_ALPHA
    }

    public static void _bindTexture(int texture) {
        // This stub binds on every call, unlike Minecraft's GlStateManager, which skips the GL
        // call when the texture is already bound to the active unit.
        if (hasContext()) org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, texture);
    }

    public static void _texParameter(int target, int name, int value) {
        if (hasContext()) org.lwjgl.opengl.GL11.glTexParameteri(target, name, value);
    }

    public static void _texParameter(int target, int name, float value) {
        if (hasContext()) org.lwjgl.opengl.GL11.glTexParameterf(target, name, value);
    }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                   int format, int type, IntBuffer pixels) {
        if (hasContext()) org.lwjgl.opengl.GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
    }

    public static void _pixelStore(int name, int value) {
        if (hasContext()) org.lwjgl.opengl.GL11.glPixelStorei(name, value);
    }
}
