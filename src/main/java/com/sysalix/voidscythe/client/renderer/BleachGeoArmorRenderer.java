/*
 * Renders BleachArmorItem armor through GeckoLib with BleachGeoArmorModel, mapping each armor part
 * to a model bone by trying several alternative bone names in a fixed order. prepForRender records
 * the equipment slot, and the boot-bone getters read it back through getCurrentSlot to decide
 * whether the feet slot should use a leg bone instead. resolveFirst is the shared lookup that
 * every bone getter relies on, returning null when none of the listed names exists in the model.
 */
package com.sysalix.voidscythe.client.renderer;

import com.sysalix.voidscythe.client.model.BleachGeoArmorModel;
import com.sysalix.voidscythe.item.BleachArmorItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class BleachGeoArmorRenderer extends GeoArmorRenderer<BleachArmorItem> {

    public BleachGeoArmorRenderer() {
        super(new BleachGeoArmorModel());
    }

    @Override
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        // The slot is set both before and after the parent preparation.
        this.currentSlot = slot;
        super.prepForRender(entity, stack, slot, baseModel);

        // Reassigned after super so currentSlot ends equal to slot whatever the parent preparation
        // left in it; the boot getters below depend on that value.
        this.currentSlot = slot;
    }

    @Override
    public RenderType getRenderType(BleachArmorItem animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(getTextureLocation(animatable));
    }
    @Override
    public GeoBone getHeadBone() {
        // Names are tried left to right, so a model with both right_head and head bones resolves
        // to right_head.
        return resolveFirst("right_head", "left_head", "head", "Head", "armorHead", "armor_head", "bipedHead");
    }

    @Override
    public GeoBone getBodyBone() {
        return resolveFirst("body", "Body", "armorBody", "armor_body", "bipedBody");
    }

    @Override
    public GeoBone getRightArmBone() {
        return resolveFirst("rightArm", "RightArm", "armorRightArm", "armor_right_arm", "bipedRightArm");
    }

    @Override
    public GeoBone getLeftArmBone() {
        return resolveFirst("leftArm", "LeftArm", "armorLeftArm", "armor_left_arm", "bipedLeftArm");
    }

    @Override
    public GeoBone getRightLegBone() {
        return resolveFirst("right_leg", "rightLeg", "RightLeg", "armorRightLeg", "armor_right_leg", "bipedRightLeg");
    }

    @Override
    public GeoBone getLeftLegBone() {
        return resolveFirst("left_leg", "leftLeg", "LeftLeg", "armorLeftLeg", "armor_left_leg", "bipedLeftLeg");
    }

    @Override
    public GeoBone getRightBootBone() {
        // For the feet slot, use the leg itself when the boot bone is its child
        if (getCurrentSlot() == EquipmentSlot.FEET) {
            GeoBone leg = getRightLegBone();
            GeoBone boot = resolveFirst("right_boot", "rightBoot", "RightBoot", "armorRightBoot", "armor_right_boot", "bipedRightBoot");

            // Example: in the FEET slot, with right_boot a child of right_leg, this returns
            // right_leg; in any other slot the same model yields right_boot from the named lookup
            // below.
            if (leg != null && boot != null && boot.getParent() == leg) {
                return leg;
            }
        }

        GeoBone named = resolveFirst("right_boot", "rightBoot", "RightBoot", "armorRightBoot", "armor_right_boot", "bipedRightBoot");
        if (named != null) return named;

        // Fallback: use the leg bone for the feet slot when no boot bone exists.
        return (getCurrentSlot() == EquipmentSlot.FEET) ? getRightLegBone() : null;
    }

    @Override
    public GeoBone getLeftBootBone() {
        if (getCurrentSlot() == EquipmentSlot.FEET) {
            GeoBone leg = getLeftLegBone();
            GeoBone boot = resolveFirst("left_boot", "leftBoot", "LeftBoot", "armorLeftBoot", "armor_left_boot", "bipedLeftBoot");

            // Mirrors the right side: a left boot parented to the left leg makes the feet slot use
            // the leg.
            if (leg != null && boot != null && boot.getParent() == leg) {
                return leg;
            }
        }

        GeoBone named = resolveFirst("left_boot", "leftBoot", "LeftBoot", "armorLeftBoot", "armor_left_boot", "bipedLeftBoot");
        if (named != null) return named;

        // Without a boot bone, only the feet slot falls back to the left leg; every other slot
        // gets null.
        return (getCurrentSlot() == EquipmentSlot.FEET) ? getLeftLegBone() : null;
    }

    /**
     * Returns the first bone of the model found among the given names.
     * Returns null if not found.
     */
    private GeoBone resolveFirst(String... names) {
        for (String n : names) {
            // getBone returns an Optional, converted to null here so a missing name just moves on
            // to the next one.
            GeoBone b = getGeoModel().getBone(n).orElse(null);

            if (b != null) return b;
        }
        // Reached when no name matches or when no names are given.
        return null;
    }
}
