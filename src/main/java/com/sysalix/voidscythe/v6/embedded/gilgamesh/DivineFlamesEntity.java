/*
 * Runs a two-phase projectile whose phase, owner id, power, charge ticks and render scale live in
 * synced entity data, so the client renderer can read them. While the phase is 0, each server tick
 * re-anchors it in front of its owner with no motion. launch() switches it to phase 1, fires it
 * along the owner's look and turns collision back on. In flight, each tick casts its motion, and a
 * hit or more than 80 flying ticks makes the server call detonate(), which damages, ignites and
 * knocks back nearby living entities and then discards it. setPower() derives charge ticks and
 * scale, and loading from NBT calls it again.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.item.ItemJutsu;

/** Flame projectile that charges in front of its owner, then flies and detonates on impact. */
final class DivineFlamesEntity extends Projectile {
  /**
   * Phase 0 means charging and 1 means launched; charging() tests only for 0, so any other value
   * counts as flying.
   */
  private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(DivineFlamesEntity.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> CHARGE_TICKS = SynchedEntityData.m_135353_(DivineFlamesEntity.class, EntityDataSerializers.f_135028_);
  /**
   * Holds the owner's numeric entity id, synced so clients can resolve it. It is not saved to NBT,
   * so after loading it stays at its default of -1 until owner() finds the owner by UUID.
   */
  private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(DivineFlamesEntity.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(DivineFlamesEntity.class, EntityDataSerializers.f_135029_);
  private static final EntityDataAccessor<Float> RENDER = SynchedEntityData.m_135353_(DivineFlamesEntity.class, EntityDataSerializers.f_135029_);

  /**
   * Persistent owner identity, written to NBT; the synced numeric id is rebuilt from it.
   */
  private UUID ownerId;
  /**
   * Counts flying ticks; both sides count it, but only the server detonates once it passes 80.
   */
  private int launchedAge;

  DivineFlamesEntity(EntityType<? extends DivineFlamesEntity> type, Level level) {
    super(type, level);
    // Physics is off while charging, so the held flame does not collide; launch() turns it back
    // on.
    this.f_19794_ = true;
  }

  DivineFlamesEntity(Level level, LivingEntity owner) {
    this(GilgameshExpansionEntities.DIVINE_FLAMES.get(), level);
    this.ownerId = owner.m_20148_();
    this.f_19804_.m_135381_(OWNER, owner.m_19879_());
  }

  boolean charging() { return this.f_19804_.m_135370_(PHASE) == 0; }

  float power() { return this.f_19804_.m_135370_(POWER); }

  int chargeTicks() { return this.f_19804_.m_135370_(CHARGE_TICKS); }

  float renderScale() { return this.f_19804_.m_135370_(RENDER); }

  /**
   * Tries the synced numeric id first, which also works on the client. On the server it falls back
   * to the saved UUID and writes the found id back into synced data, so later lookups and clients
   * take the first path. Returns null when neither resolves.
   */
  LivingEntity owner() {
    Entity byId = this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER));
    if (byId instanceof LivingEntity owner) return owner;
    if (this.ownerId != null && this.m_9236_() instanceof ServerLevel serverLevel
        && serverLevel.m_8791_(this.ownerId) instanceof LivingEntity owner) {
      this.f_19804_.m_135381_(OWNER, owner.m_19879_());
      return owner;
    }
    return null;
  }

  /**
   * Clamps power to 0.1..10 and derives two synced values from it. For power 5, charge ticks =
   * round(4.9 / 9.9 * 90) = 45 and render scale = (0.22 + 0.4) * 0.7 = 0.434; power 10 gives 90
   * ticks and 0.714.
   */
  void setPower(float rawPower) {
    float power = Mth.m_14036_(rawPower, 0.1F, 10.0F);
    this.f_19804_.m_135381_(POWER, power);
    this.f_19804_.m_135381_(CHARGE_TICKS, Mth.m_14045_(Math.round((power - 0.1F) / 9.9F * 90F), 0, 90));
    this.f_19804_.m_135381_(RENDER, (0.22F + power / 10F * 0.80F) * 0.7F);
  }

