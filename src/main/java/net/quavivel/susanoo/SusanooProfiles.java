/*
 * Builds every Susanoo profile once, during class initialization, and indexes each in BY_ID so
 * other code can look profiles up by string or by the eye item worn. Each public constant comes
 * from a builder (the generic profile() or one of the named builders) that fills one Visual per
 * SusanooPhase, then passes through register(), which rejects a second profile with the same key.
 * byId() and fromEye() are the read paths: both return a registered constant and fall back to
 * LEGACY for anything they cannot match. The constants are shared single instances, so isMadara()
 * can compare by identity.
 */
package net.quavivel.susanoo;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemDynamicMangekyo;
import net.quavivel.item.ItemMangekyoSharingan;
import net.quavivel.item.ItemMangekyoSharinganEternal;
import net.quavivel.vfx.nydochakra.NydoChakraVfx;

/**
 * Registry of all Susanoo profiles, keyed by the path of their id.
 */
public final class SusanooProfiles {
    /**
     * Must stay declared above every register() call, because static initializers run top to
     * bottom and register() would otherwise use a null map. Only register() writes to it, and only
     * during class initialization.
     */
    private static final Map<String, SusanooProfile> BY_ID = new LinkedHashMap<>();

    public static final int MADARA_BLUE = 540043240;

    /**
     * Fallback returned by byId() and fromEye() whenever nothing else matches, so it must stay
     * registered.
     */
    public static final SusanooProfile LEGACY = register(profile("legacy", 0x00000000, 1.0D));
    /**
     * Returned by fromEye() for the ItemMangekyoSharingan.Base and
     * ItemMangekyoSharinganEternal.Base eyes. It is the only profile built with
     * SusanooProgression.SASUKE.
     */
    public static final SusanooProfile SASUKE = register(sasukeProfile());

    public static final SusanooProfile OBITO = register(profile("obito", 0x00000000, 1.0D));
    public static final SusanooProfile NAKA = register(profile("naka", 548606508, 1.0D));
    public static final SusanooProfile NAORI = register(profile("naori", 553605797, 1.0D));
    public static final SusanooProfile RAI = register(profile("rai", 553636669, 1.0D));
    public static final SusanooProfile BARU = register(profile("baru", 539973119, 1.0D));
    public static final SusanooProfile ITACHI = register(itachiProfile());
    /**
     * MADARA and MADARA_EMS come from the same builder with the same colour and visuals and differ
     * only in id, which register() requires to be distinct.
     */
    public static final SusanooProfile MADARA = register(madaraProfile("madara", MADARA_BLUE));
    public static final SusanooProfile IZUNA = register(profile("izuna", 540703999, 1.0D));
    public static final SusanooProfile SHISUI = register(shisuiProfile());
    /**
     * INDRA is the only profile passing a durability other than 1.0D.
     */
    public static final SusanooProfile INDRA = register(profile("indra", 544614655, 2.0D));
    public static final SusanooProfile FUGAKU = register(profile("fugaku", 542120104, 1.0D));
    public static final SusanooProfile NANASHI = register(profile("nanashi", 553592652, 1.0D));
    public static final SusanooProfile MADARA_EMS = register(madaraProfile("madara_ems", MADARA_BLUE));

