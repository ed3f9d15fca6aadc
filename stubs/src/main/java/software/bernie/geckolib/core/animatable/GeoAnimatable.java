// Stand-in for software.bernie.geckolib.core.animatable.GeoAnimatable (GeckoLib 4): an object with animations.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    default double getBoneResetTime() { return 1; }

    default boolean shouldPlayAnimsWhileGamePaused() { return false; }

    double getTick(Object object);
}
