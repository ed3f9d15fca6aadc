// Stand-in for net.minecraft.world.flag.FeatureFlags (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.flag;

public class FeatureFlags {
}
