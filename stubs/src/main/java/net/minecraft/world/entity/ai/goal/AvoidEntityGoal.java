// Stand-in for net.minecraft.world.entity.ai.goal.AvoidEntityGoal (Minecraft 1.20.1): run away from the nearest entity of a kind.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_;
    private final double walkSpeedModifier, sprintSpeedModifier;
    protected T f_25016_;
    protected final float f_25017_;
    protected final Class<T> f_25019_;
    private final Predicate<LivingEntity> predicateOnAvoidEntity;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this(mob, avoidClass, maxDist, walkSpeedModifier, sprintSpeedModifier, e -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier, Predicate<LivingEntity> predicate) {
        this.f_25015_ = mob;
        this.f_25019_ = avoidClass;
        this.f_25017_ = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.predicateOnAvoidEntity = predicate;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean m_8036_() {
        f_25016_ = null;
        double best = Double.MAX_VALUE;
        for (T e : f_25015_.m_9236_().m_6443_(f_25019_, f_25015_.m_20191_().m_82377_(f_25017_, 3.0D, f_25017_), e -> e != f_25015_ && e.m_6084_() && predicateOnAvoidEntity.test(e))) {
            double d = f_25015_.m_20280_(e);
            if (d < best) { best = d; f_25016_ = e; }
        }
        return f_25016_ != null;
    }

    @Override public boolean m_8045_() { return !f_25015_.m_21573_().m_26571_(); }

    /**
     * Flees in a straight line for maxDist blocks; Minecraft picks a random reachable spot away
     * from the entity, and canUse fails if none is found.
     */
    @Override public void m_8056_() {
        Vec3 away = f_25015_.m_20182_().m_82546_(f_25016_.m_20182_());
        if (away.m_82556_() < 1.0E-4D) away = new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 to = f_25015_.m_20182_().m_82549_(away.m_82541_().m_82490_(f_25017_));
        f_25015_.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, walkSpeedModifier);
    }

    @Override public void m_8041_() { f_25016_ = null; }

    @Override public void m_8037_() {
        // Within 7 blocks this stub points navigation at the mob's own spot; Minecraft only
        // switches the current path to sprint speed.
        if (f_25016_ != null && f_25015_.m_20280_(f_25016_) < 49.0D) f_25015_.m_21573_().m_26519_(f_25015_.m_20185_(), f_25015_.m_20186_(), f_25015_.m_20189_(), sprintSpeedModifier);
    }
}
