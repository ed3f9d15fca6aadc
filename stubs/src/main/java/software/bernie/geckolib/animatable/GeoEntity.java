// Stand-in for software.bernie.geckolib.animatable.GeoEntity (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.animatable;

public interface GeoEntity {
}
