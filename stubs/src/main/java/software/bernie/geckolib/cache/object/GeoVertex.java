// Stand-in for software.bernie.geckolib.cache.object.GeoVertex (GeckoLib 4): a vertex of a baked quad.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position, float texU, float texV) {
}
