/*
 * A puppet of the base kind with a melee goal that never targets its owner. It carries a synced
 * STYLE integer chosen at random among three values when the puppet is made for an owner. The
 * value is mirrored into the public style field on every update and saved under "Style", so a
 * reloaded puppet keeps its look.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * Red secret technique, performance of a hundred puppets: many puppets of three looks, each on a
 * thread of the puppeteer's chakra.
 */
public class EntityPuppetHundred {
	private EntityPuppetHundred() {
	}

	public static class EntityCustom extends EntityPuppet.Base {
		/**
		 * Synced, so the server's random choice reaches every side.
		 */
		private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
		/** Which of the three looks (hair) this puppet has; mirrored from the synced value. */
		public int style;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
		}

		public EntityCustom(LivingEntity owner) {
			this(ModEntities.PUPPET_HUNDRED.get(), owner.m_9236_());
			this.setOwner(owner);
			// Bound 3 gives one of the three looks, 0 to 2.
			this.f_19804_.m_135381_(STYLE, this.f_19796_.m_188503_(3));
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// Registered as 0. Entities built by the type constructor alone show the first look
			// until a value is set.
			this.f_19804_.m_135372_(STYLE, 0);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
			this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.5D, true));
		}

		public float getEntityScale() {
			// Constant, so scaled rendering draws these puppets at normal size.
			return 1.0F;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Copied on every update, so style lags the synced value by at most one update.
			this.style = this.f_19804_.m_135370_(STYLE);
		}

		@Override
		public boolean m_6779_(LivingEntity target) {
			// Same owner exclusion as the other combat puppets.
			return target != this.getOwner() && super.m_6779_(target);
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			// The synced value is stored rather than the mirror field, so a save made before the
			// first update is still correct.
			tag.m_128405_("Style", this.f_19804_.m_135370_(STYLE));
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.f_19804_.m_135381_(STYLE, tag.m_128451_("Style"));
		}
	}
}
