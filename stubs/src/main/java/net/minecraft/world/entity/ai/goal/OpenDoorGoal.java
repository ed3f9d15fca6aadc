// Stand-in for net.minecraft.world.entity.ai.goal.OpenDoorGoal (Minecraft 1.20.1): open doors on the path (paths here are straight lines, so there are none).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends Goal {
    public OpenDoorGoal(Mob mob, boolean closeDoor) { }

    @Override public boolean m_8036_() { return false; }
}
