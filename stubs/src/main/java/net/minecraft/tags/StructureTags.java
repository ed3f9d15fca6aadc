// Stand-in for net.minecraft.tags.StructureTags (Minecraft 1.20.1): the vanilla Structure tags the mod tests; each is named after its SRG field.
package net.minecraft.tags;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class StructureTags {
    private static final ResourceKey<?> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));

    public static final TagKey<Structure> f_215889_ = create("f_215889_");

    private StructureTags() {
    }

    private static TagKey<Structure> create(String name) {
        // The path is the field name, unlike Minecraft.
        return TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
