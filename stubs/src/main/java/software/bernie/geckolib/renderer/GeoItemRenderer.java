// Stand-in for software.bernie.geckolib.renderer.GeoItemRenderer (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.renderer;

public class GeoItemRenderer<T> {
}
