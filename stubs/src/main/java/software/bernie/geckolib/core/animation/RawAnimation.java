// Stand-in for software.bernie.geckolib.core.animation.RawAnimation (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.animation;

public class RawAnimation {
}
