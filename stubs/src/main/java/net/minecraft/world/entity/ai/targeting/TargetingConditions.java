// Stand-in for net.minecraft.world.entity.ai.targeting.TargetingConditions (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
