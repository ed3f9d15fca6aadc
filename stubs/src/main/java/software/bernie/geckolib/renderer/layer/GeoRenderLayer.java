// Stand-in for software.bernie.geckolib.renderer.layer.GeoRenderLayer (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.renderer.layer;

public class GeoRenderLayer<T> {
}
