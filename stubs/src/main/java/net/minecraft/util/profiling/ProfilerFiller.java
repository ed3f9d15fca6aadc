// Stand-in for net.minecraft.util.profiling.ProfilerFiller (Minecraft 1.20.1): the profiler handed to reload
// listeners; nothing is measured here.
package net.minecraft.util.profiling;

/**
 * No methods, unlike Minecraft's.
 */
public interface ProfilerFiller {
}
