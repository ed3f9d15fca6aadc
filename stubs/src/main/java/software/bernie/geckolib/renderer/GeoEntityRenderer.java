// Stand-in for software.bernie.geckolib.renderer.GeoEntityRenderer (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.renderer;

public class GeoEntityRenderer<T> {
}
