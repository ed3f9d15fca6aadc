// Stand-in for software.bernie.geckolib.cache.object.GeoQuad (GeckoLib 4): a face of a baked cube.
package software.bernie.geckolib.cache.object;

import net.minecraft.core.Direction;
import org.joml.Vector3f;

public record GeoQuad(GeoVertex[] vertices, Vector3f normal, Direction direction) {
}
