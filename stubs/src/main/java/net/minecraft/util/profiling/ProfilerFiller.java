// Stand-in for net.minecraft.util.profiling.ProfilerFiller (host library; no real behaviour beyond what the mod calls).
package net.minecraft.util.profiling;

public class ProfilerFiller {
}
