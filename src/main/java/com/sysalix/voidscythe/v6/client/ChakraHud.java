/*
 * Keeps the latest energy values pushed through update in static fields and, on each overlay
 * render event, draws a bar and a "current/maximum" label from them. update clamps the inputs, so
 * render can divide by maximum without checking.
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class ChakraHud {
    private static int current;
    private static int maximum = 100;
    private static boolean visible;

    /**
     * Clamps current to at least 0 and maximum to at least 1, so the ratio in render never divides
     * by zero. For example, update(-5, 0, true) stores 0 and 1. Current may still exceed maximum.
     */
    public static void update(int newCurrent, int newMaximum, boolean newVisible) {
        current = Math.max(0, newCurrent);
        maximum = Math.max(1, newMaximum);
        visible = newVisible;
    }

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!visible || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        // Width is capped at 182, and narrower screens keep 6 px free on each side. x centres the
        // bar.
        int width = Math.min(182, screenWidth - 12);
        int x = (screenWidth - width) / 2;
        int y = screenHeight - 35;
        // The inner span is width - 4. With width 182, current 50 and maximum 100, this gives
        // round(178 × 0.5) = 89. With current 150 the ratio is capped at 1, giving 178, while the
        // label still shows 150.
        int fill = Math.round((width - 4) * Math.min(1.0F, current / (float) maximum));
        graphics.m_280509_(x, y, x + width, y + 10, 0xDD090B18);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + 8, 0xFF181A2B);
        // A zero fill would give empty rectangles, so the two fill calls are skipped.
        if (fill > 0) {
            graphics.m_280509_(x + 2, y + 2, x + 2 + fill, y + 8, 0xFF415DFF);
            graphics.m_280509_(x + 2, y + 2, x + 2 + fill, y + 4, 0xFF8FA6FF);
        }
        String label = "Energy " + current + "/" + maximum;
        graphics.m_280137_(minecraft.f_91062_, label, screenWidth / 2, y - 9, 0xFFFFFFFF);
    }

    private ChakraHud() {
    }
}
