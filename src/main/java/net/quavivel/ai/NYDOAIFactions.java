/*
 * Declares the built-in faction ids in one namespace and the profiles built from them. Zabuza,
 * Akatsuki, Otogakure and the wild biju default to hostile toward every other faction. The five
 * village factions are allied with each other and hostile to the rest. The neutral profile is
 * neutral toward all others. Relations are one-sided, so each profile's view stands alone.
 */
package net.quavivel.ai;

import net.minecraft.resources.ResourceLocation;

/** Default faction graph used by NPC ranks and special-biju presets. */
public final class NYDOAIFactions {
    /**
     * Every faction id lives in the "quavivel" namespace.
     */
    public static final ResourceLocation NEUTRAL_ID = id("neutral");
    public static final ResourceLocation ZABUZA_ID = id("zabuza");
    public static final ResourceLocation AKATSUKI_ID = id("akatsuki");
    public static final ResourceLocation KONOHA_ID = id("konoha");
    public static final ResourceLocation NORMAL_NINJA_ID = id("normal_ninja");
    public static final ResourceLocation UCHIHA_ID = id("uchiha");
    public static final ResourceLocation HYUGA_ID = id("hyuga");
    public static final ResourceLocation ANBU_ID = id("anbu");
    public static final ResourceLocation OTOGAKURE_ID = id("otogakure");
    public static final ResourceLocation WILD_BIJU_ID = id("wild_biju");
    /**
     * Each faction still treats its own id as an ally, because NYDOAIFactionProfile checks id
     * equality first.
     */
    public static final NYDOAIFactionProfile NEUTRAL = NYDOAIFactionProfile.builder(NEUTRAL_ID)
        .defaultDisposition(NYDOAIFactionDisposition.NEUTRAL).build();
    public static final NYDOAIFactionProfile ZABUZA = NYDOAIFactionProfile.builder(ZABUZA_ID)
        .defaultDisposition(NYDOAIFactionDisposition.HOSTILE).build();
    public static final NYDOAIFactionProfile AKATSUKI = NYDOAIFactionProfile.builder(AKATSUKI_ID)
        .defaultDisposition(NYDOAIFactionDisposition.HOSTILE).build();
    /**
     * The ids must stay declared above these profiles. Static fields initialise in textual order
     * and villageFaction reads the ids, so a profile moved above them would pass null to relation
     * and fail during class initialisation.
     */
    public static final NYDOAIFactionProfile KONOHA = villageFaction(KONOHA_ID);
    public static final NYDOAIFactionProfile NORMAL_NINJA = villageFaction(NORMAL_NINJA_ID);
    public static final NYDOAIFactionProfile UCHIHA = villageFaction(UCHIHA_ID);
    public static final NYDOAIFactionProfile HYUGA = villageFaction(HYUGA_ID);
    public static final NYDOAIFactionProfile ANBU = villageFaction(ANBU_ID);
    /**
     * Otogakure has no relations, so it regards the village factions as hostile, just as they
     * regard it.
     */
    public static final NYDOAIFactionProfile OTOGAKURE = NYDOAIFactionProfile.builder(OTOGAKURE_ID)
        .defaultDisposition(NYDOAIFactionDisposition.HOSTILE).build();
    public static final NYDOAIFactionProfile WILD_BIJU = NYDOAIFactionProfile.builder(WILD_BIJU_ID)
        .defaultDisposition(NYDOAIFactionDisposition.HOSTILE).build();

    private NYDOAIFactions() {}

    /**
     * Lists all five village ids, its own included. This passes the builder's self-relation check
     * because the value is ALLY.
     */
    private static NYDOAIFactionProfile villageFaction(ResourceLocation id) {
        return NYDOAIFactionProfile.builder(id)
            .defaultDisposition(NYDOAIFactionDisposition.HOSTILE)
            .relation(KONOHA_ID, NYDOAIFactionDisposition.ALLY)
            .relation(NORMAL_NINJA_ID, NYDOAIFactionDisposition.ALLY)
            .relation(UCHIHA_ID, NYDOAIFactionDisposition.ALLY)
            .relation(HYUGA_ID, NYDOAIFactionDisposition.ALLY)
            .relation(ANBU_ID, NYDOAIFactionDisposition.ALLY)
            .build();
    }

    private static ResourceLocation id(String path) { return new ResourceLocation("quavivel", path); }
}
