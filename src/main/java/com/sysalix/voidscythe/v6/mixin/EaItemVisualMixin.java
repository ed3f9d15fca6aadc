/*
 * Gives EaItem a GeckoLib animated look. It implements GeoItem, supplies an EaAnomaliesRenderer as
 * the item's custom renderer, and registers one animation controller. Each time the controller is
 * evaluated it reads the render perspective. In any real display context it plays "activate" once
 * and then loops "spin"; with no perspective it loops "spin_unactivated". The animation cache is
 * created per item instance and handed to GeckoLib through getAnimatableInstanceCache.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.item.EaItem;
import com.sysalix.voidscythe.v6.client.EaAnomaliesRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

@Mixin(EaItem.class)
public abstract class EaItemVisualMixin implements GeoItem {
    @Unique
    private static final RawAnimation VOIDSCYTHE$UNACTIVATED = RawAnimation.begin()
            .thenLoop("spin_unactivated");

    @Unique
    private static final RawAnimation VOIDSCYTHE$ACTIVATED = RawAnimation.begin()
            .thenPlay("activate")
            .thenLoop("spin");

    /**
     * The cache is built from this in the field initializer, so each EaItem instance gets its own.
     */
    @Unique
    private final AnimatableInstanceCache voidscythe$eaAnimationCache = GeckoLibUtil.createInstanceCache(this);

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private EaAnomaliesRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first request and the same instance is returned
                // afterwards.
                if (renderer == null) renderer = new EaAnomaliesRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 makes the switch between the two animations immediate.
        controllers.add(new AnimationController<>(this, "spin_controller", 0, state -> {
            ItemDisplayContext perspective = state.getData(DataTickets.ITEM_RENDER_PERSPECTIVE);
            return state.setAndContinue(
                    perspective != null && perspective != ItemDisplayContext.NONE
                            ? VOIDSCYTHE$ACTIVATED
                            : VOIDSCYTHE$UNACTIVATED);
        }));
    }

    @Override
    public boolean isPerspectiveAware() {
        return true;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return voidscythe$eaAnimationCache;
    }
}
