// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft 1.20.1): drawing calls do nothing; the pose stack and the gui size are real.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * flush and the scissor calls do nothing here. No batch is ended and no scissor stack is kept, so
 * a disable without a matching enable passes, where the real class throws.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** guiWidth */
    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    /** guiHeight */
    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** flush */
    public void m_280262_() {
    }

    /** drawManaged: runs the drawing code */
    public void m_286007_(Runnable drawing) {
        // This only runs the code; the real one flushes before and after it.
        drawing.run();
    }

    /** setColor */
    public void m_280246_(float r, float g, float b, float a) {
    }

    /** enableScissor */
    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    /** disableScissor */
    public void m_280618_() {
    }

    /** fill */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** hLine */
    public void m_280315_(int minX, int maxX, int y, int color) {
    }

    /** vLine */
    public void m_280656_(int x, int minY, int maxY, int color) {
    }

    /** fillGradient */
    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** drawString(Font, String, x, y, color, shadow): returns the end x */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString(Font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }

    /** drawString(Font, FormattedCharSequence, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.m_92724_(text) + (shadow ? 1 : 0);
    }

    /** drawCenteredString(Font, String, ...) */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
    }

    /** drawCenteredString(Font, Component, ...) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    }

    /** blit(texture, x, y, u, v, width, height) */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                          int textureWidth, int textureHeight) {
    }

    /** blit(texture, x, y, z, u, v, width, height, textureWidth, textureHeight) */
    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** renderItemDecorations */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    /** renderTooltip(Font, ItemStack, ...) */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    /** renderTooltip(Font, Component, ...) */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
    }

    /** renderTooltip(Font, List, Optional image, ...) */
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
    }
}
