// Stand-in for software.bernie.geckolib.core.animation.AnimationProcessor (GeckoLib 4): queued animations and bones.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/**
 * The map is keyed by bone name, so a later bone with the same name replaces an earlier one in
 * getRegisteredBones.
 */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    /** One stage of a RawAnimation, resolved to its animation. */
    public record QueuedAnimation(Animation animation, RawAnimation.LoopType loopType) {
    }

    /** Forgets the bones of the previous model and registers these, with all their children. */
    public void setActiveModel(Collection<? extends CoreGeoBone> topLevelBones) {
        bones.clear();
        topLevelBones.forEach(this::registerGeoBone);
    }

    public void registerGeoBone(CoreGeoBone bone) {
        bones.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::registerGeoBone);
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return bones.values();
    }
}
