// Stand-in for software.bernie.geckolib.renderer.GeoArmorRenderer (GeckoLib 4): a GeckoLib model used as armor.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.cache.texture.AnimatableTexture;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import net.minecraft.client.renderer.MultiBufferSource;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayersContainer;

@SuppressWarnings("rawtypes")
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel implements GeoRenderer<T> {
    protected final GeoRenderLayersContainer<T> renderLayers = new GeoRenderLayersContainer<>(this);
    protected final GeoModel<T> model;
    protected T animatable;
    protected Entity currentEntity;
    protected ItemStack currentStack;
    protected EquipmentSlot currentSlot;
    protected HumanoidModel<?> baseModel;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F), 64, 32).m_171564_());
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public T getAnimatable() { return animatable; }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers.getRenderLayers(); }

    public GeoArmorRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.addLayer(renderLayer);
        return this;
    }

    public EquipmentSlot getCurrentSlot() { return currentSlot; }

    public GeoBone getHeadBone() { return model.getBone("armorHead").orElse(null); }

    public GeoBone getBodyBone() { return model.getBone("armorBody").orElse(null); }

    public GeoBone getRightArmBone() { return model.getBone("armorRightArm").orElse(null); }

    public GeoBone getLeftArmBone() { return model.getBone("armorLeftArm").orElse(null); }

    public GeoBone getRightLegBone() { return model.getBone("armorRightLeg").orElse(null); }

    public GeoBone getLeftLegBone() { return model.getBone("armorLeftLeg").orElse(null); }

    public GeoBone getRightBootBone() { return model.getBone("armorRightBoot").orElse(null); }

    public GeoBone getLeftBootBone() { return model.getBone("armorLeftBoot").orElse(null); }

    @SuppressWarnings("unchecked")
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        if (entity == null || slot == null || baseModel == null) return;
        this.baseModel = baseModel;
        this.currentEntity = entity;
        this.currentStack = stack;
        this.animatable = (T) stack.m_41720_();
        this.currentSlot = slot;
    }

    /**
     * Empty here, so no listener can add layers. GeckoLib posts its compile-render-layers event at
     * this point.
     */
    @Override
    public void fireCompileRenderLayersEvent() {
    }

    /**
     * Always true in this stub, so a render is never cancelled. GeckoLib posts a pre-render event
     * and returns false when a listener cancels it.
     */
    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        return true;
    }

    /**
     * Empty here. GeckoLib posts a post-render event at this point.
     */
    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
    }

    @Override
    public void updateAnimatedTextureFrame(T animatable) {
        AnimatableTexture.setAndUpdate(getTextureLocation(animatable));
    }
}
