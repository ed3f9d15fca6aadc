// Stand-in for net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal (Minecraft 1.20.1): target the nearest entity of a kind in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;  // randomInterval
    protected LivingEntity f_26050_; // target
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) { this(mob, targetType, 10, mustSee, false, selector); }

    /**
     * mustReach is ignored in this stub.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.f_26048_ = targetType;
        // Halves rounding down, so 5 gives 2; Minecraft's reducedTickDelay rounds up and gives 3.
        this.f_26049_ = randomInterval / 2;
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        m_26073_();
        return f_26050_ != null;
    }

    protected void m_26073_() {
        double range = m_7623_();
        f_26050_ = null;
        double best = Double.MAX_VALUE;
        for (T e : f_26135_.m_9236_().m_6443_(f_26048_, m_7255_(range), e -> true)) {
            if (!m_26150_(e) || selector != null && !selector.test(e)) continue;
            double d = f_26135_.m_20280_(e);
            if (d <= range * range && d < best) { best = d; f_26050_ = e; }
        }
    }

    protected AABB m_7255_(double range) { return f_26135_.m_20191_().m_82377_(range, 4.0D, range); }

    @Override public void m_8056_() {
        f_26137_ = f_26050_;
        super.m_8056_();
    }
}
