// Stand-in for net.minecraft.world.flag.FeatureFlagSet (Minecraft 1.20.1): a set of enabled feature flags.
package net.minecraft.world.flag;

import java.util.Set;

/**
 * Holds flag names, not vanilla's bitmask.
 */
public final class FeatureFlagSet {
    private final Set<String> flags;

    public FeatureFlagSet(Set<String> flags) { this.flags = Set.copyOf(flags); }

    @Override public String toString() { return flags.toString(); }
}
