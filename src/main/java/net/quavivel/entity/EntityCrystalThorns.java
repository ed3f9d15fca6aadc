/*
 * Sends a line of crystal spikes across the ground ahead of the caster. Jutsu spawns an EC
 * controller whose life grows with power. The controller registers itself with
 * CrystalRelease.track when built and calls clearTracked when removed on the server. Each server
 * tick, the controller steps one block along the caster's horizontal facing, finds ground within
 * three blocks below, and spawns an EntityCrystalSpike there. Each spike hurts living entities
 * near it while it grows and removes itself after 100 ticks.
 */
package net.quavivel.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.CrystalRelease;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Crystal thorns (shoton): a row of crystal spikes bursts from the ground ahead of the caster,
 * one after another, impaling what stands on them.
 */
public class EntityCrystalThorns {
	private EntityCrystalThorns() {
	}

	/** Walks ahead of the caster, raising a spike every tick until its life runs out. */
	public static class EC extends Entity implements ItemJutsu.IJutsu {
		private LivingEntity caster;
		private Vec3 direction = Vec3.f_82478_;
		private int life = CrystalRelease.THORNS_CONTROLLER_INITIAL_LIFE;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity caster, int length) {
			this(ModEntities.CRYSTAL_THORNS.get(), caster.m_9236_());
			this.caster = caster;
			// Life is the larger of the requested length and THORNS_CONTROLLER_INITIAL_LIFE; power
			// 2 asks for 16.
			this.life = Math.max(CrystalRelease.THORNS_CONTROLLER_INITIAL_LIFE, length);
			Vec3 look = caster.m_20154_();
			// The pitch is dropped before normalising, so each step is one block of horizontal
			// travel; looking straight down leaves no horizontal part, and the spikes then pile up
			// in one spot.
			this.direction = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
			this.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
			CrystalRelease.track(caster, CrystalRelease.THORNS_ENTITY_ID, this);
		}

		@Override
		protected void m_8097_() {
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SHOTON;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// The decrement comes before the test, so a life of 16 raises 16 spikes (life 15 down
			// to 0) and the controller is removed on the next tick.
			if (this.caster == null || --this.life < 0) {
				this.m_146870_();
				return;
			}
			Vec3 next = this.m_20182_().m_82549_(this.direction);
			this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
			BlockPos ground = BlockPos.m_274561_(next.f_82479_, next.f_82480_, next.f_82481_);
			// Follows the ground down at most three blocks while the block below is air; over a
			// deeper drop, the spike stands in the air three blocks down.
			for (int i = 0; i < 3 && this.m_9236_().m_46859_(ground.m_7495_()); i++) {
				ground = ground.m_7495_();
			}
			// Spike size is random between 1.5 and 2.5, and its base sits at the y of the block
			// found.
			EntityCrystalSpike spike = new EntityCrystalSpike(this.caster, new Vec3(next.f_82479_, ground.m_123342_(), next.f_82481_), 1.5F + this.f_19796_.m_188501_());
			this.m_9236_().m_7967_(spike);
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			if (!this.m_9236_().m_5776_()) {
				CrystalRelease.clearTracked(this.caster, CrystalRelease.THORNS_ENTITY_ID, this);
			}
			super.m_142687_(reason);
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// The cast truncates: power 0 asks for 8 spikes and the maximum power of 4 asks
				// for 24.
				return entity.m_9236_().m_7967_(new EC(entity, (int) (8.0F + power * 4.0F)));
			}

			@Override
			public float getPowerupDelay() {
				return 20.0F;
			}

			@Override
			public float getMaxPower() {
				return 4.0F;
			}
		}
	}

	/** One crystal spike: it grows out of the ground and stabs what is above. */
	public static class EntityCrystalSpike extends Entity {
		private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(EntityCrystalSpike.class, EntityDataSerializers.f_135029_);
		private LivingEntity caster;

		public EntityCrystalSpike(EntityType<? extends EntityCrystalSpike> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
		}

		public EntityCrystalSpike(LivingEntity caster, Vec3 pos, float size) {
			this(ModEntities.CRYSTAL_THORN_SPIKE.get(), caster.m_9236_());
			this.caster = caster;
			this.f_19804_.m_135381_(SIZE, size);
			// Random yaw and a pitch tilted up to 15 degrees either way, so that no two spikes
			// look alike.
			this.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, this.f_19796_.m_188501_() * 360.0F, (this.f_19796_.m_188501_() - 0.5F) * 30.0F);
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(SIZE, 1.0F);
		}

		public float getEntityScale() {
			return this.f_19804_.m_135370_(SIZE) * Mth.m_14036_((float) this.f_19797_ / CrystalRelease.THORNS_SPIKE_GROW_TICKS, 0.0F, 1.0F);
		}

		public int getColor() {
			return CrystalRelease.CRYSTAL_COLOR;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// Damage is dealt only while growing; the box reaches up by the current scale, so it
			// grows with the spike. The usual hurt cooldown stops the hits on later ticks from
			// stacking.
			if (this.f_19797_ <= CrystalRelease.THORNS_SPIKE_GROW_TICKS) {
				for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(0.5D, this.getEntityScale(), 0.5D),
						e -> e != this.caster && e.m_6084_())) {
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.caster), 8.0F);
				}
			}
			if (this.f_19797_ > 100) {
				this.m_146870_();
			}
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}
	}
}
