package net.quavivel.client.model;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Plain tailed-beast body shared by the biju models: a head, a long body, four legs and a fan of
 * tails behind the body, all from boxes on a 64 by 64 sheet. The legs walk through
 * LegacyQuadrupedModel; the tails sway with age, each a little out of phase with the next.
 */
abstract class LegacyTailedBeastModel<T extends Entity> extends LegacyQuadrupedModel<T> {
    protected final LegacyPart[] tails;
    /** Hidden while the local player rides the beast in first person, so the view is clear. */
    private boolean hideHead;

    LegacyTailedBeastModel(int tailCount) {
        // Must match the texture's real size, or every box samples the wrong pixels.
        this.field_78090_t = 64;
        this.field_78089_u = 64;

        this.field_78150_a = new LegacyPart(this).func_78793_a(0.0F, 8.0F, -9.0F);
        this.field_78150_a.field_78804_l.add(new LegacyBox(this.field_78150_a, 0, 0, -4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

        this.field_78148_b = new LegacyPart(this).func_78793_a(0.0F, 12.0F, 0.0F);
        this.field_78148_b.field_78804_l.add(new LegacyBox(this.field_78148_b, 0, 16, -6.0F, -6.0F, -9.0F, 12.0F, 10.0F, 18.0F, 0.0F, false));

        this.field_78149_c = leg(-3.5F, -6.0F, false);
        this.field_78146_d = leg(3.5F, -6.0F, true);
        this.field_78147_e = leg(-3.5F, 6.0F, false);
        this.field_78144_f = leg(3.5F, 6.0F, true);

        this.tails = new LegacyPart[tailCount];
        // One tail takes the centre, which avoids dividing by zero; zero tails leaves the array
        // empty. With five tails, i from 0 to 4 gives -0.785, -0.393, 0, 0.393 and 0.785 radians.
        for (int i = 0; i < tailCount; i++) {
            // Fanned evenly across 90 degrees behind the body, raised about 30 degrees.
            float spread = tailCount == 1 ? 0.0F : (i / (float) (tailCount - 1) - 0.5F) * 1.5708F;
            LegacyPart tail = new LegacyPart(this).func_78793_a(0.0F, 9.0F, 9.0F);
            tail.field_78795_f = 0.5236F;
            tail.field_78796_g = spread;
            // Every tail shares one patch of the sheet. The box runs 16 back from the pivot, so it
            // grows out of the rear of the body.
            tail.field_78804_l.add(new LegacyBox(tail, 44, 0, -1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 16.0F, 0.0F, false));
            this.tails[i] = tail;
        }
    }

    private LegacyPart leg(float x, float z, boolean mirror) {
        LegacyPart leg = new LegacyPart(this).func_78793_a(x, 16.0F, z);
        // All four legs share one patch of the sheet; the x-positive pair mirror it so both sides
        // read alike.
        leg.field_78804_l.add(new LegacyBox(leg, 48, 44, -2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F, 0.0F, mirror));
        return leg;
    }

    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entity) {
        super.func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        for (int i = 0; i < this.tails.length; i++) {
            // Added to the base pose, which LegacyBijuModel restores at the start of each frame.
            this.tails[i].field_78796_g += Mth.m_14031_(ageInTicks * 0.08F + i * 0.7F) * 0.15F;
            // Pitch swings slower and smaller than yaw (0.06 against 0.08 per tick, 0.08 against
            // 0.15 radians), so the two motions drift against each other.
            this.tails[i].field_78795_f += Mth.m_14089_(ageInTicks * 0.06F + i * 0.5F) * 0.08F;
        }
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // The head check stands apart from lite mode, so a lite model ridden in first person draws
        // only the body.
        if (!this.hideHead) {
            this.field_78150_a.func_78785_a(scale);
        }
        this.field_78148_b.func_78785_a(scale);
        if (!liteMode()) {
            this.field_78149_c.func_78785_a(scale);
            this.field_78146_d.func_78785_a(scale);
            this.field_78147_e.func_78785_a(scale);
            this.field_78144_f.func_78785_a(scale);
            for (LegacyPart tail : this.tails) {
                tail.func_78785_a(scale);
            }
        }
    }

    /** A lite model draws only head and body; overridden where the renderer asks for it. */
    boolean liteMode() {
        return false;
    }

    void setHideHead(boolean hide) {
        this.hideHead = hide;
    }
}
