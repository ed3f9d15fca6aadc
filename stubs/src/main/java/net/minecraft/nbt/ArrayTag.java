// Stand-in for the array NBT tags of net.minecraft.nbt (ByteArrayTag, IntArrayTag, LongArrayTag; Minecraft 1.20.1).
package net.minecraft.nbt;

import java.util.Arrays;

public class ArrayTag implements Tag {
    private final byte id;
    final Object array; // byte[], int[] or long[]

    ArrayTag(int id, Object array) {
        this.id = (byte) id;
        this.array = array;
    }

    @Override public byte m_7060_() { return id; }

    @Override
    public Tag m_6426_() {
        Object copy = array instanceof byte[] b ? b.clone() : array instanceof int[] i ? i.clone() : ((long[]) array).clone();
        return new ArrayTag(id, copy);
    }

    @Override
    public String m_7916_() {
        // Prints Arrays.toString text, not the SNBT form with a type prefix that Minecraft's array
        // tags give.
        return array instanceof byte[] b ? Arrays.toString(b) : array instanceof int[] i ? Arrays.toString(i) : Arrays.toString((long[]) array);
    }

    @Override public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag a && a.id == id && Arrays.deepEquals(new Object[]{array}, new Object[]{a.array});
    }

    @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{array}); }
}
