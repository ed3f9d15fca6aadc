/*
 * Entry points for triggering visual effects. Each public call checks its inputs and builds one
 * NydoVfxTriggerMessage through createMessage. From a ServerLevel it sends that message over
 * QuavivelNetwork.PACKET_HANDLER; on the client it queues it straight into NydoVfxEngine. play
 * targets players near the origin, playTracking targets players tracking the source, and sendTo
 * targets one player.
 */
package net.quavivel.vfx;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.vfx.NydoVfxEngine;
import net.quavivel.network.QuavivelNetwork;

public final class NydoVfx
{
    /**
     * Entity id written into messages when no source or target is given; also the default owner id
     * in NydoPersistentVfxSource.
     */
    public static final int NO_ENTITY = -1;
    /**
     * Color value meaning no override, passed by play's short form and by the anchored emitter.
     */
    public static final int NO_COLOR_OVERRIDE = 0;
    public static final double DEFAULT_TRACKING_RANGE = 96.0D;

    public static ResourceLocation id(String path)
    {
        return new ResourceLocation("quavivel", path);
    }

    /** Plays an effect without source or target, at unit scale and the default range. */
    public static void play(Level level, ResourceLocation effect, Vec3 origin, Vec3 direction)
    {
        play(level, effect, origin, direction, null, null, 1.0F, NO_COLOR_OVERRIDE, DEFAULT_TRACKING_RANGE);
    }

    public static void play(Level level, ResourceLocation effect, Vec3 origin, Vec3 direction, Entity source,
                            Entity target, float scale, int colorOverride, double trackingRange)
    {
        // Null arguments drop the call silently instead of throwing.
        if (level == null || effect == null || origin == null || direction == null)
        {
            return;
        }
        // Non-finite coordinates, scale or range also drop the call, so NaN or infinity never
        // reaches the packet or the clamps below.
        if (!Double.isFinite(origin.f_82479_) || !Double.isFinite(origin.f_82480_) || !Double.isFinite(origin.f_82481_)
                || !Double.isFinite(direction.f_82479_) || !Double.isFinite(direction.f_82480_)
                || !Double.isFinite(direction.f_82481_)
                || !Float.isFinite(scale)
                || !Double.isFinite(trackingRange))
        {
            return;
        }

        // Range is clamped to 1..256 blocks: 500 becomes 256 and 0.5 becomes 1.
        double safeRange = Math.max(1.0D, Math.min(trackingRange, 256.0D));
        NydoVfxTriggerMessage message = createMessage(effect, origin, direction, source, target,
                scale, colorOverride);
        // On the server the packet goes to players within safeRange of origin, in the level
        // identified by serverLevel.m_46472_().
        if (level instanceof ServerLevel serverLevel)
        {
            QuavivelNetwork.PACKET_HANDLER.send(
                    PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                            origin.f_82479_, origin.f_82480_, origin.f_82481_, safeRange, serverLevel.m_46472_())),
                    message);
        }
        else if (level.m_5776_())
        {
            // On a client the message skips the network and is queued locally; DistExecutor keeps
            // the client engine class from being touched on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NydoVfxEngine.get().enqueue(message));
        }
    }

    /** Sends to players tracking {@code source} and includes {@code source} when it is a player. */
    public static void playTracking(Level level, ResourceLocation effect, Vec3 origin, Vec3 direction,
                                    Entity source, Entity target, float scale, int colorOverride)
    {
        // Unlike play, a missing source also aborts, because the distributor below is keyed on it;
        // no range is taken here.
        if (level == null || source == null || effect == null || origin == null || direction == null
                || !valid(origin, direction, scale))
        {
            return;
        }

        NydoVfxTriggerMessage message = createMessage(effect, origin, direction, source, target,
                scale, colorOverride);
        if (level instanceof ServerLevel)
        {
            // Reaches every player tracking source, plus source itself when it is a player.
            QuavivelNetwork.PACKET_HANDLER.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> source), message);
        }
        else if (level.m_5776_())
        {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NydoVfxEngine.get().enqueue(message));
        }
    }

    public static void sendTo(ServerPlayer player, ResourceLocation effect, Vec3 origin, Vec3 direction,
                              Entity source, Entity target, float scale, int colorOverride)
    {
        // Sent straight to the one player, with no level or side branch.
        if (player == null || effect == null || origin == null || direction == null
                || !valid(origin, direction, scale))
        {
            return;
        }
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                createMessage(effect, origin, direction, source, target, scale, colorOverride));
    }

    private static NydoVfxTriggerMessage createMessage(ResourceLocation effect, Vec3 origin, Vec3 direction,
                                                       Entity source, Entity target, float scale,
                                                       int colorOverride)
    {
        // Directions whose m_82556_ value is below 1.0E-8 become unit +Z (0, 0, 1); all others go
        // through m_82541_.
        Vec3 safeDirection = direction.m_82556_() < 1.0E-8D ? new Vec3(0.0D, 0.0D, 1.0D)
                : direction.m_82541_();
        // Scale is clamped to 0.01..64: 100 becomes 64 and 0 becomes 0.01.
        float safeScale = Math.max(0.01F, Math.min(scale, 64.0F));
        int sourceId = source == null ? NO_ENTITY : source.m_19879_();
        int targetId = target == null ? NO_ENTITY : target.m_19879_();
        // A fresh seed per message; each public call builds one message, so every recipient of
        // that call gets the same seed.
        long seed = ThreadLocalRandom.current().nextLong();
        return new NydoVfxTriggerMessage(effect, origin, safeDirection, sourceId, targetId, seed,
                safeScale, colorOverride);
    }

    /**
     * Same finiteness checks as play, minus the range.
     */
    private static boolean valid(Vec3 origin, Vec3 direction, float scale)
    {
        return Double.isFinite(origin.f_82479_) && Double.isFinite(origin.f_82480_) && Double.isFinite(origin.f_82481_)
                && Double.isFinite(direction.f_82479_) && Double.isFinite(direction.f_82480_)
                && Double.isFinite(direction.f_82481_) && Float.isFinite(scale);
    }

    private NydoVfx()
    {
    }
}
