// Stand-in for software.bernie.geckolib.animatable.GeoEntity (GeckoLib 4): an animatable entity.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {
    /** Server side this sends a packet to the tracking clients, where the animation plays; nothing runs here. */
    default void triggerAnim(String controllerName, String animName) {
        if (this instanceof Entity e && e.m_9236_().f_46443_) {
            getAnimatableInstanceCache().getManagerForId(e.m_19879_()).tryTriggerAnimation(controllerName, animName);
        }
    }

    @Override
    default double getTick(Object entity) { return ((Entity) entity).f_19797_; }
}
