/*
 * Draws the core entity as a small flat emblem made of three thin overlapping plates. The emblem
 * bobs up and down, spins about the vertical axis and swells while it is hurt. createLayer builds
 * the mesh once per renderer and bakes it into CoreModel, whose setup method does nothing, so all
 * motion comes from pose transforms applied in the render method before the model draws its root
 * part. The render method pushes the pose before these transforms and pops it before the base
 * render call.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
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
import net.quavivel.entity.EntitySasori;

public class RenderSasoriCore extends EntityRenderer<EntitySasori.EntityCore> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/sasori_core.png");
    /**
     * Baked once when the renderer is constructed; the model keeps no per-frame animation state,
     * so one instance serves every core drawn by this renderer.
     */
    private final CoreModel model = new CoreModel(createLayer().m_171564_());

    public RenderSasoriCore(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1F;
    }

    @Override
    public void m_7392_(EntitySasori.EntityCore entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Vertical bob: age plus partialTick keeps the motion smooth between ticks, and a sine
        // step of 0.2 rad per tick gives a period of about 31.4 ticks. The 0.025 amplitude moves
        // the core between 0.055 and 0.105 above the entity origin.
        poseStack.m_85837_(0.0D, 0.08D + Mth.m_14031_(((float) entity.f_19797_ + partialTick) * 0.2F) * 0.025D, 0.0D);
        // Spin of 6 degrees per tick, one full turn every 60 ticks; at age 15 with partialTick 0.5
        // the angle is 15*6 + 0.5*6 = 93 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) entity.f_19797_ * 6.0F + partialTick * 6.0F));
        // Any positive hurt time enlarges the core by 20 percent on all axes. It snaps back to
        // normal size as soon as hurt time reaches zero, with no easing.
        float scale = entity.getHurtTime() > 0 ? 1.2F : 1F;
        poseStack.m_85841_(scale, scale, scale);
        // Full white tint and full alpha with the no-overlay value, so the texture shows as is
        // under the light passed in.
        this.model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(TEXTURE)),
                packedLight, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        poseStack.m_85849_();
        // Runs after the pop, so the base renderer gets the original pose rather than the bobbed,
        // rotated and scaled one.
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntitySasori.EntityCore entity) {
        return TEXTURE;
    }

    private static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // All three plates belong to the single "core" part. A 6x4 bar and a 4x6 bar cross each
        // other, and a 5x5 square sits 0.3 further back and is shrunk by the -0.2 deformation.
        // Each plate picks its own texture offset on the 32x16 sheet.
        root.m_171599_("core", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-3F, -2F, -0.7F, 6F, 4F, 1F, new CubeDeformation(0))
                        .m_171514_(0, 5)
                        .m_171488_(-2F, -3F, -0.7F, 4F, 6F, 1F, new CubeDeformation(0))
                        .m_171514_(14, 0)
                        .m_171488_(-2.5F, -2.5F, -1F, 5F, 5F, 1F, new CubeDeformation(-0.2F)),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 32, 16);
    }

    private static class CoreModel extends EntityModel<EntitySasori.EntityCore> {
        private final ModelPart root;

        CoreModel(ModelPart root) {
            this.root = root;
        }

        /**
         * Left empty because the renderer animates the core only through the pose stack, never
         * through part rotations.
         */
        @Override
        public void m_6973_(EntitySasori.EntityCore entity, float limbSwing, float limbSwingAmount,
                            float ageInTicks, float netHeadYaw, float headPitch) {
        }

        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                            float red, float green, float blue, float alpha) {
            this.root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
