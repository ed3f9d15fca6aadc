// Stand-in for net.minecraft.world.entity.AgeableMob (Minecraft 1.20.1): a mob with an age (baby or adult).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected int f_146733_; // age

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob partner);

    public void m_146762_(int age) { this.f_146733_ = age; }
    @Override public boolean m_6162_() { return f_146733_ < 0; }
    @Override public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Ages on every server tick, even when dead; the game ages in aiStep only while alive.
        if (!m_9236_().f_46443_ && f_146733_ != 0) f_146733_ += f_146733_ < 0 ? 1 : -1;
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Age", f_146733_); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); this.f_146733_ = tag.m_128451_("Age"); }
}
