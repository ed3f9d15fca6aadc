// Stand-in for software.bernie.geckolib.animatable.SingletonGeoAnimatable (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.animatable;

public class SingletonGeoAnimatable {
}
