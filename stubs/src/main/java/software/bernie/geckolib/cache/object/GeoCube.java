// Stand-in for software.bernie.geckolib.cache.object.GeoCube (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.cache.object;

public class GeoCube {
}
