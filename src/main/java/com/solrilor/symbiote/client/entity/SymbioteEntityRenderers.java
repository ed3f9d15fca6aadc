/*
 * Binds a renderer to each of the three symbiote entity types on the client's mod bus, during the
 * renderer registration event.
 */
package com.solrilor.symbiote.client.entity;

import com.solrilor.symbiote.registry.ModEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The renderers of the symbiote entities: the infected zombie as a zombie, the navigator not at all, and the whip. */
@Mod.EventBusSubscriber(modid = "symbiote", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SymbioteEntityRenderers {
    private SymbioteEntityRenderers() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.INFECTED_ZOMBIE.get(), ZombieRenderer::new);
        // NoopRenderer draws nothing, so navigators exist in the world but stay invisible.
        event.registerEntityRenderer(ModEntities.NAVIGATOR.get(), NoopRenderer::new);
        // The whip gets its own renderer, which draws a line between its synced source and target
        // instead of a model.
        event.registerEntityRenderer(ModEntities.TENDRIL_FX.get(), TendrilFxRenderer::new);
    }
}
