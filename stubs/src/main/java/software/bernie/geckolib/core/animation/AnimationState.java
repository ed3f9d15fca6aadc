// Stand-in for software.bernie.geckolib.core.animation.AnimationState (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.animation;

public class AnimationState<T> {
}
