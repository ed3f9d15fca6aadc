/*
 * Adds a cloak overlay to player rendering when a NineTailsChakraItem is held in either hand. The
 * form comes from the held stack, choosing the later enum constant when both hands qualify; BASE
 * draws nothing. The cloak model is prepared and animated, drawn with a texture and alpha chosen
 * per form, then switched to its arm shell and drawn again over a plain texture tinted per form.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.client.model.NarutoCloakModel;
import com.sysalix.voidscythe.item.NarutoFormManager;
import com.sysalix.voidscythe.item.NineTailsChakraItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class NarutoCloakLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation CHAKRA = new ResourceLocation("voidscythe", "textures/entity/naruto/chakra_cloak.png");
    private static final ResourceLocation NINE_TAILS = new ResourceLocation("voidscythe", "textures/entity/naruto/nine_tails_cloak.png");
    private static final ResourceLocation KCM2 = new ResourceLocation("voidscythe", "textures/entity/naruto/kcm2_cloak.png");
    private static final ResourceLocation ARM_GLOW = new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    /**
     * The model is built once per layer instance and is reused and re-prepared for every player
     * drawn.
     */
    private final NarutoCloakModel model = new NarutoCloakModel(NarutoCloakModel.createBodyLayer().m_171564_());

    public NarutoCloakLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        NarutoFormManager.Form form = activeForm(player);
        // No form, the BASE form, or this player check all skip both passes.
        if (form == null || form == NarutoFormManager.Form.BASE || player.m_5833_()) return;
        this.m_117386_().m_102872_(model);
        // prepare receives a continuous time made of tick count plus partial tick.
        model.prepare(form, player.f_19797_ + partialTick);
        model.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture(form)));
        // The default alpha of 0 only covers forms not listed, since BASE already returned above.
        float alpha = switch (form) {
            case NINE_TAILS -> 0.64F;
            case KCM -> 0.76F;
            case KCM2 -> 0.90F;
            case SIX_PATHS -> 0.82F;
            default -> 0.0F;
        };
        // A constant light value is passed, so the packedLight argument is unused and the cloak
        // glows the same in any light.
        model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha);
        // Second pass: tinted glow shell over the arms
        model.prepareArmShell();
        VertexConsumer armConsumer = buffer.m_6299_(RenderType.m_110473_(ARM_GLOW));
        float[] armColor = armColor(form);
        // This draws the same model after prepareArmShell has changed it; the next render calls
        // prepare again before the first pass.
        model.m_7695_(poseStack, armConsumer, 15728880, OverlayTexture.f_118083_, armColor[0], armColor[1], armColor[2], armColor[3]);
    }

    private static NarutoFormManager.Form activeForm(AbstractClientPlayer player) {
        NarutoFormManager.Form main = form(player.m_21205_());
        NarutoFormManager.Form off = form(player.m_21206_());
        if (main == null) return off;
        if (off == null) return main;
        // When both hands hold a form, the one declared later in the enum wins, and a tie keeps
        // the main hand.
        return off.ordinal() > main.ordinal() ? off : main;
    }

    private static NarutoFormManager.Form form(ItemStack stack) {
        // Any other item gives null, so that hand is ignored.
        return stack.m_41720_() instanceof NineTailsChakraItem ? NarutoFormManager.form(stack) : null;
    }

    /**
     * The textures are offset from the form names: NINE_TAILS uses CHAKRA, KCM uses NINE_TAILS,
     * and KCM2 and SIX_PATHS share KCM2.
     */
    private static ResourceLocation texture(NarutoFormManager.Form form) {
        return switch (form) {
            case NINE_TAILS -> CHAKRA;
            case KCM -> NINE_TAILS;
            case KCM2, SIX_PATHS -> KCM2;
            default -> CHAKRA;
        };
    }

    /**
     * Returns a new RGBA array on each call, read in order as red, green, blue and alpha by the
     * second pass.
     */
    private static float[] armColor(NarutoFormManager.Form form) {
        return switch (form) {
            case NINE_TAILS -> new float[]{1.0F, 0.45F, 0.06F, 0.42F};
            case KCM -> new float[]{1.0F, 0.74F, 0.08F, 0.40F};
            case KCM2 -> new float[]{1.0F, 0.82F, 0.12F, 0.46F};
            case SIX_PATHS -> new float[]{1.0F, 0.92F, 0.36F, 0.42F};
            default -> new float[]{1.0F, 1.0F, 1.0F, 0.0F};
        };
    }
}
