// Stand-in for Minecraft's Tesselator: the one shared BufferBuilder.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder(2097152);

    /** getInstance. */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder. */
    public BufferBuilder m_85915_() {
        return builder;
    }
}
