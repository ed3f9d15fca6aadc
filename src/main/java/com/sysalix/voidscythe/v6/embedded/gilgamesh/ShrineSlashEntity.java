/*
 * Short-lived visual entity that keeps its look (frame, style, width, height, roll, lifetime and a
 * cleave flag) in synched entity data, where ShrineSlashRenderer reads it. The full constructor
 * overwrites the defaults registered in m_8097_. Each update moves it by its motion vector and,
 * when f_46443_ is false, removes it once f_19797_ reaches maxAge. Save and load copy the same
 * seven values under fixed tag keys.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

final class ShrineSlashEntity extends Entity {
    /**
     * Each accessor must have a default registered in m_8097_ before any getter reads it.
     */
    private static final EntityDataAccessor<Integer> FRAME = SynchedEntityData.m_135353_(
            ShrineSlashEntity.class,
            EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> MAX_AGE = SynchedEntityData.m_135353_(
            ShrineSlashEntity.class,
            EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(
            ShrineSlashEntity.class,
            EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(
            ShrineSlashEntity.class,
            EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.m_135353_(
            ShrineSlashEntity.class,
            EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> ROLL = SynchedEntityData.m_135353_(
            ShrineSlashEntity.class,
            EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Boolean> CLEAVE = SynchedEntityData.m_135353_(
            ShrineSlashEntity.class,
            EntityDataSerializers.f_135035_);

    ShrineSlashEntity(EntityType<? extends ShrineSlashEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * The chained Entity constructor has already run m_8097_, so these calls replace the
     * registered defaults rather than define new entries.
     */
    ShrineSlashEntity(
            Level level,
            boolean cleave,
            int frame,
            int style,
            float width,
            float height,
            float roll,
            int maxAge) {
        this(GilgameshExpansionEntities.SHRINE_SLASH.get(), level);
        this.f_19804_.m_135381_(CLEAVE, cleave);
        this.f_19804_.m_135381_(FRAME, frame);
        this.f_19804_.m_135381_(STYLE, style);
        this.f_19804_.m_135381_(WIDTH, width);
        this.f_19804_.m_135381_(HEIGHT, height);
        this.f_19804_.m_135381_(ROLL, roll);
        this.f_19804_.m_135381_(MAX_AGE, maxAge);
    }

    int frame() {
        return this.f_19804_.m_135370_(FRAME);
    }

    int style() {
        return this.f_19804_.m_135370_(STYLE);
    }

    float width() {
        return this.f_19804_.m_135370_(WIDTH);
    }

    float height() {
        return this.f_19804_.m_135370_(HEIGHT);
    }

    float roll() {
        return this.f_19804_.m_135370_(ROLL);
    }

    int maxAge() {
        return this.f_19804_.m_135370_(MAX_AGE);
    }

    boolean cleave() {
        return this.f_19804_.m_135370_(CLEAVE);
    }

    @Override
    protected void m_8097_() {
        // These defaults apply to instances built from the type alone, such as those created by
        // the entity type before any values are synced or loaded.
        this.f_19804_.m_135372_(FRAME, 0);
        this.f_19804_.m_135372_(MAX_AGE, 6);
        this.f_19804_.m_135372_(STYLE, 0);
        this.f_19804_.m_135372_(WIDTH, 3.80F);
        this.f_19804_.m_135372_(HEIGHT, 0.35F);
        this.f_19804_.m_135372_(ROLL, 0F);
        this.f_19804_.m_135372_(CLEAVE, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Moves without any collision check, and motion is never damped, so the drift stays
        // constant for the slash's whole life.
        m_146884_(m_20182_().m_82549_(m_20184_()));
        // Removal happens only when f_19797_ is false, and only once the counter reaches maxAge.
        // For example, maxAge 5 removes the slash at counter value 5.
        if (!m_9236_().f_46443_ && f_19797_ >= maxAge()) {
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Frame", frame());
        // The lifetime is saved under AgeMax, and load must read the same key.
        tag.m_128405_("AgeMax", maxAge());
        tag.m_128405_("Style", style());
        tag.m_128350_("Width", width());
        tag.m_128350_("Height", height());
        tag.m_128350_("Roll", roll());
        tag.m_128379_("Cleave", cleave());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Keys missing from the tag read as 0 or false, which replaces the m_8097_ defaults.
        // MAX_AGE 0, for example, removes the slash on its first update.
        this.f_19804_.m_135381_(FRAME, tag.m_128451_("Frame"));
        this.f_19804_.m_135381_(MAX_AGE, tag.m_128451_("AgeMax"));
        this.f_19804_.m_135381_(STYLE, tag.m_128451_("Style"));
        this.f_19804_.m_135381_(WIDTH, tag.m_128457_("Width"));
        this.f_19804_.m_135381_(HEIGHT, tag.m_128457_("Height"));
        this.f_19804_.m_135381_(ROLL, tag.m_128457_("Roll"));
        this.f_19804_.m_135381_(CLEAVE, tag.m_128471_("Cleave"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
