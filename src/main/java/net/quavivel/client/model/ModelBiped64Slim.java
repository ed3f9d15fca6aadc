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
 * 64 by 64 humanoid with three-pixel-wide arms, laid out like the slim player skin; pose and
 * animation come from ModelNinja.
 */
public class ModelBiped64Slim<T extends EntityNinjaMob.Base> extends ModelNinja<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "biped64_slim"), "main");

    public ModelBiped64Slim(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Built on the base humanoid mesh with no inflation; only the hat and arms are given here,
        // and every other part keeps the base layout.
        MeshDefinition meshDefinition = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = meshDefinition.m_171576_();
        // Inflated by 0.25 so the hat sits just outside the 8-pixel head.
        root.m_171599_("hat", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);
        // Slim arms: 3 wide, hung half a pixel lower than the wide ones, left arm from the
        // lower half of the sheet as on a 64 by 64 skin.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171481_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F),
                PartPose.m_171419_(-5.0F, 2.5F, 0.0F));
        // Arm boxes span x -7 to -4 and 4 to 7 once their pivots are added, so each inner face
        // meets the body's edge at plus or minus 4.
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(32, 48).m_171481_(-1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F),
                PartPose.m_171419_(5.0F, 2.5F, 0.0F));
        return LayerDefinition.m_171565_(meshDefinition, 64, 64);
    }
}
