/*
 * Adds a player render layer that, while HollowficationSystem reports Vasto active and mask value
 * 9, draws a GeckoLib armor model over the player. For each frame it reuses one Renderer and calls
 * prepForRender once for each of the four armor slots, passing one carrier stack of the
 * VASTO_VISUAL item and the parent model. It then draws each slot into a buffer for the model's
 * texture.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.item.VastoVisualItem;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.system.HollowficationSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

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

import org.slf4j.Logger;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** Renders the Blood Chain Ichigo armor model on players with the matching active Vasto mask. */
public final class BloodChainVastoLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * This one Renderer is shared by every player the layer draws, so prepForRender has to run
     * before each draw to set the player, stack and slot.
     */
    private final Renderer renderer = new Renderer();
    /**
     * Once set to true, this flag is never cleared, so after one failure this layer instance draws
     * nothing more.
     */
    private boolean rejected;

    public BloodChainVastoLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {

        // Nothing is drawn for a player where m_20145_ is true, where Vasto is inactive, or whose
        // mask value is anything other than 9.
        if (rejected
                || player.m_20145_()
                || !HollowficationSystem.isVastoActive(player)
                || HollowficationSystem.getMask(player) != 9) {
            return;
        }

        try {
            VastoVisualItem visual = V6Items.VASTO_VISUAL.get();
            // A single stack from m_7968_ is the carrier for all four slots; the player's own
            // equipment is not read here.
            ItemStack carrier = visual.m_7968_();
            ResourceLocation texture = renderer.getTextureLocation(visual);
            EquipmentSlot[] armorSlots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
            };
            for (EquipmentSlot slot : armorSlots) {
                // Each slot is prepared and drawn in its own pass, with a fresh buffer request for
                // the texture, the parent model passed in, a tint of 1 in all four channels and
                // f_118083_ as the overlay.
                renderer.prepForRender(player, carrier, slot, (HumanoidModel) m_117386_());
                renderer.m_7695_(
                        poseStack,
                        buffer.m_6299_(RenderType.m_110458_(texture)),
                        packedLight,
                        OverlayTexture.f_118083_,
                        1.0F,
                        1.0F,
                        1.0F,
                        1.0F);
            }
        } catch (RuntimeException problem) {
            // Disable this layer for good rather than crashing on every frame.
            rejected = true;
            // Only RuntimeException is caught. The message and stack trace are logged once,
            // because later frames return at the rejected check.
            LOGGER.error("Rejected Blood Chain Ichigo player armor renderer instead of crashing the client", problem);
        }
    }

    private static final class Renderer extends GeoArmorRenderer<VastoVisualItem> {
        Renderer() {
            super(new Model());
        }
    }

    /**
     * The three paths are built once as static constants in the voidscythe namespace and returned
     * for every object; the animation path points at the hollow mask animation file.
     */
    private static final class Model extends GeoModel<VastoVisualItem> {

        private static final ResourceLocation GEO =
                id("geo/blood_chain_ichigo.geo.json");
        private static final ResourceLocation TEX =
                id("textures/entity/vasto/blood_chain_ichigo.png");
        private static final ResourceLocation ANIM =
                id("animations/vasto/hollow_mask.animation.json");

        @Override
        public ResourceLocation getModelResource(VastoVisualItem object) {
            return GEO;
        }

        @Override
        public ResourceLocation getTextureResource(VastoVisualItem object) {
            return TEX;
        }

        @Override
        public ResourceLocation getAnimationResource(VastoVisualItem animatable) {
            return ANIM;
        }

        private static ResourceLocation id(String path) {
            return new ResourceLocation("voidscythe", path);
        }
    }
}
