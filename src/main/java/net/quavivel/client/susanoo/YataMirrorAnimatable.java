/*
 * Shared GeckoLib animatable for the Yata mirror model, holding one instance cache and a tick
 * supplied from outside. Callers set the time with prepare before rendering. getTick returns that
 * value whatever object is passed, so every render of the mirror follows one clock while looping
 * the idle animation.
 */
package net.quavivel.client.susanoo;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class YataMirrorAnimatable implements GeoAnimatable {
    public static final YataMirrorAnimatable INSTANCE = new YataMirrorAnimatable();
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private double renderTick;

    private YataMirrorAnimatable() {}

    public void prepare(final double renderTick) {
        this.renderTick = renderTick;
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 6-tick transition that keeps the looping idle animation
        // playing on each frame.
        controllers.add(new AnimationController<>(this, "yata_mirror", 6,
                state -> state.setAndContinue(IDLE)));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
    @Override public double getTick(final Object object) { return this.renderTick; }
}
