// Stand-in for software.bernie.geckolib.core.animation.AnimationController (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.animation;

public class AnimationController<T> {
    public static class State { }
}
