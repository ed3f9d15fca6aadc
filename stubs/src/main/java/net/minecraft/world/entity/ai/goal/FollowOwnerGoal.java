// Stand-in for net.minecraft.world.entity.ai.goal.FollowOwnerGoal (Minecraft 1.20.1): a tamed animal walks after its owner.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private LivingEntity owner;
    private final double speedModifier;
    private final float stopDistance, startDistance;

    /**
     * canFly is ignored in this stub.
     */
    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance, boolean canFly) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        LivingEntity o = tamable.m_269323_();
        if (o == null || o.m_5833_() || tamable.m_21827_()) return false;
        if (tamable.m_20280_(o) < startDistance * startDistance) return false;
        owner = o;
        return true;
    }

    @Override public boolean m_8045_() {
        return owner != null && !tamable.m_21827_() && tamable.m_20280_(owner) > stopDistance * stopDistance;
    }

    @Override public void m_8041_() {
        owner = null;
        tamable.m_21573_().m_26573_();
    }

    @Override public void m_8037_() {
        tamable.m_21563_().m_24960_(owner, 10.0F, 40.0F);
        // Teleports onto the owner's exact position; Minecraft tries random nearby spots and skips
        // unsafe ones.
        if (tamable.m_20280_(owner) >= 144.0D) tamable.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), tamable.m_146908_(), tamable.m_146909_());
        else tamable.m_21573_().m_5624_(owner, speedModifier);
    }
}
