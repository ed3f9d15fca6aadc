// Stand-in for net.minecraft.world.entity.ai.goal.LeapAtTargetGoal (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.goal;

public class LeapAtTargetGoal {
}
