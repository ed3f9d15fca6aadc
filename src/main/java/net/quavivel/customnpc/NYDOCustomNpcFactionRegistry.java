/*
 * Maps faction ids to AI faction profiles. A fixed table of built-in profiles, filled once in the
 * static block, is consulted first, and per-level custom definitions from NYDOCustomNpcWorldData
 * come second. Null or unknown ids fall back to NEUTRAL, except when no level is given.
 */
package net.quavivel.customnpc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.quavivel.ai.NYDOAIFactionDisposition;
import net.quavivel.ai.NYDOAIFactionProfile;
import net.quavivel.ai.NYDOAIFactions;

public final class NYDOCustomNpcFactionRegistry {
    /**
     * Insertion order is kept, so builtInIds lists profiles in register order; a second profile
     * with the same id would replace the first.
     */
    private static final Map<ResourceLocation, NYDOAIFactionProfile> BUILT_INS =
        new LinkedHashMap<>();

    static {
        register(NYDOAIFactions.NEUTRAL);
        register(NYDOAIFactions.KONOHA);
        register(NYDOAIFactions.NORMAL_NINJA);
        register(NYDOAIFactions.UCHIHA);
        register(NYDOAIFactions.HYUGA);
        register(NYDOAIFactions.ANBU);
        register(NYDOAIFactions.AKATSUKI);
        register(NYDOAIFactions.ZABUZA);
        register(NYDOAIFactions.OTOGAKURE);
        register(NYDOAIFactions.WILD_BIJU);
    }

    private static void register(NYDOAIFactionProfile profile) {
        BUILT_INS.put(profile.id(), profile);
    }

    public static NYDOAIFactionProfile resolve(ResourceLocation factionId) {
        return resolve(factionId, null);
    }

    /**
     * Order: null gives NEUTRAL, then a built-in match, then the level's custom faction converted
     * by toProfile, or NEUTRAL if absent.
     */
    public static NYDOAIFactionProfile resolve(ResourceLocation factionId, ServerLevel level) {
        if (factionId == null) {
            return NYDOAIFactions.NEUTRAL;
        }
        NYDOAIFactionProfile builtIn = BUILT_INS.get(factionId);
        if (builtIn != null) {
            return builtIn;
        }
        if (level != null) {
            return NYDOCustomNpcWorldData.get(level).faction(factionId)
                .map(NYDOFactionDefinition::toProfile)
                .orElse(NYDOAIFactions.NEUTRAL);
        }
        // Without a level the custom faction cannot be looked up, so treat it as hostile.
        return NYDOAIFactionProfile.builder(factionId)
            .defaultDisposition(NYDOAIFactionDisposition.HOSTILE)
            .build();
    }

    /**
     * Returns a new unmodifiable copy on each call, so callers cannot change the built-in table.
     */
    public static List<ResourceLocation> builtInIds() {
        return List.copyOf(BUILT_INS.keySet());
    }

    private NYDOCustomNpcFactionRegistry() {
    }
}
