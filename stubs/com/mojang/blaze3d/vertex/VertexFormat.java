// Stand-in for Minecraft's VertexFormat: a named layout with its vertex size in bytes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS
    }

    private final String name;
    private final int vertexSize;

    VertexFormat(String name, int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    /** getVertexSize: bytes per vertex. */
    public int m_86020_() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }
}
