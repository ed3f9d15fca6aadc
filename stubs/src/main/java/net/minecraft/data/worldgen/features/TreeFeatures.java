// Stand-in for net.minecraft.data.worldgen.features.TreeFeatures (Minecraft 1.20.1): keys of the vanilla tree features
// the mod places; named after their SRG field.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public class TreeFeatures {
    /**
     * The key's path is the field name, not the vanilla feature id.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195123_ =
            ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", "f_195123_"));

    private TreeFeatures() {
    }
}
