/*
 * An entity that holds an owner UUID and an index from 0 to 5 in synced entity data and writes
 * both to its save tag. f_19794_ is set and m_20242_ gets true in the constructor, and m_8119_
 * reapplies both after the inherited step on every tick. m_6087_ always returns true, and m_6469_
 * returns false for every damage source.
 */
package net.quavivel.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.item.ItemJutsu;

public class EntityFlyingThunderGodMark extends Entity implements ItemJutsu.IJutsu {
    /**
     * Both values live in synced entity data, so server changes reach clients; m_8097_ starts them
     * with no owner and index 0.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(EntityFlyingThunderGodMark.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> MARK_INDEX = SynchedEntityData.m_135353_(EntityFlyingThunderGodMark.class, EntityDataSerializers.f_135028_);

    public EntityFlyingThunderGodMark(EntityType<? extends EntityFlyingThunderGodMark> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.NINJUTSU;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(MARK_INDEX, 0);
    }

    public void setOwner(UUID uuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(uuid));
    }

    public Optional<UUID> getOwnerUuid() {
        return this.f_19804_.m_135370_(OWNER_UUID);
    }

    public void setMarkIndex(int index) {
        // Clamps the value to 0..5; for example, 7 becomes 5 and -2 becomes 0.
        this.f_19804_.m_135381_(MARK_INDEX, Math.max(0, Math.min(5, index)));
    }

    public int getMarkIndex() {
        return this.f_19804_.m_135370_(MARK_INDEX);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The owner is read only when the tag holds a UUID under "owner"; otherwise the current
        // value, empty by default, stays.
        if (tag.m_128403_("owner")) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("owner")));
        }
        // Loading writes markIndex straight into the data without going through setMarkIndex, so
        // the stored number is taken as is; a missing key reads as 0.
        this.f_19804_.m_135381_(MARK_INDEX, tag.m_128451_("markIndex"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The owner is written only when present, matching the check on load.
        this.getOwnerUuid().ifPresent(uuid -> tag.m_128362_("owner", uuid));
        tag.m_128405_("markIndex", this.getMarkIndex());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
