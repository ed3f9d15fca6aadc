/*
 * Draws a ground mark entity as a scaled kunai item plus a floating text label with the mark's
 * number. The label's key and color depend on whether the local player's kunai reports this mark
 * as selected; the main hand is checked first and the off hand otherwise. The kunai stack is built
 * once per renderer from the item registry, so that item must already be registered when the
 * renderer is constructed. Each call draws the item, then the label, then the inherited render;
 * the item and the label each use their own saved pose.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityFlyingThunderGodMark;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFlyingThunderGodKunai;

public class RenderFlyingThunderGodMark extends EntityRenderer<EntityFlyingThunderGodMark> {
    private final ItemRenderer itemRenderer;
    private final ItemStack renderStack = new ItemStack(ModItems.KUNAI_HIRAISHIN.get());

    public RenderFlyingThunderGodMark(EntityRendererProvider.Context context) {
        super(context);
        itemRenderer = context.m_174025_();
        f_114477_ = 0.05F;
    }

    @Override
    public void m_7392_(EntityFlyingThunderGodMark entity, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        // Yaw is interpolated between the last and current tick by partialTicks, offset by 180
        // degrees, and the item is then lifted 0.17 and turned another 180 degrees before being
        // scaled to 0.68.
        float markYaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        pose.m_252781_(Axis.f_252436_.m_252977_(markYaw - 180.0F));
        pose.m_85837_(0.0D, 0.17D, 0.0D);
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        pose.m_85841_(0.68F, 0.68F, 0.68F);
        itemRenderer.m_269128_(renderStack,
                ItemDisplayContext.NONE,
                packedLight,
                OverlayTexture.f_118083_,
                pose,
                buffers,
                entity.m_9236_(),
                entity.m_19879_());
        pose.m_85849_();
        renderLargeMarkLabel(entity, markLabel(entity), pose, buffers, packedLight);
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }

    private void renderLargeMarkLabel(EntityFlyingThunderGodMark entity, Component label, PoseStack pose,
                                      MultiBufferSource buffers, int packedLight) {
        // Labels are skipped once the dispatcher's distance value for the entity passes 4096,
        // which is 64 squared.
        if (f_114476_.m_114471_(entity) > 64.0D * 64.0D) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        pose.m_85836_();
        pose.m_85837_(0.0D, 1.12D, 0.0D);
        pose.m_252781_(mc.m_91290_().m_253208_());
        // The negative x and y scale mirrors the font's coordinates into world space, and 0.04
        // shrinks font units; the label sits 1.12 above the mark.
        pose.m_85841_(-0.04F, -0.04F, 0.04F);
        // Shifts left by half the text width so the label is centred over the mark.
        float x = -font.m_92852_(label) / 2.0F;
        font.m_272077_(label, x, 0.0F, 0xFFFFFF, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0x99000000, packedLight);
        pose.m_85849_();
    }

    private static Component markLabel(EntityFlyingThunderGodMark entity) {
        boolean selected = false;
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player, the label falls back to the unselected key in aqua.
        if (mc.f_91074_ != null) {
            ItemStack stack = mc.f_91074_.m_21205_();
            if (!ItemFlyingThunderGodKunai.isMarkMode(stack)) {
                stack = mc.f_91074_.m_21206_();
            }
            selected = ItemFlyingThunderGodKunai.isClientSelectedGroundMark(stack, entity);
        }
        return Component.m_237110_(selected
                        ? "label.quavivel.hiraishin.mark_selected"
                        : "label.quavivel.hiraishin.mark",
                entity.getMarkIndex() + 1).m_130940_(selected ? ChatFormatting.YELLOW : ChatFormatting.AQUA);
    }

    @Override
    public ResourceLocation m_5478_(EntityFlyingThunderGodMark entity) {
        return TextureAtlas.f_118259_;
    }
}
