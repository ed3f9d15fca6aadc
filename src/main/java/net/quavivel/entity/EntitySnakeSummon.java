/*
 * Summons a snake of a given scale at its summoner's position and facing; on its first server tick
 * it mounts the summoner through m_20329_ when the scale is at least 4 and m_20159_ is false for
 * the summoner.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

public class EntitySnakeSummon extends EntitySnake.EntityCustom {
    public EntitySnakeSummon(EntityType<? extends EntitySnakeSummon> entityType, Level level) {
        super(entityType, level);
        this.postScaleFixup();
    }

    public EntitySnakeSummon(LivingEntity summoner, float size) {
        super(ModEntities.SNAKE_SUMMON.get(), summoner.m_9236_());
        this.setSummoner(summoner);
        this.m_6034_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
        this.m_146922_(summoner.m_146908_());
        this.f_19859_ = this.m_146908_();
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
        this.setScale(size);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        LivingEntity summoner = this.getSummoner();
        // getAge() == 1 limits the attempt to one tick, so a summoner who does not qualify then is
        // never mounted later by this code.
        if (!this.m_9236_().m_5776_() && summoner != null && !summoner.m_20159_() && this.getAge() == 1) {
            // Only snakes big enough to carry the summoner get mounted.
            if (this.m_6134_() >= 4.0f) {
                summoner.m_20329_(this);
            }
        }
    }
}
