// Stand-in for software.bernie.geckolib.cache.object.BakedGeoModel (GeckoLib 4): a model's top-level bones.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/**
 * GeckoLib's record also carries the model properties, but this stub keeps only the bones.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : topLevelBones) {
            GeoBone found = search(bone, name);
            if (found != null) return Optional.of(found);
        }
        return Optional.empty();
    }

    private static GeoBone search(GeoBone bone, String name) {
        if (bone.getName().equals(name)) return bone;
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = search(child, name);
            if (found != null) return found;
        }
        return null;
    }
}
