// Stand-in for net.minecraft.world.entity.monster.Slime (Minecraft 1.20.1): the slime.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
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

    public int m_33632_() { return size; }
    public boolean m_33633_() { return size <= 1; }

    /** playerTouch: a slime that deals damage hurts the touching player. */
    @Override
    public void m_6123_(Player player) {
        if (m_7483_()) m_33637_(player);
    }

    /** dealDamage: the target must be within 0.6 × size blocks and in sight. */
    protected void m_33637_(LivingEntity target) {
        if (m_6084_() && m_20280_(target) < 0.6D * size * 0.6D * size && m_142582_(target)) target.m_6469_(m_269291_().m_269333_(this), m_7566_());
    }

    /** isDealsDamage: a tiny slime deals none. */
    protected boolean m_7483_() { return !m_33633_() && m_6142_(); }

    /** getAttackDamage */
    protected float m_7566_() { return (float) m_21133_(Attributes.f_22281_); }

}
