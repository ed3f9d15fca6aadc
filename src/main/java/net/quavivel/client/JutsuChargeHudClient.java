/*
 * At the end of each client tick, shows jutsu progress through mc.f_91065_ while a ninja player is
 * using a jutsu item whose current jutsu has a positive powerup delay. It shows a seal count while
 * the hand-sign sequence runs, then the jutsu's own charge text. Every exit path writes showing,
 * which other code reads through isShowingChargeReadout.
 */
package net.quavivel.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerTracker;
import net.quavivel.item.ItemJutsu;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JutsuChargeHudClient {
    private static boolean showing;

    private JutsuChargeHudClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91065_ == null || !player.m_6117_() || !PlayerTracker.isNinja(player)) {
            showing = false;
            return;
        }

        ItemStack stack = player.m_21211_();
        if (!(stack.m_41720_() instanceof ItemJutsu.Base base)) {
            showing = false;
            return;
        }
        ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(stack);
        if (jutsu == null || jutsu.jutsu.getPowerupDelay() <= 0f) {
            showing = false;
            return;
        }

        ItemJutsu.HandSignPlan seals = ItemJutsu.getHandSignPlan(stack, player);
        // m_21252_ is clamped at 0, so a negative value counts as no elapsed ticks.
        int elapsed = Math.max(0, player.m_21252_());
        if (seals.isEnabled() && !seals.isSequenceComplete(elapsed)) {
            int interval = Math.max(1, seals.getMovementIntervalTicks());
            // Each started interval counts one seal. With interval 5 and 3 movements, elapsed 1 to
            // 5 gives 1, 6 gives 2, and 11 or more gives 3; elapsed 0 gives 0.
            int done = elapsed <= 0 ? 0 : Math.min(seals.getMovementCount(), ((elapsed - 1) / interval) + 1);
            showing = true;
            mc.f_91065_.m_93063_(Component.m_237110_("chattext.quavivel.jutsu.sealing", done, seals.getMovementCount())
                    .m_130940_(ChatFormatting.AQUA), false);
            return;
        }

        // Once sealing is complete or disabled, nothing is shown until getChargePower is positive.
        float power = base.getChargePower(stack, player, player.m_21212_());
        if (power <= 0f) {
            showing = false;
            return;
        }
        showing = true;
        mc.f_91065_.m_93063_(jutsu.jutsu.getChargeText(power), false);
    }

    public static boolean isShowingChargeReadout() {
        return showing;
    }
}
