// Stand-in for Minecraft's VertexBuffer: takes uploads and draws, holds no GPU buffer.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public enum Usage {
        STATIC
    }

    public VertexBuffer(Usage usage) {
    }

    /** bind. */
    public void m_85921_() {
    }

    /** unbind. */
    public static void m_85931_() {
    }

    /** upload: the build is taken and released. */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        buffer.m_231200_();
    }

    /** drawWithShader. */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    /**
     * Nothing is freed here; Minecraft's close deletes the buffer's GL objects.
     */
    @Override
    public void close() {
    }
}
