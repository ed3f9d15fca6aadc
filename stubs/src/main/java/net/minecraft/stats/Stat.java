// Stand-in for net.minecraft.stats.Stat (Minecraft 1.20.1): one statistic: a type and a value.
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }



    @Override public String toString() { return type.name() + ':' + value; }
}
