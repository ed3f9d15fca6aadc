/*
 * A shadow clone that lights a 20-tick fuse when it is hurt on the server or when it attacks, then
 * explodes with power 4, credited to its summoner, and is removed. The tick it was lit is kept in
 * synced data, so clients compute the same fuse progress from their own tick count.
 */
package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * Exploding shadow clone: a clone that swells up and blows itself up when it is struck or reaches
 * its target.
 */
public class EntityExplosiveClone {
	private EntityExplosiveClone() {
	}

	public static class EC extends EntityClone.Base {
		/**
		 * -1 means not lit; otherwise it holds the tick count at which the fuse was lit.
		 */
		private static final EntityDataAccessor<Integer> IGNITE_TICK = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final int FUSE = 20;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
		}

		public EC(LivingEntity summoner) {
			super(ModEntities.EXPLOSIVE_CLONE.get(), summoner);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(IGNITE_TICK, -1);
		}

		public boolean ignited() {
			return this.f_19804_.m_135370_(IGNITE_TICK) >= 0;
		}

		public float getIgnitionProgress(float partialTick) {
			// Ticks since lighting divided by FUSE, clamped to 0..1: lit at tick 100, at tick 110
			// with a partial tick of 0.5 this gives 10.5 / 20 = 0.525.
			return this.ignited() ? Mth.m_14036_((this.f_19797_ + partialTick - this.f_19804_.m_135370_(IGNITE_TICK)) / FUSE, 0.0F, 1.0F) : 0.0F;
		}

		public void ignite() {
			if (!this.ignited()) {
				// Only the first lighting counts, so later hits don't restart the fuse.
				this.f_19804_.m_135381_(IGNITE_TICK, this.f_19797_);
			}
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			if (!this.m_9236_().m_5776_()) {
				this.ignite();
			}
			// Always returns false: the clone takes no damage, and a hit only lights the fuse.
			return false;
		}

		@Override
		public boolean m_7327_(Entity target) {
			this.ignite();
			// An attack lights the fuse and deals no damage, yet reports success.
			return true;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.ignited() && this.getIgnitionProgress(0.0F) >= 1.0F) {
				this.m_9236_().m_255391_(this.getSummoner(), this.m_20185_(), this.m_20186_(), this.m_20189_(), 4.0F, false, Level.ExplosionInteraction.MOB);
				this.m_146870_();
			}
		}
	}
}
