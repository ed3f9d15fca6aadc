package net.quavivel.inspect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Источник строк для снимка осмотра. Провайдеры упорядочиваются по {@link #priority()}. */
public interface InspectProvider {

    /**
     * Lower values run first, so their rows come earlier in the snapshot and survive the row cap
     * first.
     */
    int priority();

    /**
     * Предварительный фильтр: вызывать ли {@link #contribute} для этой пары наблюдатель–цель.
     */
    default boolean appliesTo(ServerPlayer observer, LivingEntity target) {
        return true;
    }

    /**
     * Rows are appended to the shared build in call order; a throw here only drops this provider's
     * rows.
     */
    void contribute(ServerPlayer observer, LivingEntity target, InspectBuild build);
}
