package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Base of the plain armour models: one humanoid shell whose parts are shown per slot, helmet on
 * head and hat, chestplate on body and arms, leggings and boots on the legs. One model serves
 * every slot, so the slot must be prepared again before each draw.
 */
abstract class PlainArmorModel<T extends LivingEntity> extends HumanoidModel<T> {
    PlainArmorModel(ModelPart root) {
        super(root);
    }

    public void prepareForSlot(EquipmentSlot slot) {
        // Everything starts hidden, so the parts shown for the previous slot do not stay on.
        this.m_8009_(false);
        switch (slot) {
            case HEAD -> {
                this.f_102808_.f_104207_ = true;
                this.f_102809_.f_104207_ = true;
            }
            case CHEST -> {
                this.f_102810_.f_104207_ = true;
                this.f_102811_.f_104207_ = true;
                this.f_102812_.f_104207_ = true;
            }
            case LEGS, FEET -> {
                this.f_102813_.f_104207_ = true;
                this.f_102814_.f_104207_ = true;
            }
            // Any other slot leaves every part hidden and draws nothing.
            default -> {
            }
        }
    }
}
