// Stand-in for software.bernie.geckolib.animatable.GeoItem (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.animatable;

public interface GeoItem {
}
