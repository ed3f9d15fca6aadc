// Stand-in for net.minecraft.world.level.GameRules (Minecraft 1.20.1): named boolean/integer world rules with
// defaults; rules registered at any time (mods register theirs when a class loads) get their default on first use.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Supplier<? extends Value<?>>> RULES = new LinkedHashMap<>();

    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));

    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (RULES.containsKey(key)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        RULES.put(key, type.factory);
        return key;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        Supplier<? extends Value<?>> factory = RULES.get(key);
        // Vanilla returns null for an unregistered key; this throws.
        if (factory == null) throw new IllegalArgumentException("Unknown game rule " + key);
        // Made on first use, so rules registered after this instance still resolve; vanilla fills
        // every value when the instance is built.
        return (T) values.computeIfAbsent(key, k -> factory.get());
    }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); }


    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;
        Key(String id, Category category) { this.id = id; this.category = category; }
        @Override public boolean equals(Object o) { return o instanceof Key<?> k && k.id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
        @Override public String toString() { return id; }
    }

    public static class Type<T extends Value<T>> {
        final Supplier<T> factory;
        Type(Supplier<T> factory) { this.factory = factory; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    /**
     * Neither value type has a setter here, so every rule keeps its default; vanilla's can be
     * changed.
     */
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        public static Type<BooleanValue> m_46250_(boolean def) { return new Type<>(() -> new BooleanValue(def)); }
        public boolean m_46223_() { return value; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;
        IntegerValue(int value) { this.value = value; }
        public static Type<IntegerValue> m_46312_(int def) { return new Type<>(() -> new IntegerValue(def)); }
        public int m_46288_() { return value; }
    }

    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC }
}
