/*
 * Builds a static catalogue of hand-seal training entries. Each entry links a jutsu and its
 * element group to a seal sequence, a memorize time, a number of lives, the item it trains and an
 * optional scroll item. The static initializer fills a registration-ordered list and a key map
 * through registerEntry, which derives memorize time and lives from the jutsu's rank. The list
 * backs every scan, and the map serves lookups by key. Per-element lists are sorted into a
 * progression, which peekNextProgressionForPlayer walks against HandSealTrainingManager's learned,
 * unlocked and blocked state; pickNextForPlayer then gates the result on battle XP from
 * PlayerTracker against a per-rank threshold.
 */
package net.quavivel.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.quavivel.PlayerTracker;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemInton;
import net.quavivel.item.ItemIryoJutsu;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemKaton;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemRaiton;
import net.quavivel.item.ItemSuiton;
import net.quavivel.item.ItemTaijutsu;
import net.quavivel.item.ItemYoton;

public final class HandSealRegistry {
    /**
     * Record of one trainable jutsu with final fields. The constructor normalizes the element,
     * pads the seal sequence and raises the memorize time to a floor, so stored values can differ
     * from the arguments passed.
     */
    public static final class Entry {
        public final String key;
        public final String element;
        public final String displayName;
        public final char rank;
        /**
         * Seal indices, each reduced into 0–11 and at least MIN_BASE_SEALS long after
         * construction.
         */
        public final int[] sequence;
        /**
         * Never below the rank and length floor from memorizeSeconds, computed on the padded
         * sequence.
         */
        public final int memorizeSeconds;
        public final int lives;
        /**
         * Third sort key within an element, after rank weight and the jutsu's requiredXP;
         * registration passes 10, 20, 30 and so on within each element group.
         */
        public final int difficultyOrder;
        /**
         * Supplier of the item this entry trains; this class stores it without calling get().
         */
        public final Supplier<? extends Item> targetItem;
        public final ItemJutsu.JutsuEnum jutsu;
        /**
         * Null when the jutsu has no scroll, as for the acid scattering entry; such entries never
         * match byScrollItem.
         */
        public final Supplier<? extends Item> scrollItem;

        /**
         * Delegates with a null scroll supplier, for entries that have no scroll item.
         */
        public Entry(String key, String element, String displayName, char rank, int[] sequence, int memorizeSeconds, int lives, int difficultyOrder, Supplier<? extends Item> targetItem,ItemJutsu.JutsuEnum jutsu) {
            this(key, element, displayName, rank, sequence, memorizeSeconds, lives, difficultyOrder, targetItem, jutsu, null);
        }

        public Entry(String key, String element, String displayName, char rank, int[] sequence, int memorizeSeconds, int lives, int difficultyOrder, Supplier<? extends Item> targetItem,ItemJutsu.JutsuEnum jutsu, Supplier<? extends Item> scrollItem) {
            this.key = key;
            // Stored trimmed and lowercased so the equals test in listForElement matches input
            // such as " Katon ".
            this.element = normalizeElement(element);
            this.displayName = displayName;
            this.rank = rank;
            // Must run before the memorize line below, which uses the padded length: a 2-seal
            // input becomes 4 seals and raises the length part of the floor from 10 to 14 seconds.
            this.sequence = ensureMinimumSequence(key, sequence, MIN_BASE_SEALS);
            // Example: rank 'A' with 6 seals gives max(16, 6+12=18) = 18, so a caller passing 10
            // still gets 18.
            this.memorizeSeconds = Math.max(memorizeSeconds, memorizeSeconds(rank, this.sequence.length));
            this.lives = lives;
            this.difficultyOrder = difficultyOrder;
            this.targetItem = targetItem;
            this.jutsu = jutsu;
            this.scrollItem = scrollItem;
        }
    }

