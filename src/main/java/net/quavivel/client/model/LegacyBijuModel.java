/*
 * Adapts legacy style model code to EntityModel's two-step animate-then-render cycle. The animate
 * step stores its arguments, restores every registered part to its base pose and runs the
 * func_78087_a hook. The render step then stores the stack, buffer, light, overlay and colour in
 * fields, publishes the model in CURRENT for GlStateManager, and replays the stored arguments into
 * func_78088_a. Subclasses draw by calling renderPart, which walks a part tree with nested pose
 * pushes. Rendering does nothing until an entity has been animated at least once.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.quavivel.client.RenderPipelineProbeClient;

abstract class LegacyBijuModel<T extends Entity> extends EntityModel<T> {
    /**
     * Texture width and height that LegacyBox reads from its owning model to turn texel UVs into
     * 0..1 coordinates.
     */
    protected int field_78090_t = 64;
    protected int field_78089_u = 32;
    protected float field_78095_p;
    private T lastEntity;
    private float lastLimbSwing;
    private float lastLimbSwingAmount;
    private float lastAgeInTicks;
    private float lastNetHeadYaw;
    private float lastHeadPitch;
    PoseStack currentPoseStack;
    VertexConsumer currentBuffer;
    int currentPackedLight;
    int currentPackedOverlay;
    float currentRed;
    float currentGreen;
    float currentBlue;
    float currentAlpha;
    private float renderAlpha = 1.0F;
    private final List<LegacyPart> legacyParts = new ArrayList<>();
    private boolean legacyPoseCaptured;
    /**
     * Holds the model for the duration of its draw step, so the static GlStateManager calls can
     * reach currentPoseStack.
     */
    static final ThreadLocal<LegacyBijuModel<?>> CURRENT = new ThreadLocal<>();

    public static LayerDefinition emptyLayer() {
        return LayerDefinition.m_171565_(new MeshDefinition(), 16, 16);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.lastEntity = entity;
        this.lastLimbSwing = limbSwing;
        this.lastLimbSwingAmount = limbSwingAmount;
        this.lastAgeInTicks = ageInTicks;
        this.lastNetHeadYaw = netHeadYaw;
        this.lastHeadPitch = headPitch;
        // Runs before the hook so that rotations set in func_78087_a start from the base pose each
        // frame rather than piling up. The first call captures the base pose instead of resetting
        // it.
        resetLegacyPoseForFrame();
        this.func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, 1.0F, entity);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // No animate call has happened yet, so there are no stored arguments to replay.
        if (this.lastEntity == null) {
            return;
        }
        this.currentPoseStack = poseStack;
        this.currentBuffer = buffer;
        this.currentPackedLight = packedLight;
        this.currentPackedOverlay = packedOverlay;
        this.currentRed = red;
        this.currentGreen = green;
        this.currentBlue = blue;
        // The alpha passed in is scaled by setRenderAlpha's value: 0.8 with a render alpha of 0.5
        // gives 0.4.
        this.currentAlpha = alpha * this.renderAlpha;
        RenderPipelineProbeClient.onLegacyModelRender(this.lastEntity, this.getClass().getName(), this.legacyParts.size(), this.currentAlpha, buffer);
        CURRENT.set(this);
        this.func_78088_a(this.lastEntity, this.lastLimbSwing, this.lastLimbSwingAmount, this.lastAgeInTicks, this.lastNetHeadYaw, this.lastHeadPitch, 1.0F);
        CURRENT.remove();
    }

    public abstract void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale);

    /**
     * Clamped to 0..1, so 1.5 is stored as 1.0 and -0.2 as 0.0.
     */
    public void setRenderAlpha(float alpha) {
        this.renderAlpha = Mth.m_14036_(alpha, 0.0F, 1.0F);
    }

    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entity) {
    }

    void registerLegacyPart(LegacyPart part) {
        this.legacyParts.add(part);
    }

    private void resetLegacyPoseForFrame() {
        if (!this.legacyPoseCaptured) {
            for (LegacyPart part : this.legacyParts) {
                part.captureBasePose();
            }
            this.legacyPoseCaptured = true;
            return;
        }
        for (LegacyPart part : this.legacyParts) {
            part.resetToBasePose();
        }
    }

    /**
     * Copies the source's pose onto the target only when both parts exist.
     */
    protected static void func_178685_a(LegacyPart source, LegacyPart target) {
        if (source != null && target != null) {
            target.func_178686_a(source);
        }
    }

    /**
     * Ignored before the first render, when there is no stack or buffer yet. Syncs the part before
     * drawing.
     */
    void renderPart(LegacyPart part) {
        if (this.currentPoseStack == null || this.currentBuffer == null || part == null) {
            return;
        }
        part.sync();
        RenderPipelineProbeClient.onLegacyPartRender(this.lastEntity, this.getClass().getName(), part.countRenderableCubes(), part.field_78806_j, this.currentAlpha);
        renderPartRecursive(part);
    }

    /**
     * Each visible part pushes the stack, applies its own transform, draws, then draws its
     * children under that transform before popping. Children therefore inherit the parent's
     * placement. A hidden part skips its whole subtree.
     */
    private void renderPartRecursive(LegacyPart part) {
        if (part == null || !part.field_78806_j) {
            return;
        }

        this.currentPoseStack.m_85836_();
        part.translateAndRotateLegacy(this.currentPoseStack);
        part.renderSelf(
                this.currentPoseStack,
                this.currentBuffer,
                this.currentPackedLight,
                this.currentPackedOverlay,
                this.currentRed,
                this.currentGreen,
                this.currentBlue,
                this.currentAlpha
        );

        for (LegacyPart child : part.legacyChildren) {
            renderPartRecursive(child);
        }

        this.currentPoseStack.m_85849_();
    }
}
