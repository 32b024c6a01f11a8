// Stand-in for Minecraft's GlStateManager: takes the texture calls garretia makes, no OpenGL.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

public class GlStateManager {
    public enum SourceFactor {
        ONE,
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE,
        ONE_MINUS_SRC_ALPHA
    }

    public static void _bindTexture(int texture) {
    }

    public static void _texParameter(int target, int name, int value) {
    }

    public static void _texParameter(int target, int name, float value) {
    }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                   int format, int type, IntBuffer pixels) {
    }

    public static void _pixelStore(int name, int value) {
    }
}
