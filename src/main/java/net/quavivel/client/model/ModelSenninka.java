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
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.SenninkaState;

/**
 * Senninka (Jugo's sage transformation) drawn over the wearer: a shell a little larger than the
 * body, plus the parts each state grows: horns and back spikes from stage 2, a broadaxe or a
 * piston on the right arm in those modes, vents while absorbing, needles, and the arm cannon with
 * its blast at the muzzle.
 */
public class ModelSenninka<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "senninka"), "main");
    private final ModelPart horns;
    private final ModelPart spikes;
    private final ModelPart vents;
    private final ModelPart needles;
    private final ModelPart axe;
    private final ModelPart piston;
    private final ModelPart cannon;
    private final ModelPart blast;
    /** Set by prepareBlastOnly: the next draws show the blast alone. */
    private boolean blastOnly;

    public ModelSenninka(ModelPart root) {
        super(root);
        this.horns = this.f_102808_.m_171324_("horns");
        this.spikes = this.f_102810_.m_171324_("spikes");
        this.vents = this.f_102810_.m_171324_("vents");
        this.needles = this.f_102810_.m_171324_("needles");
        this.axe = this.f_102811_.m_171324_("axe");
        this.piston = this.f_102811_.m_171324_("piston");
        this.cannon = this.f_102811_.m_171324_("cannon");
        this.blast = this.cannon.m_171324_("blast");
    }

    public static LayerDefinition createBodyLayer() {
        // The base mesh uses the same 0.3 growth as the shell below, so the hat, left arm and
        // legs, which are not redefined, match the rest.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.3F), 0.0F);
        PartDefinition root = mesh.m_171576_();
        CubeDeformation shell = new CubeDeformation(0.3F);
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, shell), PartPose.f_171404_);
        // The horns hang from the head, the spikes, vents and needles from the body, and the tools
        // from the right arm, so each follows its parent's pose.
        PlainBoxModel.box(head, "horns", 32, 0, -5.0F, -12.0F, -1.0F, 10.0F, 4.0F, 2.0F, 0.0F, 0.0F, 0.0F);
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, shell), PartPose.f_171404_);
        PlainBoxModel.box(body, "spikes", 40, 32, -3.0F, 1.0F, 2.0F, 6.0F, 8.0F, 4.0F, 0.0F, 0.0F, 0.0F);
        PlainBoxModel.box(body, "vents", 0, 32, -3.0F, 2.0F, 2.5F, 6.0F, 6.0F, 1.0F, 0.0F, 0.0F, 0.0F);
        PlainBoxModel.box(body, "needles", 16, 32, -4.0F, 0.0F, 2.5F, 8.0F, 10.0F, 3.0F, 0.0F, 0.0F, 0.0F);
        PartDefinition rightArm = root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, shell),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        PlainBoxModel.box(rightArm, "axe", 0, 48, -4.0F, 6.0F, -6.0F, 1.0F, 8.0F, 12.0F, 0.0F, 0.0F, 0.0F);
        PlainBoxModel.box(rightArm, "piston", 28, 48, -3.5F, 8.0F, -2.5F, 5.0F, 6.0F, 5.0F, 0.0F, 0.0F, 0.0F);
        // The cannon is kept as the blast's parent. The blast sits at the muzzle, y 12 to 16, just
        // below the cannon's 6 to 12.
        PartDefinition cannon = PlainBoxModel.box(rightArm, "cannon", 48, 48, -4.0F, 6.0F, -3.0F, 6.0F, 6.0F, 6.0F, 0.0F, 0.0F, 0.0F);
        PlainBoxModel.box(cannon, "blast", 40, 0, -3.0F, 12.0F, -2.0F, 4.0F, 4.0F, 4.0F, 0.0F, 0.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Shows the parts for this state; called before each draw, since the model is shared. Parts
     * hanging from a hidden parent stay hidden with it.
     */
    public void prepareSenninka(T entity, int stage, int mode, boolean needleActive, boolean absorbReady,
            boolean cannonActive, float ticks) {
        // This is cleared first, so a draw after prepareBlastOnly goes back to the full model.
        this.blastOnly = false;
        // Stage 2 parts show from stage 2 onward, or in MODE_STAGE2 at any stage.
        boolean stageTwo = stage >= 2 || mode == SenninkaState.MODE_STAGE2;
        this.horns.f_104207_ = stageTwo;
        this.spikes.f_104207_ = stageTwo;
        this.vents.f_104207_ = absorbReady || mode == SenninkaState.MODE_ABSORB;
        this.needles.f_104207_ = needleActive;
        this.axe.f_104207_ = mode == SenninkaState.MODE_BROADAXE;
        this.piston.f_104207_ = mode == SenninkaState.MODE_PISTON;
        this.cannon.f_104207_ = cannonActive;
        // The blast follows the cannon; as the cannon's child it would be hidden with it in a full
        // draw anyway.
        this.blast.f_104207_ = cannonActive;
        // The blast at the muzzle pulses with the activation ticks.
        float pulse = 1.0F + 0.25F * (float) Math.sin(ticks * 0.8F);
        // The scale swings between 0.75 and 1.25, once every 2π / 0.8, about 7.9 ticks, and is the
        // same on all three axes.
        this.blast.f_233553_ = pulse;
        this.blast.f_233554_ = pulse;
        this.blast.f_233555_ = pulse;
    }

    public boolean areBlastsVisible() {
        // This reports only the blast flag, not whether the cannon is shown.
        return this.blast.f_104207_;
    }

    public void setBlastsVisible(boolean visible) {
        // Only the blast flag changes. The cannon keeps its own visibility, and in a full draw a
        // hidden cannon hides the blast.
        this.blast.f_104207_ = visible;
    }

    /** The next draws show only the cannon blast, posed where the right arm holds it. */
    public void prepareBlastOnly() {
        this.blastOnly = true;
        // The cannon's visibility is left alone, because the blast-only draw renders the blast
        // directly. This mode stays on until prepareSenninka is next called.
        this.blast.f_104207_ = true;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        // The right arm's transform and then the cannon's are applied, following the blast's
        // parent chain so it lands at the muzzle. The push and pop keep these transforms out of
        // later draws.
        if (this.blastOnly) {
            poseStack.m_85836_();
            this.f_102811_.m_104299_(poseStack);
            this.cannon.m_104299_(poseStack);
            this.blast.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
            poseStack.m_85849_();
            return;
        }
        super.m_7695_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
