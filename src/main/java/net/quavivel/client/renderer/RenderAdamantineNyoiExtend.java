/*
 * Draws the extending staff entity by rendering one cached staff item stack, turned to the
 * entity's yaw and pitch and stretched by its current length, before the base renderer runs.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemAdamantineNyoi;

public class RenderAdamantineNyoiExtend extends EntityRenderer<ItemAdamantineNyoi.EntityExtend>{
    private final ItemRenderer itemRenderer;
    /**
     * Built once per renderer and reused every frame; the stack itself never changes, only the
     * pose it is drawn with.
     */
    private final ItemStack staff = new ItemStack(ModItems.ADAMANTINE_NYOI.get());
    public RenderAdamantineNyoiExtend(EntityRendererProvider.Context context){
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(ItemAdamantineNyoi.EntityExtend entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        float yRot = Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_());
        float xRot = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // Yaw is applied negated and before pitch; the two rotations do not commute, so swapping
        // them would tilt the staff differently once it is turned.
        pose.m_252781_(Axis.f_252436_.m_252977_(-yRot));
        pose.m_252781_(Axis.f_252529_.m_252977_(xRot));
        // Length is floored at 0.15, so a zero or negative length still draws a short staff.
        // Example: length 2 shifts the item by (0, 0.125, 7.5) and scales it by (2, 2, 4); length
        // 0 gives (0, 0.009375, 0.5625) and (0.15, 0.15, 0.3).
        float scale = Math.max(0.15F, entity.getLength());
        pose.m_85837_(0.0D, scale * 0.0625D, scale * 3.75D);
        pose.m_85841_(scale, scale, scale * 2.0F);
        this.itemRenderer.m_269128_(this.staff, ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
        pose.m_85849_();
        // The base renderer is called after m_85849_, outside the transforms applied to the staff.
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ItemAdamantineNyoi.EntityExtend entity) {
        return TextureAtlas.f_118259_;
    }
}
