// Stand-in for net.minecraft.world.entity.ai.goal.target.TargetGoal (Minecraft 1.20.1): base of goals that pick the mob's target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_; // mustSee
    protected LivingEntity f_26137_;  // targetMob

    public TargetGoal(Mob mob, boolean mustSee) {
        this.f_26135_ = mob;
        this.f_26136_ = mustSee;
    }

    protected double m_7623_() { return f_26135_.m_21204_().m_22171_(Attributes.f_22277_) ? f_26135_.m_21133_(Attributes.f_22277_) : 16.0D; }

    protected boolean m_26150_(LivingEntity target) {
        if (target == null || target == f_26135_ || !target.m_6084_()) return false;
        if (target.m_5833_() || f_26135_.m_7307_(target)) return false;
        if (target instanceof net.minecraft.world.entity.player.Player p && p.m_150110_().f_35934_) return false;
        return !f_26136_ || f_26135_.m_142582_(target);
    }

    /**
     * Keeps a target that is out of sight; with mustSee, Minecraft's goal drops a target that has
     * been unseen for a while.
     */
    @Override public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null) target = f_26137_;
        if (target == null || !target.m_6084_() || f_26135_.m_7307_(target)) return false;
        double range = m_7623_();
        return f_26135_.m_20280_(target) <= range * range;
    }

    @Override public void m_8056_() { f_26135_.m_6710_(f_26137_); }

    @Override public void m_8041_() {
        f_26135_.m_6710_(null);
        f_26137_ = null;
    }
}
