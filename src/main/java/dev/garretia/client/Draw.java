package dev.garretia.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * The begin/end steps of an immediate draw through the shared tesselator.
 */
final class Draw {

    /** Begins the tesselator's builder in the given mode and format. */
    static BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // The builder is shared, so each begin must be finished by mesh before the next begin.
        builder.m_166779_(mode, format);
        return builder;
    }

    /** Ends the builder and draws it with the current shader. */
    static void mesh(BufferBuilder builder) {
        // This draws with whatever shader is set, so callers must set one first.
        BufferUploader.m_231202_(builder.m_231175_());
    }

    private Draw() {}
}
