/*
 * GeckoLib armor renderer for BleachArmorItem pieces. It chooses model and texture files from a
 * "gilgamesh_<piece>" pattern and uses one shared empty animation. accept supplies a client
 * extension that creates a single renderer on first use and prepares it again on every call. Each
 * bone getter first looks up a bone named after the humanoid part in the loaded geo model. It
 * falls back to the GeckoLib default bone when that bone is missing, and both boot getters reuse
 * the leg bones.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.item.BleachArmorItem;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public final class GilgameshExpansionArmorRenderer extends GeoArmorRenderer<BleachArmorItem> {
    private GilgameshExpansionArmorRenderer() {
        super(new Model());
    }

    /**
     * Each call registers a new extension object, and each object holds its own lazily created
     * renderer.
     */
    public static void accept(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GilgameshExpansionArmorRenderer renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(
                    LivingEntity living,
                    ItemStack stack,
                    EquipmentSlot slot,
                    HumanoidModel<?> original) {
                // The renderer is built on the first armor render rather than when accept runs,
                // and is then reused for every entity and slot.
                if (renderer == null) {
                    renderer = new GilgameshExpansionArmorRenderer();
                }
                // Because one instance serves all calls, prepForRender must run before the
                // renderer is returned. Otherwise it would keep the entity, stack and slot from
                // the previous call.
                renderer.prepForRender(living, stack, slot, original);
                return renderer;
            }
        });
    }

    @Override
    public GeoBone getHeadBone() {
        return root("bipedHead", super.getHeadBone());
    }

    @Override
    public GeoBone getBodyBone() {
        return root("bipedBody", super.getBodyBone());
    }

    @Override
    public GeoBone getRightArmBone() {
        return root("bipedRightArm", super.getRightArmBone());
    }

    @Override
    public GeoBone getLeftArmBone() {
        return root("bipedLeftArm", super.getLeftArmBone());
    }

    @Override
    public GeoBone getRightLegBone() {
        return root("bipedRightLeg", super.getRightLegBone());
    }

    @Override
    public GeoBone getLeftLegBone() {
        return root("bipedLeftLeg", super.getLeftLegBone());
    }

    /**
     * Boots map to the leg bone names, so boot geometry in the boots model must sit under
     * bipedRightLeg/bipedLeftLeg to follow the legs.
     */
    @Override
    public GeoBone getRightBootBone() {
        return root("bipedRightLeg", super.getRightBootBone());
    }

    @Override
    public GeoBone getLeftBootBone() {
        return root("bipedLeftLeg", super.getLeftBootBone());
    }

    /**
     * The caller evaluates fallback before the lookup, so the super getter runs even when the
     * named bone exists.
     */
    private GeoBone root(String name, GeoBone fallback) {
        return getGeoModel().getBone(name).orElse(fallback);
    }

    private static final class Model extends GeoModel<BleachArmorItem> {
        @Override
        public ResourceLocation getModelResource(BleachArmorItem item) {
            return new ResourceLocation("voidscythe",
                    "geo/armor/gilgamesh_" + part(item) + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(BleachArmorItem item) {
            return new ResourceLocation("voidscythe",
                    "textures/models/armor/gilgamesh_" + part(item) + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(BleachArmorItem item) {
            // Every piece shares the same empty animation file. Only the model and texture vary by
            // piece.
            return new ResourceLocation("voidscythe",
                    "animations/empty.animation.json");
        }

        /**
         * Example: CHESTPLATE yields geo/armor/gilgamesh_chestplate.geo.json and
         * textures/models/armor/gilgamesh_chestplate.png. The switch covers HELMET, CHESTPLATE,
         * LEGGINGS and BOOTS.
         */
        private static String part(BleachArmorItem item) {
            return switch (item.m_266204_()) {
                case HELMET -> "helmet";
                case CHESTPLATE -> "chestplate";
                case LEGGINGS -> "leggings";
                case BOOTS -> "boots";
            };
        }
    }
}
