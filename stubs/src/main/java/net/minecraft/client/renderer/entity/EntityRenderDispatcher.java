// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher (Minecraft 1.20.1): the camera and the renderers by entity type; the renderers are built from the registered providers when the client's resources load; nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    /** camera */
    public Camera f_114358_ = new Camera();
    /** renderers (public through Forge's access transformer) */
    public final Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    private final Map<String, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final Quaternionf cameraOrientation = new Quaternionf();

    /** onResourceManagerReload: builds the renderers from EntityRenderers' providers, and the player renderers */
    public void m_6213_(ResourceManager resourceManager) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, mc.m_91291_(), mc.m_91289_(), itemInHandRenderer,
                mc.m_167973_(), mc.m_91304_(), mc.f_91062_);
        f_114362_.clear();
        f_114362_.putAll(EntityRenderers.m_174049_(context));
        playerRenderers.clear();
        playerRenderers.putAll(EntityRenderers.m_174051_(context));
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Unlike the game, players are not looked up in the skin map, so a player or any
        // unregistered type gives null.
        return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
    }

    /** render */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack,
                              MultiBufferSource buffers, int light) {
    }

    /** distanceToSqr: from the camera position */
    public double m_114471_(Entity entity) {
        Vec3 cam = f_114358_.m_90583_();
        return entity.m_20275_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
    }

    /** Forge: getSkinMap, the player renderers by skin model name */
    public Map<String, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    /** getItemInHandRenderer */
    public ItemInHandRenderer m_234586_() {
        return itemInHandRenderer;
    }
}
