// Stand-in for software.bernie.geckolib.model.GeoModel (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
