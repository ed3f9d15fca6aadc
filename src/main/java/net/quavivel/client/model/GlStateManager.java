/*
 * Forwards legacy transform calls onto the pose stack of the LegacyBijuModel rendering on the
 * current thread, which it reads from LegacyBijuModel.CURRENT. That thread-local is set only while
 * the model's render method runs its draw step, so these calls change something only when made
 * from inside that step. Outside it, every method returns without doing anything.
 */
package net.quavivel.client.model;

import com.mojang.math.Axis;

class GlStateManager {
    enum SourceFactor { SRC_ALPHA }
    enum DestFactor { ONE_MINUS_SRC_ALPHA }

    static void func_179094_E() {
        LegacyBijuModel<?> model = LegacyBijuModel.CURRENT.get();
        if (model != null) {
            model.currentPoseStack.m_85836_();
        }
    }

    static void func_179121_F() {
        LegacyBijuModel<?> model = LegacyBijuModel.CURRENT.get();
        if (model != null) {
            model.currentPoseStack.m_85849_();
        }
    }

    static void func_179109_b(float x, float y, float z) {
        LegacyBijuModel<?> model = LegacyBijuModel.CURRENT.get();
        if (model != null) {
            model.currentPoseStack.m_252880_(x, y, z);
        }
    }

    static void func_179152_a(float x, float y, float z) {
        LegacyBijuModel<?> model = LegacyBijuModel.CURRENT.get();
        if (model != null) {
            model.currentPoseStack.m_85841_(x, y, z);
        }
    }

    /**
     * Only the first non-zero component, checked in the order x, y, z, picks the rotation branch.
     * Its sign flips the angle and its size is ignored, so (30, 0, -1, 0) takes the y branch with
     * -30. An all-zero axis applies no rotation.
     */
    static void func_179114_b(float angle, float x, float y, float z) {
        LegacyBijuModel<?> model = LegacyBijuModel.CURRENT.get();
        if (model == null) return;
        if (x != 0.0F) {
            model.currentPoseStack.m_252781_(Axis.f_252529_.m_252977_(x < 0.0F ? -angle : angle));
        } else if (y != 0.0F) {
            model.currentPoseStack.m_252781_(Axis.f_252436_.m_252977_(y < 0.0F ? -angle : angle));
        } else if (z != 0.0F) {
            model.currentPoseStack.m_252781_(Axis.f_252403_.m_252977_(z < 0.0F ? -angle : angle));
        }
    }

    static void func_179131_c(float red, float green, float blue, float alpha) {
    }

    static void func_179140_f() {
    }

    static void func_179145_e() {
    }

    static void func_179147_l() {
    }

    static void func_179084_k() {
    }

    static void func_179132_a(boolean mask) {
    }

    static void func_179128_n(int matrix) {
    }

    static void func_179096_D() {
    }

    static void func_179091_B() {
    }

    static void func_179101_C() {
    }

    static void func_179129_p() {
    }

    static void func_179089_o() {
    }

    static void func_179103_j(int mode) {
    }

    static void func_187401_a(SourceFactor source, DestFactor dest) {
    }
}
