// Stand-in for net.minecraft.world.entity.ai.goal.FloatGoal (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.goal;

public class FloatGoal {
}
