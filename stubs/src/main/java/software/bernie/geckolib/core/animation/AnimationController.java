// Stand-in for software.bernie.geckolib.core.animation.AnimationController (GeckoLib 4): a named animation
// controller. It keeps its state (current raw animation, triggers, speed); no keyframes are evaluated (no resources).
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    public enum State { RUNNING, TRANSITIONING, PAUSED, STOPPED }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected int transitionLength;
    protected RawAnimation currentRawAnimation;
    protected AnimationProcessor.QueuedAnimation currentAnimation;
    protected RawAnimation triggeredAnimation;
    protected State animationState = State.STOPPED;
    protected boolean needsAnimationReload;

    public AnimationController(T animatable, AnimationStateHandler<T> animationHandler) {
        this(animatable, "base_controller", 0, animationHandler);
    }

    public AnimationController(T animatable, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this(animatable, "base_controller", transitionTickTime, animationHandler);
    }

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() { return name; }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = anim;
        if (animationState == State.STOPPED) {
            animationState = State.TRANSITIONING;
            needsAnimationReload = true;
        }
        return true;
    }

    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        // This stub queues only the first stage, with length 0. GeckoLib queues every stage from
        // the loaded animations and stops the controller when they cannot be found.
        if (needsAnimationReload || !rawAnimation.equals(currentRawAnimation)) {
            currentRawAnimation = rawAnimation;
            RawAnimation.Stage first = rawAnimation.getAnimationStages().get(0);
            currentAnimation = new AnimationProcessor.QueuedAnimation(new Animation(first.animationName(), 0, first.loopType()), first.loopType());
            animationState = State.TRANSITIONING;
            needsAnimationReload = false;
        }
    }

    public AnimationProcessor.QueuedAnimation getCurrentAnimation() { return currentAnimation; }

    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }

    public State getAnimationState() { return animationState; }

    public boolean hasAnimationFinished() { return currentRawAnimation != null && animationState == State.STOPPED; }

    public void forceAnimationReset() { needsAnimationReload = true; }

    public void stop() { animationState = State.STOPPED; }

    public AnimationController<T> transitionLength(int ticks) {
        transitionLength = ticks;
        return this;
    }

    /** Runs the state handler as GeckoLib does each frame; STOP stops the controller. */
    public PlayState handleAnimationState(AnimationState<T> state) {
        PlayState result = stateHandler.handle(state);
        if (result == PlayState.STOP) stop();
        return result;
    }
}
