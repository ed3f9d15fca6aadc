/*
 * Validated visual settings for one NPC. The compact constructor repairs each field: a null mode
 * or entity type falls back to its default, Geo model and animation paths must end in the right
 * suffix and fit in 256 characters, and animation names are reduced to a restricted character set
 * and 96 characters. load reads string keys and relies on that constructor, so any stored value,
 * even a corrupt one, yields a usable config. save writes all seven fields.
 */
package net.quavivel.customnpc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Visual settings for one NPC: the NYDO model, a registered entity type,
 * or explicit GeckoLib model/animation resources.
 */
public record NYDOCustomNpcVisualConfig(
        NYDOCustomNpcVisualMode mode,
        ResourceLocation entityTypeId,
        ResourceLocation geoModel,
        ResourceLocation geoAnimation,
        String idleAnimation,
        String walkAnimation,
        String attackAnimation
) {
    /**
     * Defaults used whenever a field is missing or rejected.
     */
    public static final ResourceLocation DEFAULT_ENTITY = id("minecraft", "pig");
    public static final ResourceLocation DEFAULT_GEO =
            id("quavivel", "geo/nydo_custom_npc.geo.json");
    public static final ResourceLocation DEFAULT_ANIMATION =
            id("quavivel", "animations/nydo_custom_npc.animation.json");

    public NYDOCustomNpcVisualConfig {
        mode = mode == null ? NYDOCustomNpcVisualMode.NYDO_MODEL : mode;
        entityTypeId = entityTypeId == null ? DEFAULT_ENTITY : entityTypeId;
        // quavivel:geo/ninja.json lacks the .geo.json suffix, so it is replaced by DEFAULT_GEO.
        geoModel = validResource(geoModel, ".geo.json") ? geoModel : DEFAULT_GEO;
        geoAnimation = validResource(geoAnimation, ".animation.json")
                ? geoAnimation : DEFAULT_ANIMATION;
        idleAnimation = animationName(idleAnimation, "idle");
        walkAnimation = animationName(walkAnimation, "walk");
        attackAnimation = animationName(attackAnimation, "attack");
    }

    public static NYDOCustomNpcVisualConfig defaults() {
        return new NYDOCustomNpcVisualConfig(
                NYDOCustomNpcVisualMode.NYDO_MODEL, DEFAULT_ENTITY, DEFAULT_GEO,
                DEFAULT_ANIMATION, "idle", "walk", "attack");
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Mode", mode.name());
        tag.m_128359_("EntityType", entityTypeId.toString());
        tag.m_128359_("GeoModel", geoModel.toString());
        tag.m_128359_("GeoAnimation", geoAnimation.toString());
        tag.m_128359_("IdleAnimation", idleAnimation);
        tag.m_128359_("WalkAnimation", walkAnimation);
        tag.m_128359_("AttackAnimation", attackAnimation);
        return tag;
    }

    public static NYDOCustomNpcVisualConfig load(CompoundTag tag) {
        NYDOCustomNpcVisualConfig fallback = defaults();
        // A null or empty tag returns the defaults directly; a tag missing only some keys goes
        // through the per-field fallbacks instead.
        if (tag == null || tag.m_128456_()) return fallback;
        return new NYDOCustomNpcVisualConfig(
                enumValue(tag.m_128461_("Mode")),
                resource(tag.m_128461_("EntityType"), fallback.entityTypeId),
                resource(tag.m_128461_("GeoModel"), fallback.geoModel),
                resource(tag.m_128461_("GeoAnimation"), fallback.geoAnimation),
                tag.m_128461_("IdleAnimation"),
                tag.m_128461_("WalkAnimation"),
                tag.m_128461_("AttackAnimation"));
    }

    private static boolean validResource(ResourceLocation id, String suffix) {
        return id != null && id.m_135815_().endsWith(suffix)
                && id.toString().length() <= 256;
    }

    private static String animationName(String value, String fallback) {
        if (value == null) return fallback;
        // Removes every character other than letters, digits, dot, underscore, slash and hyphen,
        // so " run fast! " becomes "runfast". If nothing remains, the fallback name is used.
        String clean = value.replaceAll("[^A-Za-z0-9._/-]", "").trim();
        if (clean.isEmpty()) return fallback;
        // Names longer than 96 characters are cut to their first 96.
        return clean.substring(0, Math.min(96, clean.length()));
    }

    private static NYDOCustomNpcVisualMode enumValue(String value) {
        try {
            return NYDOCustomNpcVisualMode.valueOf(value);
        } catch (IllegalArgumentException exception) {
            return NYDOCustomNpcVisualMode.NYDO_MODEL;
        }
    }

    private static ResourceLocation resource(String value, ResourceLocation fallback) {
        // Text that does not parse gives null and so the fallback. A path that parses but has the
        // wrong suffix is still caught by the constructor.
        ResourceLocation parsed = ResourceLocation.m_135820_(value);
        return parsed == null ? fallback : parsed;
    }

    private static ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
