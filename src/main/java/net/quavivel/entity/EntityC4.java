/*
 * A scaled clone that, on the server, ignites after a fixed time and then counts out an ignition
 * period. When the period ends it hurts and afflicts every living thing around it and removes
 * itself. The ignition tick is synced, so the client can compute the same progress.
 */
package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * C4 Karura: a giant likeness of Deidara that grows out of the ground, then bursts into a cloud of
 * microscopic bombs that eat away everything breathing them in.
 */
public class EntityC4 {
	private EntityC4() {
	}

	public static class EC extends EntityClone.Base {
		private static final EntityDataAccessor<Integer> IGNITE_TICK = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final int START_GROW_TIME = 40;
		private static final int IGNITION_TIME = 30;
		private static final float C4_SCALE = 10.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
		}

		public EC(LivingEntity summoner) {
			super(ModEntities.C4.get(), summoner);
			// Only the summoner constructor sets the scale of 10.
			this.setScale(C4_SCALE);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// -1 marks not ignited; ignited() checks for a value of 0 or more.
			this.f_19804_.m_135372_(IGNITE_TICK, -1);
		}

		public float getC4Scale() {
			return this.m_6134_();
		}

		public int getStartGrowTime() {
			return START_GROW_TIME;
		}

		public int getTicksAlive() {
			return this.f_19797_;
		}

		public boolean ignited() {
			return this.f_19804_.m_135370_(IGNITE_TICK) >= 0;
		}

		public float getIgnitionProgress(float partialTick) {
			// Clamped to 0..1 over 30 ticks. Example: ignited at tick 101, tick 116 gives (116 -
			// 101) / 30 = 0.5, and progress reaches 1 at tick 131.
			return this.ignited() ? Mth.m_14036_((this.f_19797_ + partialTick - this.f_19804_.m_135370_(IGNITE_TICK)) / IGNITION_TIME, 0.0F, 1.0F) : 0.0F;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// First true at tick 101, since the count must exceed 40 + 60 = 100.
			if (!this.ignited() && this.f_19797_ > START_GROW_TIME + 60) {
				this.f_19804_.m_135381_(IGNITE_TICK, this.f_19797_);
			}
			if (this.ignited() && this.getIgnitionProgress(0.0F) >= 1.0F) {
				// The box is grown by three times the current hitbox width on each side.
				double radius = this.m_20205_() * 3.0D;
				LivingEntity summoner = this.getSummoner();
				for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius),
						e -> e != summoner && e != this && e.m_6084_())) {
					// Each victim other than the summoner and the clone gets a 200-tick effect at
					// amplifier 2 and 20 damage. The clone is then removed, so this runs only
					// once.
					living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 2));
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, summoner), 20.0F);
				}
				this.m_146870_();
			}
		}
	}
}
