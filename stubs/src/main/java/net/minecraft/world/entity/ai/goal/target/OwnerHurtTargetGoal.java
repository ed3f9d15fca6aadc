// Stand-in for net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal (Minecraft 1.20.1): a tamed animal targets whatever its owner last hurt.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity lastTarget;

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean m_8036_() {
        if (!tameAnimal.m_21824_() || tameAnimal.m_21827_()) return false;
        LivingEntity owner = tameAnimal.m_269323_();
        if (owner == null) return false;
        f_26137_ = owner.m_21214_();
        // Only a new victim counts here; Minecraft compares hit timestamps and also requires
        // wantsToAttack.
        return f_26137_ != lastTarget && m_26150_(f_26137_);
    }

    @Override public void m_8056_() {
        lastTarget = f_26137_;
        super.m_8056_();
    }
}
