/*
 * Extends the ninja humanoid with two extra arms that hang from a rebuilt body, so they follow the
 * body's pose. A setArmed switch shows or hides both arms at once. The constructor fetches the
 * arms through the body part, so the names and the parent used in createBodyLayer must stay in
 * step with it.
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
import net.quavivel.entity.EntityNinjaMob;

/**
 * Asura Path of Pain: the ninja humanoid with a second pair of mechanical arms on the back, shown
 * only while the path is armed.
 */
public class ModelPainAsura<T extends EntityNinjaMob.Base> extends ModelNinja<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "pain_asura"), "main");
    private final ModelPart extraRightArm;
    private final ModelPart extraLeftArm;

    public ModelPainAsura(ModelPart root) {
        super(root);
        this.extraRightArm = this.f_102810_.m_171324_("extra_right_arm");
        this.extraLeftArm = this.f_102810_.m_171324_("extra_left_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = meshDefinition.m_171576_();
        root.m_171599_("hat", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);
        // The body is rebuilt so the extra arms can hang from it and follow its pose.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171481_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.f_171404_);
        // Both extra arms pivot at z 3, just behind the body's back face at z 2. They tilt -0.5236
        // radians (30 degrees) on x and 0.3491 radians (20 degrees) on z. The left arm flips the z
        // sign, so the pair splays out as mirror images.
        body.m_171599_("extra_right_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 32).m_171481_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.m_171423_(-5.0F, 4.0F, 3.0F, -0.5236F, 0.0F, 0.3491F));
        // The right box runs x -3 to 1 and the left box runs -1 to 3, so each arm reaches outward
        // from its own pivot.
        body.m_171599_("extra_left_arm", CubeListBuilder.m_171558_()
                .m_171514_(48, 48).m_171481_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.m_171423_(5.0F, 4.0F, 3.0F, -0.5236F, 0.0F, -0.3491F));
        return LayerDefinition.m_171565_(meshDefinition, 64, 64);
    }

    /**
     * Both arms always get the same flag, so this method never shows just one of them.
     */
    public void setArmed(boolean armed) {
        this.extraRightArm.f_104207_ = armed;
        this.extraLeftArm.f_104207_ = armed;
    }
}
