// Stand-in for net.minecraft.world.entity.monster.Slime (Minecraft 1.20.1): the slime.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) { super(type, level); }

    /** Size scales the box and sets health (size squared), speed and attack. */
    public void m_7839_(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(size, 127));
        this.dimensions = m_6095_().m_20680_().m_20388_(0.255F * this.size);
        m_6210_();
        m_21051_(Attributes.f_22276_).m_22100_(this.size * this.size);
        m_21051_(Attributes.f_22279_).m_22100_(0.2F + 0.1F * this.size);
        if (m_21051_(Attributes.f_22281_) != null) m_21051_(Attributes.f_22281_).m_22100_(this.size);
        if (resetHealth) m_21153_(m_21233_());
    }

}
