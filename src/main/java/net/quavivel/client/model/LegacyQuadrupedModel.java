/*
 * Base for four-legged legacy models: subclasses assign the head and leg parts, and func_78087_a
 * poses whichever of them are non-null from the head angles and walk input.
 */
package net.quavivel.client.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

abstract class LegacyQuadrupedModel<T extends Entity> extends LegacyBijuModel<T> {
    protected LegacyPart field_78150_a;
    protected LegacyPart field_78148_b;
    protected LegacyPart field_78149_c;
    protected LegacyPart field_78146_d;
    protected LegacyPart field_78147_e;
    protected LegacyPart field_78144_f;

    LegacyQuadrupedModel() {
    }

    /**
     * Both arguments are ignored.
     */
    LegacyQuadrupedModel(int textureHeight, float shadowSize) {
    }

    /**
     * Asks a LivingEntity for its arm through m_5737_; any other entity gets HumanoidArm.RIGHT.
     */
    protected HumanoidArm func_187072_a(Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living.m_5737_();
        }

        return HumanoidArm.RIGHT;
    }

    protected LegacyPart func_187074_a(HumanoidArm arm) {
        // LEFT maps to field_78146_d and every other value to field_78149_c.
        return arm == HumanoidArm.LEFT ? this.field_78146_d : this.field_78149_c;
    }

    @Override
    public void func_78087_a(float walkPos, float walkSpeed, float ageInTicks, float netHeadYaw, float headPitch,
            float scaleFactor, Entity entity) {
        if (this.field_78150_a != null) {
            // Degrees become radians by the factor 0.017453292 (π/180), so a 90-degree pitch gives
            // about 1.5708.
            this.field_78150_a.field_78795_f = headPitch * 0.017453292F;
            this.field_78150_a.field_78796_g = netHeadYaw * 0.017453292F;
        }

        if (this.field_78149_c != null) {
            this.field_78149_c.field_78795_f = Mth.m_14089_(walkPos * 0.6662F) * 1.4F * walkSpeed;
        }

        if (this.field_78146_d != null) {
            // Adding π to the argument sets field_78146_d and field_78147_e against field_78149_c
            // and field_78144_f, which share the unshifted phase; walkSpeed scales all four.
            this.field_78146_d.field_78795_f = Mth.m_14089_(walkPos * 0.6662F + (float) Math.PI) * 1.4F * walkSpeed;
        }

        if (this.field_78147_e != null) {
            this.field_78147_e.field_78795_f =
                    Mth.m_14089_(walkPos * 0.6662F + (float) Math.PI) * 1.4F * walkSpeed;
        }

        if (this.field_78144_f != null) {
            this.field_78144_f.field_78795_f = Mth.m_14089_(walkPos * 0.6662F) * 1.4F * walkSpeed;
        }
    }
}
