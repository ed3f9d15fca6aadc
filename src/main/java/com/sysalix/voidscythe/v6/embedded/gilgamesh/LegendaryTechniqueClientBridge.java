/*
 * Client-only wiring that hands this expansion's model layers, entity renderers and one event-bus
 * listener to Forge. The two register methods each take the matching renderer-registration event
 * and have no shared state, so the only ordering they need is the one Forge gives those events.
 * The shrine renderer's constructor reads MalevolentShrineModel.LAYER, so that layer has to be
 * registered through registerLayers for the renderer to build its model.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;

@OnlyIn(Dist.CLIENT)
public final class LegendaryTechniqueClientBridge {
    /**
     * Binds each model's layer key to its static createBodyLayer factory, so renderers that look
     * up these keys can build their models.
     */
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(MalevolentShrineModel.LAYER, MalevolentShrineModel::createBodyLayer);
        event.registerLayerDefinition(DivineFlamesModel.LAYER, DivineFlamesModel::createBodyLayer);
    }

    /**
     * Binds nine entity types to renderer factories; each factory is called with the renderer
     * context whenever Forge builds the renderers.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The four orb types share one renderer class, which picks its textures at draw time from
        // the orb's variant and phase.
        event.registerEntityRenderer(GilgameshExpansionEntities.LIMITLESS_RED.get(), LimitlessOrbRenderer::new);
        event.registerEntityRenderer(GilgameshExpansionEntities.LIMITLESS_BLUE.get(), LimitlessOrbRenderer::new);
        event.registerEntityRenderer(GilgameshExpansionEntities.LIMITLESS_PURPLE.get(), LimitlessOrbRenderer::new);
        event.registerEntityRenderer(GilgameshExpansionEntities.LIMITLESS_BLUE_NORMAL.get(), LimitlessOrbRenderer::new);
        event.registerEntityRenderer(GilgameshExpansionEntities.SHRINE_SLASH.get(), ShrineSlashRenderer::new);
        // Anonymous renderer that only supplies a fixed texture and adds no drawing of its own.
        event.registerEntityRenderer(GilgameshExpansionEntities.SHRINE_DISMANTLE_WAVE.get(), c -> new EntityRenderer<ShrineDismantleWaveEntity>(c) {
            @Override public ResourceLocation m_5478_(ShrineDismantleWaveEntity e) {
                return new ResourceLocation("gilgamesh_expansion",
                        "textures/effects/shrine_dismantle/horizontal_0.png");
            }
        });
        event.registerEntityRenderer(GilgameshExpansionEntities.DIVINE_FLAMES.get(), DivineFlamesRenderer::new);
        event.registerEntityRenderer(GilgameshExpansionEntities.MALEVOLENT_SHRINE.get(), MalevolentShrineRenderer::new);
        // Same pattern as the dismantle wave: a fixed domain sky texture and no drawing of its
        // own.
        event.registerEntityRenderer(GilgameshExpansionEntities.UNLIMITED_VOID.get(), c -> new EntityRenderer<UnlimitedVoidEntity>(c) {
            @Override public ResourceLocation m_5478_(UnlimitedVoidEntity e) {
                return new ResourceLocation("gilgamesh_expansion", "textures/domain/domain_sky.png");
            }
        });
    }

    public static void registerForgeEvents() {
        MinecraftForge.EVENT_BUS.register(UnlimitedVoidWorldRenderer.class);
    }

    /**
     * Private constructor, since the class only holds static methods.
     */
    private LegendaryTechniqueClientBridge() {
    }
}
