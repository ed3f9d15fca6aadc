// Stand-in for software.bernie.geckolib.renderer.GeoObjectRenderer (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.renderer;

public class GeoObjectRenderer<T> {
}
