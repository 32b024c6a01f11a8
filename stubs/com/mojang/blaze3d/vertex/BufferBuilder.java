// Stand-in for Minecraft's BufferBuilder: counts the vertices it is given between begin and end, stores no data.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class BufferBuilder {
    /** The state of one finished build. */
    public record DrawState(int f_85734_) {
    }

    /** What end() hands over; drawing or uploading it just takes it. */
    public static class RenderedBuffer {
        private final DrawState drawState;

        RenderedBuffer(DrawState drawState) {
            this.drawState = drawState;
        }

        /** drawState. */
        public DrawState m_231198_() {
            return drawState;
        }

        /** isEmpty: no vertex was built. */
        public boolean m_231199_() {
            return drawState.f_85734_() == 0;
        }

        /** release. */
        public void m_231200_() {
        }
    }

    private boolean building;
    private int vertices;

    public BufferBuilder(int capacity) {
    }

    /** begin: starts a build in the given mode and format. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // This stub lets begin run while a build is already open, unlike Minecraft's
        // BufferBuilder, which throws IllegalStateException in that case.
        building = true;
        vertices = 0;
    }

    /** building. */
    public boolean m_85732_() {
        return building;
    }

    /** end: closes the build and returns what was built. */
    public RenderedBuffer m_231175_() {
        // This stub returns an empty buffer when no build is open, unlike Minecraft's
        // BufferBuilder, whose end throws IllegalStateException in that case.
        building = false;
        RenderedBuffer rendered = new RenderedBuffer(new DrawState(vertices));
        vertices = 0;
        return rendered;
    }

    /** vertex(x, y, z). */
    public BufferBuilder m_5483_(double x, double y, double z) {
        return this;
    }

    /** vertex(matrix, x, y, z): the position moved by the matrix. */
    public BufferBuilder m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1f));
        return m_5483_(v.x, v.y, v.z);
    }

    /** uv. */
    public BufferBuilder m_7421_(float u, float v) {
        return this;
    }

    /** color(r, g, b, a). */
    public BufferBuilder m_85950_(float r, float g, float b, float a) {
        return this;
    }

    /** endVertex. */
    public void m_5752_() {
        vertices++;
    }
}