  void anchor() {
    LivingEntity owner = owner();
    if (owner == null) return;
    Vec3 look = owner.m_20154_();
    // The side vector is look × up, which collapses to zero when the owner looks straight up or
    // down, so a fixed X axis replaces it instead of normalising a zero vector.
    Vec3 side = look.m_82537_(new Vec3(0D, 1D, 0D));
    side = side.m_82556_() < 0.0001D ? new Vec3(1D, 0D, 0D) : side.m_82541_();
    // Starts at the eye, moves forward 1.18 plus 0.18 per unit of render scale, then 0.06 to the
    // side and 0.92 down, so larger flames sit further out.
    Vec3 spawn = owner.m_146892_()
        .m_82549_(look.m_82490_(1.18D + renderScale() * 0.18D))
        .m_82549_(side.m_82490_(0.06D))
        .m_82520_(0D, -0.92D, 0D);
    this.m_146884_(spawn);
    // Motion is zeroed and the owner's yaw and pitch are copied on every call, so the charging
    // flame follows the owner instead of drifting.
    this.m_20256_(Vec3.f_82478_);
    this.m_146922_(owner.m_146908_());
    this.m_146926_(owner.m_146909_());
  }

  void launch() {
    LivingEntity owner = owner();
    // With no owner there is no aim direction, so the projectile is removed instead of launched.
    if (owner == null) { this.m_146870_(); return; }
    this.f_19804_.m_135381_(PHASE, 1);
    this.f_19794_ = false;
    Vec3 direction = owner.m_20154_().m_82541_();
    // Speed is 1.875 blocks per tick along the normalised look; yaw and pitch are then derived in
    // degrees from that direction so the model points along its flight.
    this.m_20256_(direction.m_82490_(1.875D));
    this.m_146922_((float)(Math.atan2(direction.f_82479_, direction.f_82481_) * 180D / Math.PI));
    this.m_146926_((float)(Math.atan2(-direction.f_82480_, direction.m_165924_()) * 180D / Math.PI));
  }

