package net.quavivel.susanoo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.vfx.NydoVfx;

/** Owns phase idle effects and latecomer replay for the complete Susanoo body. */
public final class SusanooVfxController {
    /** Default interval, in ticks, between idle effect refreshes. */
    public static final int KEEPALIVE_TICKS = 1180;
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);

    public static void tick(EntitySusanooBase entity, SusanooPhase phase) {
        // Runs on the server only, and only while the entity is alive.
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) return;
        SusanooProfile.Visual visual = entity.getSusanooProfile().visual(phase);
        ResourceLocation effect = visual.idleVfx();
        if (effect == null) return;
        int interval = visual.vfxIntervalTicks();
        // Play on the first tick, then once per interval.
        if (entity.f_19797_ != 1 && entity.f_19797_ % interval != 1) return;
        NydoVfx.playTracking(entity.m_9236_(), effect, center(entity), UP,
                entity, null, visual.vfxScale(), entity.getFlameColor());
    }

    /** Resends the current phase effect to a single player. */
    public static void replay(EntitySusanooBase entity, ServerPlayer player) {
        // Unlike tick, this does not check m_6084_, so a body that is not yet removed can still be
        // replayed.
        if (entity == null || player == null || entity.m_213877_()) return;
        SusanooProfile.Visual visual = entity.getSusanooProfile().visual(entity.getSusanooPhase());
        if (visual.idleVfx() == null) return;
        NydoVfx.sendTo(player, visual.idleVfx(), center(entity), UP,
                entity, null, visual.vfxScale(), entity.getFlameColor());
    }

    /**
     * Whether {@code effect} is the idle effect of the living body's current phase.
     */
    public static boolean isActive(EntitySusanooBase entity, ResourceLocation effect) {
        if (entity == null || effect == null || entity.m_213877_() || !entity.m_6084_()) return false;
        return effect.equals(entity.getSusanooProfile().visual(entity.getSusanooPhase()).idleVfx());
    }

    /**
     * Effects are anchored at half the entity's height above its position.
     */
    private static Vec3 center(EntitySusanooBase entity) {
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }

    private SusanooVfxController() { }
}
