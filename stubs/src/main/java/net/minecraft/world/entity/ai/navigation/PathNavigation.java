// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
}