  @Override
  protected void m_8097_() {
    this.f_19804_.m_135372_(PHASE, 0);
    this.f_19804_.m_135372_(POWER, 0.1F);
    this.f_19804_.m_135372_(CHARGE_TICKS, 0);
    this.f_19804_.m_135372_(RENDER, 0.18F);
    this.f_19804_.m_135372_(OWNER, -1);
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    // While charging only the server re-anchors; clients receive the resulting position through
    // entity sync.
    if (charging()) {
      if (!this.m_9236_().f_46443_) anchor();
      return;
    }
    this.launchedAge++;
    Vec3 start = this.m_20182_();
    Vec3 end = start.m_82549_(this.m_20184_());
    // Casts this tick's motion against blocks and entities, skipping the owner and dead entities;
    // owner() is evaluated for every candidate.
    HitResult hit = ProjectileUtil.m_278158_(this, target -> target != owner() && target.m_6084_());
    if (hit.m_6662_() != HitResult.Type.MISS) {
      // The flame snaps to the contact point first, so the blast is centred where it hit.
      this.m_146884_(hit.m_82450_());
      if (!this.m_9236_().f_46443_) detonate();
      return;
    }
    this.m_146884_(end);
    if (this.m_9236_() instanceof ServerLevel serverLevel) {
      serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, 0.24, 0.24, 0.24, 0.03);
      serverLevel.m_8767_(ParticleTypes.f_123762_, this.m_20185_() - this.m_20184_().f_82479_ * 0.25, this.m_20186_() - this.m_20184_().f_82480_ * 0.25, this.m_20189_() - this.m_20184_().f_82481_ * 0.25, 2, 0.08, 0.08, 0.08, 0.03);
      // launchedAge is incremented before this check, so the server detonates on the 81st flying
      // tick, after about 81 * 1.875 ≈ 152 blocks.
      if (this.launchedAge > 80) detonate();
    }
  }

  private void detonate() {
    // Runs only on the server, and an entity already removed returns at once, so a repeated call
    // does nothing.
    if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.m_213877_()) return;
    LivingEntity owner = owner();
    // With power 5: radius = (4.5 + 1.1) * 2 = 11.2 and damage = (48 + 50) * 1.3 * 1.75 ≈ 222.95.
    float radius = (4.5F + power() * 0.22F) * 2.0F;
    float damage = (48F + power() * 10F) * 1.3F * 1.75F;
    AABB area = this.m_20191_().m_82400_(radius);
    // The box query also returns entities in its corners; the distance check below trims the set
    // to a sphere of the radius.
    for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, area, entity ->
        entity != owner && entity.m_6084_() && ItemJutsu.canTarget(entity))) {
      double distance = target.m_20270_(this);
      if (distance > radius) continue;
      // Falloff is linear with a floor of 25%. At 5.6 of 11.2 blocks the factor is 0.5, giving
      // about 111.5 damage, and non-players are then capped at 70.
      float falloff = (float) Math.max(0.25D, 1.0D - (distance / radius));
      float actual = damage * falloff;
      if (!(target instanceof Player)) actual = Math.min(actual, 70F);
      // Without an owner a built-in damage source from the level's damage sources is used instead
      // of the jutsu source.
      target.m_6469_(owner != null ? ItemJutsu.causeJutsuDamage(this, owner) : this.m_269291_().m_269425_(), actual);
      // Sets each damaged target on fire for 7 seconds.
      target.m_20254_(7);
      // Knock-back is horizontal only. A target exactly at the centre gets a random horizontal
      // direction, so normalising never sees a zero vector. Every target then gains 1.25 outward
      // and 0.45 upward.
      Vec3 push = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
      if (push.m_82556_() < 0.0001D) push = new Vec3(this.f_19796_.m_188500_() - 0.5D, 0D, this.f_19796_.m_188500_() - 0.5D);
      push = push.m_82541_();
      target.m_20256_(target.m_20184_().m_82520_(push.f_82479_ * 1.25D, 0.45D, push.f_82481_ * 1.25D));
    }
    // Particle spread follows the radius: for radius 11.2, visuals is 40.32 and the horizontal
    // spread is about 11.3.
    float visuals = radius * 3.6F;
    serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1800, visuals * 0.28D, 1.6D, visuals * 0.28D, 0.36D);
    serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.6D, this.m_20189_(), 2200, visuals * 0.18D, 19.6D, visuals * 0.18D, 0.52D);
    serverLevel.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 0.7D, this.m_20189_(), 680, visuals * 0.30D, 8.0D, visuals * 0.30D, 0.32D);
    serverLevel.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), 84, visuals * 0.28D, 0.85D, visuals * 0.28D, 0.0D);
    serverLevel.m_5594_(null, this.m_20183_(), GilgameshExpansionSounds.SHRINE_DIVINE_FLAMES_IMPACT.get(), SoundSource.PLAYERS, 1.50F, 1.00F);
    // Removal makes the isRemoved guard at the top stop any later call.
    this.m_146870_();
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
    if (this.ownerId != null) tag.m_128362_("Owner", this.ownerId);
    tag.m_128405_("Phase", this.f_19804_.m_135370_(PHASE));
    tag.m_128350_("Power", power());
    tag.m_128405_("LaunchAge", this.launchedAge);
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    // A missing Power tag reads as 0, which setPower clamps to 0.1.
    if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
    this.f_19804_.m_135381_(PHASE, tag.m_128451_("Phase"));
    setPower(tag.m_128457_("Power"));
    this.launchedAge = tag.m_128451_("LaunchAge");
  }

  @Override
  public Packet<ClientGamePacketListener> m_5654_() {
    return NetworkHooks.getEntitySpawningPacket(this);
  }
}
