package net.quavivel.client.inspect;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.combat.tenketsu.TenketsuPoint;

/**
 * Draws the tenketsu figure — a body tinted in the vessel hue — with the gates
 * overlaid as 16×16 sprites from the {@code tenketsu_gate} atlas: a breathing
 * flame for the open gates, a dead ring for the closed ones.
 */
public final class TenketsuFigure {

    /** Logical form size at scale 1, in GUI px. */
    public static final int WIDTH = 58;
    public static final int HEIGHT = 98;
    /** Horizontal gap separating the figure from the remaining intel lines. */
    public static final int GAP = 8;

    // The body asset is painted at 2× (116×196).
    private static final int DETAIL = 2;
    /**
     * The texture is twice the logical size; the 1/DETAIL scale in draw() maps 116x196 to 58x98.
     */
    private static final int TEX_W = 116;
    private static final int TEX_H = 196;

    private static final ResourceLocation BODY =
            new ResourceLocation("quavivel", "textures/gui/tenketsu_body.png");
    private static final ResourceLocation GATE =
            new ResourceLocation("quavivel", "textures/gui/tenketsu_gate.png");
    private static final int SPRITE = 16;
    /**
     * Atlas row of three 16 px sprites: glow at u=0, core at u=16, dead ring at u=32.
     */
    private static final int ATLAS_W = 48;
    private static final int U_GLOW = 0;
    private static final int U_CORE = SPRITE;
    private static final int U_DEAD = SPRITE * 2;

    /** Vessel hue (the body is tinted from white into this hue). */
    private static final int VESSEL = 0x8FC3E6;
    /** Flame palette: blue rim -> pale core. */
    private static final int FLAME_RIM = 0x5FC0FF;
    private static final int FLAME_CORE = 0xEAFAFF;
    /** Closed-gate ring colour. */
    private static final int DEAD = 0x3A4A55;

    /** Flicker period (ms). */
    private static final int FLICKER_MS = 1100;

    // Texture px (x, y) per point in TenketsuPoint ordinal order.
    private static final int[] GATE_X = {58, 58, 58, 35, 81, 49, 67};
    private static final int[] GATE_Y = {14, 50, 74, 74, 74, 142, 142};

    private static boolean filterSet;

    private TenketsuFigure() {
    }

    /** Draw at ({@code x}, {@code y}) scaled from the 2× asset; {@code mask} = closed gates. */
    public static void draw(GuiGraphics graphics, int x, int y, int mask, float entityAlpha) {
        ensureFilter();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        // Texture pixels are drawn at half size, so gate coordinates stay in 2x texture space.
        graphics.m_280168_().m_85841_(1F / DETAIL, 1F / DETAIL, 1F);

        tint(graphics, VESSEL, entityAlpha * 0.92F);
        graphics.m_280163_(BODY, 0, 0, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);

        long now = System.currentTimeMillis();
        for (TenketsuPoint point : TenketsuPoint.ALL) {
            // Centres the 16 px sprite on the gate point.
            int gx = GATE_X[point.ordinal()] - SPRITE / 2;
            int gy = GATE_Y[point.ordinal()] - SPRITE / 2;
            if ((mask & point.bit()) != 0) {
                // Closed — the dead ring marks the node.
                tint(graphics, DEAD, entityAlpha);
                sprite(graphics, gx, gy, U_DEAD);
            } else {
                // Open — flame: a rim glow and a core, both flickering on a per-node wave.
                float flicker = flicker(now, point.ordinal());
                tint(graphics, FLAME_RIM, entityAlpha * (0.42F + 0.38F * flicker));
                sprite(graphics, gx, gy, U_GLOW);
                tint(graphics, FLAME_CORE, entityAlpha * (0.62F + 0.38F * flicker));
                sprite(graphics, gx, gy, U_CORE);
            }
        }

        // Shader colour is reset to white after the pop; otherwise the last tint would carry into
        // later GUI draws.
        graphics.m_280168_().m_85849_();
        graphics.m_280246_(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }

    private static void sprite(GuiGraphics graphics, int x, int y, int u) {
        graphics.m_280163_(GATE, x, y, u, 0, SPRITE, SPRITE, ATLAS_W, SPRITE);
    }

    /** Smooth 0..1 flicker, phase-offset per node so the flames breathe asynchronously. */
    private static float flicker(long now, int ordinal) {
        // Taking time modulo 8 periods keeps the double small; there is a tiny jump each time it
        // wraps at 8.8 s.
        double phase = (now % (FLICKER_MS * 8L)) / (double) FLICKER_MS * Math.PI * 2D + ordinal * 0.9D;
        // Mean 0.5 with a peak swing of at most 0.5, so the clamp rarely takes effect; rim alpha
        // stays within 0.42..0.80.
        return (float) Math.max(0D, Math.min(1D, 0.5D + 0.3D * Math.sin(phase) + 0.2D * Math.sin(phase * 1.7D + 1.3D)));
    }

    /** One-shot: make the body art sample linearly. */
    private static void ensureFilter() {
        if (filterSet) {
            return;
        }
        // Set before the lookup, so a texture that is not yet loaded is never retried and keeps
        // its default filtering.
        filterSet = true;
        AbstractTexture texture = Minecraft.m_91087_().m_91097_().m_118506_(BODY);
        if (texture != null) {
            texture.m_117960_(true, false);
        }
    }

    private static void tint(GuiGraphics graphics, int rgb, float alpha) {
        // Channels come from 0xRRGGBB; the alpha is clamped to 0..1 because the callers multiply
        // it by factors.
        graphics.m_280246_(
                ((rgb >> 16) & 0xFF) / 255F,
                ((rgb >> 8) & 0xFF) / 255F,
                (rgb & 0xFF) / 255F,
                Math.max(0F, Math.min(1F, alpha)));
    }
}
