/*
 * Builds and poses a dragon-head model for EntityEarthDragon. createBodyLayer describes a part
 * tree with head, spine and eyes at the root, and with jaw, teethUpper and a flair of three flat
 * bones nested under head; teethLower is nested under jaw. The constructor fetches the same names
 * back from a root part, so its names and nesting must match createBodyLayer. m_6973_ tilts head
 * and eyes together from the pitch, setTeethAndEyesVisible sets one flag on the teeth and eyes,
 * and m_7695_ draws the three root parts.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityEarthDragon;

public class ModelEarthDragonHead extends EntityModel<EntityEarthDragon> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("quavivel", "earth_dragon_head"), "main");

    /**
     * Only the parts this class changes or draws directly get fields; flair and its bones have
     * none and are reached only through head.
     */
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart teethUpper;
    private final ModelPart teethLower;
    private final ModelPart spine;
    private final ModelPart eyes;

    public ModelEarthDragonHead(ModelPart root) {
        this.head = root.m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        this.teethUpper = this.head.m_171324_("teethUpper");
        this.teethLower = this.jaw.m_171324_("teethLower");
        this.spine = root.m_171324_("spine");
        this.eyes = root.m_171324_("eyes");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The last two head cubes have the same 4x4x6 size and sit at x 2..6 and x -6..-2, which
        // places them symmetrically about the centre line; only the second of them has the
        // m_171480_ call.
        PartDefinition head = partdefinition.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(64, 0).m_171488_(-6.0F, -1.5F, -31.0F, 12.0F, 5.0F, 16.0F, new CubeDeformation(1.0F))
                .m_171514_(0, 0).m_171488_(-8.0F, -8.5F, -16.0F, 16.0F, 16.0F, 16.0F, new CubeDeformation(1.0F))
                .m_171514_(32, 32).m_171488_(2.0F, -3.5F, -33.0F, 4.0F, 4.0F, 6.0F, CubeDeformation.f_171458_)
                .m_171480_()
                .m_171514_(32, 32).m_171488_(-6.0F, -3.5F, -33.0F, 4.0F, 4.0F, 6.0F, CubeDeformation.f_171458_)
                .m_171555_(false),
                PartPose.m_171419_(0.0F, 21.5F, 5.0F));

        head.m_171599_("teethUpper", CubeListBuilder.m_171558_()
                .m_171514_(0, 52).m_171488_(-6.0F, -12.0F, -26.0F, 12.0F, 3.0F, 16.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 16.5F, -5.0F));

        // flair has an empty cube list and serves only as an offset anchor under head for bone4,
        // bone5 and bone6, so they move with head.
        PartDefinition flair = head.m_171599_("flair", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -9.5F, -17.0F));

        // bone4 and bone5 mirror each other: offsets of x 9 and -9, cube x ranges reflected (0..10
        // against -10..0), and opposite ±0.7854 values, which is π/4.
        flair.m_171599_("bone4", CubeListBuilder.m_171558_()
                .m_171514_(0, 52).m_171481_(0.0F, -8.0F, 0.0F, 10.0F, 16.0F, 0.0F)
                .m_171514_(0, 52).m_171481_(-2.0F, -12.0F, 2.0F, 10.0F, 16.0F, 0.0F),
                PartPose.m_171423_(9.0F, 9.0F, 0.0F, 0.0F, -0.7854F, 0.0F));

        flair.m_171599_("bone5", CubeListBuilder.m_171558_()
                .m_171514_(0, 52).m_171480_().m_171481_(-10.0F, -8.0F, 0.0F, 10.0F, 16.0F, 0.0F).m_171555_(false)
                .m_171514_(0, 52).m_171480_().m_171481_(-8.0F, -12.0F, 2.0F, 10.0F, 16.0F, 0.0F).m_171555_(false),
                PartPose.m_171423_(-9.0F, 9.0F, 0.0F, 0.0F, 0.7854F, 0.0F));

        flair.m_171599_("bone6", CubeListBuilder.m_171558_()
                .m_171514_(84, 42).m_171481_(-8.0F, -10.0F, 0.0F, 16.0F, 10.0F, 0.0F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.8727F, 0.0F, 0.0F));

        // jaw is a child of head, so a tilt set on head in m_6973_ carries the jaw and, through
        // it, teethLower.
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(64, 22).m_171488_(-6.0F, 0.0F, -16.75F, 12.0F, 4.0F, 16.0F, new CubeDeformation(1.0F)),
                PartPose.m_171423_(0.0F, 3.5F, -14.0F, 0.7854F, 0.0F, 0.0F));

        jaw.m_171599_("teethLower", CubeListBuilder.m_171558_()
                .m_171514_(42, 42).m_171488_(-6.0F, -16.0F, -25.75F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 13.0F, 9.0F));

        // spine and eyes are root parts rather than children of head, so they get none of head's
        // pitch; m_6973_ copies that pitch to eyes itself and leaves spine alone.
        partdefinition.m_171599_("spine", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171488_(-5.0F, -4.5F, 2.0F, 10.0F, 10.0F, 10.0F, new CubeDeformation(2.0F)),
                PartPose.m_171423_(0.0F, 19.5F, 5.0F, -0.7854F, 0.0F, 0.0F));

        partdefinition.m_171599_("eyes", CubeListBuilder.m_171558_()
                .m_171514_(18, 20).m_171481_(-6.6F, -4.9F, -17.15F, 3.0F, 2.0F, 0.0F)
                .m_171514_(18, 20).m_171480_().m_171481_(3.6F, -4.9F, -17.15F, 3.0F, 2.0F, 0.0F).m_171555_(false),
                PartPose.m_171423_(0.0F, 21.5F, 5.0F, -0.5236F, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(meshdefinition, 128, 128);
    }

    /**
     * Sets the same f_104207_ field on exactly these three parts; head, jaw, spine and flair are
     * not touched.
     */
    public void setTeethAndEyesVisible(boolean visible) {
        this.teethUpper.f_104207_ = visible;
        this.teethLower.f_104207_ = visible;
        this.eyes.f_104207_ = visible;
    }

    @Override
    public void m_6973_(EntityEarthDragon entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This is π/180 and turns degrees into radians; for example, a headPitch of 30 gives
        // head.f_104203_ = -30 × 0.017453292 ≈ -0.5236.
        float toRadians = 0.017453292F;

        this.head.f_104203_ = -headPitch * toRadians;
        // eyes sit outside head's hierarchy, so this copy is what keeps them tilting in step with
        // the head.
        this.eyes.f_104203_ = this.head.f_104203_;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Only the root parts are drawn here, in the order head, spine, eyes; jaw, teeth and flair
        // belong to head's tree.
        this.head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.spine.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.eyes.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