    /**
     * Mistakes allowed per rank, case-insensitive: D and C allow 5, B allows 4, and A, S and any
     * unknown rank allow 3.
     */
    public static int livesForRank(char rank){
        switch (Character.toUpperCase(rank)) {
            case 'D': return 5;
            case 'C': return 5;
            case 'B': return 4;
            case 'A': return 3;
            case 'S': return 3;
            default:  return 3;
        }
    }
    /**
     * Memorize time is the larger of a rank baseline and six seconds plus two per seal.
     */
    private static int memorizeSeconds(char rank, int sealCount) {
        int byRank;
        switch (Character.toUpperCase(rank)) {
            case 'D': byRank = 9; break;
            case 'C': byRank = 12; break;
            case 'B': byRank = 14; break;
            case 'A': byRank = 16; break;
            case 'S': byRank = 18; break;
            default:  byRank = 12; break;
        }
        // Example: rank 'D' (9) with 4 seals gives max(9, 14) = 14; rank 'S' (18) with 5 seals
        // gives max(18, 16) = 18.
        return Math.max(byRank, 6 + sealCount * 2);
    }

    /**
     * Registration-ordered list scanned by byJutsu, byScrollItem and listForElement, whose last
     * tie-break is the index here. Both collections must stay declared above the static block,
     * because static initializers run in textual order and register would otherwise find them
     * null.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    /**
     * Registering the same key twice leaves both entries in ENTRIES but only the later one here.
     */
    private static final Map<String, Entry> BY_KEY = new HashMap<>();

    /**
     * Seal indices used to spell sequences; the values run 0–11, matching the modulo 12 in
     * ensureMinimumSequence.
     */
    private static final int TORA = 0; // 虎
    private static final int INU = 1;  // 犬
    private static final int SARU = 2;   // 猿
    private static final int TORI = 3;  // 鳥
    private static final int HEBI = 4;   // 蛇
    private static final int HITSUJI = 5; // 羊
    private static final int TATSU = 6;   // 竜
    private static final int MI = 7;       // 巳
    private static final int USAGI = 8;  // 兎
    private static final int NE = 9;  // 鼠
    private static final int USHI = 10; // 牛
    private static final int UMA = 11;   // 馬
    /**
     * Shortest sequence any Entry stores; shorter inputs are padded by ensureMinimumSequence.
     */
    private static final int MIN_BASE_SEALS = 4;

    static {
        // Nature jutsus register first, so on fully equal sort keys, and in the first-match scan
        // of byJutsu, they come before the later groups.
        registerNatureJutsus();
        registerScrollOnlyJutsus();
    }

