/*
 * Draws a humanoid puppet with a second pair of arms, a hinged jaw, a small mouth part and
 * hideable blades, plus a line running from the puppet to its owner. The constructor builds the
 * mesh in createKarasuLayer and wraps it in the nested KarasuModel. Each frame, KarasuModel's
 * m_6973_ poses the parts from the entity's owner, ground, knife and mouth state. After the base
 * render, renderChakraString adds the line, but only when getOwner() is non-null. An ownerless
 * puppet on the ground gets a raised offset in m_7546_ and a fixed head tilt in the model, both
 * decided by the same test.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityPuppetKarasu;

public class RenderPuppetKarasu extends MobRenderer<EntityPuppetKarasu, HumanoidModel<EntityPuppetKarasu>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/karasu.png");

    public RenderPuppetKarasu(EntityRendererProvider.Context context) {
        // The model is built straight from createKarasuLayer rather than looked up from the
        // context, and 0.5F is the shadow radius.
        super(context, new KarasuModel(createKarasuLayer().m_171564_()), 0.5F);
    }

    /**
     * Defines the seven top-level parts HumanoidModel's constructor looks up by name (head, hat,
     * body, both arms, both legs), so renaming or dropping one breaks KarasuModel construction;
     * every other part hangs beneath them, with texture offsets laid out for a 64 by 64 image.
     */
    private static LayerDefinition createKarasuLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // jaw and shooter are children of head, which is how KarasuModel finds them; the jaw's
        // starting angle 0.5236 matches the open-mouth value that m_6973_ overwrites it with every
        // frame.
        head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-1.0F, -1.0F, -2.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(0.25F)),
                PartPose.m_171423_(0.0F, 0.0F, -2.0F, 0.5236F, 0.0F, 0.0F));
        head.m_171599_("shooter", CubeListBuilder.m_171558_()
                .m_171514_(11, 16).m_171481_(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 2.0F),
                PartPose.m_171419_(0.0F, -0.5F, -5.0F));

        // hat has no cubes of its own; its three children share one inflated 8x8x8 cube and
        // texture offset (32, 0) and differ only in pose: one tilted on x, two tilted by equal and
        // opposite z angles, with bone2 also calling m_171480_.
        PartDefinition hat = root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        hat.m_171599_("bone3", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)),
                PartPose.m_171423_(0.0F, -4.0F, 0.5F, 0.2618F, 0.0F, 0.0F));
        hat.m_171599_("bone", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)),
                PartPose.m_171423_(0.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.2618F));
        hat.m_171599_("bone2", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(32, 0).m_171488_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)),
                PartPose.m_171423_(0.0F, -4.0F, 0.0F, 0.0F, 0.0F, -0.2618F));

        // Body, arms and legs each stack two cubes of equal size: an inner one (shrunk by 0.2 on
        // limbs) and an outer copy inflated by 0.5 or 0.6 that reads a separate texture area.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171481_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F)
                .m_171514_(16, 32).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The extra arm pair is attached to body, not root, so it follows the body's forward lean;
        // its z angles 0.2182 and -0.2618 are the base values m_6973_ reuses when it reassigns
        // them.
        PartDefinition rightArm2 = body.m_171599_("right_arm2", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171488_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(-0.2F))
                .m_171514_(40, 32).m_171488_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.m_171423_(-5.0F, 7.5F, 0.0F, 0.0F, 0.0F, 0.2182F));
        // Each blade is zero wide on x, so it is one flat plane near the hand end of its arm; its
        // visibility is set every frame from isKnivesOut.
        rightArm2.m_171599_("blade2", CubeListBuilder.m_171558_()
                .m_171514_(24, 0).m_171481_(1.0F, -5.0F, -1.0F, 0.0F, 6.0F, 2.0F),
                PartPose.m_171419_(-1.5F, 14.5F, 0.0F));
        PartDefinition leftArm2 = body.m_171599_("left_arm2", CubeListBuilder.m_171558_()
                .m_171514_(32, 48).m_171488_(-1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(-0.2F))
                .m_171514_(48, 48).m_171488_(-1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.m_171423_(5.0F, 7.5F, 0.0F, 0.0F, 0.0F, -0.2618F));
        leftArm2.m_171599_("blade3", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(24, 0).m_171481_(-1.0F, -5.0F, -1.0F, 0.0F, 6.0F, 2.0F),
                PartPose.m_171419_(1.5F, 14.5F, 0.0F));

        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171488_(-1.5F, 0.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(-0.2F))
                .m_171514_(0, 32).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)),
                PartPose.m_171423_(-1.9F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0873F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(16, 48).m_171488_(-1.5F, 0.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(-0.2F))
                .m_171514_(0, 48).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)),
                PartPose.m_171423_(1.9F, 12.0F, 0.0F, 0.0F, 0.0F, -0.0873F));

        PartDefinition rightArm = root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171488_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(-0.2F))
                .m_171514_(40, 32).m_171488_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)),
                PartPose.m_171419_(-5.0F, 2.5F, 0.0F));
        rightArm.m_171599_("blade0", CubeListBuilder.m_171558_()
                .m_171514_(24, 0).m_171481_(1.0F, -5.0F, -1.0F, 0.0F, 6.0F, 2.0F),
                PartPose.m_171419_(-1.5F, 14.5F, 0.0F));
        PartDefinition leftArm = root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(32, 48).m_171488_(-1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(-0.2F))
                .m_171514_(48, 48).m_171488_(-1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)),
                PartPose.m_171419_(5.0F, 2.5F, 0.0F));
        leftArm.m_171599_("blade1", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(24, 0).m_171481_(-1.0F, -5.0F, -1.0F, 0.0F, 6.0F, 2.0F),
                PartPose.m_171419_(1.5F, 14.5F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    protected void m_7546_(EntityPuppetKarasu entity, PoseStack poseStack, float partialTickTime) {
        // An ownerless puppet resting on the ground is raised for its sitting pose.
        if (entity.getOwner() == null && entity.m_20096_()) {
            poseStack.m_85837_(0.0D, 0.55D, 0.0D);
        }
        // Scaling comes after the lift, so the 0.55 offset is not scaled; the uniform factor
        // 1.0625 makes the model 1/16 larger than its mesh.
        poseStack.m_85841_(1.0625F, 1.0625F, 1.0625F);
    }

    @Override
    public ResourceLocation m_5478_(EntityPuppetKarasu entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(EntityPuppetKarasu entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // The string is drawn after the body, with the pose stack as passed in, so its coordinates
        // are relative to the entity's render origin rather than to the scaled model.
        renderChakraString(entity, partialTicks, poseStack, buffer);
    }

    private void renderChakraString(EntityPuppetKarasu entity, float partialTicks, PoseStack poseStack,
                                    MultiBufferSource buffer) {
        net.minecraft.world.entity.LivingEntity owner = entity.getOwner();
        if (owner == null) return;

        // Both positions are blended between previous and current values by partialTicks so the
        // string moves smoothly between ticks; only their difference is used below.
        net.minecraft.world.phys.Vec3 entityPos = new net.minecraft.world.phys.Vec3(
                net.minecraft.util.Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                net.minecraft.util.Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                net.minecraft.util.Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
        net.minecraft.world.phys.Vec3 ownerPos = new net.minecraft.world.phys.Vec3(
                net.minecraft.util.Mth.m_14139_(partialTicks, owner.f_19790_, owner.m_20185_()),
                net.minecraft.util.Mth.m_14139_(partialTicks, owner.f_19791_, owner.m_20186_()),
                net.minecraft.util.Mth.m_14139_(partialTicks, owner.f_19792_, owner.m_20189_()));

        // from sits 1.2 above the puppet's origin; to is the owner's offset plus 0.95 when
        // owner.m_6047_() is true or 1.25 otherwise, so an owner 3 blocks east on the same level
        // gives to = (3, 1.25, 0).
        net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(0.0D, 1.2D, 0.0D);
        net.minecraft.world.phys.Vec3 to = ownerPos.m_82546_(entityPos)
                .m_82520_(0.0D, owner.m_6047_() ? 0.95D : 1.25D, 0.0D);

        com.mojang.blaze3d.vertex.VertexConsumer vc =
                buffer.m_6299_(net.minecraft.client.renderer.RenderType.m_110504_());
        org.joml.Matrix4f pose = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normal = poseStack.m_85850_().m_252943_();
        // dir is the unit vector from from to to and is used as the normal of all four vertices;
        // for the example above, (3, 0.05, 0) becomes about (0.9999, 0.0167, 0).
        net.minecraft.world.phys.Vec3 dir = to.m_82546_(from).m_82541_();

        // A brighter pair at the two ends, then a paler, more transparent pair offset 0.015 on x
        // and z, gives two parallel segments.
        vertex(vc, pose, normal, dir, from, 90, 185, 255, 190);
        vertex(vc, pose, normal, dir, to, 90, 185, 255, 190);
        vertex(vc, pose, normal, dir, from.m_82520_(0.015D, 0.0D, 0.015D), 160, 220, 255, 150);
        vertex(vc, pose, normal, dir, to.m_82520_(0.015D, 0.0D, 0.015D), 160, 220, 255, 150);
    }

    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer vc,
                               org.joml.Matrix4f pose, org.joml.Matrix3f normal,
                               net.minecraft.world.phys.Vec3 dir, net.minecraft.world.phys.Vec3 pos,
                               int r, int g, int b, int a) {
        vc.m_252986_(pose, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .m_6122_(r, g, b, a)
                .m_252939_(normal, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_)
                .m_5752_();
    }

    private static class KarasuModel extends HumanoidModel<EntityPuppetKarasu> {
        /**
         * Field initializers run after super(root) returns, so inherited part fields are already
         * set; since jaw and shooter are head's children, f_102808_ holds the head, and f_102810_
         * holds the body that owns the extra arms.
         */
        private final net.minecraft.client.model.geom.ModelPart jaw =
                this.f_102808_.m_171324_("jaw");
        private final net.minecraft.client.model.geom.ModelPart shooter =
                this.f_102808_.m_171324_("shooter");
        private final net.minecraft.client.model.geom.ModelPart rightArm2 =
                this.f_102810_.m_171324_("right_arm2");
        private final net.minecraft.client.model.geom.ModelPart leftArm2 =
                this.f_102810_.m_171324_("left_arm2");
        private final net.minecraft.client.model.geom.ModelPart blade0 = this.f_102811_.m_171324_("blade0");
        private final net.minecraft.client.model.geom.ModelPart blade1 = this.f_102812_.m_171324_("blade1");
        /**
         * blade2 and blade3 read rightArm2 and leftArm2, so they must stay declared below those
         * fields; initializers run in text order.
         */
        private final net.minecraft.client.model.geom.ModelPart blade2 = rightArm2.m_171324_("blade2");
        private final net.minecraft.client.model.geom.ModelPart blade3 = leftArm2.m_171324_("blade3");

        private KarasuModel(net.minecraft.client.model.geom.ModelPart root) {
            super(root);
        }

        @Override
        public void m_6973_(EntityPuppetKarasu entity, float limbSwing, float limbSwingAmount,
                            float ageInTicks, float netHeadYaw, float headPitch) {
            boolean idle = entity.getOwner() == null && entity.m_20096_();
            this.f_102609_ = idle;
            // f_102609_ is set before the base call so that call sees it; limb swing inputs are
            // passed as zero, so the base animation adds no walking swing.
            super.m_6973_(entity, 0.0F, 0.0F, ageInTicks, netHeadYaw, headPitch);

            // Angle the arms outward from the body.
            this.f_102811_.f_104205_ += 0.3491F;
            this.f_102812_.f_104205_ -= 0.3491F;

            boolean knives = entity.isKnivesOut();
            this.blade0.f_104207_ = knives;
            this.blade1.f_104207_ = knives;
            this.blade2.f_104207_ = knives;
            this.blade3.f_104207_ = knives;

            // Plain assignments for blades, shooter and jaw mean nothing builds up across frames:
            // an open mouth shows the shooter and sets the jaw to 0.5236, closed sets 0.
            boolean mouth = entity.isMouthOpen();
            this.shooter.f_104207_ = mouth;
            this.jaw.f_104203_ = mouth ? 0.5236F : 0.0F;

            // The extra arms are assigned outright and sway by at most 0.03; with cosine 1 the
            // right z angle is 0.03 + 0.2182 + 0.03 = 0.2782, with -1 it is 0.2182, and the left
            // mirrors this between -0.2618 and -0.3218.
            this.rightArm2.f_104203_ = net.minecraft.util.Mth.m_14031_(ageInTicks * 0.067F) * 0.03F;
            this.rightArm2.f_104204_ = 0.0F;
            this.rightArm2.f_104205_ = net.minecraft.util.Mth.m_14089_(ageInTicks * 0.09F) * 0.03F + 0.2182F + 0.03F;
            this.leftArm2.f_104203_ = -net.minecraft.util.Mth.m_14031_(ageInTicks * 0.067F) * 0.03F;
            this.leftArm2.f_104204_ = 0.0F;
            this.leftArm2.f_104205_ =
                    -net.minecraft.util.Mth.m_14089_(ageInTicks * 0.09F) * 0.03F - 0.2618F - 0.03F;

            // When idle, the head's f_104203_ is fixed at pi/4 and f_104204_ at zero, overriding
            // look input, and the early return skips leg splay, knife arm raise, mouth tilt and
            // lean.
            if (idle) {
                this.f_102808_.f_104203_ = (float) (Math.PI / 4.0);
                this.f_102808_.f_104204_ = 0.0F;
                // f_102809_ copies the head after its last change in both paths, so any new head
                // adjustment must come before this call.
                this.f_102809_.m_104315_(this.f_102808_);
                return;
            }

            this.f_102813_.f_104205_ += 0.0873F;
            this.f_102814_.f_104205_ -= 0.0873F;

            if (knives) {
                this.f_102811_.f_104203_ -= 0.7F;
                this.f_102812_.f_104203_ -= 0.7F;
                this.f_102811_.f_104205_ += 0.35F;
                this.f_102812_.f_104205_ -= 0.35F;
            }
            if (mouth) {
                this.f_102808_.f_104203_ += 0.18F;
            }
            // Lean is entity.m_20184_().m_165924_() times 2.5, capped at 1, times 0.35: a value of
            // 0.2 gives 0.175, and anything from 0.4 up gives 0.35.
            this.f_102810_.f_104203_ +=
                    Math.min((float) entity.m_20184_().m_165924_() * 2.5F, 1.0F) * 0.35F;
            this.f_102809_.m_104315_(this.f_102808_);
        }
    }
}
