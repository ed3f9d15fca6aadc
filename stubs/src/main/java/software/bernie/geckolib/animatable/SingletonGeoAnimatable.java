// Stand-in for software.bernie.geckolib.animatable.SingletonGeoAnimatable (GeckoLib 4): one animatable object shared
// by many instances (e.g. an Item, per ItemStack id). Triggered animations play on clients only.
package software.bernie.geckolib.animatable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    Set<String> SYNCED_ANIMATABLES = ConcurrentHashMap.newKeySet();

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED_ANIMATABLES.add(animatable.getClass().getName());
    }

    /** Server side this would send a packet to the tracking clients; the host has no client to animate. */
    default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
    }
}
