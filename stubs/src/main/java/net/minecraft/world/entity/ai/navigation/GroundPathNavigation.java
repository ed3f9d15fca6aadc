// Stand-in for net.minecraft.world.entity.ai.navigation.GroundPathNavigation (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.navigation;

public class GroundPathNavigation {
}
