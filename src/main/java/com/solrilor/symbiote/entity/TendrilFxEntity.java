package com.solrilor.symbiote.entity;

import com.solrilor.symbiote.registry.ModEntities;
import com.solrilor.symbiote.tracker.SymbioteStrain;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * A tendril whip drawn from one entity to another for a few ticks; it follows its source and
 * removes itself when its lifetime runs out. Visual only: it deals no damage.
 */
public class TendrilFxEntity extends Entity {
    private int sourceId = -1;
    private int targetId = -1;
    private int lifetime;
    private SymbioteStrain strain = SymbioteStrain.GUARDIAN;

    public TendrilFxEntity(EntityType<? extends TendrilFxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public static TendrilFxEntity spawnWhip(Level level, LivingEntity from, LivingEntity to, int lifetime, SymbioteStrain strain) {
        TendrilFxEntity fx = new TendrilFxEntity(ModEntities.TENDRIL_FX.get(), level);
        fx.sourceId = from.m_19879_();
        fx.targetId = to.m_19879_();
        fx.lifetime = lifetime;
        fx.strain = strain;
        fx.m_6034_(from.m_20185_(), from.m_20188_(), from.m_20189_());
        level.m_7967_(fx);
        return fx;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity source = m_9236_().m_6815_(sourceId);
        if (source != null) m_6034_(source.m_20185_(), source.m_20188_(), source.m_20189_());
        if (--lifetime <= 0 || source == null) m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        lifetime = tag.m_128451_("Lifetime");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Lifetime", lifetime);
    }
}
