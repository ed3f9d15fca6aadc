/*
 * A profile is built once through Builder and answers how its faction regards another. The same id
 * is always an ally; otherwise an explicit per-faction relation applies; otherwise the default
 * does. The builder collects relations in a mutable map that the profile copies on build.
 */
package net.quavivel.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable alliance policy for one controlled combatant.
 *
 * <p>Faction relations are asymmetric, so a source can define its outward behaviour without
 * dictating another source's relationship. Neutral is the default disposition.</p>
 */
public final class NYDOAIFactionProfile {
    private final ResourceLocation id;
    private final NYDOAIFactionDisposition defaultDisposition;
    /**
     * Keyed by the other faction's id. Entries record only this side's view, never the other
     * side's.
     */
    private final Map<ResourceLocation, NYDOAIFactionDisposition> relations;

    private NYDOAIFactionProfile(Builder builder) {
        this.id = builder.id;
        this.defaultDisposition = builder.defaultDisposition;
        // Map.copyOf makes an unmodifiable snapshot, so later builder calls do not alter a built
        // profile and the builder can be reused.
        this.relations = Map.copyOf(builder.relations);
    }

    public ResourceLocation id() { return id; }

    public NYDOAIFactionDisposition dispositionToward(NYDOAIFactionProfile other) {
        // A missing profile gets the default, for example HOSTILE for a faction whose default is
        // hostile.
        if (other == null) return defaultDisposition;
        // Matching ids return ally before the map is consulted.
        if (id.equals(other.id)) return NYDOAIFactionDisposition.ALLY;
        return relations.getOrDefault(other.id, defaultDisposition);
    }

    public static Builder builder(ResourceLocation id) { return new Builder(id); }

    public static final class Builder {
        private final ResourceLocation id;
        private final Map<ResourceLocation, NYDOAIFactionDisposition> relations = new HashMap<>();
        /**
         * Neutral unless overridden.
         */
        private NYDOAIFactionDisposition defaultDisposition = NYDOAIFactionDisposition.NEUTRAL;

        private Builder(ResourceLocation id) {
            this.id = Objects.requireNonNull(id, "id");
        }

        public Builder defaultDisposition(NYDOAIFactionDisposition value) {
            this.defaultDisposition = Objects.requireNonNull(value, "defaultDisposition");
            return this;
        }

        public Builder relation(ResourceLocation faction, NYDOAIFactionDisposition value) {
            Objects.requireNonNull(faction, "faction");
            Objects.requireNonNull(value, "disposition");
            // A self-relation may only be ALLY. Repeated calls for one faction overwrite, and the
            // last call wins.
            if (id.equals(faction) && value != NYDOAIFactionDisposition.ALLY) {
                throw new IllegalArgumentException("A faction must always be allied with itself");
            }
            relations.put(faction, value);
            return this;
        }

        public NYDOAIFactionProfile build() { return new NYDOAIFactionProfile(this); }
    }
}
