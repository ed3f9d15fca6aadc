package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Helmet model for the dojutsu eyes: a single head box only just larger than the wearer's head,
 * so the eye texture sits on the face instead of floating like a helmet. Every other humanoid
 * part is declared empty, because the humanoid constructor looks them all up.
 */
public final class DojutsuArmorModel extends HumanoidModel<LivingEntity> {
    /**
     * Private: instances come only from create.
     */
    private DojutsuArmorModel(ModelPart root) {
        super(root);
    }

    /**
     * Built from its own layer definition rather than a registered layer, so it needs no baking
     * step; DojutsuItem calls this once and reuses the model.
     */
    public static DojutsuArmorModel create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The head box is 8 by 8 by 8 above the neck pivot, grown by just 0.02 per side so it sits
        // flush on the face.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.02F)), PartPose.f_171404_);
        // Empty parts with no cubes, present only so the humanoid constructor finds every name.
        for (String part : new String[]{"hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        // 64 x 32 is the layout of the armor textures the item names.
        return new DojutsuArmorModel(LayerDefinition.m_171565_(mesh, 64, 32).m_171564_());
    }
}
