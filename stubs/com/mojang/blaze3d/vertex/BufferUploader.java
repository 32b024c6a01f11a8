// Stand-in for Minecraft's BufferUploader: takes a finished build and draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** drawWithShader: the build is taken and released. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        buffer.m_231200_();
    }
}
