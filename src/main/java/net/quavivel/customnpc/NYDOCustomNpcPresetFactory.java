/*
 * Turns a custom NPC config into an AI preset through the preset builder. Rank sets target range,
 * pursuit speed and movement cap, role decides whether the NPC engages first, and the jutsu the
 * catalog selects are appended. The level may be null and is only passed to faction resolution.
 */
package net.quavivel.customnpc;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.quavivel.ai.NYDOAINinjaEngagementMode;
import net.quavivel.ai.NYDOAINinjaPreset;
import net.quavivel.ai.NYDOAITaijutsuControlMode;

/**
 * Produces the AI preset for a custom NPC configuration.
 */
public final class NYDOCustomNpcPresetFactory {
    public static NYDOAINinjaPreset create(NYDOCustomNpcConfig config) {
        return create(config, null);
    }

    public static NYDOAINinjaPreset create(NYDOCustomNpcConfig config, ServerLevel level) {
        NYDOCustomNpcRank rank = config.rank();
        // The preset id depends only on rank: JONIN gives quavivel:custom_npc/runtime_jonin, so
        // configs of the same rank share an id.
        NYDOAINinjaPreset.Builder builder = NYDOAINinjaPreset
                .builder(id("runtime_" + rank.name().toLowerCase(Locale.ROOT)))
                .taijutsuStyle(config.taijutsuStyleId())
                .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
                .engagementMode(config.role().combatEnabled()
                        ? NYDOAINinjaEngagementMode.PROACTIVE
                        : NYDOAINinjaEngagementMode.RETALIATE_ONLY)
                .faction(NYDOCustomNpcFactionRegistry.resolve(config.factionId(), level))
                .targetRanges(rank == NYDOCustomNpcRank.KAGE ? 64.0 : 48.0, 20.0)
                .meleeRange(3.4)
                .pursuitSpeed(rank.ordinal() >= NYDOCustomNpcRank.JONIN.ordinal() ? 1.3 : 1.2)
                .movementLimits(Math.min(0.48, rank.movementSpeed() + 0.12), 1.0)
                .combatBias(0.35, 0.0)
                .chakra(config.chakraCapacity(), config.combatChakraRegen(),
                        config.idleChakraRegen())
                .tetherRange(config.homeRadius())
                .retreatHealthRatio(0.0);

        for (NYDOCustomNpcJutsuCatalog.Entry entry : NYDOCustomNpcJutsuCatalog.selected(config)) {
            builder.jutsu(entry.descriptor());
        }
        return builder.build();
    }

    private NYDOCustomNpcPresetFactory() {
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("quavivel", "custom_npc/" + path);
    }
}
