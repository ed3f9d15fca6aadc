/*
 * Decides, per entity and frame, which Susanoo passes are drawn. Without a shader pack the three
 * renders checks answer true and usesExteriorSurface answers false. With one, smoke is limited to
 * a nearby cage, and surface and glow to a mounted first-person viewer or a nearby entity. Winged
 * glow instead needs both an impact above 0.02 and proximity, whether mounted or not.
 */
package net.quavivel.client.susanoo;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.susanoo.SusanooPhase;

public final class SusanooRenderBudget {
    /**
     * Stored as squares: 4096 for most phases and 2304 for the winged phase, compared directly
     * with camera.m_20280_(entity).
     */
    private static final double SHADER_SURFACE_RANGE_SQR = 64.0 * 64.0;
    private static final double WINGED_SHADER_RANGE_SQR = 48.0 * 48.0;
    private static final float WINGED_IMPACT_GLOW_THRESHOLD = 0.02F;

    public static boolean rendersSmoke(final EntitySusanooBase entity) {
        return !SusanooRenderEngine.shaderPackActive()
                || entity.getSusanooPhase() == SusanooPhase.CAGE && isNearCamera(entity);
    }

    public static boolean rendersSurface(final EntitySusanooBase entity) {
        return !SusanooRenderEngine.shaderPackActive()
                || isMountedFirstPerson(entity) || isNearCamera(entity);
    }

    public static boolean rendersGlow(final EntitySusanooBase entity, final float impact) {
        if (!SusanooRenderEngine.shaderPackActive()) return true;
        if (entity.getSusanooPhase() == SusanooPhase.WINGED) {
            return impact > WINGED_IMPACT_GLOW_THRESHOLD && isNearCamera(entity);
        }
        return isMountedFirstPerson(entity) || isNearCamera(entity);
    }

    public static boolean usesExteriorSurface(final EntitySusanooBase entity) {
        return SusanooRenderEngine.shaderPackActive() && !isMountedFirstPerson(entity);
    }

    public static boolean isMountedFirstPerson(final EntitySusanooBase entity) {
        final Minecraft minecraft = Minecraft.m_91087_();
        // Requires the client's f_91075_ to be non-null and equal to the entity's m_6688_(), plus
        // the m_90612_ camera check.
        return minecraft.f_91075_ != null && minecraft.f_91075_.equals(entity.m_6688_())
                && minecraft.f_91066_.m_92176_().m_90612_();
    }

    private static boolean isNearCamera(final EntitySusanooBase entity) {
        final Minecraft minecraft = Minecraft.m_91087_();
        final Entity camera = minecraft.m_91288_();
        final double rangeSqr = entity.getSusanooPhase() == SusanooPhase.WINGED
                ? WINGED_SHADER_RANGE_SQR : SHADER_SURFACE_RANGE_SQR;
        // With no camera entity the Susanoo counts as near, so the passes stay on.
        return camera == null || camera.m_20280_(entity) <= rangeSqr;
    }

    private SusanooRenderBudget() {}
}
