package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Konoha flak vest and gear: a humanoid shell one pixel out from the body, on a 64 by 32 armour sheet.
 */
public class ModelNinjaArmorKonoha<T extends LivingEntity> extends PlainArmorModel<T> {
    public ModelNinjaArmorKonoha(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // CubeDeformation 1.0 grows every box by one pixel on each side so the shell clears the
        // body. The 64 by 32 is the texture size.
        return LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F), 64, 32);
    }
}
