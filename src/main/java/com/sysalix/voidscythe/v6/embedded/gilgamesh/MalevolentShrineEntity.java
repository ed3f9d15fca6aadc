/*
 * Server-driven entity that follows its owner for 204 ticks, then jumps 5 blocks behind the
 * owner's horizontal facing, stores the owner's yaw and turns visible. It calls m_146870_ once the
 * owner cannot be resolved, fails m_6084_, or its f_19797_ counter passes 1404, which leaves 1200
 * ticks after the reveal. The owner is kept as a saved UUID plus a synced entity id, and the id is
 * refreshed from the UUID on the server. Visibility and cast yaw are synced values, and the
 * renderer reads them together with activeAge.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

final class MalevolentShrineEntity extends Entity {
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(MalevolentShrineEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> VISIBLE = SynchedEntityData.m_135353_(MalevolentShrineEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> CAST_YAW = SynchedEntityData.m_135353_(MalevolentShrineEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Survives saving, unlike the synced entity id, and is used to find the owner again after the
     * id no longer resolves.
     */
    private UUID ownerUuid;

    MalevolentShrineEntity(EntityType<? extends MalevolentShrineEntity> type, Level level) { super(type, level); this.f_19794_ = true; }
    MalevolentShrineEntity(Level level, LivingEntity owner) { this(GilgameshExpansionEntities.MALEVOLENT_SHRINE.get(), level); setOwner(owner); m_146884_(owner.m_20182_()); }

    /**
     * Stores the UUID, the synced id and the owner's current yaw; the yaw is overwritten again at
     * the reveal.
     */
    private void setOwner(LivingEntity owner) { this.ownerUuid = owner.m_20148_(); this.f_19804_.m_135381_(OWNER, owner.m_19879_()); this.f_19804_.m_135381_(CAST_YAW, owner.m_146908_()); }
    LivingEntity owner() {
        // Looks up by synced id first. On the server only, it falls back to the UUID and writes
        // the found entity's id back so later lookups succeed directly.
        Entity entity = m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER));
        if (entity instanceof LivingEntity living) return living;
        if (this.ownerUuid != null && m_9236_() instanceof ServerLevel server && server.m_8791_(this.ownerUuid) instanceof LivingEntity living) { this.f_19804_.m_135381_(OWNER, living.m_19879_()); return living; }
        return null;
    }
    boolean visible() { return this.f_19804_.m_135370_(VISIBLE); }
    float castYaw() { return this.f_19804_.m_135370_(CAST_YAW); }
    /**
     * Ticks since the reveal at 204, clamped at 0 before it; for example, a counter of 230 gives
     * 26.
     */
    int activeAge() { return Math.max(0, this.f_19797_ - 204); }

    /**
     * Owner id defaults to -1 so lookups by id find nothing until an owner is set, and the shrine
     * starts hidden.
     */
    @Override protected void m_8097_() { this.f_19804_.m_135372_(OWNER, -1); this.f_19804_.m_135372_(VISIBLE, false); this.f_19804_.m_135372_(CAST_YAW, 0F); }

    @Override public void m_8119_() {
        super.m_8119_();
        m_20256_(Vec3.f_82478_);
        // Clients stop here, so position, visibility and yaw changes come only from the server
        // through the synced values.
        if (m_9236_().f_46443_) return;
        LivingEntity caster = owner();
        if (caster == null || !caster.m_6084_() || this.f_19797_ > 1404) { m_146870_(); return; }
        if (this.f_19797_ <= 204) {
            // Tracks the caster's position every tick up to and including tick 204.
            m_146884_(caster.m_20182_());
            if (this.f_19797_ == 204) {
                // Placed 5 blocks behind the caster and made visible.
                Vec3 horizontal = caster.m_20154_().m_82542_(1D, 0D, 1D);
                // When the look vector has almost no horizontal part, as when looking straight up
                // or down, forward is rebuilt from yaw instead; yaw 90 gives (-1, 0, 0).
                Vec3 forward = horizontal.m_82556_() < 0.0001D ? new Vec3(-Math.sin(Math.toRadians(caster.m_146908_())), 0D, Math.cos(Math.toRadians(caster.m_146908_()))) : horizontal.m_82541_();
                Vec3 shrinePosition = caster.m_20182_().m_82546_(forward.m_82490_(5D));
                m_146884_(shrinePosition);
                this.f_19804_.m_135381_(CAST_YAW, caster.m_146908_());
                this.f_19804_.m_135381_(VISIBLE, true);
            }
        }
    }

    /**
     * Age is saved so the reveal timing and the 1404-tick lifetime carry on after a reload instead
     * of restarting.
     */
    @Override protected void m_7380_(CompoundTag tag) { if (this.ownerUuid != null) tag.m_128362_("Owner", this.ownerUuid); tag.m_128379_("Visible", visible()); tag.m_128350_("CastYaw", castYaw()); tag.m_128405_("Age", this.f_19797_); }
    /**
     * The synced owner id is not restored and stays -1 until owner() resolves the UUID again on
     * the server.
     */
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) this.ownerUuid = tag.m_128342_("Owner"); this.f_19804_.m_135381_(VISIBLE, tag.m_128471_("Visible")); this.f_19804_.m_135381_(CAST_YAW, tag.m_128457_("CastYaw")); this.f_19797_ = tag.m_128451_("Age"); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