    /**
     * Each call passes the key, a lowercase element group, the display name, the jutsu,
     * difficultyOrder, target and scroll suppliers, and finally the seal indices in array order.
     */
    private static void registerNatureJutsus() {
        //katon
        registerEntry("katon_flame_slice", "katon", "Flame Slice",  ItemKaton.FLAMESLICE, 10, () -> ModItems.KATON.get(), ModItems.SCROLL_FLAME_SLICE, TORI, TORA, HEBI, UMA);
        // Every sequence registered in this class already has at least four seals, so
        // ensureMinimumSequence only reduces values modulo 12 and adds none.
        registerEntry("katon_great_flame", "katon", "Great Flame Jutsu", ItemKaton.GREATFLAME, 20, () -> ModItems.KATON.get(), ModItems.SCROLL_FIRE_STREAM, TORA, HITSUJI, UMA, TORA);
        registerEntry("katon_grand_fireball", "katon", "Great Fireball Jutsu", ItemKaton.GREATFIREBALL, 30, () -> ModItems.KATON.get(), ModItems.SCROLL_GREAT_FIREBALL, MI, HITSUJI, SARU, HEBI, UMA, TORA);
        registerEntry("katon_hiding_in_ash", "katon", "Hiding In Ash Jutsu", ItemKaton.HIDINGINASH,  40, () -> ModItems.KATON.get(), ModItems.SCROLL_HIDING_IN_ASH, MI, NE, MI, TORA);
        registerEntry("katon_flame_formation", "katon", "Uchiha Flame Formation", ItemKaton.BARRIER, 50, () -> ModItems.KATON.get(), ModItems.SCROLL_FLAME_FORMATION, TATSU, HEBI, TORA, MI, USHI);
        registerEntry("katon_fire_annihilation", "katon", "Great Fire Annihilation",  ItemKaton.GFANNIHILATION,  60, () -> ModItems.KATON.get(), ModItems.SCROLL_FIRE_ANNIHILATION, UMA, TORA, HITSUJI, TATSU, HEBI, SARU, TORA);
        //suiton
        registerEntry("suiton_hiding_in_mist", "suiton", "Hiding in Mist Jutsu", ItemSuiton.HIDINGINMIST, 10, () -> ModItems.SUITON.get(), ModItems.SCROLL_HIDING_IN_MIST, TORA, HEBI, USHI, HITSUJI);
        registerEntry("suiton_water_stream", "suiton", "Water Stream", ItemSuiton.WATERBULLET, 20, () -> ModItems.SUITON.get(), ModItems.SCROLL_WATER_STREAM, MI, TORA, USHI, TATSU);
        registerEntry("suiton_water_cannon", "suiton", "Water Cannon", ItemSuiton.WATERBOMB, 30, () -> ModItems.SUITON.get(), ModItems.SCROLL_WATER_CANNON, USHI, TATSU, MI, HITSUJI);
        registerEntry("suiton_water_prison", "suiton", "Water Prison", ItemSuiton.WATERPRISON,  40, () -> ModItems.SUITON.get(), ModItems.SCROLL_WATER_PRISON, HEBI, USHI, TATSU, MI, TORA);
        registerEntry("suiton_water_dragon", "suiton", "Water Dragon", ItemSuiton.WATERDRAGON,  50, () -> ModItems.SUITON.get(), ModItems.SCROLL_WATER_DRAGON, USHI, SARU, TORA, MI, TATSU, HITSUJI);
        registerEntry("suiton_water_shark", "suiton", "Water Shark Bomb", ItemSuiton.WATERSHARK,  60, () -> ModItems.SUITON.get(), ModItems.SCROLL_WATER_SHARK, TORA, USHI, HEBI, TATSU, MI, SARU);
        registerEntry("suiton_water_shockwave", "suiton", "Water Shockwave", ItemSuiton.WATERSHOCK,  70, () -> ModItems.SUITON.get(), ModItems.SCROLL_WATER_SHOCKWAVE, TATSU, MI, USHI, HITSUJI, TORA);
        registerEntry("suiton_water_gun", "suiton", "Water Gun", ItemSuiton.GUN,  80, () -> ModItems.SUITON.get(), ModItems.SCROLL_WATER_GUN,  MI,HEBI,TORA, USHI, TATSU,SARU);
        // Passes null as scrollItem, so this entry is skipped by byScrollItem and
        // isRegisteredScroll.
        registerEntry("suiton_acid_scattering", "suiton", "Acid Scattering", ItemSuiton.ACIDSPIT,  90, () -> ModItems.SUITON.get(), null, HEBI, MI, TORA, SARU, USHI, HITSUJI, TATSU);
        registerEntry("suiton_hydrification", "suiton", "Hydrification", ItemSuiton.HYDRIFICATION,  100, () -> ModItems.SUITON.get(), ModItems.SCROLL_HYDRIFICATION,  MI, HEBI, USHI, TATSU, HITSUJI, SARU, TORA, NE);
        //doton
        registerEntry("doton_hiding_in_rock", "doton", "Hiding in Rock", ItemDoton.HIDINGINROCK, 10, () -> ModItems.DOTON.get(), ModItems.SCROLL_HIDING_IN_ROCK, INU, USHI, HEBI, TORA);
        registerEntry("doton_earth_spears", "doton", "Earth Spears", ItemDoton.SPEARS, 20, () -> ModItems.DOTON.get(), ModItems.SCROLL_EARTH_SPEARS, USHI, INU, TATSU, TORA);
        registerEntry("doton_earth_dragon", "doton", "Earth Dragon", ItemDoton.EARTHDRAGON, 30, () -> ModItems.DOTON.get(), ModItems.SCROLL_EARTH_DRAGON, INU, TATSU, USHI, HEBI, TORA);
        registerEntry("doton_earth_wall", "doton", "Earth Wall", ItemDoton.EARTHWALL, 40, () -> ModItems.DOTON.get(), ModItems.SCROLL_EARTH_WALL, TATSU, USHI, INU, HEBI, TORA);
        registerEntry("doton_earth_sandwich", "doton", "Earth Sandwich", ItemDoton.SANDWICH, 50, () -> ModItems.DOTON.get(), ModItems.SCROLL_EARTH_SANDWICH, USHI, TATSU, INU, TORA, HITSUJI, HEBI);
        registerEntry("doton_earth_golem", "doton", "Earth Golem", ItemDoton.GOLEM, 60, () -> ModItems.DOTON.get(), ModItems.SCROLL_EARTH_GOLEM,  INU,USHI ,TATSU ,HITSUJI, TORA, HEBI);
        registerEntry("doton_swamp_pit", "doton", "Swamp of the Underworld", ItemDoton.SWAMPPIT, 70, () -> ModItems.DOTON.get(), ModItems.SCROLL_SWAMP_PIT, HEBI, INU, USHI, TATSU, TORA, MI, HITSUJI);
        //raiton
        registerEntry("raiton_lightning_beast", "raiton", "Lightning Beast", ItemRaiton.CHASINGDOG, 10, () -> ModItems.RAITON.get(), ModItems.SCROLL_LIGHTNING_BEAST, SARU, TORA, USAGI, TATSU);
        registerEntry("raiton_lightning_rat_tremor", "raiton", "Lightning Rat Tremor", ItemRaiton.LIGHTNINGRAT, 20, () -> ModItems.RAITON.get(), ModItems.SCROLL_LIGHTNING_RAT_TREMOR, USAGI, SARU, TORA, HEBI, TATSU);
        registerEntry("raiton_false_darkness", "raiton", "False Darkness", ItemRaiton.GIAN, 30, () -> ModItems.RAITON.get(), ModItems.SCROLL_FALSE_DARKNESS, TORA, USAGI, SARU, TATSU, HEBI);
        registerEntry("raiton_chakra_mode", "raiton", "Lightning Chakra Mode", ItemRaiton.CHAKRAMODE,  40, () -> ModItems.RAITON.get(), ModItems.SCROLL_LIGHTNING_CHAKRA_MODE, SARU, USAGI, TORA, HEBI, TATSU, HITSUJI);
        registerEntry("raiton_chidori", "raiton", "Chidori", ItemRaiton.CHIDORI, 50, () -> ModItems.RAITON.get(), ModItems.SCROLL_CHIDORI, USAGI, TORA, SARU, HEBI, TATSU, USHI, UMA);
        registerEntry("raiton_kirin", "raiton", "Kirin", ItemRaiton.KIRIN, 60, () -> ModItems.RAITON.get(), ModItems.SCROLL_KIRIN, TORA, USAGI, SARU, TATSU, HEBI, HITSUJI,UMA,INU);
        registerEntry("raiton_lightning_panther", "raiton", "Lightning Panther", ItemRaiton.BLACKPANTHER,  70, () -> ModItems.RAITON.get(), ModItems.SCROLL_LIGHTNING_PANTHER, SARU, TORA, HEBI,  USAGI, TATSU, HITSUJI, USHI,NE);
        //futon
        registerEntry("futon_chakra_flow", "futon", "Wind Chakra Flow", ItemFuton.CHAKRAFLOW, 10, () -> ModItems.FUTON.get(), ModItems.SCROLL_FUTON_CHAKRA_FLOW, TORA, USAGI, HITSUJI, UMA);
        registerEntry("futon_great_breakthrough", "futon", "Great Breakthrough", ItemFuton.BIGBLOW, 20, () -> ModItems.FUTON.get(), ModItems.SCROLL_BIG_BLOW, USAGI, TORA, UMA, HITSUJI);
        registerEntry("futon_vacuum_sphere", "futon", "Vacuum Sphere", ItemFuton.VACUUMS, 30, () -> ModItems.FUTON.get(), ModItems.SCROLL_FUTON_VACUUM, TORA, USAGI, HEBI, UMA, HITSUJI);
        registerEntry("futon_vacuum_wave", "futon", "Vacuum Wave", ItemFuton.VACWAVE, 40, () -> ModItems.FUTON.get(), ModItems.SCROLL_VACUUM_WAVE, USAGI, HITSUJI, TORA, UMA, HEBI, SARU);
        registerEntry("futon_wind_blade", "futon", "Wind Blade", ItemFuton.WINDBLADE, 50, () -> ModItems.FUTON.get(), ModItems.SCROLL_WIND_BLADE, HITSUJI, USAGI, TORA, UMA, HEBI, TATSU, SARU);
        registerEntry("futon_rasenshuriken", "futon", "Rasenshuriken", ItemFuton.RASENSHURIKEN, 60, () -> ModItems.FUTON.get(), ModItems.SCROLL_RASENSHURIKEN, USAGI, TORA, HITSUJI, UMA, HEBI, SARU, TATSU,NE);
    }

