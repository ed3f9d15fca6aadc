// Stand-in for net.minecraft.world.level.biome.Biomes (Minecraft 1.20.1): keys of the vanilla biomes the mod names
// (plains under its vanilla id, the others under ids made from their field names).
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    /**
     * Any data file, tag or lookup that names a vanilla biome id other than plains will not match
     * these keys, unlike Minecraft, where each field holds that biome's vanilla id.
     */
    public static final ResourceKey<Biome> f_186753_ = key("biome_186753");
    public static final ResourceKey<Biome> f_186754_ = key("biome_186754");
    public static final ResourceKey<Biome> f_186755_ = key("biome_186755");
    public static final ResourceKey<Biome> f_186756_ = key("biome_186756");
    public static final ResourceKey<Biome> f_186758_ = key("biome_186758");
    public static final ResourceKey<Biome> f_186759_ = key("biome_186759");
    public static final ResourceKey<Biome> f_186760_ = key("biome_186760");
    public static final ResourceKey<Biome> f_186761_ = key("biome_186761");
    public static final ResourceKey<Biome> f_186762_ = key("biome_186762");
    public static final ResourceKey<Biome> f_186765_ = key("biome_186765");
    public static final ResourceKey<Biome> f_186766_ = key("biome_186766");
    public static final ResourceKey<Biome> f_186768_ = key("biome_186768");
    public static final ResourceKey<Biome> f_220595_ = key("biome_220595");
    public static final ResourceKey<Biome> f_271432_ = key("biome_271432");
    public static final ResourceKey<Biome> f_48149_ = key("biome_48149");
    public static final ResourceKey<Biome> f_48151_ = key("biome_48151");
    public static final ResourceKey<Biome> f_48157_ = key("biome_48157");
    public static final ResourceKey<Biome> f_48158_ = key("biome_48158");
    public static final ResourceKey<Biome> f_48159_ = key("biome_48159");
    public static final ResourceKey<Biome> f_48167_ = key("biome_48167");
    public static final ResourceKey<Biome> f_48168_ = key("biome_48168");
    public static final ResourceKey<Biome> f_48174_ = key("biome_48174");
    public static final ResourceKey<Biome> f_48176_ = key("biome_48176");
    public static final ResourceKey<Biome> f_48194_ = key("biome_48194");
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> f_48203_ = key("biome_48203");
    public static final ResourceKey<Biome> f_48205_ = key("biome_48205");
    public static final ResourceKey<Biome> f_48206_ = key("biome_48206");
    public static final ResourceKey<Biome> f_48207_ = key("biome_48207");
    public static final ResourceKey<Biome> f_48208_ = key("biome_48208");
    public static final ResourceKey<Biome> f_48217_ = key("biome_48217");
    public static final ResourceKey<Biome> f_48225_ = key("biome_48225");

    private Biomes() { }

    private static ResourceKey<Biome> key(String name) { return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name)); }
}
