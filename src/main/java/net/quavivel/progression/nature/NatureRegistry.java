/*
 * Builds a fixed, ordered table of nature card definitions once, in a static initializer, and then
 * serves it read-only. Basic natures come from basic() and carry no requirement. Derived natures
 * take an all-of parent requirement plus a DNA gate whose id is the nature's own id; jinton needs
 * three parents, the rest two. Because BY_ID is a LinkedHashMap, ALL and every list built from it
 * follow declaration order, which is the order stateMap and the ownership scan produce.
 */
package net.quavivel.progression.nature;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Declarative registry of every nature ninja card, with the requirement graph.
 *
 * <p>Basics have no requirement. Kekkei genkai and the kekkei tota require their parent
 * natures and a DNA sample named after the nature itself.
 *
 * <p>Positions are in canvas units; icons are textures with their size, or a glyph.
 */
public final class NatureRegistry {
    /**
     * Keyed by card id in insertion order; registering a duplicate id would replace the earlier
     * definition but keep the earlier slot in the order.
     */
    private static final Map<String, NatureDefinition> BY_ID = new LinkedHashMap<>();
    /**
     * Assigned exactly once at the end of the static block, so it stays final and holds every
     * registered definition.
     */
    private static final List<NatureDefinition> ALL;

    static {
        // ── Basics ──────────────────────────────────────────────────────────────
        register(basic("katon", -38339, 150, 38, "textures/item/katon.png", 350));
        // Basic colors are packed ARGB ints, and x/y are canvas positions used by the card layout.
        register(basic("futon", -5640012, 275, 130, "textures/item/futon.png", 350));
        register(basic("raiton", -1514390, 232, 268, "textures/item/raiton.png", 350));
        register(basic("doton", -3892640, 68, 268, "textures/item/doton.png", 350));
        register(basic("suiton", -10307073, 25, 130, "textures/item/suiton.png", 350));
        register(basic("inton", -9545050, 150, 330, "textures/item/inton.png", 350));

        // ── Kekkei genkai ───────────────────────────────────────────────────────
        register(kekkei("shakuton", "advancements.shakuton_acquired.title", -25790, 218, 78, "textures/item/shakuton.png",
                350, "katon", "futon"));
        register(kekkei("futton", "advancements.futton_acquired.title", -4588825, 82, 78, "textures/item/futton.png",
                350, "katon", "suiton"));
        register(kekkei("hyoton", "advancements.hyoton_acquired.title", -2755329, 150, 132, "textures/item/hyoton.png",
                350, "futon", "suiton"));
        register(kekkei("yooton", "advancements.yooton_acquired.title", -36800, 88, 188, "textures/item/yooton.png",
                70, "katon", "doton"));
        register(kekkei("koton", "advancements.koton_acquired.title", -5063998, 108, 118, "textures/item/koton.png",
                64, "katon", "doton"));
        register(kekkei("ranton", "advancements.ranton_acquired.title", -9840641, 132, 212, "textures/item/ranton.png",
                350, "raiton", "suiton"));
        register(kekkei("bakuton", "advancements.bakuton_acquired.title", -19636, 150, 262, "textures/item/bakuton.png",
                350, "raiton", "doton"));
        register(kekkei("swift_release", "advancements.swift_release_acquired.title", -790618, 272, 175,
                "textures/item/swift_release.png", 64, "raiton", "futon"));
        register(kekkei("meiton", "advancements.meiton_acquired.title", -8762176, 72, 232, "textures/item/meiton.png",
                64, "suiton", "inton"));
        // Built directly rather than through kekkei() because it uses a glyph instead of a texture
        // icon; the requirement has the same shape: both parents owned plus a DNA sample named
        // after itself.
        register(NatureDefinition.builder("shoton").name("advancements.shoton_acquired.title")
                .category(NatureCategory.KEKKEI_GENKAI).color(-4790542).pos(258, 215)
                .glyph("晶").requirement(NatureRequirement.builder()
                        .parents("raiton", "futon")
                        .dna("shoton").build())
                .build());
        register(NatureDefinition.builder("jiton").name("advancements.jiton_acquired.title")
                .category(NatureCategory.KEKKEI_GENKAI).color(-2769802).pos(198, 205)
                .glyph("磁").requirement(NatureRequirement.builder()
                        .parents("futon", "doton")
                        .dna("jiton").build())
                .build());
        register(NatureDefinition.builder("mokuton").name("advancements.mokuton_acquired.title")
                .category(NatureCategory.KEKKEI_GENKAI).color(-9448310).pos(45, 200)
                .icon("textures/item/mokuton_symbol.png", 350)
                .requirement(NatureRequirement.builder()
                        .parents("suiton", "doton")
                        .dna("mokuton").build())
                .build());

        // ── Kekkei tota ─────────────────────────────────────────────────────────
        register(NatureDefinition.builder("jinton").name("advancements.kekkei_tota_awakened.title")
                .category(NatureCategory.KEKKEI_TOTA).color(-1054264).pos(168, 175)
                .icon("textures/item/jinton.png", 350)
                .requirement(NatureRequirement.builder()
                        .parents("katon", "doton", "futon")
                        .dna("jinton")
                        .build())
                .build());

        // The snapshot is taken after the last register call, so ALL and BY_ID hold the same
        // entries; List.copyOf makes it immutable, so callers of all() cannot change the registry.
        ALL = List.copyOf(BY_ID.values());
    }

    private NatureRegistry() {}

    private static void register(NatureDefinition def) { BY_ID.put(def.id(), def); }

    /**
     * The name key is derived from the id, for example "katon" becomes
     * gui.quavivel.ninja_card.nature.katon; no requirement is given to the builder.
     */
    private static NatureDefinition basic(String id, int color, int x, int y, String icon, int iconSize) {
        return NatureDefinition.builder(id)
                .name("gui.quavivel.ninja_card.nature." + id)
                .category(NatureCategory.BASIC).color(color).pos(x, y)
                .icon(icon, iconSize).build();
    }

    /**
     * Parents are all-of because the requirement builder defaults to that. For example, hyoton
     * needs futon and suiton both owned and a DNA sample with the id "hyoton"; missing only the
     * DNA makes it DNA_GATED.
     */
    private static NatureDefinition kekkei(String id, String nameKey, int color, int x, int y, String icon,
                                           int iconSize, String... parents) {
        return NatureDefinition.builder(id)
                .name(nameKey)
                .category(NatureCategory.KEKKEI_GENKAI).color(color).pos(x, y)
                .icon(icon, iconSize)
                .requirement(NatureRequirement.builder()
                        .parents(parents)
                        .dna(id)
                        .build())
                .build();
    }

    /** All natures, in registry order. */
    public static List<NatureDefinition> all() { return ALL; }

    /**
     * Returns null for an unknown id, since it is a plain map lookup.
     */
    public static NatureDefinition byId(String id) { return BY_ID.get(id); }

    /**
     * Used by the ownership scan to drop clan natures that have no card here.
     */
    public static boolean exists(String id) { return BY_ID.containsKey(id); }

    /** The basic natures. */
    public static List<NatureDefinition> basics() {
        // Filters ALL on every call and returns a new unmodifiable list in registry order.
        return ALL.stream().filter(NatureDefinition::isBasic).toList();
    }

    /** Everything that is not a basic element (kekkei genkai, kekkei tota). */
    public static List<NatureDefinition> derived() {
        // Holds every kekkei genkai and the kekkei tota, again in registry order.
        return ALL.stream().filter(def -> !def.isBasic()).toList();
    }
}
