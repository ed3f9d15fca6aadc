/*
 * Registers the armor base model's layer definition on the mod bus on the client side and builds
 * humanoid armor models from that layer. dragonMineZArmorModel bakes the registered layer on each
 * call, so it can only be used after layer definitions have been registered and baked.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.client.model.DragonMineZArmorBaseModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LegendaryArmorClientLayers {
    /**
     * The same location is used to register the layer and to look up its baked root, so both must
     * stay in step.
     */
    public static final ModelLayerLocation DRAGONMINEZ_ARMOR_BASE = new ModelLayerLocation(
            new ResourceLocation("voidscythe", "dragonminez_armor_base"), "main");

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(DRAGONMINEZ_ARMOR_BASE, DragonMineZArmorBaseModel::createBodyLayer);
    }

    public static HumanoidModel<LivingEntity> dragonMineZArmorModel() {
        // Returns a new model instance on each call, built from the baked root for this layer.
        return new DragonMineZArmorBaseModel(Minecraft.m_91087_().m_167973_().m_171103_(DRAGONMINEZ_ARMOR_BASE));
    }

    private LegendaryArmorClientLayers() {
    }
}
