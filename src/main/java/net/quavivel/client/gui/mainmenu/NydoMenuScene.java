/*
 * Draws an animated main-menu backdrop from sky and grass layers plus four light sprites, each of
 * which can get an additive glow. render scales a 459 by 256 scene to cover the screen and eases a
 * shared parallax offset toward a target taken from the mouse position. It then draws back to
 * front: sky, two screen-sized lights, grass, then two scene-sized lights that drift over time.
 * The static parallaxX, parallaxY and lastParallaxMillis fields carry the easing state from one
 * render call to the next.
 */
package net.quavivel.client.gui.mainmenu;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.ModClientConfig;

public final class NydoMenuScene {
    /**
     * Enlarges the cover scale by 5% so that parallax shifts do not expose the scene edges; for a
     * 918x512 screen, max(2, 2) * 1.05 = 2.1, the scene becomes 963.9x537.6 and baseX is -22.95.
     */
    private static final float OVERSCAN = 1.05F;
    /**
     * Factors applied to the shared parallax offset; a negative factor moves that layer against
     * the mouse.
     */
    private static final float PARALLAX_SKY = -0.10F;
    private static final float PARALLAX_GRASS = 0.30F;
    private static final float PARALLAX_LIGHT_NEAR = -0.20F;
    private static final float PARALLAX_LIGHT_FAR = -0.10F;
    private static final float PARALLAX_EASE = 0.12F;
    /** Light glow overscan (fraction of the sprite), strength (alpha) and breathing. */
    private static final float BLOOM_SPREAD = 0.05F;
    private static final float BLOOM_ALPHA = 0.15F;
    private static final float BLOOM_BREATH = 0.22F;
    private static final float BLOOM_BREATH_RATE = 0.41F;
    private static float parallaxX;
    private static float parallaxY;
    private static long lastParallaxMillis;
    /**
     * Breakpoints of a looping cycle in milliseconds, with the last entry as the cycle length;
     * DRIFT gives the offset at each breakpoint, so both arrays must match its six entries.
     */
    private static final int[] NEAR_LIGHT_TIMES = { 0, 681, 1189, 1420, 1872, 2576 };
    private static final int[] FAR_LIGHT_TIMES = { 0, 1505, 2437, 3362, 4517, 6033 };
    private static final float[] DRIFT = { 0, -10, -15, -15, -10, 0 };
    private static final float LIGHT_3_X = -0.10729167F;
    private static final float LIGHT_3_Y = -2.0f / 54f;
    private static final float LIGHT_4_X = -9.0f / 64f;
    private static final float LIGHT_4_Y = 0.5f / 54f;
    private static final float LIGHT_2_X = 13.0f / 48f;
    private static final float LIGHT_2_Y = -0.2f / 54f;
    private static final float LIGHT_1_X = 10.0f / 64f;
    private static final float LIGHT_1_Y = 0f;

    private NydoMenuScene() {
    }

    public static void render(GuiGraphics graphics, int screenWidth, int screenHeight, float scale, int mouseX, int mouseY) {
        long millis = Util.m_137550_();
        // Updating the timestamp here keeps the next real frame from measuring a long gap, and
        // returning avoids dividing by a zero size below.
        if (screenWidth <= 0 || screenHeight <= 0) {
            lastParallaxMillis = millis;
            return;
        }
        int frameIndex = NydoMenuAssets.currentFrame();
        float sceneScale = Math.max(screenWidth / 459.0F, screenHeight / 256.0F) * OVERSCAN;
        float sceneWidth = 459.0F * sceneScale;
        float sceneHeight = 256.0F * sceneScale;
        float baseX = (screenWidth - sceneWidth) / 2.0f;
        float baseY = (screenHeight - sceneHeight) / 2.0f;

        float targetX = net.minecraft.util.Mth.m_14036_(mouseX / (float) screenWidth, 0.0F, 1.0F);
        float targetY = net.minecraft.util.Mth.m_14036_(mouseY / (float) screenHeight, 0.0F, 1.0F);
        // Maps 0..1 to -1..1 times half the overhang, so at the right edge the target is (963.9 -
        // 918) / 2 = 22.95 in the example above.
        targetX = (targetX - 0.5F) * 2.0F * (sceneWidth - screenWidth) / 2.0F;
        targetY = (targetY - 0.5F) * 2.0F * (sceneHeight - screenHeight) / 2.0F;

        // Time is measured in 50 ms steps so that the easing below does not depend on frame rate.
        float elapsedTicks = net.minecraft.util.Mth.m_14036_((millis - lastParallaxMillis) / 50.0F, 0.0F, 5.0F);
        lastParallaxMillis = millis;
        // Resets the offset to the target if it ever becomes NaN or infinite, instead of easing
        // from an invalid value.
        if (!Float.isFinite(parallaxX) || !Float.isFinite(parallaxY)) {
            parallaxX = targetX;
            parallaxY = targetY;
        }
        // After n steps the remaining distance is 0.88^n of the old one; one step gives easing
        // 0.12 and two steps give 1 - 0.7744 = 0.2256.
        float easing = 1.0F - (float) Math.pow(1.0F - PARALLAX_EASE, elapsedTicks);
        parallaxX += (targetX - parallaxX) * easing;
        parallaxY += (targetY - parallaxY) * easing;

        RenderSystem.enableBlend();
        layer(graphics, NydoMenuAssets.SKY, frameIndex, baseX + parallaxX * PARALLAX_SKY, baseY + parallaxY * PARALLAX_SKY, sceneScale);
        // Lights 3 and 4 are sized to the overscanned screen and ignore parallax and drift; lights
        // 2 and 1 are sized to the scene and follow both.
        light(graphics, NydoMenuAssets.LIGHT_3, NydoMenuAssets.LIGHT_3_CORE, 0, LIGHT_3_X * screenWidth, LIGHT_3_Y * screenHeight, screenWidth * OVERSCAN, screenHeight * OVERSCAN);
        light(graphics, NydoMenuAssets.LIGHT_4, NydoMenuAssets.LIGHT_4_CORE, 1, LIGHT_4_X * screenWidth, LIGHT_4_Y * screenHeight, screenWidth * OVERSCAN, screenHeight * OVERSCAN);
        layer(graphics, NydoMenuAssets.GRASS, frameIndex, baseX + parallaxX * PARALLAX_GRASS, baseY + parallaxY * PARALLAX_GRASS, sceneScale);
        light(graphics, NydoMenuAssets.LIGHT_2, NydoMenuAssets.LIGHT_2_CORE, 2, LIGHT_2_X * screenWidth + drift(millis, FAR_LIGHT_TIMES) * scale + parallaxX * PARALLAX_LIGHT_FAR, LIGHT_2_Y * screenHeight + parallaxY * PARALLAX_LIGHT_FAR, sceneWidth, sceneHeight);
        light(graphics, NydoMenuAssets.LIGHT_1, NydoMenuAssets.LIGHT_1_CORE, 3, LIGHT_1_X * screenWidth + drift(millis, NEAR_LIGHT_TIMES) * scale + parallaxX * PARALLAX_LIGHT_NEAR, LIGHT_1_Y * screenHeight + parallaxY * PARALLAX_LIGHT_NEAR, sceneWidth, sceneHeight);
    }

