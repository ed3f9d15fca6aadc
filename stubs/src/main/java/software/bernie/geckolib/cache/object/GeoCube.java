// Stand-in for software.bernie.geckolib.cache.object.GeoCube (GeckoLib 4): a baked cube.
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

public record GeoCube(GeoQuad[] quads, Vec3 pivot, Vec3 rotation, Vec3 size, double inflate, boolean mirror) {
}