    /**
     * Uses the same registration format as the nature jutsus, and every entry here passes a scroll
     * supplier.
     */
    private static void registerScrollOnlyJutsus() {
        //ninjutsu
        registerEntry("ninjutsu_body_replacement", "ninjutsu", "Body Replacement", ItemNinjutsu.REPLACEMENT, 10, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_BODY_REPLACEMENT, TORA, INU, SARU, HEBI);
        registerEntry("ninjutsu_transformation", "ninjutsu", "Transformation Jutsu", ItemNinjutsu.TRANSFORM, 20, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_TRANSFORMATION, INU, TORA, SARU, HITSUJI);
        registerEntry("ninjutsu_puppet", "ninjutsu", "Puppet Jutsu", ItemNinjutsu.PUPPET, 30, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_PUPPET, INU, HITSUJI, SARU, TORA);
        registerEntry("ninjutsu_kikaichu_sphere", "ninjutsu", "Kikaichu Sphere", ItemNinjutsu.BUGSWARM, 40, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_KIKAICHU_SPHERE, HEBI, INU, SARU, HITSUJI, TORA);
        registerEntry("ninjutsu_kage_bunshin", "ninjutsu", "Shadow Clone Jutsu", ItemNinjutsu.KAGEBUNSHIN, 50, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_KAGE_BUNSHIN, HITSUJI, HEBI, TORA, SARU, INU);
        registerEntry("ninjutsu_shikigami", "ninjutsu", "Shikigami Dance", ItemNinjutsu.SHIKIGAMI, 60, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_SHIKIGAMI, HITSUJI, TORA, TORI, USAGI, SARU, HEBI);
        registerEntry("ninjutsu_rasengan", "ninjutsu", "Rasengan", ItemNinjutsu.RASENGAN, 70, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_RASENGAN, TORA, USAGI, HITSUJI, SARU, UMA, TATSU, NE);
        registerEntry("ninjutsu_hiding_in_camouflage", "ninjutsu", "Hiding in Camouflage", ItemNinjutsu.INVISABILITY,  80, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_HIDING_IN_CAMOUFLAGE, HEBI, NE, TORA, USAGI, INU, HITSUJI, SARU);
        // Trains a different target item than the other ninjutsu entries, and its JutsuEnum
        // constant comes from ItemFlyingThunderGodKunai; byJutsu still finds it by identity.
        registerEntry("ninjutsu_hiraishin", "ninjutsu", "Flying Thunder God", ItemFlyingThunderGodKunai.FLYING_THUNDER,  90, () -> ModItems.KUNAI_HIRAISHIN.get(), ModItems.SCROLL_HIRAISHIN, TORA, USAGI, TATSU, NE, INU, SARU, HEBI, HITSUJI);
        registerEntry("ninjutsu_bigbang", "ninjutsu", "Big Bang", ItemNinjutsu.BIGBANG,  100, () -> ModItems.NINJUTSU.get(), ModItems.SCROLL_BIGBANG,  INU, TORA, HEBI, TATSU,USHI, HITSUJI, SARU,NE);
        //inton
        registerEntry("inton_mind_transfer", "inton", "Mind Transfer", ItemInton.MIND_TRANSFER, 10, () -> ModItems.INTON.get(), ModItems.SCROLL_MIND_TRANSFER, INU, TORA, HEBI, SARU);
        registerEntry("inton_genjutsu", "inton", "Genjutsu", ItemInton.GENJUTSU, 20, () -> ModItems.INTON.get(), ModItems.SCROLL_GENJUTSU, HEBI, TORA, NE, INU, SARU);
        registerEntry("inton_shadow_imitation", "inton", "Shadow Imitation", ItemInton.SHADOW_IMITATION,  30, () -> ModItems.INTON.get(), ModItems.SCROLL_SHADOW_IMITATION, NE, HEBI, TORA, INU, SARU, HITSUJI);
        //yoton
        registerEntry("yoton_multi_size", "yoton", "Multi-Size Technique", ItemYoton.MULTISIZE, 10, () -> ModItems.YOTON.get(), ModItems.SCROLL_MULTI_SIZE, HITSUJI, USHI, INU, TORA, SARU);
        registerEntry("yoton_sealing_chains", "yoton", "Sealing Chains", ItemYoton.SEALINGCHAIN,  20, () -> ModItems.YOTON.get(), ModItems.SCROLL_SEALING_CHAINS, INU, TORA, HEBI, USHI, TATSU,HITSUJI,NE);
        registerEntry("yoton_four_symbols_seal", "yoton", "Four Symbols Seal", ItemYoton.FUUIN,  30, () -> ModItems.YOTON.get(), ModItems.SCROLL_SEALING_4_SYMBOLS,  INU, TORA, HEBI, USHI, TATSU, HITSUJI, SARU,NE);
        //iryo
        registerEntry("iryo_poison_mist", "iryo", "Poison Mist", ItemIryoJutsu.POISONMIST, 10, () -> ModItems.IRYO_JUTSU.get(), ModItems.SCROLL_POISON_MIST, HEBI, TORA, MI, SARU, INU);
        registerEntry("iryo_healing", "iryo", "Healing Jutsu", ItemIryoJutsu.HEALING, 20, () -> ModItems.IRYO_JUTSU.get(), ModItems.SCROLL_HEALING, HITSUJI, TORA, USAGI, INU, MI, NE);
        registerEntry("iryo_enhanced_strength", "iryo", "Enhanced Strength", ItemIryoJutsu.POWERMODE, 30, () -> ModItems.IRYO_JUTSU.get(), ModItems.SCROLL_ENHANCED_STRENGTH, TORA, HITSUJI, USHI, SARU, TATSU, UMA);
        registerEntry("iryo_cellular_activation", "iryo", "Cellular Activation", ItemIryoJutsu.MEDMODE, 40, () -> ModItems.IRYO_JUTSU.get(), ModItems.SCROLL_CELLULAR_ACTIVATION, HITSUJI, TORA, USAGI, MI, NE, INU, SARU);
        //Hyuga
        registerEntry("hyuga_air_palm", "hyuga", "Eight Trigrams Air Palm", ItemTaijutsu.HAKKEKUSHO, 10, () -> ModItems.TAIJUTSU.get(), ModItems.SCROLL_AIR_PALM, TORA, HEBI, HITSUJI, USHI, NE);
        registerEntry("hyuga_kaiten", "hyuga", "Eight Trigrams Palm Rotation", ItemTaijutsu.KAITEN, 20, () -> ModItems.TAIJUTSU.get(), ModItems.SCROLL_KAITEN, HITSUJI, TORA, HEBI, USHI, TATSU, NE);
        registerEntry("hyuga_twin_lion_fists", "hyuga", "Twin Lion Fists", ItemTaijutsu.TWIN_LIONS, 30, () -> ModItems.TAIJUTSU.get(), ModItems.SCROLL_TWIN_LION_FISTS,  TORA, HITSUJI, USHI, SARU, HEBI, TATSU, NE);
        registerEntry("hyuga_64_palms", "hyuga", "Eight Trigrams Sixty-Four Palms", ItemTaijutsu.ROKUJUYONSHO, 40, () -> ModItems.TAIJUTSU.get(), ModItems.SCROLL_64_PALMS, HITSUJI, TORA, HEBI, USHI, TATSU, SARU, NE, UMA);
    }

