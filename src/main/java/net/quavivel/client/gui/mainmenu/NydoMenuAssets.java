/*
 * Holds the main menu's texture and font locations, source image sizes and animation timing for
 * the menu screens. Animated layers pair an optional static plate with a sprite sheet of padded
 * frame cells. currentFrame() turns the clock into a frame index, and Layer.draw copies that
 * frame's crop to the screen. smoothScene() changes the filter flags of the scene textures and
 * clamps their wrapping, as the credits screen does during setup.
 */
package net.quavivel.client.gui.mainmenu;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class NydoMenuAssets {

    public static final ResourceLocation FONT =
            new ResourceLocation("quavivel", "mainmenu");

    private static ResourceLocation tex(String name) {
        return new ResourceLocation("quavivel", "textures/gui/mainmenu/" + name + ".png");
    }

    public static final ResourceLocation PANEL      = tex("panel");
    public static final ResourceLocation LOGO       = tex("logo");
    public static final ResourceLocation CORD_TOP   = tex("cord_top");

    public static final ResourceLocation LIGHT_1       = tex("light1");
    public static final ResourceLocation LIGHT_2       = tex("light2");
    public static final ResourceLocation LIGHT_3       = tex("light3");
    public static final ResourceLocation LIGHT_4       = tex("light4");
    public static final ResourceLocation LIGHT_1_CORE  = tex("light1_core");
    public static final ResourceLocation LIGHT_2_CORE  = tex("light2_core");
    public static final ResourceLocation LIGHT_3_CORE  = tex("light3_core");
    public static final ResourceLocation LIGHT_4_CORE  = tex("light4_core");

    public static final ResourceLocation LEAVES       = tex("leaves");
    public static final ResourceLocation ICON_DISCORD = tex("icon_discord");
    public static final ResourceLocation ICON_PATREON = tex("icon_patreon");
    public static final int ICON_TEX_SIZE = 256;

    public static final int SCENE_W = 459;
    public static final int SCENE_H = 256;
    public static final int PANEL_TEX_W = 322, PANEL_TEX_H = 512;
    public static final int LOGO_TEX_W  = 659, LOGO_TEX_H  = 270;
    public static final int CORD_TOP_TEX_W = 23, CORD_TOP_TEX_H = 358;

    /**
     * 120 frames at 41 ms each give a loop of 4920 ms.
     */
    public static final int FRAME_COUNT   = 120;
    public static final int FRAME_TIME_MS = 41;

    public static int currentFrame() {
        // Divides the clock value by FRAME_TIME_MS and wraps it at FRAME_COUNT. For example, 5000
        // gives 5000 / 41 = 121, and 121 % 120 = 1.
        return (int) ((Util.m_137550_() / FRAME_TIME_MS) % FRAME_COUNT);
    }

    /**
     * Each sheet cell is cellW × cellH, with the crop inset by pad on each side. The layers here
     * keep cellW = cropW + 2·pad and sheetW = columns × cellW. Their grids hold at least
     * FRAME_COUNT cells, for example SKY has 11 × 11 = 121.
     */
    public record Layer(ResourceLocation plate, ResourceLocation sheet,
                        int plateW, int plateH,
                        int cropX, int cropY, int cropW, int cropH,
                        int cellW, int cellH, int pad, int columns,
                        int sheetW, int sheetH) {

        public void draw(GuiGraphics g, int frame) {
            // The plate is drawn first, at full size from the origin, so the animated crop lands
            // on top of it.
            if (plate != null) {
                g.m_280411_(plate, 0, 0, plateW, plateH, 0.0F, 0.0F, plateW, plateH, plateW, plateH);
            }
            // Frames run left to right, then down. For SKY frame 13 with 11 columns, that is
            // column 2, row 1: the crop is read from u = 2·55 + 2 = 112, v = 1·126 + 2 = 128 and
            // drawn at (0, 68).
            int col = frame % columns;
            int row = frame / columns;
            g.m_280411_(sheet, cropX, cropY, cropW, cropH,
                    col * cellW + pad, row * cellH + pad, cropW, cropH, sheetW, sheetH);
        }

        public void textures(Consumer<ResourceLocation> sink) {
            if (plate != null) {
                sink.accept(plate);
            }
            sink.accept(sheet);
        }
    }

    public static final Layer SKY = new Layer(
            tex("sky"), tex("sky_anim"), SCENE_W, SCENE_H,
            0, 68, 51, 122, 55, 126, 2, 11, 605, 1386);

    /**
     * GRASS has no plate. Its crop covers rows 177 to 256, the bottom strip of the scene.
     */
    public static final Layer GRASS = new Layer(
            null, tex("grass_anim"), SCENE_W, SCENE_H,
            0, 177, 459, 79, 463, 83, 2, 4, 1852, 2490);

    public static final Layer CORD = new Layer(
            tex("cord"), tex("cord_anim"), 100, 358,
            20, 259, 59, 99, 63, 103, 2, 11, 693, 1133);

    /** Texture size of the light cord. */
    public static final float CORD_TEX_W = 100.0F;
    public static final float CORD_TEX_H = 358.0F;
    /** Center of the cord's bead in {@code cord.png}. */
    public static final float CORD_BEAD_X = 49.5F;
    public static final float CORD_BEAD_Y = 267.5F;

    public static void smoothScene() {
        Consumer<ResourceLocation> smooth = NydoMenuAssets::smooth;
        SKY.textures(smooth);
        GRASS.textures(smooth);
        smooth.accept(PANEL);
        smooth.accept(LOGO);
        smooth.accept(LIGHT_1);  smooth.accept(LIGHT_2);
        smooth.accept(LIGHT_3);  smooth.accept(LIGHT_4);
        smooth.accept(LIGHT_1_CORE); smooth.accept(LIGHT_2_CORE);
        smooth.accept(LIGHT_3_CORE); smooth.accept(LIGHT_4_CORE);
        smooth.accept(ICON_DISCORD);
        smooth.accept(ICON_PATREON);
        smooth.accept(LEAVES);
    }

    private static void smooth(ResourceLocation tex) {
        AbstractTexture t = Minecraft.m_91087_().m_91097_().m_118506_(tex);
        t.m_117960_(true, false);
        // The wrap parameters act on whatever texture is bound to GL_TEXTURE_2D, so this texture
        // must be bound first. Clamping stops filtered samples at the image border from blending
        // with the opposite edge.
        t.m_117966_();
        // GL_TEXTURE_2D: clamp S and T wrapping to the edge
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
    }

    private NydoMenuAssets() {}
}