    /**
     * The caller chooses id, colour and durability; the phase visuals, STANDARD progression and
     * the two 1.0D arguments after durability are shared. powers(id) picks the power set, so the
     * id string decides both the registry key and the abilities: profile("izuna", ...) gets the
     * izuna set, while profile("naka", ...) gets genericPowers.
     */
    private static SusanooProfile profile(String id, int color, double durability) {
        EnumMap<SusanooPhase, SusanooProfile.Visual> visuals = new EnumMap<>(SusanooPhase.class);
        // This CAGE visual is identical in every builder in this class; only the later phases swap
        // models and textures.
        visuals.put(SusanooPhase.CAGE, visual("geo/susanoo_cage.geo.json", "textures/entity/susanoo_cage.png",
                0.47058824f, 0.20f, 0.44f, 0.0030f, -0.0055f, 0.82f));
        // Unlike the named builders, the generic phases vary the texture scroll per phase and
        // share models, so HUMANOID reuses the ARMORED model and texture and differs only in the
        // alpha values and scale.
        visuals.put(SusanooPhase.SKELETON,
                visual("geo/susanoo_phase2.geo.json", "textures/entity/susanoo_phase2_itachi.png",
                        0.37647060f, 0.18f, 0.42f, -0.0025f, -0.0050f, 0.95f));
        visuals.put(SusanooPhase.CLOTHED, visual("geo/susanoo_phase3.geo.json", "textures/susanoo_clothed.png",
                0.80000000f, 0.22f, 0.52f, 0.0028f, -0.0048f, 1.00f));
        visuals.put(SusanooPhase.ARMORED, visual("geo/susanoo_phase4.geo.json", "textures/susanoo_clothed.png",
                0.80000000f, 0.24f, 0.56f, -0.0022f, -0.0045f, 1.06f));
        visuals.put(SusanooPhase.HUMANOID, visual("geo/susanoo_phase4.geo.json", "textures/susanoo_clothed.png",
                0.86000000f, 0.23f, 0.52f, -0.0020f, -0.0040f, 1.08f));
        visuals.put(SusanooPhase.WINGED, visual("geo/susanoo_phase5.geo.json", "textures/susanoo_winged.png",
                1.00000000f, 0.17f, 0.38f, 0.0018f, -0.0032f, 1.00f));
        return new SusanooProfile(new ResourceLocation("quavivel", id), color, durability, 1.0D, 1.0D,
                SusanooProgression.STANDARD, Optional.of(powers(id)), visuals);
    }

    /**
     * Colour 0, SASUKE progression and Optional.empty() for powers. powers() is only reached
     * through profile(), so none of the named builders gets a power set.
     */
    private static SusanooProfile sasukeProfile() {
        EnumMap<SusanooPhase, SusanooProfile.Visual> visuals = new EnumMap<>(SusanooPhase.class);
        visuals.put(SusanooPhase.CAGE, visual("geo/susanoo_cage.geo.json", "textures/entity/susanoo_cage.png",
                0.47058824f, 0.20f, 0.44f, 0.0030f, -0.0055f, 0.82f));
        visuals.put(SusanooPhase.SKELETON, sasukeVisual(2, 0.74f, 0.20f, 0.43f, 0.92f));
        visuals.put(SusanooPhase.CLOTHED, sasukeVisual(3, 0.78f, 0.22f, 0.48f, 1.00f));
        visuals.put(SusanooPhase.ARMORED, sasukeVisual(4, 0.82f, 0.23f, 0.52f, 1.06f));
        visuals.put(SusanooPhase.HUMANOID, sasukeVisual(5, 0.86f, 0.22f, 0.50f, 1.12f));
        visuals.put(SusanooPhase.WINGED, sasukeVisual(6, 0.90f, 0.18f, 0.42f, 1.18f));
        return new SusanooProfile(new ResourceLocation("quavivel", "sasuke"), 0, 1.0D, 1.0D, 1.0D,
                SusanooProgression.SASUKE, Optional.empty(), visuals);
    }

    private static SusanooProfile itachiProfile() {
        EnumMap<SusanooPhase, SusanooProfile.Visual> visuals = new EnumMap<>(SusanooPhase.class);
        visuals.put(SusanooPhase.CAGE, visual("geo/susanoo_cage.geo.json", "textures/entity/susanoo_cage.png",
                0.47058824f, 0.20f, 0.44f, 0.0030f, -0.0055f, 0.82f));
        visuals.put(SusanooPhase.SKELETON, itachiVisual(2, 0.74f, 0.20f, 0.43f, 0.92f));
        visuals.put(SusanooPhase.CLOTHED, itachiVisual(3, 0.78f, 0.22f, 0.48f, 1.00f));
        visuals.put(SusanooPhase.ARMORED, itachiVisual(4, 0.82f, 0.23f, 0.52f, 1.06f));
        visuals.put(SusanooPhase.HUMANOID, itachiVisual(5, 0.86f, 0.22f, 0.50f, 1.12f));
        visuals.put(SusanooPhase.WINGED, itachiVisual(6, 0.90f, 0.18f, 0.42f, 1.18f));
        return new SusanooProfile(new ResourceLocation("quavivel", "itachi"), 552766488, 1.0D, 1.0D, 1.0D,
                SusanooProgression.STANDARD, Optional.empty(), visuals);
    }