    /**
     * Derives the rank from the jutsu, then memorize time and lives from that rank. A null seq
     * counts as zero seals here and is padded to MIN_BASE_SEALS by the Entry constructor; a null
     * jutsu fails at jutsu.rank.
     */
    private static void registerEntry(String key, String element, String displayName, ItemJutsu.JutsuEnum jutsu,int difficultyOrder,Supplier<? extends Item> targetItem, Supplier<? extends Item> scrollItem, int... seq){
        register(new Entry(key, element, displayName, jutsu.rank, seq, memorizeSeconds(jutsu.rank, seq == null ? 0 : seq.length), livesForRank(jutsu.rank), difficultyOrder, targetItem, jutsu, scrollItem));
    }

    /**
     * Appends to ENTRIES and overwrites any same-key mapping in BY_KEY. Because this method is
     * public, entries added after the static block join the same sorting and scans.
     */
    public static void register(Entry e){
        ENTRIES.add(e);
        BY_KEY.put(e.key, e);
    }

    /**
     * Returns null for unknown keys; only the last entry registered under a key is reachable here.
     */
    public static Entry byKey(String key){
        return BY_KEY.get(key);
    }

    /**
     * Linear scan by reference equality on the enum constant; returns the earliest registered
     * match, or null.
     */
    public static Entry byJutsu(ItemJutsu.JutsuEnum jutsu) {
        if (jutsu == null) return null;
        for (Entry entry : ENTRIES) {
            if (entry.jutsu == jutsu) return entry;
        }
        return null;
    }

