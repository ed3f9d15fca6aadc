// Stand-in for net.minecraft.world.level.saveddata.SavedData (Minecraft 1.20.1): data saved with a level.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** Marks the data as changed since the last save. */
    public void m_77762_() { dirty = true; }
}
