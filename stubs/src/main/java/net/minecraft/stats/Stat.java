// Stand-in for net.minecraft.stats.Stat (host library; no real behaviour beyond what the mod calls).
package net.minecraft.stats;

public class Stat<T> {
}
