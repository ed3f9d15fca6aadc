package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Bone armour (Dead Bone Pulse): a humanoid shell one pixel out from the body with a ridge of bone
 * spikes along the spine.
 */
public class ModelBoneArmor<T extends LivingEntity> extends PlainArmorModel<T> {
    public ModelBoneArmor(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // The whole humanoid is inflated by one pixel, which makes the shell sit one pixel out
        // from the wearer.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        PartDefinition body = mesh.m_171576_().m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(1.0F)), PartPose.f_171404_);
        // The body box spans z -2 to 2 and is inflated to 3, so the uninflated spine starts right
        // at the shell's back face and juts out three pixels.
        PlainBoxModel.box(body, "spine", 0, 32, -1.0F, 0.0F, 3.0F, 2.0F, 12.0F, 3.0F, 0.0F, 0.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** The piece shown depends only on the slot; the stack is the worn piece. */
    public void prepareForStack(EquipmentSlot slot, ItemStack stack) {
        prepareForSlot(slot);
    }
}
