// Stand-in for Minecraft's PoseStack: a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /** One entry of the stack. */
    public static final class Pose {
        /**
         * Only the position matrix is kept here; Minecraft's Pose also holds a normal matrix,
         * which its mulPose and setIdentity update.
         */
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** pose. */
        public Matrix4f m_252922_() {
            return pose;
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    /** translate(double, double, double). */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float, float, float). */
    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** mulPose. */
    public void m_252781_(Quaternionf rotation) {
        stack.getLast().pose.rotate(rotation);
    }

    /** mulPoseMatrix. */
    public void m_252931_(Matrix4f matrix) {
        stack.getLast().pose.mul(matrix);
    }

    /** pushPose: a copy of the top goes on top. */
    public void m_85836_() {
        stack.addLast(new Pose(new Matrix4f(stack.getLast().pose)));
    }

    /** popPose. */
    public void m_85849_() {
        stack.removeLast();
    }

    /** last. */
    public Pose m_85850_() {
        return stack.getLast();
    }

    /** setIdentity. */
    public void m_166856_() {
        stack.getLast().pose.identity();
    }
}
