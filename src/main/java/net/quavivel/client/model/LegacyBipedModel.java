/*
 * A biped base model with head, a second head part, body, two arms and two legs, all registered
 * with this model. Its animation hook aims the head from yaw and pitch and copies that pose to the
 * second head part. It swings the arms and legs with a cosine of the walk cycle.
 */
package net.quavivel.client.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

abstract class LegacyBipedModel<T extends Entity> extends LegacyBijuModel<T> {
    protected LegacyPart field_78116_c = new LegacyPart(this);
    protected LegacyPart field_178720_f = new LegacyPart(this);
    protected LegacyPart field_78115_e = new LegacyPart(this);
    protected LegacyPart field_178723_h = new LegacyPart(this);
    protected LegacyPart field_178724_i = new LegacyPart(this);
    protected LegacyPart field_178721_j = new LegacyPart(this);
    protected LegacyPart field_178722_k = new LegacyPart(this);

    /**
     * Entities that are not living default to the right arm.
     */
    protected HumanoidArm func_187072_a(Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living.m_5737_();
        }
        return HumanoidArm.RIGHT;
    }

    protected LegacyPart func_187074_a(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? this.field_178724_i : this.field_178723_h;
    }

    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entity) {
        if (this.field_78116_c != null) {
            // 0.017453292 is pi/180, converting degrees to radians, so a 90 degree yaw becomes
            // about 1.5708.
            this.field_78116_c.field_78796_g = netHeadYaw * 0.017453292F;
            this.field_78116_c.field_78795_f = headPitch * 0.017453292F;
        }

        if (this.field_178720_f != null && this.field_78116_c != null) {
            this.field_178720_f.func_178686_a(this.field_78116_c);
        }

        // Adding pi puts the right arm and left leg half a cycle away from the other two limbs.
        // Arms swing with amplitude 1.0 (2.0 * 0.5) and legs with 1.4. At limbSwing 0 and amount 1
        // this gives right arm -1, left arm 1, right leg 1.4 and left leg -1.4.
        if (this.field_178723_h != null) {
            this.field_178723_h.field_78795_f = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        }
        if (this.field_178724_i != null) {
            this.field_178724_i.field_78795_f = Mth.m_14089_(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        }
        if (this.field_178721_j != null) {
            this.field_178721_j.field_78795_f = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        }
        if (this.field_178722_k != null) {
            this.field_178722_k.field_78795_f = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
        }
    }
}
