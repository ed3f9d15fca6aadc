// Stand-in for net.minecraft.world.flag.FeatureFlags (Minecraft 1.20.1): the vanilla feature flag sets.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    /** The flags every vanilla world has. */
    public static final FeatureFlagSet f_244332_ = new FeatureFlagSet(Set.of("vanilla"));

    private FeatureFlags() { }
}
