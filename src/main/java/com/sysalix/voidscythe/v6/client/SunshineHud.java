/*
 * Adds a sunshine meter to the HUD after the hotbar overlay is drawn. It shows only while the
 * main-hand item is SUNSHINE or DIVINE_AXE_RITA. The level comes from the world's time of day,
 * reduced by two world checks, and is drawn as a filled bar with a percentage label. The class
 * holds only a static event handler, so it runs only once registered on the Forge event bus.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class SunshineHud {
    private SunshineHud() {
    }

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Post event) {
        // The Post event fires for each overlay, and this id check limits drawing to the hotbar
        // pass.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        ItemStack held = mc.f_91074_.m_21205_();
        if (!held.m_150930_(V6Items.SUNSHINE.get()) && !held.m_150930_(V6Items.DIVINE_AXE_RITA.get())) {
            return;
        }
        // The day phase is the time modulo 24000. sun peaks at 1.0 at 6000, is 0.5 at 3000 and
        // 9000, and is 0 from 12000 on. For example, day 4500 gives 1 - 1500/6000 = 0.75.
        long day = mc.f_91073_.m_46468_() % 24000L;
        float sun = day < 12000L ? 1.0f - Math.abs(day - 6000.0f) / 6000.0f : 0.0f;
        // The two reductions stack. With both checks true, 1.0 becomes 1.0 * 0.55 * 0.45 = 0.2475,
        // shown as 25%.
        if (mc.f_91073_.m_46471_()) {
            sun *= 0.55f;
        }
        if (mc.f_91073_.m_46470_()) {
            sun *= 0.45f;
        }
        int width = 120;
        // The 120-pixel bar is centred horizontally and placed 58 pixels above the bottom. The
        // first fill is a frame 2 pixels wider on each side. The second fill is Math.round(width *
        // sun) wide, so 0.75 fills 90 pixels.
        int x = (event.getWindow().m_85445_() - width) / 2;
        int y = event.getWindow().m_85446_() - 58;
        GuiGraphics g = event.getGuiGraphics();
        g.m_280509_(x - 2, y - 2, x + width + 2, y + 10, -870641664);
        g.m_280509_(x, y, x + Math.round(width * sun), y + 8, -24576);
        g.m_280137_(mc.f_91062_, "SUNSHINE " + Math.round(sun * 100.0f) + "%", x + width / 2, y - 11, -11174);
    }
}
