/*
 * Manages escort NPCs for ESCORT objectives. spawnMissingEscorts creates an NPC next to the
 * player, writes owner, mission, objective and destination into a compound under the NPC's
 * persistent data, and records the NPC's id in the objective state under EscortUuid. tick, run for
 * each NPC, keeps the escort near its owner and completes the objective through
 * NYDOMissionsService once both are inside the destination radius. onDeath reports failure. That
 * persistent compound is the only state these methods share; an NPC without it is ignored by tick
 * and onDeath.
 */
package net.quavivel.mission;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.customnpc.NYDOCustomNpcConfig;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.entity.EntityNYDOCustomNpc;

public final class NYDOMissionEscortController {
    /**
     * Keys inside the NPC's persistent compound; tick and onDeath read back exactly what
     * spawnMissingEscorts writes under them.
     */
    private static final String ROOT = "NYDOMissionEscort";
    private static final String OWNER = "Owner";
    private static final String MISSION = "Mission";
    private static final String OBJECTIVE = "Objective";
    private static final String DIMENSION = "DestinationDimension";
    private static final String X = "DestinationX";
    private static final String Y = "DestinationY";
    private static final String Z = "DestinationZ";
    private static final String RADIUS = "DestinationRadius";

    private NYDOMissionEscortController() {}

    public static boolean isMissionEscort(EntityNYDOCustomNpc npc) {
        return npc != null && npc.getPersistentData().m_128441_(ROOT);
    }