    private static void layer(GuiGraphics graphics, NydoMenuAssets.Layer layer, int frameIndex, float x, float y, float scale) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        layer.draw(graphics, frameIndex);
        graphics.m_280168_().m_85849_();
    }

    /** Draws a light sprite, then its core additively as a slightly enlarged, breathing glow. */
    private static void light(GuiGraphics graphics, net.minecraft.resources.ResourceLocation base, net.minecraft.resources.ResourceLocation core, int index, float x, float y, float baseWidth, float baseHeight) {
        blit(graphics, base, x, y, baseWidth, baseHeight, 1.0F);
        float bloom = bloom();
        if (bloom <= 0.0F) {
            return;
        }
        // Soft breathing of intensity
        float seconds = (Util.m_137550_() % 60000L) / 1000.0F;
        // index * 2.1 gives each light a different argument, so the four glows are out of step;
        // seconds wraps every 60 s.
        float breath = 1.0F + BLOOM_BREATH * net.minecraft.util.Mth.m_14031_(seconds * BLOOM_BREATH_RATE + index * 2.1F);
        // The core's colour is weighted by its alpha and added to the framebuffer, which brightens
        // what lies beneath it.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        // The core is grown by BLOOM_SPREAD and shifted back by half of that growth so it stays
        // centred; with bloom 1 and breath 1.22 the alpha is 0.183.
        blit(graphics, core,
                x - baseWidth * BLOOM_SPREAD / 2.0f, y - baseHeight * BLOOM_SPREAD / 2.0f,
                baseWidth * (1.0F + BLOOM_SPREAD), baseHeight * (1.0F + BLOOM_SPREAD),
                Math.min(1.0F, bloom * BLOOM_ALPHA * breath));
        // Restores the normal blend function so that later draws are not additive.
        RenderSystem.defaultBlendFunc();
    }

    /** Light glow intensity from {@link net.quavivel.ModClientConfig#MAINMENU_LIGHT_BLOOM}. */
    private static float bloom() {
        return ModClientConfig.value(ModClientConfig.MAINMENU_LIGHT_BLOOM, 1.0).floatValue();
    }

    /**
     * Scales the full 459x256 texture to width by height; the tint is reset to opaque white
     * afterwards so it does not carry over into later draws.
     */
    private static void blit(GuiGraphics graphics, net.minecraft.resources.ResourceLocation texture, float x, float y, float width, float height, float alpha) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(width / 459.0F, height / 256.0F, 1.0F);
        if (alpha < 1.0F) {
            graphics.m_280246_(1.0F, 1.0F, 1.0F, alpha);
        }
        graphics.m_280411_(texture, 0, 0, 459, 256, 0.0F, 0.0F, 459, 256, 459, 256);
        if (alpha < 1.0F) {
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
        graphics.m_280168_().m_85849_();
    }

    private static float drift(long millis, int[] times) {
        int total = times[times.length - 1];
        // floorMod keeps time in 0..total-1; for NEAR_LIGHT_TIMES, millis 900 lands in the
        // 681..1189 segment with progress 219/508, about 0.43.
        int time = Math.floorMod(millis, total);
        for (int i = 1; i < times.length; i++) {
            if (time <= times[i]) {
                int span = times[i] - times[i - 1];
                // Two equal breakpoints would give a zero span, so progress is fixed at 0 to avoid
                // dividing by zero.
                float progress = span <= 0 ? 0.0F : (float) (time - times[i - 1]) / span;
                return net.minecraft.util.Mth.m_14179_(progress, DRIFT[i - 1], DRIFT[i]);
            }
        }
        return 0.0F;
    }
}
