/*
 * Draws an extra GeckoLib armour model over a player while VergilSdtSystem reports the effect as
 * active for them. On each call the layer takes the default stack of the SDT_VISUAL item. It
 * prepares the single shared Renderer against the player, the chest slot and the parent player
 * model. It then draws with the texture the nested Model supplies. Model returns fixed geometry,
 * texture and animation paths, and Renderer binds GeoArmorRenderer to that Model.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.item.SdtVisualItem;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.system.VergilSdtSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public final class SinDevilTriggerLayer
extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * One Renderer serves every player this layer draws. prepForRender runs right before each draw
     * so the draw uses the current player's state rather than that of the previous player.
     */
    private final Renderer renderer = new Renderer();

    public SinDevilTriggerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing is drawn when the effect is off or when player.m_20145_() is true.
        if (!VergilSdtSystem.isActive(player) || player.m_20145_()) {
            return;
        }
        // The cast needs the registered object to be an SdtVisualItem; any other item type throws
        // ClassCastException here.
        SdtVisualItem item = (SdtVisualItem)V6Items.SDT_VISUAL.get();
        ItemStack stack = item.m_7968_();
        this.renderer.prepForRender(player, stack, EquipmentSlot.CHEST, (HumanoidModel)this.m_117386_());
        ResourceLocation texture = this.renderer.getTextureLocation(item);
        // All four colour factors are 1.0, so the texture is drawn untinted. The render type is
        // built from the texture the Model returns, which is always TEX.
        this.renderer.m_7695_(pose, buffer.m_6299_(RenderType.m_110473_(texture)), packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    private static final class Model
    extends GeoModel<SdtVisualItem> {
        /**
         * All three resource methods ignore the item passed in, so every player shares the same
         * geometry, texture and animation.
         */
        private static final ResourceLocation GEO = Model.id("geo/sin_devil_trigger.geo.json");
        private static final ResourceLocation TEX = Model.id("textures/entity/sin_devil_trigger.png");
        private static final ResourceLocation ANIM = Model.id("animations/sin_devil_trigger.animation.json");

        private Model() {
        }

        public ResourceLocation getModelResource(SdtVisualItem item) {
            return GEO;
        }

        public ResourceLocation getTextureResource(SdtVisualItem item) {
            return TEX;
        }

        public ResourceLocation getAnimationResource(SdtVisualItem item) {
            return ANIM;
        }

        private static ResourceLocation id(String path) {
            return new ResourceLocation("voidscythe", path);
        }
    }

    private static final class Renderer
    extends GeoArmorRenderer<SdtVisualItem> {
        Renderer() {
            super(new Model());
        }
    }
}
