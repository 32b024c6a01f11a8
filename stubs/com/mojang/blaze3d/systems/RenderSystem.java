// Stand-in for Minecraft's RenderSystem: keeps the plain render state it is given, draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static ShaderInstance shader;
    private static float fogStart;
    private static float fogEnd = 1f;
    private static FogShape fogShape = FogShape.SPHERE;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276450_;
    private static Matrix4f savedProjectionMatrix = new Matrix4f();
    private static VertexSorting savedVertexSorting = VertexSorting.f_276450_;
    private static final PoseStack modelViewStack = new PoseStack();
    private static final Matrix4f modelViewMatrix = new Matrix4f();

    /**
     * This stub checks nothing, unlike Minecraft's RenderSystem, which throws
     * IllegalStateException when this is called off the render thread.
     */
    public static void assertOnRenderThread() {
    }

    // Fixed-function switches: taken, nothing to draw with them.

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean write) {
    }

    public static void depthFunc(int func) {
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void stencilMask(int mask) {
    }

    public static void stencilFunc(int func, int ref, int mask) {
    }

    public static void stencilOp(int fail, int depthFail, int pass) {
    }

    public static void clearStencil(int value) {
    }

    public static void clear(int mask, boolean onMac) {
    }

    public static void bindTexture(int texture) {
        GlStateManager._bindTexture(texture);
    }

    // Shader state.

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        // This stub keeps the location itself, unlike Minecraft's RenderSystem, which loads the
        // texture and keeps its GL id for the unit.
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = texture;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    // Fog.

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogShape(FogShape shape) {
        fogShape = shape;
    }

    public static FogShape getShaderFogShape() {
        return fogShape;
    }

    // Matrices.

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
        savedVertexSorting = vertexSorting;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
        vertexSorting = savedVertexSorting;
    }

    public static PoseStack getModelViewStack() {
        return modelViewStack;
    }

    /** Copies the top of the model-view stack into the model-view matrix. */
    public static void applyModelViewMatrix() {
        // This stub writes into the one held matrix, unlike Minecraft's RenderSystem, which builds
        // a new matrix on each call.
        modelViewMatrix.set(modelViewStack.m_85850_().m_252922_());
    }
}
