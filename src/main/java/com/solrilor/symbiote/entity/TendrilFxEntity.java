package com.solrilor.symbiote.entity;

import com.solrilor.symbiote.registry.ModEntities;
import com.solrilor.symbiote.tracker.SymbioteStrain;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * A tendril whip drawn from one entity to another for a few ticks; it follows its source and
 * removes itself when its lifetime runs out. Visual only: it deals no damage. Its ends and strain
 * are synced to the client, which draws it.
 */
public class TendrilFxEntity extends Entity {
    /**
     * The three values are synced to the client, which uses them to find both ends and the colour.
     */
    private static final EntityDataAccessor<Integer> SOURCE_ID = SynchedEntityData.m_135353_(TendrilFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(TendrilFxEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The strain is synced by ordinal, so client and server must share the order of
     * SymbioteStrain.
     */
    private static final EntityDataAccessor<Integer> STRAIN = SynchedEntityData.m_135353_(TendrilFxEntity.class, EntityDataSerializers.f_135028_);
    private int lifetime;

    public TendrilFxEntity(EntityType<? extends TendrilFxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * The synced values are set before the whip enters the level, so they go out with it.
     */
    public static TendrilFxEntity spawnWhip(Level level, LivingEntity from, LivingEntity to, int lifetime, SymbioteStrain strain) {
        TendrilFxEntity fx = new TendrilFxEntity(ModEntities.TENDRIL_FX.get(), level);
        fx.f_19804_.m_135381_(SOURCE_ID, from.m_19879_());
        fx.f_19804_.m_135381_(TARGET_ID, to.m_19879_());
        fx.lifetime = lifetime;
        fx.f_19804_.m_135381_(STRAIN, strain.ordinal());
        // Starts at the source, which the whip then follows each tick on both sides.
        fx.m_6034_(from.m_20185_(), from.m_20188_(), from.m_20189_());
        level.m_7967_(fx);
        return fx;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity source = getSource();
        if (source != null) m_6034_(source.m_20185_(), source.m_20188_(), source.m_20189_());
        // The lifetime is counted on the server; the client drops the whip when the server removes it.
        if (!m_9236_().f_46443_ && (--lifetime <= 0 || source == null)) m_146870_();
    }

    public Entity getSource() {
        return m_9236_().m_6815_(f_19804_.m_135370_(SOURCE_ID));
    }

    public Entity getTarget() {
        return m_9236_().m_6815_(f_19804_.m_135370_(TARGET_ID));
    }

    public SymbioteStrain getStrain() {
        // The ordinal indexes SymbioteStrain.values() directly, so it has to be one the server
        // sent.
        return SymbioteStrain.values()[f_19804_.m_135370_(STRAIN)];
    }

    @Override
    protected void m_8097_() {
        // -1 stands for no entity until spawnWhip sets the ends.
        f_19804_.m_135372_(SOURCE_ID, -1);
        f_19804_.m_135372_(TARGET_ID, -1);
        f_19804_.m_135372_(STRAIN, SymbioteStrain.GUARDIAN.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only the lifetime is saved; the ends and strain go back to their defaults after a
        // reload.
        lifetime = tag.m_128451_("Lifetime");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Lifetime", lifetime);
    }
}
