/*
 * Holds an unmodifiable set of jutsu ids that an entity may use. It is built either from explicit
 * ids or from the ids of a descriptor catalog, and allows is a membership test on that set.
 */
package net.quavivel.ai;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Immutable filter of the jutsu ids an entity may use. */
public final class NYDOAIJutsuLoadout {
    private final Set<ResourceLocation> allowed;

    private NYDOAIJutsuLoadout(Set<ResourceLocation> allowed) {
        this.allowed = Set.copyOf(allowed);
    }

    /**
     * A null id is always refused.
     */
    public boolean allows(@Nullable ResourceLocation id) {
        return id != null && allowed.contains(id);
    }

    /**
     * A null array or null element throws, and duplicate ids collapse.
     */
    public static NYDOAIJutsuLoadout of(ResourceLocation... ids) {
        Objects.requireNonNull(ids, "ids");
        HashSet<ResourceLocation> values = new HashSet<>();
        Arrays.stream(ids).forEach(value -> values.add(Objects.requireNonNull(value, "jutsu id")));
        return new NYDOAIJutsuLoadout(values);
    }

    /**
     * Unlike of, null catalog entries are skipped instead of throwing.
     */
    public static NYDOAIJutsuLoadout fromCatalog(Iterable<NYDOAIJutsuDescriptor> jutsus) {
        Objects.requireNonNull(jutsus, "catalog");
        HashSet<ResourceLocation> values = new HashSet<>();
        for (NYDOAIJutsuDescriptor jutsu : jutsus) {
            if (jutsu != null) {
                values.add(jutsu.id());
            }
        }
        return new NYDOAIJutsuLoadout(values);
    }
}
