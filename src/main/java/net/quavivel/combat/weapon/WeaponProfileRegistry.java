/*
 * Maps items to one of eight fixed weapon profiles. The profiles are created and recorded by id
 * while the class initializes. profileFor then classifies each item once, from its type and
 * lowercase registry path, and caches the answer per Item so later lookups skip the string tests.
 */
package net.quavivel.combat.weapon;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.registries.ForgeRegistries;

public final class WeaponProfileRegistry {
    /**
     * Declared before the constants below, because static fields initialize in textual order and
     * each constant's register call writes here; a repeated id would replace the earlier entry.
     */
    private static final Map<String, WeaponProfile> PROFILES = new LinkedHashMap<>();
    /**
     * Concurrent cache from Item to its computed profile; computeIfAbsent runs profileForItem at
     * most once per item.
     */
    private static final Map<Item, WeaponProfile> ITEM_PROFILES = new ConcurrentHashMap<>();

    public static final WeaponProfile FIST = register(new WeaponProfile("fist", 2.75D, 80.0D,
            0.0F, 0.0F, 0, "taijutsu", 0.28F, 0.72F, 90.0D, 0.68F));
    public static final WeaponProfile KUNAI = register(new WeaponProfile("kunai", 3.0D, 70.0D,
            0.8F, 0.05F, 1, "weapon", 0.24F, 0.65F, 80.0D, 0.76F));
    public static final WeaponProfile SWORD = register(new WeaponProfile("sword", 3.6D, 72.0D,
            1.4F, 0.10F, 3, "sword", 0.42F, 0.86F, 105.0D, 0.55F));
    public static final WeaponProfile AXE = register(new WeaponProfile("axe", 3.45D, 78.0D,
            1.8F, 0.18F, 4, "weapon", 0.62F, 1.20F, 120.0D, 0.38F));
    public static final WeaponProfile GREATSWORD = register(new WeaponProfile("greatsword", 4.15D, 82.0D,
            2.4F, 0.24F, 10, "greatsword", 0.68F, 1.35F, 125.0D, 0.30F));
    public static final WeaponProfile SPEAR = register(new WeaponProfile("spear", 4.50D, 52.0D,
            1.2F, 0.08F, 3, "weapon", 0.48F, 1.00F, 100.0D, 0.46F));
    public static final WeaponProfile CLAW = register(new WeaponProfile("claw", 3.10D, 92.0D,
            1.0F, 0.06F, 0, "weapon", 0.34F, 0.76F, 100.0D, 0.64F));
    public static final WeaponProfile SHIELD = register(new WeaponProfile("shield", 2.80D, 82.0D,
            0.0F, 0.0F, 3, "weapon", 0.78F, 1.55F, 145.0D, 0.18F));

    private static WeaponProfile register(WeaponProfile profile) {
        PROFILES.put(profile.id(), profile);
        return profile;
    }

    public static WeaponProfile profileFor(ItemStack stack) {
        // Empty stacks return FIST directly and never enter the cache.
        if (stack.m_41619_()) {
            return FIST;
        }
        return ITEM_PROFILES.computeIfAbsent(stack.m_41720_(), WeaponProfileRegistry::profileForItem);
    }

    private static WeaponProfile profileForItem(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // An unregistered item gets an empty path, so no name test matches and only the instanceof
        // checks can pick a profile.
        String path = key == null ? "" : key.m_135815_().toLowerCase(Locale.ROOT);

        // Tests run top to bottom and the first match wins, so order decides overlaps: any path
        // containing scroll is FIST even if it also names a weapon.
        if (path.contains("scroll")) {
            return FIST;
        }
        if (item instanceof ShieldItem || path.contains("shield") || path.contains("yata_mirror")
                || path.contains("folding_fan") || path.contains("gunbai")) {
            return SHIELD;
        }
        if (path.contains("claw") || path.contains("gauntlet") || path.contains("gaunlet")
                || path.contains("chakra_blades")) {
            return CLAW;
        }
        if (path.contains("spear") || path.contains("staff") || path.contains("shakujo")
                || path.contains("bone_drill") || path.contains("shisui_drill")
                || path.contains("adamantine_nyoi")) {
            return SPEAR;
        }
        // Checked before the sword and kunai tests, so zabuza_sword becomes GREATSWORD rather than
        // SWORD, and fuma_shuriken GREATSWORD rather than KUNAI.
        if (path.contains("samehada") || path.contains("hiramekarei") || path.contains("zabuza_sword")
                || path.contains("kubikiribocho") || path.contains("kubikiribochou") || path.contains("cleaver")
                || path.contains("greatsword") || path.contains("shibuki_sword") || path.contains("scythe")
                || path.contains("ishiken") || path.contains("fuma_shuriken")) {
            return GREATSWORD;
        }
        // A trident reaches SPEAR here only when no earlier name test matched.
        if (item instanceof TridentItem) {
            return SPEAR;
        }
        // Plain substring match: a path like pickaxe also contains axe and lands here.
        if (item instanceof AxeItem || path.contains("axe") || path.contains("hammer") || path.contains("kabutowari")) {
            return AXE;
        }
        if (path.contains("kunai") || path.contains("dagger") || path.contains("senbon")
                || path.contains("black_receiver") || path.contains("shuriken")) {
            return KUNAI;
        }
        // Runs after the claw and kunai tests, so chakra_blades stays CLAW despite containing
        // blade.
        if (item instanceof SwordItem || path.contains("sword") || path.contains("katana")
                || path.contains("chokuto") || path.contains("kusanagi") || path.contains("totsuka")
                || path.contains("blade") || path.contains("kiba")) {
            return SWORD;
        }
        // Anything unmatched fights as bare hands.
        return FIST;
    }

    /**
     * Read-only view in registration order: fist, kunai, sword, axe, greatsword, spear, claw,
     * shield.
     */
    public static Map<String, WeaponProfile> all() {
        return Collections.unmodifiableMap(PROFILES);
    }

    private WeaponProfileRegistry() {
    }
}
