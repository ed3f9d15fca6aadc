// Stand-in for software.bernie.geckolib.model.DefaultedItemGeoModel (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.model;

public class DefaultedItemGeoModel<T> {
}
