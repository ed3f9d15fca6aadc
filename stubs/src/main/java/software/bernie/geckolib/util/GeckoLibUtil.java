// Stand-in for software.bernie.geckolib.util.GeckoLibUtil (GeckoLib 4): instance cache factory.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    /** Singleton animatables (items) keep one manager per stack id; others one per object. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Real GeckoLib returns a singleton or instanced cache subclass here.
        return new AnimatableInstanceCache(animatable, animatable instanceof SingletonGeoAnimatable);
    }
}
