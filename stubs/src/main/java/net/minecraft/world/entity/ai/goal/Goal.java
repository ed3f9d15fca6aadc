// Stand-in for net.minecraft.world.entity.ai.goal.Goal (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.goal;

public class Goal {
    public static class Flag { }
}