    /**
     * Takes id and colour as parameters so it can be registered twice under different keys;
     * passing an id already used would make register() throw.
     */
    private static SusanooProfile madaraProfile(String id, int color) {
        EnumMap<SusanooPhase, SusanooProfile.Visual> visuals = new EnumMap<>(SusanooPhase.class);
        visuals.put(SusanooPhase.CAGE, visual("geo/susanoo_cage.geo.json", "textures/entity/susanoo_cage.png",
                0.47058824f, 0.20f, 0.44f, 0.0030f, -0.0055f, 0.82f));
        visuals.put(SusanooPhase.SKELETON, madaraVisual(2, 0.74f, 0.20f, 0.43f, 0.92f));
        visuals.put(SusanooPhase.CLOTHED, madaraVisual(3, 0.78f, 0.22f, 0.48f, 1.00f));
        visuals.put(SusanooPhase.ARMORED, madaraVisual(4, 0.82f, 0.23f, 0.52f, 1.06f));
        visuals.put(SusanooPhase.HUMANOID, madaraVisual(5, 0.86f, 0.22f, 0.50f, 1.12f));
        visuals.put(SusanooPhase.WINGED, madaraVisual(6, 0.90f, 0.18f, 0.42f, 1.18f));
        return new SusanooProfile(new ResourceLocation("quavivel", id), color, 1.0D, 1.0D, 1.0D,
                SusanooProgression.STANDARD, Optional.empty(), visuals);
    }

    private static SusanooProfile shisuiProfile() {
        EnumMap<SusanooPhase, SusanooProfile.Visual> visuals = new EnumMap<>(SusanooPhase.class);
        visuals.put(SusanooPhase.CAGE, visual("geo/susanoo_cage.geo.json", "textures/entity/susanoo_cage.png",
                0.47058824f, 0.20f, 0.44f, 0.0030f, -0.0055f, 0.82f));
        visuals.put(SusanooPhase.SKELETON, shisuiVisual(2, 0.74f, 0.20f, 0.43f, 0.92f));
        visuals.put(SusanooPhase.CLOTHED, shisuiVisual(3, 0.78f, 0.22f, 0.48f, 1.00f));
        visuals.put(SusanooPhase.ARMORED, shisuiVisual(4, 0.82f, 0.23f, 0.52f, 1.06f));
        visuals.put(SusanooPhase.HUMANOID, shisuiVisual(5, 0.86f, 0.22f, 0.50f, 1.12f));
        visuals.put(SusanooPhase.WINGED, shisuiVisual(6, 0.90f, 0.18f, 0.42f, 1.18f));
        return new SusanooProfile(new ResourceLocation("quavivel", "shisui"), 539350618, 1.0D, 1.0D, 1.0D,
                SusanooProgression.STANDARD, Optional.empty(), visuals);
    }

    /**
     * Builds the model path from the phase number, so phase 4 gives
     * geo/susanoo/sasuke/nf4_body.geo.json in the quavivel namespace. Callers pass 2 to 6 for
     * SKELETON to WINGED. Texture and scroll values are fixed here, unlike the generic profile
     * visuals.
     */
    private static SusanooProfile.Visual sasukeVisual(int phase, float alpha, float surfaceAlpha,
            float smokeAlpha, float vfxScale) {
        return visual("geo/susanoo/sasuke/nf" + phase + "_body.geo.json",
                "textures/white_square.png", alpha, surfaceAlpha, smokeAlpha,
                0.0022f, -0.0046f, vfxScale);
    }

