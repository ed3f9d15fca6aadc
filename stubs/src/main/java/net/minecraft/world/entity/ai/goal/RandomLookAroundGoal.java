// Stand-in for net.minecraft.world.entity.ai.goal.RandomLookAroundGoal (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal {
}
