// Stand-in for net.minecraft.tags.FluidTags (Minecraft 1.20.1): the vanilla Fluid tags the mod tests; each is named after its SRG field.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class FluidTags {
    private static final ResourceKey<?> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("fluid"));

    public static final TagKey<Fluid> f_13131_ = create("f_13131_");

    private FluidTags() {
    }

    private static TagKey<Fluid> create(String name) {
        // The path is the field name, unlike Minecraft.
        return TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
