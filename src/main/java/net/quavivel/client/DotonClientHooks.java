/*
 * Client event handlers for the Doton no-clip state, subscribed on the client bus for mod id
 * voidscythe. While ItemDoton.isNoClip holds and m_5833_ is false, onMovementInput sets f_19794_
 * and adjusts the local entity's vertical velocity on every input update. onRenderNameTag hides
 * the name tag of any living entity in that state.
 */
package net.quavivel.client;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.ItemDoton;

/**
 * Cliente del Doton no-clip.
 *
 * Aquí reemplazamos localmente el input vertical:
 * - mantener salto sube a +0.12;
 * - agacharse con Kamui cae a -0.12.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class DotonClientHooks {

    /**
     * The same magnitude is used for rising and, negated, for the kamui_intangible descent.
     */
    private static final double HIDE_IN_ROCK_ASCEND_SPEED = 0.12D;

    private DotonClientHooks() {}

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player e = event.getEntity();
        if (!ItemDoton.isNoClip(e) || e.m_5833_()) return;

        Vec3 m = e.m_20184_();
        // Set on every update while no-clip holds; this handler never sets it back to false.
        e.f_19794_ = true;

        // The kamui_intangible branch is tested first, so when both input flags are set the entity
        // descends. min and max keep any faster existing motion: -0.3 stays -0.3 when descending,
        // while 0.05 is raised to 0.12 when rising. Horizontal components are passed through
        // unchanged.
        if (e.getPersistentData().m_128471_("kamui_intangible") && event.getInput().f_108573_) {
            e.m_20334_(m.f_82479_, Math.min(m.f_82480_, -HIDE_IN_ROCK_ASCEND_SPEED), m.f_82481_);
        } else if (event.getInput().f_108572_) {
            e.m_20334_(m.f_82479_, Math.max(m.f_82480_, HIDE_IN_ROCK_ASCEND_SPEED), m.f_82481_);
        }
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof LivingEntity living && ItemDoton.isNoClip(living)) {
            event.setResult(Event.Result.DENY);
        }
    }
}
