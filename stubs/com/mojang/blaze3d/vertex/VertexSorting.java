// Stand-in for Minecraft's VertexSorting: the sort orders garretia passes with a projection.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** DISTANCE_TO_ORIGIN. */
    VertexSorting f_276450_ = new VertexSorting() {
        @Override
        public String toString() {
            return "DISTANCE_TO_ORIGIN";
        }
    };
    /** ORTHOGRAPHIC_Z. */
    VertexSorting f_276633_ = new VertexSorting() {
        @Override
        public String toString() {
            return "ORTHOGRAPHIC_Z";
        }
    };
}
