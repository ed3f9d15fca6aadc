/*
 * At the end of each client tick, walks every player in the client level and plays the
 * CHAKRA_CHARGE effect at the position of each one. A player qualifies only when
 * NarutoPlayerAnimatorClient reports an active jutsu cast and that cast's stack holds a jutsu with
 * a positive powerup delay.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.ItemJutsu;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydochakra.NydoChakraVfx;

/**
 * Client-side chakra charge aura, played each tick around every player that is
 * casting a jutsu with a powerup delay.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ChakraChargeAuraClient {

    /**
     * The direction vector passed to the effect, pointing straight up.
     */
    private static final Vec3 RISE = new Vec3(0.0, 1.0, 0.0);

    private ChakraChargeAuraClient() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering on END makes the effect run once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
            if (!NarutoPlayerAnimatorClient.isJutsuCastActive(player)) continue;
            ItemStack cast = NarutoPlayerAnimatorClient.getActiveJutsuCastStack(player);
            if (!hasChargeableJutsu(cast)) continue;
            NydoVfx.play(player.m_9236_(), NydoChakraVfx.CHAKRA_CHARGE, player.m_20182_(), RISE, player, null, 1.0f, 0, 64.0);
        }
    }

    private static boolean hasChargeableJutsu(ItemStack cast) {
        // Empty stacks are rejected before ItemJutsu is asked for the current jutsu.
        if (cast.m_41619_()) return false;
        ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(cast);
        // A null jutsu, or a powerup delay of zero or below, means the cast is not chargeable.
        return jutsu != null && jutsu.jutsu.getPowerupDelay() > 0.0f;
    }
}
