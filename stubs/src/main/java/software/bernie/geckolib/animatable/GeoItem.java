// Stand-in for software.bernie.geckolib.animatable.GeoItem (GeckoLib 4): an animatable item; each stack gets an id.
package software.bernie.geckolib.animatable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoItem extends SingletonGeoAnimatable {
    String ID_NBT_KEY = "GeckoLibID";

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SingletonGeoAnimatable.registerSyncedAnimatable(animatable);
    }

    static long getId(ItemStack stack) {
        return stack.m_41783_() == null || !stack.m_41783_().m_128441_(ID_NBT_KEY) ? Long.MAX_VALUE : stack.m_41783_().m_128454_(ID_NBT_KEY);
    }

    /** Gives the stack a unique id (kept in its tag) the first time it is asked. */
    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        long id = getId(stack);
        if (id == Long.MAX_VALUE) {
            // The level is ignored, so ids restart from 0 each run, unlike GeckoLib's world-saved
            // counter.
            id = IdCounter.next();
            stack.m_41784_().m_128356_(ID_NBT_KEY, id);
        }
        return id;
    }

    default boolean isPerspectiveAware() { return false; }

    @Override
    default double getTick(Object itemStack) { return 0; }

    /** Source of GeckoLib stack ids. */
    final class IdCounter {
        private static long next;

        private IdCounter() {
        }

        static synchronized long next() { return next++; }
    }
}
