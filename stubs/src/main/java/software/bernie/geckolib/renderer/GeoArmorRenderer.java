// Stand-in for software.bernie.geckolib.renderer.GeoArmorRenderer (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.renderer;

public class GeoArmorRenderer<T> {
}
