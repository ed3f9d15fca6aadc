// Stand-in for software.bernie.geckolib.core.animation.AnimationProcessor (GeckoLib 4): queued animations and bones.
package software.bernie.geckolib.core.animation;

public class AnimationProcessor {
    /** One stage of a RawAnimation, resolved to its animation. */
    public record QueuedAnimation(Animation animation, RawAnimation.LoopType loopType) {
    }
}
