/*
 * Sends start and stop packets for cinematic sequences to chosen server players over
 * QuavivelNetwork.PACKET_HANDLER. Each start path first checks that its actors share the same
 * level object as the viewer or caster. It then reads the current tick and a random seed once from
 * a source player. Those values go into a NydoCinematicMessage along with the resource location
 * and two actor values. play targets one viewer, playForCasterAndTarget the caster and a player
 * target, and playForNearbyObservers the players near the caster, while stop sends the stop form
 * of the message.
 */
package net.quavivel.cinematic;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Quavivel;
import net.quavivel.network.QuavivelNetwork;

/**
 * Sends full-screen cinematic camera sequences to explicitly chosen player
 * viewers.
 */
public final class NydoCinematic {
    /**
     * An actor given as null is replaced by the viewer's own m_19879_() value, so a viewer can
     * watch a sequence with no other actors. A non-null actor must pass isVisibleIn or nothing is
     * sent.
     */
    public static void play(ServerPlayer viewer, ResourceLocation cinematic, Entity caster, Entity target) {
        if (viewer == null || cinematic == null) return;
        if (!isVisibleIn(viewer, caster) || !isVisibleIn(viewer, target)) {
            Quavivel.LOGGER.warn("Ignoring cinematic {} with actors outside viewer {} dimension",
                    cinematic, viewer.m_36316_().getName());
            return;
        }
        int casterId = caster == null ? viewer.m_19879_() : caster.m_19879_();
        int targetId = target == null ? viewer.m_19879_() : target.m_19879_();
        // The tick and seed are taken from the viewer at the moment of the call and passed
        // unchanged into the message.
        long startTick = viewer.m_284548_().m_46467_();
        long seed = viewer.m_217043_().m_188505_();
        send(viewer, cinematic, casterId, targetId, startTick, seed);
    }

    public static void playForBoth(ServerPlayer caster, ServerPlayer target, ResourceLocation cinematic) {
        playForCasterAndTarget(caster, target, cinematic);
    }

    /**
     * The message goes only to the caster, and to the target when it is a ServerPlayer other than
     * the caster. A non-player target only supplies its m_19879_() value as targetId. The
     * LinkedHashSet keeps the caster first and holds each player once.
     */
    public static void playForCasterAndTarget(ServerPlayer caster, Entity target, ResourceLocation cinematic) {
        if (caster == null || cinematic == null) return;
        if (target != null && target.m_9236_() != caster.m_9236_()) {
            Quavivel.LOGGER.warn("Ignoring cinematic {} with caster and target in different dimensions", cinematic);
            return;
        }
        int targetId = target == null ? caster.m_19879_() : target.m_19879_();
        long startTick = caster.m_284548_().m_46467_();
        long seed = caster.m_217043_().m_188505_();
        Set<ServerPlayer> audience = new LinkedHashSet<>();
        audience.add(caster);
        if (target instanceof ServerPlayer targetPlayer && targetPlayer != caster) audience.add(targetPlayer);

        // One message is built and sent to every member of the audience, so both players get the
        // same startTick and seed.
        NydoCinematicMessage message = NydoCinematicMessage.start(
                cinematic, caster.m_19879_(), targetId, startTick, seed);
        for (ServerPlayer viewer : audience) {
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer), message);
        }
        // The log names the target player, or prints the numeric targetId when the target is not a
        // ServerPlayer.
        Quavivel.LOGGER.debug("Dispatched private cinematic {} to {} participant(s): caster={}, target={}",
                cinematic, audience.size(), caster.m_36316_().getName(),
                target instanceof ServerPlayer targetPlayer ? targetPlayer.m_36316_().getName() : targetId);
    }

    /**
     * Sends the cinematic to living, non-spectating players within the given
     * radius of the caster, excluding the caster.
     */
    public static void playForNearbyObservers(ServerPlayer caster, Entity target,
                                              ResourceLocation cinematic, double radius) {
        // Non-finite, zero or negative radii are rejected before squaring. Unlike the other start
        // paths, a target in another level returns here without logging.
        if (caster == null || cinematic == null || !Double.isFinite(radius) || radius <= 0.0) return;
        if (target != null && target.m_9236_() != caster.m_9236_()) return;
        // Distances are compared squared. For example, radius 8.0 becomes 64.0, and a viewer
        // passes when m_20280_(caster) is at most 64.0.
        double radiusSqr = radius * radius;
        int targetId = target == null ? caster.m_19879_() : target.m_19879_();
        long startTick = caster.m_284548_().m_46467_();
        long seed = caster.m_217043_().m_188505_();
        NydoCinematicMessage message = NydoCinematicMessage.start(
                cinematic, caster.m_19879_(), targetId, startTick, seed);
        // The count is used only for the debug log.
        int audience = 0;
        for (ServerPlayer viewer : caster.m_284548_().m_6907_()) {
            if (viewer == caster || viewer.m_5833_() || !viewer.m_6084_()
                    || viewer.m_20280_(caster) > radiusSqr) continue;
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer), message);
            audience++;
        }
        Quavivel.LOGGER.debug("Dispatched nearby observer cinematic {} to {} player(s) around {}",
                cinematic, audience, caster.m_36316_().getName());
    }

    private static void send(ServerPlayer viewer, ResourceLocation cinematic,
                             int casterId, int targetId, long startTick, long seed) {
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer),
                NydoCinematicMessage.start(cinematic, casterId, targetId, startTick, seed));
    }

    /**
     * A null entity always passes. Otherwise the entity's m_9236_() must be the very same object
     * as the viewer's m_284548_(), compared by reference.
     */
    private static boolean isVisibleIn(ServerPlayer viewer, Entity entity) {
        return entity == null || entity.m_9236_() == viewer.m_284548_();
    }

    /**
     * Sends the stop form of the message to this viewer alone; a null viewer is ignored.
     */
    public static void stop(ServerPlayer viewer) {
        if (viewer == null) return;
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer),
                NydoCinematicMessage.stop());
    }

    private NydoCinematic() {}
}
