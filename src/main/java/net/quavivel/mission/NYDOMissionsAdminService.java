/*
 * Server-side operations for administrators editing stored missions. Each one first checks edit
 * permission and, if it is lacking, returns an empty result or false. A save must pass an
 * ADMIN-source check, a structural check and content validation before it reaches world data. A
 * delete is refused while the mission is still referenced. npcTargets gathers loaded custom NPCs
 * across all levels as selectable objective targets.
 */
package net.quavivel.mission;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.customnpc.NYDOContentIntegrity;
import net.quavivel.customnpc.NYDOCustomNpcPermissions;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.entity.EntityNYDOCustomNpc;

public final class NYDOMissionsAdminService {
    /**
     * One selectable NPC: its identity, display name, and the dimension and block position where
     * it was found.
     */
    public record NpcTarget(ResourceLocation id, String name, ResourceLocation dimension, BlockPos position) {
    }

    private NYDOMissionsAdminService() {
    }

    public static List<NYDOMissionDefinition> list(ServerPlayer administrator) {
        if (!NYDOCustomNpcPermissions.canEdit(administrator)) return List.of();
        return NYDOCustomNpcWorldData.get(administrator.f_8924_).missions();
    }

    public static Optional<NYDOMissionDefinition> find(ServerPlayer administrator, ResourceLocation id) {
        if (!NYDOCustomNpcPermissions.canEdit(administrator)) return Optional.empty();
        return NYDOCustomNpcWorldData.get(administrator.f_8924_).mission(id);
    }

    /**
     * Definitions of any other source are rejected here, including the catalog's SINGLEPLAYER
     * built-ins.
     */
    public static boolean save(ServerPlayer administrator, NYDOMissionDefinition definition) {
        if (!NYDOCustomNpcPermissions.canEdit(administrator) || definition == null
                || definition.source() != NYDOMissionSource.ADMIN || !isStructurallyValid(definition)) return false;
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(administrator.f_8924_);
        // validateMission reports problems as text, and only an empty result lets the mission be
        // stored.
        if (!"".equals(NYDOContentIntegrity.validateMission(data, definition))) return false;
        data.putMission(definition);
        return true;
    }

    /**
     * Checks shape only: there must be at least one objective, no null entry, and a real target
     * where the objective's type needs one.
     */
    public static boolean isStructurallyValid(NYDOMissionDefinition definition) {
        if (definition == null || definition.objectives().isEmpty()) return false;
        for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
            if (objective == null) return false;
            switch (objective.type()) {
                case KILL, DIALOGUE, ESCORT -> {
                    if (NYDOMissionObjectiveDefinition.AIR.equals(objective.targetId())) return false;
                }
                case FETCH -> {
                    if (objective.targetStack().m_41619_()
                            || ForgeRegistries.ITEMS.getKey(objective.targetStack().m_41720_()) == null) return false;
                }
                // BIOME and STRUCTURE objectives must name a target. Other location kinds, such as
                // DIMENSION, may leave it as air.
                case LOCATION -> {
                    if ((objective.locationKind() == NYDOMissionLocationKind.BIOME
                            || objective.locationKind() == NYDOMissionLocationKind.STRUCTURE)
                            && NYDOMissionObjectiveDefinition.AIR.equals(objective.targetId())) return false;
                }
            }
        }
        return true;
    }

    public static boolean delete(ServerPlayer administrator, ResourceLocation id) {
        if (!NYDOCustomNpcPermissions.canEdit(administrator) || id == null) return false;
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(administrator.f_8924_);
        // The reference check runs first, so a mission still in use is not removed. The method
        // returns false either when the mission is referenced or when removeMission reports
        // failure.
        return !NYDOContentIntegrity.missionIsReferenced(data, id) && data.removeMission(id);
    }

    public static List<NpcTarget> npcTargets(ServerPlayer administrator) {
        if (!NYDOCustomNpcPermissions.canEdit(administrator)) return List.of();
        // Keyed by NPC identity, so an identity seen more than once keeps only its first sighting
        // in level iteration order.
        LinkedHashMap<ResourceLocation, NpcTarget> targets = new LinkedHashMap<>();
        for (ServerLevel level : administrator.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof EntityNYDOCustomNpc npc) {
                    ResourceLocation id = NYDOMissionNpcTargets.identity(npc);
                    targets.putIfAbsent(id, new NpcTarget(id, npc.getNpcConfig().name(),
                            level.m_46472_().m_135782_(), npc.m_20183_().m_7949_()));
                }
            }
        }
        var out = new ArrayList<>(targets.values());
        // Sorted case-insensitively by display name, then returned as an unmodifiable copy.
        out.sort(Comparator.comparing(value -> value.name().toLowerCase(Locale.ROOT)));
        return List.copyOf(out);
    }
}
