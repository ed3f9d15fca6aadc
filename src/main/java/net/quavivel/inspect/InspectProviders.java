/*
 * Builds the snapshot that the server sends to a client about an inspected entity. Each build call
 * first registers the built-in providers, which happens only once. It then returns EMPTY for
 * targets that fail InspectTargets or InspectPerception. Otherwise every applicable provider, in
 * ascending priority, appends rows to one shared InspectBuild. The registry is copy-on-write:
 * writers are serialized and replace the whole immutable list, so the loop in build iterates a
 * stable list without taking the lock.
 */
package net.quavivel.inspect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Реестр провайдеров. Собирает снимок осмотра, который уходит клиенту. */
public final class InspectProviders {

    /**
     * Volatile so that build, which is not synchronized, sees each newly published sorted list. A
     * published list is never mutated afterwards.
     */
    private static volatile List<InspectProvider> registry = List.of();
    /**
     * Guarded by the class lock, because it is read and written only inside synchronized
     * bootstrap.
     */
    private static boolean bootstrapped;

    private InspectProviders() {
    }

    /**
     * Ignores null and any provider already present by equals. The list is re-sorted on every
     * insert, and the sort is stable, so two providers of equal priority keep their registration
     * order.
     */
    public static synchronized void register(InspectProvider provider) {
        if (provider == null || registry.contains(provider)) return;
        List<InspectProvider> next = new ArrayList<>(registry);
        next.add(provider);
        next.sort(Comparator.comparingInt(InspectProvider::priority));
        registry = List.copyOf(next);
    }

    /**
     * Called on every build, which takes the class lock each time, but only the first call
     * registers anything. The lock is reentrant, so the nested register calls do not deadlock.
     */
    private static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        register(new CoreInspectProvider());
        register(new NinjaInspectProvider());
        register(new SharinganInspectProvider());
        register(new KetsuryuganInspectProvider());
        register(new ByakuganInspectProvider());
    }

    public static InspectSnapshot build(ServerPlayer observer, Entity target) {
        bootstrap();
        if (observer == null || target == null || !InspectTargets.isInspectable(target)) {
            return InspectSnapshot.EMPTY;
        }
        if (InspectPerception.isHidden(target, observer)) {
            return InspectSnapshot.EMPTY;
        }

        // The cast holds because isInspectable accepts only LivingEntity instances.
        LivingEntity living = (LivingEntity) target;
        InspectBuild build = new InspectBuild();
        for (InspectProvider provider : registry) {
            // Упавший провайдер пропускается, остальные строки снимка сохраняются
            try {
                if (provider.appliesTo(observer, living)) {
                    provider.contribute(observer, living, build);
                }
            } catch (Throwable ignored) {
            }
        }

        InspectTargets.Kind kind = InspectTargets.kindOf(living);
        return new InspectSnapshot(
                living.m_19879_(),
                living.m_5446_().getString(),
                InspectTargets.accentFor(kind),
                build.rows(),
                build.tenketsuMask(),
                InspectPerception.eye(observer).ordinal(),
                InspectRelation.resolve(observer, living).ordinal(),
                DojutsuEye.tomoe(observer));
    }
}
