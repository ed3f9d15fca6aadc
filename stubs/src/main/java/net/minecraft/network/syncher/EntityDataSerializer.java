// Stand-in for net.minecraft.network.syncher.EntityDataSerializer (Minecraft 1.20.1): the value kind of a synced
// entity data slot.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public final class EntityDataSerializer<T> {
    private final String name;
    private final UnaryOperator<T> copier;

    EntityDataSerializer(String name, UnaryOperator<T> copier) {
        this.name = name;
        this.copier = copier;
    }

    /** createAccessor */
    public EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }

    /** copy */
    public T m_7020_(T value) { return copier.apply(value); }

    @Override public String toString() { return "EntityDataSerializer[" + name + ']'; }
}
