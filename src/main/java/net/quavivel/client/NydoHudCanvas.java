/*
 * Computes a scaled HUD coordinate space from the current window and applies it to GUI drawing.
 * of() derives the canvas width, height and pose scale, and push and pop go around drawing done in
 * canvas coordinates.
 */
package net.quavivel.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * HUD coordinate space scaled relative to a 3840x2160 reference frame.
 */
@OnlyIn(Dist.CLIENT)
public final class NydoHudCanvas {
    public static final int BASE_W = 1920;
    public static final int BASE_H = 1080;
    private static final float MAX_SCALE = 1.35f;
    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_SCALE_FACTOR = 0.25f;
    private static final float REFERENCE_MULTIPLIER = 2.0f;

    public static final float ZOOM_BAR = 2.5f;

    private final int width;
    private final int height;
    private final float matrixScale;

    private NydoHudCanvas(int width, int height, float matrixScale) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        this.matrixScale = matrixScale <= 0f ? 1f : matrixScale;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public float matrixScale() {
        return matrixScale;
    }

    public static NydoHudCanvas of(float layoutZoom) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91268_() == null) {
            return new NydoHudCanvas(BASE_W, BASE_H, 1f);
        }
        double guiScale = Math.max(1.0, mc.m_91268_().m_85449_());
        double frameW = Math.max(1.0, mc.m_91268_().m_85441_());
        double frameH = Math.max(1.0, mc.m_91268_().m_85442_());
        float referenceW = Math.max(1f, 3840f);
        float referenceH = Math.max(1f, 2160f);
        // Example: a 1920x1080 frame with GUI scale 2 and zoom 1 gives proportional = 0.5·1.35 =
        // 0.675. The floor is max(0.05, min(0.75, 0.3375)) = 0.3375, so screenScale stays 0.675.
        float proportional = (float) Math.min(frameW / referenceW, frameH / referenceH) * MAX_SCALE;
        float safetyMin = Math.max(0.05f, Math.min(MIN_SCALE, MIN_SCALE_FACTOR * MAX_SCALE));
        float screenScale = Math.max(safetyMin, proportional);
        float targetScale = screenScale * Math.max(0.1f, layoutZoom);
        // The canvas size is the frame divided by the scale, never below 1: 2844x1600 in that
        // example.
        int width = Math.max(1, (int) Math.floor(frameW / targetScale));
        int height = Math.max(1, (int) Math.floor(frameH / targetScale));
        // Dividing by the GUI scale cancels the GUI scaling already applied to GUI coordinates,
        // which gives 0.3375 in the example.
        return new NydoHudCanvas(width, height, (float) (targetScale / guiScale));
    }

    public void push(GuiGraphics graphics) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Only x and y are scaled, and z stays 1; pop must follow on the same graphics to undo
        // this.
        pose.m_85841_(matrixScale, matrixScale, 1f);
    }

    public void pop(GuiGraphics graphics) {
        graphics.m_280168_().m_85849_();
    }
}
