// Stand-in for software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.animatable.instance;

public class AnimatableInstanceCache {
}
