/*
 * A puppet that adds melee attacking and hurt-by retaliation to the base owner-following
 * behaviour, and never accepts its owner as a target. Each m_7327_ call sets a synced MOUTH_OPEN
 * flag and starts a 10-update countdown in mouthTicks. The server clears the flag when the
 * countdown runs out.
 */
package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * The third Kazekage made into a human puppet: it fights for its puppeteer and opens its jaw to
 * breathe iron sand when it strikes.
 */
public class EntityPuppet3rdKazekage {
	private EntityPuppet3rdKazekage() {
	}

	public static class EntityCustom extends EntityPuppet.Base {
		/**
		 * Synced so that isMouthOpen reads the server's value on every side.
		 */
		private static final EntityDataAccessor<Boolean> MOUTH_OPEN = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		/**
		 * Server-side countdown until the mouth closes; 0 means idle.
		 */
		private int mouthTicks;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
		}

		public EntityCustom(LivingEntity owner) {
			this(ModEntities.PUPPET_3RD_KAZEKAGE.get(), owner.m_9236_());
			this.setOwner(owner);
			// Appears on the owner, facing the owner's yaw with pitch 0.
			this.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0.0F);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(MOUTH_OPEN, false);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
			// Priority 1, speed 1.5, sitting after the base FloatGoal at 0.
			this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.5D, true));
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		}

		public boolean isMouthOpen() {
			return this.f_19804_.m_135370_(MOUTH_OPEN);
		}

		@Override
		public boolean m_7327_(Entity target) {
			this.f_19804_.m_135381_(MOUTH_OPEN, true);
			// Each strike resets the count to 10, so repeated strikes keep the mouth open.
			this.mouthTicks = 10;
			return super.m_7327_(target);
		}

		@Override
		public boolean m_6779_(LivingEntity target) {
			// Keeps the owner out of targeting even after HurtByTargetGoal reacts to the owner's
			// hits.
			return target != this.getOwner() && super.m_6779_(target);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// The > 0 test stops the count at zero. The flag is written false only on the update
			// where the count drops from 1 to 0.
			if (!this.m_9236_().m_5776_() && this.mouthTicks > 0 && --this.mouthTicks == 0) {
				this.f_19804_.m_135381_(MOUTH_OPEN, false);
			}
		}
	}
}
