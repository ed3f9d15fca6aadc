/*
 * Draws a LegendaryCarEntity with a baked item model chosen by the entity's variant, positioned by
 * the entity's yaw and a per-variant scale. When the entity's colour is non-negative, the batch
 * for this car's render type is flushed before and after the draw, with a global shader tint set
 * in between. The same variant clamp picks both the model and the texture, so an out-of-range
 * variant falls back to the nearest end of MODELS.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.LegendaryCarEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class LegendaryCarRenderer extends EntityRenderer<LegendaryCarEntity> {
    /**
     * Variants 0 to 4 index this list; index 4 repeats index 0, so those two variants look the
     * same.
     */
    private static final String[] MODELS = {"vehicle_cybertruck","vehicle_shopping_cart","vehicle_formula","vehicle_f40","vehicle_cybertruck"};
    /**
     * Shared stack passed with the baked model to the item renderer call below.
     */
    private static final ItemStack ANCHOR = new ItemStack(Items.f_41905_);

    public LegendaryCarRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius under the car.
        this.f_114477_ = 0.8F;
    }

    /**
     * Clamps the variant into 0 to 4 and returns that name's inventory model location. For
     * example, -1 gives index 0 and 9 gives index 4, both vehicle_cybertruck.
     */
    public static ResourceLocation modelId(int variant) {
        return new ModelResourceLocation(new ResourceLocation("voidscythe",
                MODELS[Math.max(0, Math.min(MODELS.length - 1, variant))]), "inventory");
    }

    @Override
    public void m_7392_(LegendaryCarEntity entity, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        BakedModel model = Minecraft.m_91087_().m_91304_().getModel(modelId(entity.variant()));
        pose.m_85836_();
        // Lift slightly off the ground, turn to the car's yaw and scale the baked model per variant.
        pose.m_252880_(0.0F, 0.08F, 0.0F);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
        // Variant 1 gets 0.42, 2 gets 0.38, 3 gets 0.4, and every other value 0.42. The scale uses
        // the raw variant, not the clamped one, and the fallback matches the clamped ends.
        float scale = entity.variant() == 1 ? 0.42F : entity.variant() == 2 ? 0.38F : entity.variant() == 3 ? 0.4F : 0.42F;
        pose.m_85841_(scale, scale, scale);
        // The render type is built from the variant's texture, so each variant batches separately.
        RenderType type = RenderType.m_110458_(m_5478_(entity));
        // Flushing needs a BufferSource; with any other buffer source, batch is null and the tint
        // is only set and reset.
        MultiBufferSource.BufferSource batch = buffers instanceof MultiBufferSource.BufferSource source ? source : null;
        if (entity.color() >= 0) {
            // Draw vertices already queued for this type so the tint only applies to this car.
            if (batch != null) batch.m_109912_(type);
            int color = entity.color();
            // Colour is read as 0xRRGGBB: 0xFF8000 gives 1.0, about 0.502 and 0.0. The top byte is
            // ignored and alpha stays 1.
            RenderSystem.setShaderColor(((color >> 16) & 255) / 255.0F,
                    ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F, 1.0F);
        }
        VertexConsumer consumer = buffers.m_6299_(type);
        // Writes the baked model's quads into the consumer for this render type with the entity's
        // light.
        Minecraft.m_91087_().m_91291_().m_115189_(model, ANCHOR, light,
                OverlayTexture.f_118083_, pose, consumer);
        if (entity.color() >= 0) {
            // Draw the tinted vertices while the shader colour is still set.
            if (batch != null) batch.m_109912_(type);
            // Resetting to white after the flush keeps the tint off everything drawn later.
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(LegendaryCarEntity entity) {
        // Drops the vehicle_ prefix from the clamped name, so variant 2 loads
        // textures/entity/cars/formula.png in the voidscythe namespace.
        return new ResourceLocation("voidscythe", "textures/entity/cars/" + MODELS[Math.max(0, Math.min(MODELS.length - 1,
                entity.variant()))].replace("vehicle_", "") + ".png");
    }
}