    /**
     * Returns false if any escort could not be added to the world. Skipped objectives are those
     * lacking state, those marked Complete, and those whose recorded escort is found in some level
     * and passes the living check, so repeated calls only replace escorts that are gone.
     */
    public static boolean spawnMissingEscorts(ServerPlayer player,
            NYDOMissionDefinition definition, CompoundTag missionState) {
        boolean all = true;
        for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
            if (objective.type() != NYDOMissionObjectiveType.ESCORT) continue;
            CompoundTag state = NYDOMissionsService.objectiveState(
                    missionState, objective.id());
            if (state == null || state.m_128471_("Complete")) continue;
            if (state.m_128403_("EscortUuid")) {
                Entity current = null;
                // Looks up the recorded id in every server level and stops at the first match.
                for (ServerLevel level : player.f_8924_.m_129785_()) {
                    current = level.m_8791_(state.m_128342_("EscortUuid"));
                    if (current != null) break;
                }
                if (current instanceof LivingEntity living && living.m_6084_()) continue;
            }
            EntityNYDOCustomNpc npc = new EntityNYDOCustomNpc(player.m_284548_());
            npc.applyNpcConfig(resolveEscortConfig(player, objective.targetId()), true);
            // Spawns 1.5 blocks from the player on both x and z; the spawn anchor is set to that
            // same point.
            npc.m_7678_(player.m_20185_() + 1.5, player.m_20186_(),
                    player.m_20189_() + 1.5, player.m_146908_(), 0F);
            npc.setNydoSpawnAnchor(npc.m_20183_(), npc.m_146908_());
            CompoundTag escort = new CompoundTag();
            escort.m_128362_(OWNER, player.m_20148_());
            escort.m_128359_(MISSION, definition.id().toString());
            escort.m_128359_(OBJECTIVE, objective.id());
            // The destination is copied from the objective at spawn time, so a later change to the
            // definition does not move an escort that already exists.
            escort.m_128359_(DIMENSION, objective.dimensionId().toString());
            escort.m_128405_(X, objective.position().m_123341_());
            escort.m_128405_(Y, objective.position().m_123342_());
            escort.m_128405_(Z, objective.position().m_123343_());
            escort.m_128347_(RADIUS, objective.radius());
            npc.getPersistentData().m_128365_(ROOT, escort);
            // The id reaches the objective state only when the level accepts the NPC; otherwise
            // all becomes false and any earlier id stays.
            if (player.m_284548_().m_7967_(npc)) {
                state.m_128362_("EscortUuid", npc.m_20148_());
            } else {
                all = false;
            }
        }
        return all;
    }

    /**
     * Returns defaults for a null player or a null or AIR target. Otherwise it returns the config
     * of a loaded custom NPC whose id-based identity equals the target, else a world-data preset,
     * else defaults. For quavivel:custom_npc/guard the preset keys tried are guard, then
     * custom_npc/guard.
     */
    private static NYDOCustomNpcConfig resolveEscortConfig(
            ServerPlayer player, ResourceLocation targetId) {
        if (player == null || targetId == null || targetId.equals(NYDOMissionObjectiveDefinition.AIR)) {
            return NYDOCustomNpcConfig.defaults();
        }
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity value : level.m_8583_()) {
                if (value instanceof EntityNYDOCustomNpc npc
                        && targetId.equals(NYDOMissionNpcTargets.identity(npc))) {
                    return npc.getNpcConfig();
                }
            }
        }
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
        String path = targetId.m_135815_();
        String key = path.startsWith("custom_npc/")
                ? path.substring("custom_npc/".length())
                : path;
        return data.preset(key).or(() -> data.preset(path))
                .orElse(NYDOCustomNpcConfig.defaults());
    }

    /**
     * Returns false only for a null, non-escort or guarded entity; true means the tick was handled
     * here. An escort without an owner entry is removed. If no owner is found or the owner fails
     * the living check, navigation is stopped and the escort waits. The rest runs only when the
     * tick counter is a multiple of 10.
     */
    public static boolean tick(EntityNYDOCustomNpc escort) {
        if (escort == null || escort.m_9236_().m_5776_() || !isMissionEscort(escort)) return false;
        CompoundTag data = escort.getPersistentData().m_128469_(ROOT);
        if (!data.m_128403_(OWNER)) {
            escort.m_146870_();
            return true;
        }
        ServerPlayer owner = escort.m_20194_() == null ? null
                : escort.m_20194_().m_6846_().m_11259_(data.m_128342_(OWNER));
        escort.m_6710_(null);
        if (owner == null || !owner.m_6084_()) {
            escort.m_21573_().m_26573_();
            return true;
        }
        if (escort.f_19797_ % 10 != 0) return true;
        // When the escort is in another level, it is moved to the owner's level and placed beside
        // them; the destination check waits for a later tick.
        if (escort.m_9236_() != owner.m_9236_()) {
            Entity moved = escort.m_5489_(owner.m_284548_());
            if (moved instanceof EntityNYDOCustomNpc destination) {
                destination.m_7678_(owner.m_20185_() + 1.5, owner.m_20186_(),
                        owner.m_20189_() + 1.5, owner.m_146908_(), 0F);
                destination.m_21573_().m_26573_();
            }
            return true;
        }
        // A missing or unparsable stored dimension falls back to OVERWORLD.
        ResourceLocation dimension = ResourceLocation.m_135820_(data.m_128461_(DIMENSION));
        if (dimension == null) dimension = NYDOMissionObjectiveDefinition.OVERWORLD;
        // Adding 0.5 to x and z aims at the centre of the stored block.
        Vec3 target = new Vec3(data.m_128451_(X) + 0.5D,
                data.m_128451_(Y), data.m_128451_(Z) + 0.5D);
        // Radius is at least 1 and distances are compared squared: with radius 8, both owner and
        // escort must be within squared distance 64 of the target.
        double radius = Math.max(1D, data.m_128459_(RADIUS));
        boolean sameDimension = owner.m_9236_().m_46472_()
                .m_135782_().equals(dimension) && escort.m_9236_()
                .m_46472_().m_135782_().equals(dimension);
        if (sameDimension && owner.m_20238_(target) <= radius * radius
                && escort.m_20238_(target) <= radius * radius) {
            NYDOMissionsService.completeEscort(owner, data.m_128461_(MISSION),
                    data.m_128461_(OBJECTIVE));
            escort.m_146870_();
            return true;
        }
        double distance = escort.m_20280_(owner);
        // Checked in order: beyond 48 blocks (squared 2304) the escort is placed beside the owner.
        // Beyond 3.5 (squared 12.25) it paths toward the owner at speed 1.08. Otherwise it heads
        // for the target if the owner is within twice the radius (radius squared times 4), and
        // stops if not.
        if (distance > 48D * 48D && escort.m_9236_() == owner.m_9236_()) {
            escort.m_6021_(owner.m_20185_() + 1.5, owner.m_20186_(), owner.m_20189_() + 1.5);
            escort.m_21573_().m_26573_();
        } else if (escort.m_9236_() == owner.m_9236_() && distance > 3.5D * 3.5D) {
            escort.m_21573_().m_5624_(owner, 1.08D);
        } else if (sameDimension && owner.m_20238_(target) <= radius * radius * 4D) {
            escort.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1D);
        } else {
            escort.m_21573_().m_26573_();
        }
        return true;
    }

    /**
     * Returns true for any escort NPC, even when no owner can be found to receive the failure.
     */
    public static boolean onDeath(LivingEntity entity) {
        if (!(entity instanceof EntityNYDOCustomNpc escort)
                || !escort.getPersistentData().m_128441_(ROOT)) return false;
        CompoundTag data = escort.getPersistentData().m_128469_(ROOT);
        if (escort.m_20194_() != null && data.m_128403_(OWNER)) {
            ServerPlayer owner = escort.m_20194_().m_6846_().m_11259_(data.m_128342_(OWNER));
            if (owner != null) {
                NYDOMissionsService.failEscort(owner, data.m_128461_(MISSION),
                        data.m_128461_(OBJECTIVE));
            }
        }
        return true;
    }
}
