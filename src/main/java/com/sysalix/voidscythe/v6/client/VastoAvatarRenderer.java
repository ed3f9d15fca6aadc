/*
 * Picks the model, texture and animation for each Vasto avatar entity from its mask number, and
 * hands them to GeckoLib's entity renderer through a private model class. Mask 9 maps to fixed
 * blood chain files, and every other mask maps to one of nine hollow types whose name is built
 * into the three asset paths.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.VastoAvatarEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/// GeckoLib renderer for Vasto avatars; mask 9 uses the blood chain model, other masks pick a hollow type.
public final class VastoAvatarRenderer extends GeoEntityRenderer<VastoAvatarEntity> {
    public VastoAvatarRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        f_114477_ = 0.7F;
    }

    private static final class Model extends GeoModel<VastoAvatarEntity> {
        /**
         * The position of each name is the mask value that selects it, so 0 is dark and 8 is
         * light.
         */
        private static final String[] TYPES = {
            "dark", "fire", "ice", "mind", "poison", "power", "speed", "wind", "light"
        };

        private static String type(VastoAvatarEntity avatar) {
            // The mask is clamped into the array instead of being rejected, so mask -3 gives dark
            // and mask 12 gives light. Mask 9 never reaches here from the three getters, because
            // they test for it first.
            return TYPES[Math.max(0, Math.min(TYPES.length - 1, avatar.mask()))];
        }

        private static ResourceLocation id(String path) {
            return new ResourceLocation("voidscythe", path);
        }

        @Override
        public ResourceLocation getModelResource(VastoAvatarEntity avatar) {
            // Every getter runs the same mask 9 test, so the model, texture and animation switch
            // together.
            return avatar.mask() == 9 ? id("geo/blood_chain_ichigo.geo.json")
                : id("geo/vasto/hollow_" + type(avatar) + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(VastoAvatarEntity avatar) {
            return avatar.mask() == 9 ? id("textures/entity/vasto/blood_chain_ichigo.png")
                : id("textures/entity/vasto/hollow_" + type(avatar) + "_texture.png");
        }

        @Override
        public ResourceLocation getAnimationResource(VastoAvatarEntity avatar) {
            // For mask 9 the animation is the shared hollow mask file, not a blood chain file.
            return avatar.mask() == 9 ? id("animations/vasto/hollow_mask.animation.json")
                : id("animations/vasto/hollow_" + type(avatar) + ".animation.json");
        }
    }
}
