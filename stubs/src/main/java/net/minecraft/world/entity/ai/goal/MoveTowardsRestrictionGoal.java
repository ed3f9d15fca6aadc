// Stand-in for net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.goal;

public class MoveTowardsRestrictionGoal {
}
