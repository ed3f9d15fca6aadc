// Stand-in for com.mojang.blaze3d.vertex.PoseStack (Minecraft 1.20.1): a real stack of pose/normal matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** pushPose */
    public void m_85836_() {
        Pose top = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** popPose */
    public void m_85849_() {
        stack.removeLast();
    }

    /** last */
    public Pose m_85850_() {
        return stack.getLast();
    }


    /** translate(double, double, double) */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float, float, float) */
    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        Pose top = stack.getLast();
        top.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) top.normal.scale(-1.0F);
            return;
        }
        float ix = 1.0F / x, iy = 1.0F / y, iz = 1.0F / z;
        float invCbrt = 1.0F / (float) Math.cbrt(ix * iy * iz);
        top.normal.scale(invCbrt * ix, invCbrt * iy, invCbrt * iz);
    }

    /** mulPose */
    public void m_252781_(Quaternionf rotation) {
        Pose top = stack.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }



    /** mulPoseMatrix */
    public void m_252931_(Matrix4f matrix) {
        stack.getLast().pose.mul(matrix);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