    /**
     * Compares each resolved scroll supplier with the item by identity and returns the first
     * registered match.
     */
    public static Entry byScrollItem(Item item){
        if (item == null) return null;
        for (Entry e : ENTRIES){
            if (e.scrollItem == null) continue;
            // A supplier whose get() throws IllegalStateException is treated as a non-match rather
            // than aborting the scan.
            try{
                if (e.scrollItem.get() == item) return e;
            }catch (IllegalStateException ignored){
            }
        }
        return null;
    }

    /**
     * True exactly when byScrollItem finds an entry, so null or unmatched items give false.
     */
    public static boolean isRegisteredScroll(Item item){
        return byScrollItem(item) != null;
    }

    /** Returns entries for an element sorted by difficulty: rank ascending, then XP requirement. */
    public static List<Entry> listForElement(String element){
        // Null becomes "", so a null element matches only entries registered with a null or blank
        // element.
        String normalized = normalizeElement(element);
        List<Entry> out = new ArrayList<>();
        for (Entry e : ENTRIES){
            if (e.element.equals(normalized)) out.add(e);
        }
        // Ordering keys are rank weight (D first, unknown ranks last), jutsu requiredXP (a null
        // jutsu counts as 0), difficultyOrder, sequence length, then registration index. Example:
        // a C entry with 0 requiredXP still sorts after a D entry with 500.
        out.sort((a,b)->{
            int rank = Integer.compare(rankWeight(a.rank), rankWeight(b.rank));
            if (rank != 0) return rank;
            int xp = Integer.compare(a.jutsu != null ? a.jutsu.requiredXP : 0, b.jutsu != null ? b.jutsu.requiredXP : 0);
            if (xp != 0) return xp;
            int difficulty = Integer.compare(a.difficultyOrder, b.difficultyOrder);
            if (difficulty != 0) return difficulty;
            int seals = Integer.compare(a.sequence.length, b.sequence.length);
            if (seals != 0) return seals;
            // The final tie-break on registration order makes the result deterministic for entries
            // whose other keys are equal.
            return Integer.compare(ENTRIES.indexOf(a), ENTRIES.indexOf(b));
        });
        // Each call builds a fresh list and returns a view that cannot be modified.
        return Collections.unmodifiableList(out);
    }

