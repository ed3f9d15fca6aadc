package com.sysalix.voidscythe.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared base shape for the DragonMineZ armor sets: the humanoid skeleton inflated like the outer
 * vanilla armor layer, so the suit textures sit just over the wearer's skin. Registered and baked
 * as LegendaryArmorClientLayers.DRAGONMINEZ_ARMOR_BASE.
 */
public class DragonMineZArmorBaseModel extends HumanoidModel<LivingEntity> {
    public DragonMineZArmorBaseModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Deformation 1.0 grows every box by one unit on each side; the 0 leaves the parts at
        // their usual height.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        // 64 x 32 is the armor texture layout.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }
}