    private static SusanooProfile.Visual itachiVisual(int phase, float alpha, float surfaceAlpha,
            float smokeAlpha, float vfxScale) {
        // Adds _i before _body, so phase 2 gives geo/susanoo/itachi/nf2_i_body.geo.json. The
        // madara and shisui variants follow the same pattern with _m and _s.
        return visual("geo/susanoo/itachi/nf" + phase + "_i_body.geo.json",
                "textures/white_square.png", alpha, surfaceAlpha, smokeAlpha,
                0.0022f, -0.0046f, vfxScale);
    }

    private static SusanooProfile.Visual madaraVisual(int phase, float alpha, float surfaceAlpha,
            float smokeAlpha, float vfxScale) {
        return visual("geo/susanoo/madara/nf" + phase + "_m_body.geo.json",
                "textures/white_square.png", alpha, surfaceAlpha, smokeAlpha,
                0.0022f, -0.0046f, vfxScale);
    }

    private static SusanooProfile.Visual shisuiVisual(int phase, float alpha, float surfaceAlpha,
            float smokeAlpha, float vfxScale) {
        return visual("geo/susanoo/shisui/nf" + phase + "_s_body.geo.json",
                "textures/white_square.png", alpha, surfaceAlpha, smokeAlpha,
                0.0022f, -0.0046f, vfxScale);
    }

    /**
     * Only obito, indra, nanashi and izuna get their own set; every other id, such as naka or
     * legacy, falls to genericPowers. Every power here unlocks at CAGE, so none is held back by
     * phase. Each guard has cooldown 0 and costs 10.0D, except izuna's at 9.0D.
     */
    private static SusanooPowerSet powers(String id) {
        SusanooPhase any = SusanooPhase.CAGE;
        return switch (id) {
            case "obito" -> new SusanooPowerSet(
                    power("chakra_guard", SusanooPower.Kind.CHAKRA_GUARD, any, 10.0D, 0),
                    power("chakra_shuriken", SusanooPower.Kind.CHAKRA_BOLT, any, 55.0D, 55),
                    power("chakra_cleave", SusanooPower.Kind.CHAKRA_CLEAVE, any, 180.0D, 110));
            case "indra" -> new SusanooPowerSet(
                    power("indra_guard", SusanooPower.Kind.CHAKRA_GUARD, any, 10.0D, 0),
                    power("indra_bolt", SusanooPower.Kind.CHAKRA_BOLT, any, 55.0D, 55),
                    power("celestial_cleave", SusanooPower.Kind.CHAKRA_CLEAVE, any, 220.0D, 130));
            // nanashi is the only set whose third power uses DUAL_CLEAVE instead of CHAKRA_CLEAVE.
            case "nanashi" -> new SusanooPowerSet(
                    power("dual_guard", SusanooPower.Kind.CHAKRA_GUARD, any, 10.0D, 0),
                    power("chakra_volley", SusanooPower.Kind.CHAKRA_BOLT, any, 50.0D, 50),
                    power("cross_cleave", SusanooPower.Kind.DUAL_CLEAVE, any, 190.0D, 115));
            case "izuna" -> new SusanooPowerSet(
                    power("blade_guard", SusanooPower.Kind.CHAKRA_GUARD, any, 9.0D, 0),
                    power("chakra_slash", SusanooPower.Kind.CHAKRA_BOLT, any, 45.0D, 45),
                    power("sword_rush", SusanooPower.Kind.CHAKRA_CLEAVE, any, 170.0D, 105));
            default -> genericPowers(any);
        };
    }

    /**
     * Default set: a 10.0D guard with no cooldown, a 45.0D bolt with cooldown 45 and a 170.0D
     * cleave with cooldown 105, all unlocking at the given phase.
     */
    private static SusanooPowerSet genericPowers(SusanooPhase unlock) {
        return new SusanooPowerSet(
                power("chakra_guard", SusanooPower.Kind.CHAKRA_GUARD, unlock, 10.0D, 0),
                power("chakra_bolt", SusanooPower.Kind.CHAKRA_BOLT, unlock, 45.0D, 45),
                power("chakra_cleave", SusanooPower.Kind.CHAKRA_CLEAVE, unlock, 170.0D, 105));
    }

