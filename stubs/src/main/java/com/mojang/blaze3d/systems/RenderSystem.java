// Stand-in for com.mojang.blaze3d.systems.RenderSystem (Minecraft 1.20.1): render state calls do nothing; the matrices are kept.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();
    private static final Matrix4f PROJECTION_MATRIX = new Matrix4f();

    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) { }
    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) { }
    public static void depthMask(boolean flag) { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void enableCull() { }
    public static void disableCull() { }
    public static void enableColorLogicOp() { }
    public static void disableColorLogicOp() { }
    public static void logicOp(GlStateManager.LogicOp op) { }
    public static void disableScissor() { }
    public static void lineWidth(float width) { }
    public static void bindTexture(int id) { }
    public static void setShaderColor(float r, float g, float b, float a) { }
    public static void setShader(Supplier<ShaderInstance> shader) { }
    public static void setShaderTexture(int unit, ResourceLocation texture) { }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
        MODEL_VIEW_MATRIX.set(MODEL_VIEW_STACK.m_85850_().m_252922_());
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_MATRIX;
    }

    /**
     * Stays the identity here, as nothing in this stub sets it; in Minecraft setProjectionMatrix
     * replaces it.
     */
    public static Matrix4f getProjectionMatrix() {
        return PROJECTION_MATRIX;
    }
}
