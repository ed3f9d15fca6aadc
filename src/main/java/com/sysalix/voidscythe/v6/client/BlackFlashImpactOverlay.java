/*
 * Draws a short screen flash after trigger stores a seed and sets an 11-tick countdown. The client
 * tick handler decrements the countdown at tick end unless m_91104_ is true, and the GUI render
 * handler draws only while the countdown is above 0. All state is static, so a new trigger
 * restarts the countdown and replaces the seed of any flash still running.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Short full-screen impact effect for the Black Flash. */
public final class BlackFlashImpactOverlay {

    private static final int DURATION = 11;
    private static int remaining;
    private static long seed;

    public static void trigger(long effectSeed) {
        seed = effectSeed;
        remaining = DURATION;
    }

    public static boolean active() {
        return remaining > 0;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || remaining <= 0) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (!minecraft.m_91104_()) remaining--;
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        if (remaining <= 0) return;
        GuiGraphics g = event.getGuiGraphics();
        int width = g.m_280182_();
        int height = g.m_280206_();
        int cx = width / 2;
        int cy = height / 2;
        // The phase counts up from 0 to 10 as remaining falls from 11 to 1. Fade stays at 1 until
        // remaining drops below 7; for example, remaining 3 gives 3/7, about 0.43.
        int phase = DURATION - remaining;
        float fade = Math.min(1.0F, remaining / 7.0F);

        // Hard flash frames first, then a fading veil. The bolts are rebuilt from the
        // same seed every frame, so they stay in place while fading.
        if (phase == 0) {
            g.m_280509_(0, 0, width, height, 0xF4F4E9E9);
            g.m_280509_(0, 0, width, height, 0xB8C9000B);
        } else if (phase <= 3) {
            g.m_280509_(0, 0, width, height, 0xE9080003);
            // The band and bar thickness have a floor, so a 90-pixel-high screen gets a 3-pixel
            // half-height band instead of 90/45 = 2.
            g.m_280509_(0, cy - Math.max(3, height / 45), width, cy + Math.max(3, height / 45), 0xD8C50012);
            g.m_280509_(cx - Math.max(2, width / 110), 0, cx + Math.max(2, width / 110), height, 0xBFFF2330);
        } else {
            // At fade 3/7 the veil alpha is round(170 * 3/7) = round(72.86) = 73, shifted into the
            // top byte of an otherwise black colour.
            int veil = Math.max(0, Math.min(170, Math.round(170 * fade)));
            g.m_280509_(0, 0, width, height, veil << 24);
        }

        // A fresh Random with the same seed replays the same sequence on every frame. Each bolt
        // draws twelve values in either phase, so dropping from 28 bolts to 18 after phase 3 keeps
        // the first 18 in place. Changing how many values a bolt draws would move every bolt after
        // it.
        Random random = new Random(seed);
        int bolts = phase <= 3 ? 28 : 18;
        for (int i = 0; i < bolts; i++) {
            float angle = random.nextFloat() * 360.0F;
            float startRadius = 5.0F + random.nextFloat() * Math.min(width, height) * 0.07F;
            float x = cx + (float) Math.cos(Math.toRadians(angle)) * startRadius;
            float y = cy + (float) Math.sin(Math.toRadians(angle)) * startRadius;

            for (int segment = 0; segment < 3; segment++) {
                float segmentLength = Math.min(width, height) * (0.11F + random.nextFloat() * 0.14F);
                float weight = phase <= 3
                        ? 2.2F + random.nextFloat() * 2.8F
                        : 1.3F + random.nextFloat() * 1.8F;
                // The value is clamped to 35..255, so even the faintest frames keep visible bolts;
                // at fade 1 it lands in 210..255, because nextInt(46) gives 0..45.
                int alpha = Math.max(35, Math.min(255, Math.round((210 + random.nextInt(46)) * fade)));
                // When i + segment is a multiple of 4, the segment gets the near-black colour;
                // otherwise it gets the red one.
                int color = alpha << 24 | ((i + segment) % 4 == 0 ? 0x050001 : 0xF00616);
                drawSegment(g, x, y, angle, segmentLength, weight, color);
                // Each segment starts where the previous one ended, and the next one bends by up
                // to 23 degrees either way.
                x += (float) Math.cos(Math.toRadians(angle)) * segmentLength;
                y += (float) Math.sin(Math.toRadians(angle)) * segmentLength;
                angle += -23.0F + random.nextFloat() * 46.0F;
            }
        }

        // The cross half-length is at least 8 pixels, for example 18 when the smaller screen side
        // is 324.
        int coreSize = Math.max(8, Math.min(width, height) / 18);
        int crossAlpha = Math.max(0, Math.min(255, Math.round(235 * fade)));
        g.m_280509_(cx - coreSize, cy - 2, cx + coreSize, cy + 2, (crossAlpha << 24) | 0x00FF1723);
        g.m_280509_(cx - 2, cy - coreSize, cx + 2, cy + coreSize, (crossAlpha << 24) | 0x00120002);
    }

    /**
     * The bar spans 0 to length along x and -weight/2 to weight/2 across, so the transform before
     * it places and angles it. Weight 3 gives round(-1.5) = -1 to round(1.5) = 2.
     */
    private static void drawSegment(GuiGraphics g, float x, float y, float angle,
                                    float length, float weight, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angle));
        g.m_280509_(0, Math.round(-weight * 0.5F), Math.round(length),
                Math.round(weight * 0.5F), color);
        g.m_280168_().m_85849_();
    }

    private BlackFlashImpactOverlay() {}
}
