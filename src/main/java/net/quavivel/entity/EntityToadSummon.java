/*
 * Defines a toad summon whose scale the caller sets; it puts its summoner on it once, and only
 * when it is large enough.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

public class EntityToadSummon extends EntityToad.EntityCustom {
    public EntityToadSummon(EntityType<? extends EntityToadSummon> type, Level world) {
        super(type, world);
        this.postScaleFixup();
    }

    public EntityToadSummon(LivingEntity summoner, float scale) {
        super(ModEntities.TOAD_SUMMON.get(), summoner.m_9236_());
        this.setSummoner(summoner);
        this.m_6034_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
        // Unlike the type-and-level constructor, this one calls setScale with the caller's value
        // instead of postScaleFixup.
        this.setScale(scale);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity owner = this.getSummoner();
        // When its age is 1, the owner mounts only if not already riding and m_6134_ is at least
        // 4.0; a scale of 2.0 leaves the owner on foot.
        if (owner != null && !owner.m_20159_() && this.getAge() == 1 && this.m_6134_() >= 4.0f) {
            owner.m_20329_(this);
        }
    }
}
