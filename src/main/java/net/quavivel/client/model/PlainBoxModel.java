package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Base of the plain creature models: the whole baked tree hangs from one root and is drawn in one
 * call, tinted by the caller's colour times the model's own alpha. Helpers give the usual head
 * look and leg swing.
 */
abstract class PlainBoxModel<T extends Entity> extends EntityModel<T> {
    protected final ModelPart root;
    /**
     * Opaque by default. It multiplies whatever alpha the caller passes.
     */
    protected float modelAlpha = 1.0F;

    PlainBoxModel(ModelPart root) {
        this.root = root;
    }

    /** Adds a part holding one box, posed at (x, y, z). */
    static PartDefinition box(PartDefinition parent, String name, int u, int v, float x0, float y0, float z0,
            float w, float h, float d, float x, float y, float z) {
        // (u, v) is the texture offset, (x0, y0, z0) with w, h, d is the box relative to the
        // pivot, and (x, y, z) is the pivot.
        return parent.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x0, y0, z0, w, h, d),
                PartPose.m_171419_(x, y, z));
    }

    /** Head follows the look angles, given in degrees. */
    static void look(ModelPart head, float netHeadYaw, float headPitch) {
        // Degrees to radians, pi/180: a yaw of 90 becomes 1.5708.
        head.f_104204_ = netHeadYaw * 0.017453292F;
        head.f_104203_ = headPitch * 0.017453292F;
    }

    /** Legs swing in pairs: even indices in one phase, odd indices in the other. */
    static void walk(float limbSwing, float limbSwingAmount, ModelPart... legs) {
        for (int i = 0; i < legs.length; i++) {
            // A phase of pi gives cos(a + pi) = -cos(a), so odd legs are always at the opposite
            // swing.
            float phase = (i & 1) == 0 ? 0.0F : (float) Math.PI;
            // 0.6662 sets the stride rate. At limbSwingAmount 1 a leg swings up to 1.4 radians,
            // about 80 degrees, either way.
            legs[i].f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + phase) * 1.4F * limbSwingAmount;
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red,
            float green, float blue, float alpha) {
        // Alphas multiply: caller 0.5 times modelAlpha 0.5 draws at 0.25.
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha * this.modelAlpha);
    }
}
