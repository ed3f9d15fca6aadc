// Stand-in for software.bernie.geckolib.cache.object.BakedGeoModel (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