    /** Returns the next entry in progression only if current ninja XP already allows learning it. */
    public static Entry pickNextForPlayer(Player player){
        // Defaults to the katon element.
        return pickNextForPlayer(player, "katon");
    }

    public static Entry pickNextForPlayer(Player player, String element){
        Entry next = peekNextProgressionForPlayer(player, element);
        if (next == null) return null;
        // Returns null both when no entry remains and when the next one needs more battle XP;
        // isNextLockedByNinjaXp tells these cases apart.
        return canLearnByNinjaXp(player, next) ? next : null;
    }

    /** Returns the first entry that is neither learned nor unlocked, even if ninja XP has not unlocked it yet; null if that entry is blocked. */
    public static Entry peekNextProgressionForPlayer(Player player, String element){
        // Walks the sorted progression. The first entry that is neither learned nor unlocked
        // decides the result, so no later entry is offered past it.
        for (Entry e : listForElement(element)){
            boolean satisfied = HandSealTrainingManager.hasLearned(player, e.key) || HandSealTrainingManager.hasUnlockedNativeJutsu(player, e);
            if (satisfied) continue;
            if (HandSealTrainingManager.isBlocked(player, e.key)) return null;
            return e;
        }
        return null;
    }

    /**
     * Returns false for a null player or entry.
     */
    public static boolean canLearnByNinjaXp(Player player, Entry entry){
        if (player == null || entry == null) return false;
        // The gate depends only on rank: a B entry needs 450 battle XP, and exactly 450 passes
        // because the test is >=. This threshold is separate from the jutsu requiredXP used for
        // sorting.
        return getNinjaXp(player) >= requiredNinjaXpForRank(entry.rank);
    }

