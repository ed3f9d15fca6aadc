// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation (Minecraft 1.20.1): holds a mob's destination and drives its move control there (straight line, no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    private double targetX, targetY, targetZ;
    private Entity targetEntity;
    private double speedModifier;
    private boolean active;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * Always reports success; Minecraft's moveTo returns false when it finds no path.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetX = x; this.targetY = y; this.targetZ = z;
        this.targetEntity = null;
        this.speedModifier = speed;
        this.active = true;
        return true;
    }

    /**
     * Succeeds for any living target; Minecraft's version returns false when it finds no path.
     */
    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null) return false;
        this.targetEntity = entity;
        this.speedModifier = speed;
        this.active = true;
        return true;
    }

    public void m_26573_() {
        this.active = false;
        this.targetEntity = null;
    }

    private boolean canFloat;
    /**
     * This is only stored; swimming is unaffected in this stub.
     */
    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }

    public boolean m_26571_() { return !active; }
    public boolean m_26572_() { return active; }

    public void m_7638_() {
        if (!active) return;
        if (targetEntity != null) {
            if (!targetEntity.m_6084_()) { m_26573_(); return; }
            targetX = targetEntity.m_20185_(); targetY = targetEntity.m_20186_(); targetZ = targetEntity.m_20189_();
        }
        double dx = targetX - f_26494_.m_20185_(), dz = targetZ - f_26494_.m_20189_();
        double reach = Math.max(0.5D, f_26494_.m_20205_() * 0.5D + (targetEntity != null ? targetEntity.m_20205_() * 0.5D : 0.0D));
        if (dx * dx + dz * dz <= reach * reach) {
            m_26573_();
            return;
        }
        f_26494_.m_21566_().m_6849_(targetX, targetY, targetZ, speedModifier);
    }
}
