package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntitySusanooBase;

/**
 * Winged Susanoo: the robed warrior with a pair of wings on its back, which fold away while the head is hidden for a first-person passenger. The flame shell, a slightly larger copy of the body, is drawn only while a layer has
 * switched the flame on, and then in place of the body, so flame and surface passes can wrap the
 * figure in their own textures.
 */
public class ModelSusanooWinged<T extends EntitySusanooBase> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "susanoo_winged"), "main");
    private final ModelPart flame;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private boolean renderFlame;

    public ModelSusanooWinged(ModelPart root) {
        super(root);
        this.flame = root.m_171324_("flame");
        // The wings are looked up under the body because they are built as body children, which
        // lets them follow the body's pose.
        this.rightWing = this.f_102810_.m_171324_("right_wing");
        this.leftWing = this.f_102810_.m_171324_("left_wing");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        // The body is rebuilt so the robe and extras hang from it and follow its pose.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171481_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.f_171404_);
        body.m_171599_("robe", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171481_(-5.0F, 8.0F, -3.0F, 10.0F, 12.0F, 6.0F), PartPose.f_171404_);
        // Both wings are pivoted at the back (z 2) and angled 0.5236 (30 degrees) from the body.
        // The left wing's box spans x 0 to 12 where the right's spans -12 to 0, and its yaw has
        // the opposite sign.
        body.m_171599_("right_wing", CubeListBuilder.m_171558_()
                .m_171514_(32, 48).m_171481_(-12.0F, 0.0F, 0.0F, 12.0F, 14.0F, 1.0F),
                PartPose.m_171423_(-2.0F, 1.0F, 2.0F, 0.0F, 0.5236F, 0.0F));
        body.m_171599_("left_wing", CubeListBuilder.m_171558_()
                .m_171514_(32, 48).m_171480_().m_171481_(0.0F, 0.0F, 0.0F, 12.0F, 14.0F, 1.0F),
                PartPose.m_171423_(2.0F, 1.0F, 2.0F, 0.0F, -0.5236F, 0.0F));
        // The flame hangs from the root, not the body, so it ignores the body's pose. Before its
        // 1.0 inflation it spans y -9 to 20, and it reuses the robe's UV at 0,32.
        root.m_171599_("flame", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171488_(-5.0F, -9.0F, -3.0F, 10.0F, 29.0F, 6.0F, new CubeDeformation(1.0F)),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public void setRenderFlame(boolean renderFlame) {
        this.renderFlame = renderFlame;
    }

    /**
     * Everything is shown, then the head is hidden from a passenger looking out of it in first
     * person. Called before each draw, since one model serves every Susanoo.
     */
    public void setWingedVisibility(T entity, boolean firstPersonPassenger) {
        this.m_8009_(true);
        // The wing flags are assigned outright on every call, so the wings return once the
        // passenger view ends.
        this.rightWing.f_104207_ = !firstPersonPassenger;
        this.leftWing.f_104207_ = !firstPersonPassenger;
        if (firstPersonPassenger) {
            this.f_102808_.f_104207_ = false;
            this.f_102809_.f_104207_ = false;
        }
    }

    /** Draws only the headwear, untinted at the given alpha, for the glow pass. */
    public void renderHeadwearOnly(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float alpha) {
        // The tint is fixed at white, so only alpha varies in this pass.
        this.f_102809_.m_104306_(poseStack, buffer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, alpha);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // This stays set until changed. While it is on, every draw shows only the flame, so
        // whoever turns it on must turn it off again.
        if (this.renderFlame) {
            this.flame.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
            return;
        }
        super.m_7695_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