    /**
     * Ninja XP is the battle XP reported by PlayerTracker; a null player counts as 0.
     */
    public static double getNinjaXp(Player player){
        return player == null ? 0.0D : PlayerTracker.getBattleXp(player);
    }

    /**
     * Case-insensitive thresholds; unknown ranks fall back to the D value of 100.
     */
    public static double requiredNinjaXpForRank(char rank){
        switch (Character.toUpperCase(rank)) {
            case 'D': return 100D;
            case 'C': return 200D;
            case 'B': return 450D;
            case 'A': return 800D;
            case 'S': return 1200D;
            default:  return 100D;
        }
    }

    /** Whether the next entry in progression exists but still needs more ninja XP. */
    public static boolean isNextLockedByNinjaXp(Player player, String element){
        // True only when a progression entry exists, is not blocked, and fails the XP gate. It is
        // false when nothing remains or the next entry is blocked.
        Entry next = peekNextProgressionForPlayer(player, element);
        return next != null && !canLearnByNinjaXp(player, next);
    }

    /**
     * Sort weight for ranks, with D lowest; unknown ranks get 5 and sort after S.
     */
    private static int rankWeight(char r){
        switch (Character.toUpperCase(r)) {
            case 'D': return 0;
            case 'C': return 1;
            case 'B': return 2;
            case 'A': return 3;
            case 'S': return 4;
            default:  return 5;
        }
    }

    /**
     * Copies the input into a new array of at least minLength, reducing each value into 0–11. Any
     * tail is filled with values derived from the key's hash.
     */
    private static int[] ensureMinimumSequence(String key, int[] sequence, int minLength){
        // A negative minimum is treated as 0.
        int requested = Math.max(0, minLength);
        int inputLength = sequence == null ? 0 : sequence.length;
        int outputLength = Math.max(inputLength, requested);
        int[] out = new int[outputLength];
        // floorMod keeps results non-negative: -1 becomes 11 and 13 becomes 1.
        for (int i = 0; i < inputLength; i++) out[i] = Math.floorMod(sequence[i], 12);
        // The key's hash seeds the padding, so the same key always pads identically; a null key
        // uses seed 0.
        int seed = key == null ? 0 : key.hashCode();
        for (int i = inputLength; i < outputLength; i++) {
            // Example with seed 0 and two input seals: i=2 gives floorMod(0+10+12, 12) = 10, and
            // i=3 gives floorMod(0+15+27, 12) = 6.
            int next = Math.floorMod(seed + i * 5 + i * i * 3, 12);
            // Avoids repeating the previous seal by shifting to the next index, wrapping 11 to 0.
            // Only adjacent seals are compared, and the first padded seal is checked against the
            // last input seal.
            if (i > 0 && next == out[i - 1]) next = (next + 1) % 12;
            out[i] = next;
        }
        return out;
    }

    /**
     * Null becomes ""; otherwise the text is trimmed and lowercased with the root locale, so the
     * result does not depend on the default locale.
     */
    private static String normalizeElement(String element){
        return element == null ? "" : element.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * All members are static, and the private constructor prevents instances.
     */
    private HandSealRegistry() {}
}
