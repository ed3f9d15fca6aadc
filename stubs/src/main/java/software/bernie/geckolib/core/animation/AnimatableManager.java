// Stand-in for software.bernie.geckolib.core.animation.AnimatableManager (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.animation;

public class AnimatableManager {
    public static class ControllerRegistrar { }
}
