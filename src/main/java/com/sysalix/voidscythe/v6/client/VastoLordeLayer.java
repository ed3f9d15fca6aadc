/*
 * Draws a Vasto hollow armor model over a client player while that player's Vasto state is active.
 * The hollow type comes from the player's mask. One GeckoLib armor renderer is built for each type
 * in the constructor, and the layer reuses it on every frame. If a type's renderer throws, that
 * type is marked as rejected and is never drawn again. The failure is logged and the game keeps
 * running.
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

public final class VastoLordeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The order must match the mask numbers from HollowficationSystem, because the mask is used
     * directly as the index into this array and the two arrays below.
     */
    private static final String[] TYPES = {
        "dark", "fire", "ice", "mind", "poison", "power", "speed", "wind", "light"
    };

    private final VastoRenderer[] renderers = new VastoRenderer[TYPES.length];
    /**
     * These flags start false and are only ever set to true, so one failure disables that hollow
     * type for as long as this layer exists.
     */
    private final boolean[] rejected = new boolean[TYPES.length];

    public VastoLordeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        for (int index = 0; index < renderers.length; index++) renderers[index] = new VastoRenderer(TYPES[index]);
    }

    /**
     * Unlike the avatar renderer, an out-of-range mask is skipped here rather than clamped.
     * Drawing also stops when the type was rejected or when player.m_20145_() returns true.
     */
    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float yaw, float pitch) {
        int mask = HollowficationSystem.getMask(player);
        if (!HollowficationSystem.isVastoActive(player) || mask < 0 || mask >= TYPES.length
            || rejected[mask] || player.m_20145_()) return;
        try {
            VastoVisualItem visual = V6Items.VASTO_VISUAL.get();
            ItemStack visualStack = visual.m_7968_();
            VastoRenderer renderer = renderers[mask];
            // Before the texture is read or the model is drawn, the shared renderer is bound to
            // this player, the visual stack, the chest slot and the parent humanoid model.
            renderer.prepForRender(player, visualStack, EquipmentSlot.CHEST, (HumanoidModel) m_117386_());
            ResourceLocation texture = renderer.getTextureLocation(visual);
            // The colour arguments are all 1.0, so the texture is drawn at full alpha with no
            // tint.
            renderer.m_7695_(pose,
                buffers.m_6299_(RenderType.m_110458_(texture)), packedLight,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        } catch (RuntimeException error) {
            // Only RuntimeException is caught. After this flag is set, the guard above returns
            // before this render call runs again, so each type logs its error at most once.
            rejected[mask] = true;
            LOGGER.error("Rejected Vasto player armor renderer {} instead of crashing the client", TYPES[mask], error);
        }
    }

    private static final class VastoRenderer extends GeoArmorRenderer<VastoVisualItem> {
        VastoRenderer(String type) { super(new VastoModel(type)); }
    }

    private static final class VastoModel extends GeoModel<VastoVisualItem> {
        private final ResourceLocation model;
        private final ResourceLocation texture;
        private final ResourceLocation animation;

        /**
         * The three paths are built once for each type and use the same naming scheme as the
         * avatar renderer's non-9 masks, so both renderers load the same asset files.
         */
        VastoModel(String type) {
            model = id("geo/vasto/hollow_" + type + ".geo.json");
            texture = id("textures/entity/vasto/hollow_" + type + "_texture.png");
            animation = id("animations/vasto/hollow_" + type + ".animation.json");
        }

        @Override public ResourceLocation getModelResource(VastoVisualItem item) { return model; }
        @Override public ResourceLocation getTextureResource(VastoVisualItem item) { return texture; }
        @Override public ResourceLocation getAnimationResource(VastoVisualItem item) { return animation; }
        private static ResourceLocation id(String path) { return new ResourceLocation("voidscythe", path); }
    }
}
