/*
 * Draws a small scroll for any entity type, using a texture chosen at construction, that unfolds
 * from folded to flat over the entity's first 30 ticks. Each frame m_7392_ computes the open
 * fraction, passes it to ScrollModel.setOpen, then draws the model. The fold angle is the model's
 * only per-frame state, so setOpen must run before each draw.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class RenderPuppetScroll<T extends Entity> extends EntityRenderer<T> {
    public static final ResourceLocation HIRUKO = new ResourceLocation("quavivel", "textures/scroll_hiruko.png");
    public static final ResourceLocation THIRD_KAZEKAGE = new ResourceLocation("quavivel", "textures/scroll_3rdkazekage.png");
    public static final ResourceLocation HUNDRED = new ResourceLocation("quavivel", "textures/scroll_hundred.png");

    private final ResourceLocation texture;
    private final ScrollModel<T> model;

    public RenderPuppetScroll(EntityRendererProvider.Context context, ResourceLocation texture) {
        super(context);
        this.texture = texture;
        this.model = new ScrollModel<>(createLayer().m_171564_());
        this.f_114477_ = 0.15F;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // The yaw turn and the 180-degree flip sit inside a push whose pop comes before
        // super.m_7392_, so the base rendering sees the stack as it was passed in.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));

        // The open fraction climbs from 0 to 1 over 30 ticks and is clamped after that; with
        // f_19797_ at 15 and partialTicks 0 it is 0.5.
        float open = Mth.m_14036_((entity.f_19797_ + partialTicks) / 30.0F, 0.0F, 1.0F);
        this.model.setOpen(open);
        this.model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(this.texture)),
                packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return this.texture;
    }

    /**
     * Two halves meet at the hinge, left spanning x -7 to 0 and right 0 to 7, each with a roll
     * child at its outer end that swings with it; the hinge is offset -0.85 on y, and the layout
     * assumes a 32 by 16 texture.
     */
    private static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition hinge = root.m_171599_("hinge", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, -0.85F, 0.0F));
        PartDefinition left = hinge.m_171599_("left",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-7.0F, -1.0F, -0.6F, 7.0F, 2.0F, 1.0F),
                PartPose.f_171404_);
        PartDefinition right = hinge.m_171599_("right",
                CubeListBuilder.m_171558_().m_171514_(0, 3)
                        .m_171481_(0.0F, -1.0F, -0.6F, 7.0F, 2.0F, 1.0F),
                PartPose.f_171404_);
        left.m_171599_("left_roll", CubeListBuilder.m_171558_().m_171514_(16, 0)
                .m_171481_(-1.0F, -1.5F, -1.0F, 1.0F, 3.0F, 2.0F), PartPose.m_171419_(-7.0F, 0.0F, 0.0F));
        right.m_171599_("right_roll", CubeListBuilder.m_171558_().m_171514_(16, 5)
                .m_171481_(0.0F, -1.5F, -1.0F, 1.0F, 3.0F, 2.0F), PartPose.m_171419_(7.0F, 0.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 16);
    }

    private static class ScrollModel<T extends Entity> extends net.minecraft.client.model.EntityModel<T> {
        private final ModelPart root;
        private final ModelPart left;
        private final ModelPart right;

        ScrollModel(ModelPart root) {
            this.root = root;
            ModelPart hinge = root.m_171324_("hinge");
            this.left = hinge.m_171324_("left");
            this.right = hinge.m_171324_("right");
        }

        /**
         * fold is 1.2 when closed and 0 when fully open; at open 0.5 it is 0.6, so left gets -0.6
         * and right +0.6, turning the halves opposite ways about the hinge.
         */
        void setOpen(float open) {
            float fold = (1.0F - open) * 1.2F;
            this.left.f_104204_ = -fold;
            this.right.f_104204_ = fold;
        }

        /**
         * Left empty because all posing comes from setOpen.
         */
        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                            float netHeadYaw, float headPitch) {
        }

        /**
         * Drawing from root renders the hinge, both halves and both rolls in one call with the
         * given light and color.
         */
        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight,
                            int packedOverlay, float red, float green, float blue, float alpha) {
            this.root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
