/*
 * Maps a jutsu entry to an optional 28-pixel icon texture in the quavivel namespace and draws it.
 * iconFor turns the entry's unlocalizedName into a file name through iconId, checks once whether
 * that texture exists, and caches the answer in RESOLVED, misses included. draw uses iconFor and
 * reports whether anything was drawn. RELOAD_LISTENER empties the cache so the next lookup after a
 * resource reload asks the resource manager again.
 */
package net.quavivel.client.gui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.item.ItemJutsu;

/** JutsuIcons.java — connects jutsu enum entries to optional icon textures placed under assets/quavivel/textures/gui/jutsu_icon/. */
@OnlyIn(Dist.CLIENT)
public final class JutsuIcons {
    /**
     * Width and height in pixels of a drawn icon; draw passes it for every size argument.
     */
    public static final int SIZE = 28;
    private static final String DIR = "textures/gui/jutsu_icon/";
    /**
     * Unlocalized names whose icon file name is given directly instead of derived; iconId checks
     * this map first.
     */
    private static final Map<String, String> ALIASES = new HashMap<>();
    /**
     * Cache from unlocalized name to icon location; a key present with a null value records that
     * no texture was found, so that lookup is not repeated.
     */
    private static final Map<String, ResourceLocation> RESOLVED = new HashMap<>();

    static {
        ALIASES.put("tooltip.katon.annihilation", "katon_great_annihilation");
        ALIASES.put("tooltip.bakuton.jiraiken", "bakuton_landmine_fist");
        ALIASES.put("tooltip.byakugan.vacuumpalm", "taijutsu_air_palm");
        ALIASES.put("tooltip.byakurinnesharingan.jutsu2", "kekkeimora_yomotsu_hirasaka");
        ALIASES.put("tooltip.byakurinnesharingan.pulse", "kekkeimora_chakra_pulse");
        ALIASES.put("tooltip.kekkeimora.expansivetsb", "kekkeimora_expansive_tsb");
        ALIASES.put("tooltip.mokuton.rightclick2", "mokuton_four_pillar_house");
        ALIASES.put("tooltip.ninjutsu.puppetjutsu", "ninjutsu_puppet");
        ALIASES.put("tooltip.ninjutsu.hidingincamouflage", "ninjutsu_camouflage");
        ALIASES.put("tooltip.senjutsu.sagemode", "senjutsu_sage_mode");
        ALIASES.put("tooltip.senjutsu.rasengan", "senjutsu_ultra_big_ball_rasengan");
        ALIASES.put("tooltip.senjutsu.rasenshuriken", "senjutsu_massive_rasenshuriken");
        ALIASES.put("tooltip.shakuton.scorchkill", "shakuton_steam_kill");
        ALIASES.put("tooltip.shakuton.scorchblast", "shakuton_super_steam_blast");
        ALIASES.put("tooltip.shikotsumyaku.dancelarch", "shikotsumyaku_dance_larch");
        ALIASES.put("tooltip.shikotsumyaku.dancewillow", "shikotsumyaku_dance_willow");
        ALIASES.put("tooltip.shikotsumyaku.dancecamellia", "shikotsumyaku_dance_camellia");
        ALIASES.put("tooltip.shikotsumyaku.danceclementisflower", "shikotsumyaku_dance_clematis");
        ALIASES.put("tooltip.6psenjutsu.shoot", "sixpath_tsb_shoot");
        ALIASES.put("tooltip.6psenjutsu.shield", "sixpath_tsb_shield");
        ALIASES.put("tooltip.6psenjutsu.rasenshuriken", "sixpath_tsb_rasenshuriken");
        ALIASES.put("tooltip.6psenjutsu.planetary_devastation", "sixpath_planetary_devastation");
        ALIASES.put("tooltip.6psenjutsu.eight_mini_planets", "sixpath_eight_mini_planets");
        ALIASES.put("tooltip.phantom9sealing.name", "yoton_nine_phantom_dragons");
        ALIASES.put("tooltip.10coffinseal.name", "yoton_ten_tails_coffin_seal");
        ALIASES.put("tooltip.adamantinenyoi.block", "nyoi_defend");
        ALIASES.put("tooltip.adamantinenyoi.extend", "nyoi_extend");
        ALIASES.put("item.ashbones.name", "kekkeimora_ash_bones");
        ALIASES.put("item.ninjutsu.amenotejikara", "ninjutsu_amenotejikara");
        ALIASES.put("item.quavivel.eightgates", "taijutsu_eight_gates");
        ALIASES.put("item.senninka_broadaxe.name", "senninka_broadaxe");
        ALIASES.put("item.senninka.pistonfist", "senninka_piston_fist");
        ALIASES.put("item.senninka.stage2", "senninka_stage_2");
        ALIASES.put("item.senninka.absorb", "senninka_absorption");
    }

    /**
     * Clearing the cache on each reload lets textures added or removed by the reload be looked up
     * again; without it a cached miss would persist.
     */
    public static final ResourceManagerReloadListener RELOAD_LISTENER = manager -> RESOLVED.clear();

    private JutsuIcons() {}

    /**
     * Returns false and draws nothing when the jutsu has no resolvable icon, so the caller can
     * draw something else instead.
     */
    public static boolean draw(GuiGraphics graphics, @Nullable ItemJutsu.JutsuEnum jutsu, int x, int y) {
        ResourceLocation icon = iconFor(jutsu);
        if (icon == null) return false;
        graphics.m_280411_(icon, x, y, SIZE, SIZE, 0f, 0f, SIZE, SIZE, SIZE, SIZE);
        return true;
    }

    @Nullable
    public static ResourceLocation iconFor(@Nullable ItemJutsu.JutsuEnum jutsu) {
        // Null or empty names return null before the cache is consulted, so they are never stored.
        if (jutsu == null || jutsu.unlocalizedName == null || jutsu.unlocalizedName.isEmpty()) return null;
        String key = jutsu.unlocalizedName;
        ResourceLocation cached = RESOLVED.get(key);
        // A null from get is ambiguous, so containsKey tells a cached miss apart from a name not
        // yet checked.
        if (cached != null || RESOLVED.containsKey(key)) return cached;
        // Example: an unaliased name Tooltip.Foo-Bar gives
        // quavivel:textures/gui/jutsu_icon/tooltip_foo_bar.png.
        ResourceLocation candidate = new ResourceLocation("quavivel", DIR + iconId(key) + ".png");
        ResourceLocation resolved = exists(candidate) ? candidate : null;
        RESOLVED.put(key, resolved);
        return resolved;
    }

    /**
     * Returns the alias when one exists; otherwise lowercases the name and replaces every
     * character outside a-z and 0-9 with an underscore, so the length is unchanged.
     */
    public static String iconId(String unlocalizedName) {
        String alias = ALIASES.get(unlocalizedName);
        if (alias != null) return alias;
        StringBuilder sb = new StringBuilder(unlocalizedName.length());
        for (char c : unlocalizedName.toLowerCase(Locale.ROOT).toCharArray()) {
            sb.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') ? c : '_');
        }
        return sb.toString();
    }

    /**
     * True only when the client has a resource manager and it reports the location present; a
     * false answer is cached by iconFor until the next reload.
     */
    private static boolean exists(ResourceLocation location) {
        Minecraft mc = Minecraft.m_91087_();
        ResourceManager manager = mc.m_91098_();
        return manager != null && manager.m_213713_(location).isPresent();
    }
}