    /**
     * Short form used by every power set here; it passes 0.0D as masteryPercent, so every power in
     * this class gets masteryPercent 0.0D.
     */
    private static SusanooPower power(String id, SusanooPower.Kind kind, SusanooPhase minimum,
            double chakra, int cooldown) {
        return power(id, kind, minimum, 0.0D, chakra, cooldown);
    }

    private static SusanooPower power(String id, SusanooPower.Kind kind, SusanooPhase minimum,
            double masteryPercent, double chakra, int cooldown) {
        return new SusanooPower(id, kind, minimum, masteryPercent, chakra, cooldown);
    }

    /**
     * Places model and texture in the quavivel namespace. Every Visual gets
     * NydoChakraVfx.SUSANOO_AURA, SusanooVfxController.KEEPALIVE_TICKS, two null slots and the
     * same fixed decimal constants. Only this method's own arguments differ between phases.
     */
    private static SusanooProfile.Visual visual(String model, String texture, float alpha, float surfaceAlpha,
            float smokeAlpha, float textureScrollU, float textureScrollV, float vfxScale) {
        return new SusanooProfile.Visual(new ResourceLocation("quavivel", model),
                new ResourceLocation("quavivel", texture), null, null,
                NydoChakraVfx.SUSANOO_AURA, alpha, true, surfaceAlpha, textureScrollU,
                textureScrollV, 0.995f, smokeAlpha, -0.0009f, 0.0016f, 0.992f,
                SusanooVfxController.KEEPALIVE_TICKS, vfxScale);
    }

    private static SusanooProfile register(SusanooProfile profile) {
        // The key is what m_135815_ returns for the id, the same form byId() reduces a namespaced
        // string to before its lookup.
        String key = profile.id().m_135815_();
        // putIfAbsent keeps the first profile. The exception then aborts class initialization, so
        // a duplicate key fails as soon as SusanooProfiles is first used instead of silently
        // replacing an entry.
        SusanooProfile previous = BY_ID.putIfAbsent(key, profile);
        if (previous != null) {
            throw new IllegalStateException("Duplicate Susanoo profile: " + profile.id());
        }
        return profile;
    }

    public static SusanooProfile byId(String id) {
        // Null, empty or whitespace-only input returns LEGACY without a lookup.
        if (id == null || id.isBlank()) return LEGACY;
        // Accepts either a bare path or a namespaced id; the namespace is dropped, so
        // "other:madara" resolves to the quavivel Madara profile.
        String path = id.indexOf(':') >= 0 ? new ResourceLocation(id).m_135815_() : id;
        // The lookup is exact and case-sensitive: "itachi" finds ITACHI, while "Itachi" or an
        // unregistered id falls back to LEGACY, so the result is never null.
        return BY_ID.getOrDefault(path, LEGACY);
    }

    public static SusanooProfile fromEye(ItemStack eye) {
        // The dynamic eye is checked first and carries its own profile id, resolved through
        // byId(), so an id not registered here yields LEGACY.
        if (eye != null && eye.m_41720_() instanceof ItemDynamicMangekyo.Base dynamic) {
            return byId(dynamic.profile().id());
        }
        // Both fixed mangekyo item bases map to SASUKE; null or any other item gives LEGACY.
        if (eye != null && (eye.m_41720_() instanceof ItemMangekyoSharingan.Base
                || eye.m_41720_() instanceof ItemMangekyoSharinganEternal.Base)) {
            return SASUKE;
        }
        return LEGACY;
    }

    /**
     * Map.copyOf returns an unmodifiable snapshot whose iteration order is unspecified. BY_ID's
     * registration order is therefore not carried over, and callers cannot change the registry
     * through it.
     */
    public static Map<String, SusanooProfile> all() { return Map.copyOf(BY_ID); }
    /**
     * Identity comparison works because byId() and fromEye() return the registered instances
     * themselves; an equal profile built elsewhere would not count.
     */
    public static boolean isMadara(SusanooProfile profile) {
        return profile == MADARA || profile == MADARA_EMS;
    }

    private SusanooProfiles() { }
}
