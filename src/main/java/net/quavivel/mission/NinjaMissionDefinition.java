package net.quavivel.mission;

import net.minecraft.resources.ResourceLocation;

public record NinjaMissionDefinition(
        String id,
        NinjaMissionRank rank,
        String titleKey,
        String descriptionKey,
        ResourceLocation targetEntity,
        int baseRequired,
        double baseNinjaXp,
        long baseRyo,
        boolean bossTarget) {
    /**
     * Normalises input: blank id is rejected, a missing rank becomes D, and blank keys derive from
     * the id, e.g. id "x" gives "mission.quavivel.x.title".
     */
    public NinjaMissionDefinition {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("mission id cannot be blank");
        }
        rank = rank == null ? NinjaMissionRank.D : rank;
        titleKey = titleKey == null || titleKey.isBlank()
                ? "mission.quavivel." + id + ".title"
                : titleKey;
        descriptionKey = descriptionKey == null || descriptionKey.isBlank()
                ? "mission.quavivel." + id + ".desc"
                : descriptionKey;
        // At least one target is always required; rewards are clamped so they are never negative.
        baseRequired = Math.max(1, baseRequired);
        baseNinjaXp = Math.max(0.0D, baseNinjaXp);
        baseRyo = Math.max(0L, baseRyo);
    }
}
