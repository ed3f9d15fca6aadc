// Stand-in for net.minecraft.data.worldgen.features.TreeFeatures (host library; no real behaviour beyond what the mod calls).
package net.minecraft.data.worldgen.features;

public class TreeFeatures {
}
