// Stand-in for software.bernie.geckolib.model.GeoModel (GeckoLib 4): where an animatable's model, texture and
// animations live. No resources are loaded by the host, so baked models have no bones.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, BakedGeoModel> bakedModels = new HashMap<>();
    private BakedGeoModel currentModel;
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.m_110458_(texture);
    }

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // An unknown location gives an empty, bone-less model here, whereas GeckoLib throws
        // because the model is not in its cache.
        BakedGeoModel model = bakedModels.computeIfAbsent(location, k -> new BakedGeoModel(List.of()));
        if (model != currentModel) processor.setActiveModel(model.topLevelBones());
        currentModel = model;
        return currentModel;
    }

    /** The bones of the model last baked for rendering. */
    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    public Optional<GeoBone> getBone(String name) {
        return currentModel == null ? Optional.empty() : currentModel.getBone(name);
    }

    /** Runs the animatable's controllers for this frame, then the model's own custom animations. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        // This stub does no tick, pause check or keyframe step, while GeckoLib's method also
        // advances animations and applies them to the bones.
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.handleAnimationState(animationState.withController(controller));
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
