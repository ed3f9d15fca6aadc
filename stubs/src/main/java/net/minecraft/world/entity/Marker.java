// Stand-in for net.minecraft.world.entity.Marker (Minecraft 1.20.1): an invisible entity that only holds data.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Marker extends Entity {
    private CompoundTag data = new CompoundTag();

    public Marker(EntityType<?> type, Level level) { super(type, level); }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { this.data = tag.m_128469_("data"); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128365_("data", data.m_6426_()); }
}
