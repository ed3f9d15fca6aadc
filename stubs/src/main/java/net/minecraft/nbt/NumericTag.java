// Stand-in for net.minecraft.nbt.NumericTag (Minecraft 1.20.1): byte/short/int/long/float/double tags in one class.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    public Number m_8103_() { return value; }
    public int m_7047_() { return value.intValue(); }
    public long m_7046_() { return value.longValue(); }
    public byte m_7063_() { return value.byteValue(); }
    public short m_7053_() { return value.shortValue(); }
    public float m_7057_() { return value.floatValue(); }
    public double m_7061_() { return value.doubleValue(); }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }
    /**
     * Gives the bare number, such as "5" for a byte tag, where the game's tags add a type suffix
     * such as "5b".
     */
    @Override public String m_7916_() { return value.toString(); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
}
