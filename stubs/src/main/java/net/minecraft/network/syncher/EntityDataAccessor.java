// Stand-in for net.minecraft.network.syncher.EntityDataAccessor (Minecraft 1.20.1): the id and kind of a synced slot.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int f_135010_, EntityDataSerializer<T> f_135011_) {
    /** getId */
    public int m_135015_() { return f_135010_; }


    @Override
    public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.f_135010_ == f_135010_; }

    @Override
    public int hashCode() { return f_135010_; }
}
