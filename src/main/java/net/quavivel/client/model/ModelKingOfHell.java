/*
 * Builds and poses a head-only model. createBodyLayer describes a tree of named parts: a head with
 * two hinged mask halves, a crown with curled horns, and two layered collars. The constructor
 * looks up the parts it changes by those same names. m_6973_ sets their angles each frame from the
 * entity, and m_7695_ passes the four root parts to m_104306_.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityKingOfHell;

public class ModelKingOfHell extends EntityModel<EntityKingOfHell.EntityCustom> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "king_of_hell"), "main");
    /**
     * The four root parts are the ones drawn in m_7695_; maskRight and maskLeft are kept only so
     * m_6973_ can set them.
     */
    private final ModelPart head, crown, maskRight, maskLeft, collarOuter, collarInner;

    public ModelKingOfHell(ModelPart part) {
        this.head = part.m_171324_("head");
        this.crown = part.m_171324_("crown");
        this.collarOuter = part.m_171324_("collarOuter");
        this.collarInner = part.m_171324_("collarInner");
        // Each mask sits one level below head, under a pivot part, so it has to be reached through
        // that pivot; every name here must match the one used in createBodyLayer.
        this.maskRight = head.m_171324_("maskRightPivot").m_171324_("maskRight");
        this.maskLeft = head.m_171324_("maskLeftPivot").m_171324_("maskLeft");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition part = meshDefinition.m_171576_();
        // The first box is 16 x 24 x 16 and spans y -24 to 0. The 5-unit cube spans y -28.5 to
        // -23.5, so it sits on top of the first box and overlaps it by half a unit.
        PartDefinition head = part.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-8.0F, -24.0F, -8.0F, 8 * 2, 12 * 2, 8 * 2)
                .m_171514_(39, 117).m_171481_(-5F / 2F, -57F / 2F, -5F / 2F, 5, 5, 5), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // Each mask pivot sits at a front corner of the 16-wide head (x -8 or 8, z -8) and is
        // angled by 0.0873 rad, about 5 degrees, with opposite signs on the two sides.
        PartDefinition maskRightPivot = head.m_171599_("maskRightPivot", CubeListBuilder.m_171558_().m_171514_(81, 101)
                .m_171481_(-0.1F, -15.0F, -0.1F, 0.0F, 19, 16), PartPose.m_171423_(-8.0F, 4.0F, -8.0F, 0.0F, 0.0873F, 0.0F));
        maskRightPivot.m_171599_("maskRight", CubeListBuilder.m_171558_()
                .m_171514_(64, 16).m_171481_(0.0F, -15.0F, 0.0F, 8, 19, 0), PartPose.f_171404_);
        PartDefinition maskLeftPivot = head.m_171599_("maskLeftPivot", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(64, 0).m_171481_(0.1F, -15.0F, -0.1F, 0.0F, 19, 16).m_171555_(false), PartPose.m_171423_(8.0F, 4.0F, -8.0F, 0.0F, -0.0873F, 0.0F));
        maskLeftPivot.m_171599_("maskLeft", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(64, 16).m_171481_(-8.0F, -15.0F, 0.0F, 8, 19, 0).m_171555_(false), PartPose.f_171404_);
        PartDefinition crown = part.m_171599_("crown", CubeListBuilder.m_171558_().m_171514_(72, 38)
                .m_171481_(-9.0F, -9.0F, -9.0F, 18, 12, 18), PartPose.m_171419_(0.0F, 5.0F, 0.0F));
        addHorn(crown, "hornLeft", -5.0F, -0.4363F, false);
        addHorn(crown, "hornRight", 4.75F, 0.4363F, true);

        // collar outer
        PartDefinition collarOuter = part.m_171599_("collarOuter", CubeListBuilder.m_171558_().m_171514_(0, 40)
                .m_171481_(-4.0F, -21.0F, 0, 8, 28, 0), PartPose.m_171423_(0.0F, 25.0F, 11.1F, -0.4363F, 0.0F, 0.0F));

        // Each wing starts where its parent ends. The 8-wide centre panel spans x -4 to 4, so the
        // wing is attached at x -4 and angled 0.6981 rad (40 degrees). The wing's box spans -8 to
        // 0, so its tip is attached at x -8 and turned a further 0.5236 rad (30 degrees).
        PartDefinition collarOuterLeft = collarOuter.m_171599_("outerLeft", CubeListBuilder.m_171558_().m_171514_(16, 40)
                .m_171481_(-8, -21.0F, 0, 8, 30, 0), PartPose.m_171423_(-4, 0, 0, 0, -0.6981F, 0.0F));
        collarOuterLeft.m_171599_("outerLeftTip", CubeListBuilder.m_171558_().m_171514_(32, 40)
                .m_171481_(-12, -21.0F, 0, 12, 32, 0), PartPose.m_171423_(-8, 0, 0, 0, -0.5236F, 0.0F));

        PartDefinition collarOuterRight = collarOuter.m_171599_("outerRight", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(16, 40).m_171481_(0, -21.0F, 0, 8, 30, 0).m_171555_(false), PartPose.m_171423_(4, 0, 0, 0, 0.6981F, 0.0F));
        collarOuterRight.m_171599_("outerRightTip", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(32, 40).m_171481_(0, -21.0F, 0, 12, 32, 0).m_171555_(false), PartPose.m_171423_(8, 0, 0, 0, 0.5236F, 0.0F));

        // The inner collar repeats the outer one with texture rows at v 72 instead of 40. It sits
        // at z 11.0 rather than 11.1, so the two flat layers are 0.1 apart and never coplanar.
        PartDefinition collarInner = part.m_171599_("collarInner", CubeListBuilder.m_171558_().m_171514_(0, 72)
                .m_171481_(-4.0F, -21.0F, 0, 8, 28, 0), PartPose.m_171423_(0.0F, 25.0F, 11.0F, -0.4363F, 0.0F, 0.0F));

        PartDefinition collarInnerLeft = collarInner.m_171599_("innerLeft", CubeListBuilder.m_171558_().m_171514_(16, 72)
                .m_171481_(-8, -21.0F, 0, 8, 30, 0), PartPose.m_171423_(-4, 0, 0, 0, -0.6981F, 0.0F));
        collarInnerLeft.m_171599_("innerLeftTip", CubeListBuilder.m_171558_().m_171514_(32, 72)
                .m_171481_(-12, -21.0F, 0, 12, 32, 0), PartPose.m_171423_(-8, 0, 0, 0, -0.5236F, 0.0F));

        PartDefinition collarInnerRight = collarInner.m_171599_("innerRight", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(16, 72).m_171481_(0, -21.0F, 0, 8, 30, 0).m_171555_(false), PartPose.m_171423_(4, 0, 0, 0, 0.6981F, 0.0F));
        collarInnerRight.m_171599_("innerRightTip", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(32, 72).m_171481_(0, -21.0F, 0, 12, 32, 0).m_171555_(false), PartPose.m_171423_(8, 0, 0, 0, 0.5236F, 0.0F));
        return LayerDefinition.m_171565_(meshDefinition, 12 * 12, 12 * 12);
    }

    /**
     * Builds a three-segment horn: the base named name, then name + "b" and name + "c", each a
     * child of the one before. Each child sits 7 units up from its parent and is pitched -0.7854
     * rad (45 degrees), so the pitches add up along the chain. The base box spans y -8 to 0, so
     * the 7-unit step overlaps it by one unit.
     */
    private static void addHorn(PartDefinition parent, String name, float x, float z, boolean mirror) {
        PartDefinition parent2 = parent.m_171599_(name, CubeListBuilder.m_171558_().m_171555_(mirror).m_171514_(127, 28)
                .m_171481_(-0.5F, -16F/2F, -0.5F, 1, 16/2F, 0), PartPose.m_171423_(x, 2.0F, -8.5F, 0.0F, z, 0.0F));
        PartDefinition parent3 = parent2.m_171599_(name + "b", CubeListBuilder.m_171558_().m_171555_(mirror).m_171514_(127, 25)
                .m_171481_(-0.5F, -16/2F, -1.4F, 1, 16/2F, 0), PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.7854F, 0.0F, 0.0F));
        parent3.m_171599_(name + "c", CubeListBuilder.m_171558_().m_171555_(mirror).m_171514_(127, 25)
                .m_171481_(-0.5F, -14/2F, -1.2F, 1, 28/2F, 0), PartPose.m_171423_(0.0F, -7.0F, 0.0F, -0.7854F, 0.0F, 0.0F));
    }

    @Override
    public void m_6973_(EntityKingOfHell.EntityCustom entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // 0.017453292 is pi / 180, so this turns the yaw from degrees into radians. The crown and
        // both collars copy the result so they stay aligned with the head.
        this.head.f_104204_ = netHeadYaw * 0.017453292F;
        this.crown.f_104204_ = this.head.f_104204_;
        this.collarOuter.f_104204_ = this.head.f_104204_;
        this.collarInner.f_104204_ = this.head.f_104204_;
        // fx is either 0.5 or 0, so the masks have only two states rather than a gradual swing.
        // maskLeft takes the negation of maskRight's value, so the two halves mirror each other.
        float fx = entity.isArmsOpen() ? 0.5F : 0.0F;
        this.maskRight.f_104204_ = Mth.m_14031_(fx * 3.1415927F) * 2.0F;
        this.maskLeft.f_104204_ = -Mth.m_14031_(fx * 3.1415927F) * 2.0F;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Only the four roots are passed here; the masks and horns are nested under head and crown
        // in the tree built by createBodyLayer.
        this.head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.crown.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.collarOuter.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.collarInner.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
