// Stand-in for net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.goal.target;

public class OwnerHurtTargetGoal {
}
