// Stand-in for net.minecraftforge.client.event.EntityRenderersEvent (Forge 47): renderer registration (client only); renderers go into the game's EntityRenderers table, layer definitions into its model set; AddLayers hands out the renderers the dispatcher built.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's class, this one does not implement IModBusEvent.
 */
public abstract class EntityRenderersEvent extends Event {
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public void registerLayerDefinition(ModelLayerLocation layerLocation, Supplier<LayerDefinition> supplier) {
            // This stub calls the supplier at once and registers the result straight away, while
            // Forge stores the supplier and builds the definition later, when layer definitions
            // are loaded.
            Minecraft.m_91087_().m_167973_().register(layerLocation, supplier.get());
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> entityRendererProvider) {
            EntityRenderers.m_174036_(entityType, entityRendererProvider);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRendererProvider.Context context;

        public AddLayers(EntityRendererProvider.Context context) {
            this.context = context;
        }

        public EntityModelSet getEntityModels() { return context.m_174027_(); }

        public Set<String> getSkins() { return context.m_174022_().getSkinMap().keySet(); }

        @SuppressWarnings("unchecked")
        public <R extends LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>>> R getSkin(String skinName) {
            return (R) context.m_174022_().getSkinMap().get(skinName);
        }

        @SuppressWarnings("unchecked")
        public <T extends Entity, R extends EntityRenderer<T>> R getRenderer(EntityType<? extends T> entityType) {
            return (R) context.m_174022_().f_114362_.get(entityType);
        }

        public EntityRendererProvider.Context getContext() { return context; }
    }
}
