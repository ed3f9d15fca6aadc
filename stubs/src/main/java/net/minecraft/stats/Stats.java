// Stand-in for net.minecraft.stats.Stats (host library; no real behaviour beyond what the mod calls).
package net.minecraft.stats;

public class Stats {
}
