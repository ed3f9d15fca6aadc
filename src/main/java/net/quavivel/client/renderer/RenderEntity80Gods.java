/*
 * Draws Entity80Gods with a ModelArmFist mesh at a fixed light value instead of the world light.
 * The mesh is scaled by the entity's scale and turned to its interpolated yaw and pitch.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelArmFist;
import net.quavivel.item.ItemKekkeiMora;

public class RenderEntity80Gods extends EntityRenderer<ItemKekkeiMora.Entity80Gods> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/armfist.png");
    private final ModelArmFist model;

    public RenderEntity80Gods(EntityRendererProvider.Context manager) {
        super(manager);
        this.f_114477_ = 0.1F;
        // The model is baked from the layer definition that createBodyLayer returns, not from the
        // context's layers, so each renderer owns its own part tree.
        this.model = new ModelArmFist(ModelArmFist.createBodyLayer().m_171564_());
    }

    @Override
    public void m_7392_(ItemKekkeiMora.Entity80Gods entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        float scale = entity.getEntityScale();
        // The scale is uniform, so applying it before the rotations gives the same shape as
        // applying it after.
        poseStack.m_85841_(scale, scale, scale);
        float yaw = Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // Subtracting 180 turns the mesh end over end relative to the entity's pitch.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // Passes a fixed light value instead of packedLight, so the fist's brightness ignores its
        // surroundings.
        this.model.m_7695_(poseStack, vc, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ItemKekkeiMora.Entity80Gods entity) {
        return TEXTURE;
    }
}
