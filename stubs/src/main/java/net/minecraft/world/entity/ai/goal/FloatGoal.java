// Stand-in for net.minecraft.world.entity.ai.goal.FloatGoal (Minecraft 1.20.1): swim up while in water.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override public boolean m_8036_() { return mob.m_20072_(); }
    /**
     * Pushes velocity up directly; Minecraft triggers the jump control.
     */
    @Override public void m_8037_() { mob.m_20256_(mob.m_20184_().m_82520_(0.0D, 0.04D, 0.0D)); }
}
