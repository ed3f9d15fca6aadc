// Stand-in for software.bernie.geckolib.core.animation.Animation (GeckoLib 4): a loaded animation (name and length).
package software.bernie.geckolib.core.animation;

public record Animation(String name, double length, RawAnimation.LoopType loopType) {
}
