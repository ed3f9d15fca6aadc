// Stand-in for software.bernie.geckolib.renderer.layer.GeoRenderLayersContainer (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.renderer.layer;

public class GeoRenderLayersContainer<T> {
}
