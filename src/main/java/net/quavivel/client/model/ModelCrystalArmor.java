package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Crystal armor: a humanoid shell grown half a pixel out from the wearer's body, posed each frame
 * as a copy of the wearer, so it reads as a crystal coat over the skin.
 */
public class ModelCrystalArmor<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "crystal_armor"), "main");

    public ModelCrystalArmor(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // The 0.5 deformation grows every cube outward, so the shell sits just outside the wearer;
        // its sheet is 64 by 32, half the height of the ninja sheets.
        return LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F), 64, 32);
    }
}
