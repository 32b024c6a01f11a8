package dev.garretia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

/**
 * The haze at the very edge of the loaded world.
 *
 * <p>Four flat quads at sea level cover everything past the world disc out to {@link #REACH}
 * beyond it. They mark a stencil bit where they land, and the sky is then drawn only there.
 */
final class EdgeHaze {
  private EdgeHaze() {}

  /** How far past the disc edge the haze reaches, and the edge distance beyond which it is skipped. */
  private static final double REACH = 8192.0;

  /** The stencil bit the haze marks. */
  private static final int BIT = 2;

  /**
   * Draws the haze past the disc edge and then the sky where it landed, or nothing when the
   * edge is out of reach or the haze is fully transparent.
   */
  static void draw(
      Matrix4f stageProjection, BodyView view, Matrix4f pose, double half, float alpha,
      float near, Runnable sky) {
    Vec3 camera = view.cam();
    // Chebyshev distance from the camera to the disc edge.
    double edge = half - Math.max(Math.abs(camera.f_82479_), Math.abs(camera.f_82481_));
    // The haze is skipped only when the camera is more than REACH inside the disc edge. Past the
    // edge, edge goes negative and the haze is always drawn.
    if (edge > REACH || alpha <= 0f) {
      return;
    }
    // The stage projection with a near of 0.5 and a far of 1e6, its depth row scaled by the
    // stage's clip depth at the point {@code near} ahead of the camera.
    var point = stageProjection.transform(new Vector4f(0, 0, -near, 1));
    // k is the depth the stage projection gives a point near ahead of the camera.
    float k = point.z / point.w;
    float clipNear = 0.5f;
    float clipFar = 1_000_000f;
    Matrix4f farProjection = new Matrix4f(stageProjection);
    farProjection.m22(-(clipFar + clipNear) / (clipFar - clipNear));
    farProjection.m32(-2f * clipFar * clipNear / (clipFar - clipNear));
    // Setting each depth coefficient to k times the matching w coefficient gives clip z = k·w for
    // every vertex. Every haze fragment then sits at that one depth, so only what the stage drew
    // nearer than near hides it. While k stays within -1 to 1, no part of the haze is clipped by
    // depth, however far out it reaches.
    farProjection.m02(k * farProjection.m03());
    farProjection.m12(k * farProjection.m13());
    farProjection.m22(k * farProjection.m23());
    farProjection.m32(k * farProjection.m33());

    GL11.glEnable(GL11.GL_STENCIL_TEST);
    RenderSystem.stencilMask(BIT);
    RenderSystem.clearStencil(0);
    // With the write mask at BIT, this clear resets only that bit and leaves the other stencil
    // bits.
    RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);
    // Always pass, and mark the bit wherever a haze fragment passes the depth test.
    RenderSystem.stencilFunc(GL11.GL_ALWAYS, BIT, BIT);
    RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);

    // Depth is tested but not written.
    RenderSystem.backupProjectionMatrix();
    RenderSystem.setProjectionMatrix(farProjection, VertexSorting.f_276450_);
    PoseStack modelView = RenderSystem.getModelViewStack();
    modelView.m_85836_();
    modelView.m_166856_();
    RenderSystem.applyModelViewMatrix();
    RenderSystem.enableDepthTest();
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.depthMask(false);
    // The quads are seen from above or from below depending on the camera height, so both faces
    // must draw.
    RenderSystem.disableCull();
    RenderSystem.setShader(GameRenderer::m_172811_);
    RenderSystem.setShaderColor(1, 1, 1, 1);

    BufferBuilder b = Tesselator.m_85913_().m_85915_();
    b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
    // The four strips tile the square ring between ±half and ±out without overlap, so no spot is
    // blended twice. With half 1000, out is 9192.
    double out = half + REACH;
    quad(b, pose, camera, -out, -out, out, -half, alpha);
    quad(b, pose, camera, -out, half, out, out, alpha);
    quad(b, pose, camera, -out, -half, -half, half, alpha);
    quad(b, pose, camera, half, -half, out, half, alpha);
    BufferUploader.m_231202_(b.m_231175_());

    RenderSystem.enableCull();
    RenderSystem.depthMask(true);

    // Draw the sky only where the haze marked the stencil, leaving the stencil as it is.
    modelView.m_85849_();
    RenderSystem.applyModelViewMatrix();
    // This pairs with the backup taken before the haze, so the sky draws with the stage
    // projection.
    RenderSystem.restoreProjectionMatrix();
    RenderSystem.stencilMask(0);
    RenderSystem.stencilFunc(GL11.GL_EQUAL, BIT, BIT);
    RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
    sky.run();
    // This restores the full write mask so later clears and passes can touch every stencil bit.
    RenderSystem.stencilMask(0xFF);
    GL11.glDisable(GL11.GL_STENCIL_TEST);
  }

  private static void quad(
      BufferBuilder b, Matrix4f pose, Vec3 camera, double x0, double z0, double x1, double z1, float alpha) {
    // Vertices are placed relative to the camera at level 63, which keeps the float positions
    // small.
    float y = (float) (63.0 - camera.f_82480_);
    float ax = (float) (x0 - camera.f_82479_);
    float bx = (float) (x1 - camera.f_82479_);
    float az = (float) (z0 - camera.f_82481_);
    float bz = (float) (z1 - camera.f_82481_);
    b.m_252986_(pose, ax, y, az).m_85950_(0f, 0f, 0f, alpha).m_5752_();
    b.m_252986_(pose, ax, y, bz).m_85950_(0f, 0f, 0f, alpha).m_5752_();
    b.m_252986_(pose, bx, y, bz).m_85950_(0f, 0f, 0f, alpha).m_5752_();
    b.m_252986_(pose, bx, y, az).m_85950_(0f, 0f, 0f, alpha).m_5752_();
  }
}
