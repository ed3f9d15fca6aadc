// Stand-in for software.bernie.geckolib.renderer.GeoEntityRenderer (GeckoLib 4): renders a GeoAnimatable entity.
// Nothing is drawn; layers, scale and the model are kept.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.cache.texture.AnimatableTexture;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayersContainer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoRenderLayersContainer<T> renderLayers = new GeoRenderLayersContainer<>(this);
    protected final GeoModel<T> model;
    protected T animatable;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public T getAnimatable() { return animatable; }

    /** getTextureLocation */
    public ResourceLocation m_5478_(T animatable) { return model.getTextureResource(animatable); }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return m_5478_(animatable); }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers.getRenderLayers(); }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.addLayer(renderLayer);
        return this;
    }

    public GeoEntityRenderer<T> withScale(float scale) { return withScale(scale, scale); }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    /** render */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only records the entity and draws nothing. GeckoLib's render goes on to defaultRender to
        // draw the model.
        this.animatable = entity;
    }

    /**
     * Empty in this stub. GeckoLib turns the pose here by the body yaw and for states such as
     * dying.
     */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
    }

    @Override
    public void fireCompileRenderLayersEvent() {
    }

    /**
     * No events reach listeners in this stub, and this always returns true. GeckoLib posts the
     * compile, pre- and post-render events, and a pre-render listener can cancel the render.
     */
    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        return true;
    }

    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
    }

    @Override
    public void updateAnimatedTextureFrame(T animatable) {
        AnimatableTexture.setAndUpdate(getTextureLocation(animatable));
    }
}
