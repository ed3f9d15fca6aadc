// Stand-in for net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal (Minecraft 1.20.1): walk back into the home area (mobs here have none).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) { m_7021_(EnumSet.of(Flag.MOVE)); }

    @Override public boolean m_8036_() { return false; }
}
