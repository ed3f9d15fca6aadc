// Stand-in for software.bernie.geckolib.core.animatable.GeoAnimatable (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
