// Stand-in for net.minecraft.stats.Stats (Minecraft 1.20.1): the stat types and custom stats the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Stats {
    /** ITEM_USED */
    public static final StatType<Item> f_12982_ = new StatType<>("used");
    /** CUSTOM */
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("custom");

    /** DAMAGE_DEALT */
    public static final ResourceLocation f_12928_ = custom("damage_dealt");
    /** DAMAGE_TAKEN */
    public static final ResourceLocation f_12931_ = custom("damage_taken");
    /** DEATHS */
    public static final ResourceLocation f_12935_ = custom("deaths");
    /** MOB_KILLS */
    public static final ResourceLocation f_12936_ = custom("mob_kills");
    /** PLAY_TIME */
    public static final ResourceLocation f_144255_ = custom("play_time");
    /** WALK_ONE_CM */
    public static final ResourceLocation f_12994_ = custom("walk_one_cm");
    /** CROUCH_ONE_CM */
    public static final ResourceLocation f_12995_ = custom("crouch_one_cm");
    /** SPRINT_ONE_CM */
    public static final ResourceLocation f_12996_ = custom("sprint_one_cm");
    /** FLY_ONE_CM */
    public static final ResourceLocation f_13000_ = custom("fly_one_cm");

    private Stats() {
    }

    /**
     * Only caches the Stat inside f_12988_; the game's version also registers the id in the custom
     * stat registry.
     */
    private static ResourceLocation custom(String name) {
        ResourceLocation id = new ResourceLocation(name);
        f_12988_.m_12902_(id);
        return id;
    }
}
