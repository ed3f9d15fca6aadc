/*
 * A GeckoLib-animated reawaken weapon of the DANGAI_TENSA_ZANGETSU style that draws through its
 * own item renderer and runs two animation controllers off the string field animationprocedure.
 * While that field holds "empty", the idle controller loops "dangai_idle". Setting it to another
 * animation name makes the procedure controller play that animation once, then set the field back
 * to "empty" so the idle loop resumes. Neither predicate sets an animation until the static
 * transformType has been stored through getTransformType.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.client.renderer.DangaiTensaZangetsuItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DangaiTensaZangetsuItem extends ReawakenWeaponItem implements GeoItem {

    public DangaiTensaZangetsuItem() {
        super(Style.DANGAI_TENSA_ZANGETSU);
    }
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Name of the one-shot animation to play, or "empty" when none is queued; both predicates read
     * it, and the procedure predicate resets it.
     */
    public String animationprocedure = "empty";
    /**
     * Static, so one value is shared by every instance of this item; while it is null neither
     * predicate sets an animation.
     */
    public static ItemDisplayContext transformType;

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        super.initializeClient(consumer);
        consumer.accept(new IClientItemExtensions() {
            private final BlockEntityWithoutLevelRenderer renderer = new DangaiTensaZangetsuItemRenderer();
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }

    /**
     * Despite its name this stores rather than returns the display context, writing the shared
     * static field.
     */
    public void getTransformType(ItemDisplayContext type) {
        transformType = type;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // Both controllers use a transition length of 0 ticks, so switching between idle and a
        // one-shot animation is immediate.
        data.add(new AnimationController(this, "procedureController", 0, this::procedurePredicate));
        data.add(new AnimationController(this, "idleController", 0, this::idlePredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    private PlayState idlePredicate(AnimationState<DangaiTensaZangetsuItem> event) {
        if (!(transformType == null) && "empty".equals(this.animationprocedure)) {
            event.getController().setAnimation(
                    RawAnimation.begin().thenLoop("dangai_idle"));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }
    /**
     * Animation name seen on the previous call, used to tell a newly requested animation from one
     * already running.
     */
    String prevAnim = "empty";

    /**
     * A name that differs from prevAnim forces a reset so it starts from its first frame; the same
     * name is re-applied only when the controller reports STOPPED, and then the request is cleared
     * to "empty" so the idle controller takes over. An "empty" request clears prevAnim and stops
     * this controller.
     */
    private PlayState procedurePredicate(AnimationState<DangaiTensaZangetsuItem> event) {
        if (!(transformType == null) && !"empty".equals(this.animationprocedure)
                && (!this.animationprocedure.equals(this.prevAnim) || event.getController().getAnimationState() == AnimationController.State.STOPPED)) {
            if (!this.animationprocedure.equals(this.prevAnim))
                event.getController().forceAnimationReset();
            event.getController().setAnimation(
                    RawAnimation.begin().thenPlay(this.animationprocedure));
            if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
                this.animationprocedure = "empty";
                event.getController().forceAnimationReset();
            }
        } else if ("empty".equals(this.animationprocedure)) {
            this.prevAnim = "empty";
            return PlayState.STOP;
        }
        this.prevAnim = this.animationprocedure;
        return PlayState.CONTINUE;
    }
}
