/*
 * A humanoid model for ninja mobs that adds a hat layer. Each frame, m_6973_ first prepares the
 * body parts, then decides whether to use a running pose with both arms swept back. It then runs
 * the base humanoid animation, replaces the arm angles if needed, hands the model to
 * NYDOAINinjaActionAnimator, and finally copies the head part onto the hat.
 */
package net.quavivel.client.model;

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
import net.quavivel.PlayerRender;
import net.quavivel.client.animation.NYDOAINinjaActionAnimator;
import net.quavivel.entity.EntityNinjaMob;

public class ModelNinja<T extends EntityNinjaMob.Base> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "ninja_mob"), "main");

    public ModelNinja(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0f);
        PartDefinition partdefinition = meshDefinition.m_171576_();
        // The hat box matches the 8x8x8 head box but is inflated by 0.25, so it covers the head.
        partdefinition.m_171599_("hat", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, new CubeDeformation(0.25f)),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(meshDefinition, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        // All seven humanoid parts get the m_233569_ call first, before the base animation, the
        // arm override or the animator changes any of them.
        this.f_102808_.m_233569_();
        this.f_102809_.m_233569_();
        this.f_102810_.m_233569_();
        this.f_102811_.m_233569_();
        this.f_102812_.m_233569_();
        this.f_102813_.m_233569_();
        this.f_102814_.m_233569_();
        // The running pose only applies while f_102608_ is exactly 0. It is stored in f_102817_
        // before the base call, so the base animation already sees it.
        boolean naruto = PlayerRender.shouldNarutoRun(entity) && this.f_102608_ == 0.0F;
        this.f_102817_ = naruto;
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Naruto run: both arms swept back
        if (naruto) {
            // These assignments come after the base call so they replace its arm angles. The yaw
            // has opposite signs on the two arms to keep them symmetric.
            this.f_102811_.f_104203_ = 1.4835F;
            this.f_102811_.f_104204_ = -0.3927F;
            this.f_102812_.f_104203_ = 1.4835F;
            this.f_102812_.f_104204_ = 0.3927F;
        }
        // The animator runs after the running-pose override, so it can still change those arms.
        NYDOAINinjaActionAnimator.apply(this, entity, ageInTicks);
        // This comes last so the hat picks up whatever the animator left on f_102808_.
        this.f_102809_.m_104315_(this.f_102808_);
    }
}
