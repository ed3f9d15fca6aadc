// Stand-in for net.minecraft.world.entity.ai.sensing.Sensing (Minecraft 1.20.1): a mob's line-of-sight checks.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    /**
     * There is no per-tick cache, unlike the game.
     */
    public boolean m_148306_(Entity target) { return mob.m_142582_(target); }
}
