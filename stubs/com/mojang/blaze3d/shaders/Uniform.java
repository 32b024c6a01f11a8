// Stand-in for Minecraft's Uniform: a shader uniform that holds the values last set on it.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
    private final String name;
    /** The values last set, in order; a matrix fills all sixteen, column by column. */
    public final float[] values = new float[16];
    /** How many of the values the last set wrote. */
    public int count;

    public Uniform(String name) {
        this.name = name;
    }

    /** set(float). */
    public void m_5985_(float x) {
        put(x);
    }

    /** set(float, float). */
    public void m_7971_(float x, float y) {
        put(x, y);
    }

    /** set(float, float, float). */
    public void m_5889_(float x, float y, float z) {
        put(x, y, z);
    }

    /** set(Matrix4f). */
    public void m_5679_(Matrix4f matrix) {
        count = 16;
        matrix.get(values);
    }

    /**
     * This stub sets count from each call, unlike Minecraft's Uniform, whose count is fixed by the
     * shader and which marks itself dirty for upload.
     */
    private void put(float... given) {
        System.arraycopy(given, 0, values, 0, given.length);
        count = given.length;
    }
}
