// Stand-in for net.minecraft.tags.DamageTypeTags (Minecraft 1.20.1): the vanilla DamageType tags the mod tests; each is named after its SRG field.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypeTags {
    private static final ResourceKey<?> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    public static final TagKey<DamageType> f_268413_ = create("f_268413_");
    public static final TagKey<DamageType> f_268437_ = create("f_268437_");
    public static final TagKey<DamageType> f_268490_ = create("f_268490_");
    public static final TagKey<DamageType> f_268524_ = create("f_268524_");
    public static final TagKey<DamageType> f_268549_ = create("f_268549_");
    public static final TagKey<DamageType> f_268630_ = create("f_268630_");
    public static final TagKey<DamageType> f_268738_ = create("f_268738_");
    public static final TagKey<DamageType> f_268745_ = create("f_268745_");
    public static final TagKey<DamageType> f_273918_ = create("f_273918_");

    private DamageTypeTags() {
    }

    /**
     * Paths are the field names, as in minecraft:f_268413_, not the game's readable damage type
     * tag paths.
     */
    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
