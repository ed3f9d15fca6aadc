// Stand-in for software.bernie.geckolib.renderer.GeoRenderer (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.renderer;

public interface GeoRenderer<T> {
}
