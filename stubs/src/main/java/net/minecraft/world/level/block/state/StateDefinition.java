// Stand-in for net.minecraft.world.level.block.state.StateDefinition (Minecraft 1.20.1): a block's properties and
// the state made from their first values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final S any;

    @SuppressWarnings("unchecked")
    StateDefinition(O owner, List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.m_6908_().iterator().next());
        // Only this single state is built, not one for each combination of property values as in
        // vanilla.
        this.any = (S) new BlockState((Block) owner, values);
    }

    /** The state with every property at its first value. */
    public S m_61090_() { return any; }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> m_61104_(Property<?>... props) {
            // A property already added is skipped here, while vanilla's builder throws on a
            // duplicate property name.
            for (Property<?> p : props) if (!properties.contains(p)) properties.add(p);
            return this;
        }

        public StateDefinition<O, S> m_61101_() { return new StateDefinition<>(owner, properties); }
    }
}
