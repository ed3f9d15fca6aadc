/*
 * Registers an item with GeckoLib as a synced animatable whose single controller always plays the
 * looping "idle" animation. The per-instance cache created at field setup is what GeckoLib reads
 * back through getAnimatableInstanceCache.
 */
package com.sysalix.voidscythe.v6.item;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class VastoVisualItem extends Item implements GeoItem {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public VastoVisualItem() { super(new Properties().m_41487_(1).m_41486_()); GeoItem.registerSyncedAnimatable(this); }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The "bleach_awaken_vasto_idle" controller uses a 4-tick transition and sets IDLE on
        // every call, so the loop keeps running with no other state to switch to.
        controllers.add(new AnimationController<>(this, "bleach_awaken_vasto_idle", 4, state -> state.setAndContinue(IDLE)));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
