/*
 * Lets the local player phase while ItemDoton.isNoClip is true and m_5833_ is false. On each
 * client tick it forces the movement flags, clears f_19789_, and at tick START replaces vertical
 * motion with a fixed speed taken from the movement input. The input handler sets the same flags
 * on each input update but keeps vertical motion that is already faster. wasPhasing carries state
 * between ticks, so m_20242_ is switched back off once, when phasing ends.
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.item.ItemDoton;

public final class KamuiNoClipClient {
    private static final double VERTICAL_SPEED = 0.12D;
    /**
     * Records whether phasing was applied on an earlier tick. It is cleared when there is no
     * player, so a new session starts without a pending reset.
     */
    private static boolean wasPhasing;

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            wasPhasing = false;
            return;
        }
        boolean phasing = !player.m_5833_() && ItemDoton.isNoClip(player);
        if (!phasing) {
            if (wasPhasing) {
                player.m_20242_(false);
            }
            wasPhasing = false;
            return;
        }
        wasPhasing = true;
        player.f_19794_ = true;
        player.m_20242_(true);
        player.f_19789_ = 0.0F;
        player.m_6853_(false);
        // The tick event fires in both phases, so the flags above are written twice per tick while
        // the velocity override runs once.
        if (event.phase == TickEvent.Phase.START) {
            Vec3 deltaMovement = player.m_20184_();
            // Example: with the first input flag held, vertical is 0.12; with only the second,
            // -0.12; with neither, 0, which stops vertical drift while hovering.
            double vertical = player.f_108618_.f_108572_ ? VERTICAL_SPEED : player.f_108618_.f_108573_ ? -VERTICAL_SPEED : 0.0D;
            player.m_20334_(deltaMovement.f_82479_, vertical, deltaMovement.f_82481_);
        }
    }

    @SubscribeEvent
    public static void movementInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;
        if (player.m_5833_() || !ItemDoton.isNoClip(player)) return;
        Vec3 deltaMovement = player.m_20184_();
        player.f_19794_ = true;
        player.m_20242_(true);
        // Unlike the tick handler, this keeps motion that is already faster. A current vertical of
        // -0.3 stays -0.3, while -0.05 becomes -0.12. With neither flag set, vertical motion is
        // left as it is.
        if (event.getInput().f_108573_) {
            player.m_20334_(deltaMovement.f_82479_, Math.min(deltaMovement.f_82480_, -VERTICAL_SPEED), deltaMovement.f_82481_);
        } else if (event.getInput().f_108572_) {
            player.m_20334_(deltaMovement.f_82479_, Math.max(deltaMovement.f_82480_, VERTICAL_SPEED), deltaMovement.f_82481_);
        }
    }

    private KamuiNoClipClient() {}
}
