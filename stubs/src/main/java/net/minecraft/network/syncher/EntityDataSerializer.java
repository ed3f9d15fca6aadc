// Stand-in for net.minecraft.network.syncher.EntityDataSerializer (Minecraft 1.20.1): the value kind of a synced
// entity data slot.
package net.minecraft.network.syncher;

/**
 * Holds only a name; the game's serializer also writes, reads and copies values.
 */
public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    /** createAccessor */
    public EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }

    @Override public String toString() { return "EntityDataSerializer[" + name + ']'; }
}
