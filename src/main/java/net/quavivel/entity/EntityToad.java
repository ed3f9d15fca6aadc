/*
 * Holds an abstract summon-animal base that adds a synced MOUTH_OPEN flag and a ten-step
 * countdown. m_7327_ sets the flag true and starts the countdown before delegating. m_8119_ counts
 * down only off the m_5776_ side and clears the flag when it reaches zero, so getMouthOpen reads
 * true for about ten updates after each call. The base also supplies attribute defaults and its
 * goal list.
 */
package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Summoned toads of Mount Myoboku: they fight beside their summoner, carry a big enough summoner
 * on their head, and open their mouth to attack.
 */
public class EntityToad {
	private EntityToad() {
	}

	public abstract static class EntityCustom extends EntitySummonAnimal.Base {
		/**
		 * Defined against EntityCustom.class, so every subclass shares this one boolean slot;
		 * m_8097_ registers it with false before any read or write.
		 */
		private static final EntityDataAccessor<Boolean> MOUTH_OPEN = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		/**
		 * Server-side counter, not synced; zero means no close is pending.
		 */
		private int mouthOpenTicks;

		protected EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			this.setOGSize(0.8F, 0.8F);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return net.minecraft.world.entity.Mob.m_21552_()
					.m_22268_(Attributes.f_22276_, 40.0D)
					.m_22268_(Attributes.f_22279_, 0.3D)
					.m_22268_(Attributes.f_22281_, 6.0D)
					.m_22268_(Attributes.f_22277_, 32.0D);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(MOUTH_OPEN, false);
		}

		@Override
		protected void m_8099_() {
			// Lower numbers take precedence when goals compete: floating 0, melee 1, looking at
			// players 6.
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2D, true));
			this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		}

		public boolean getMouthOpen() {
			return this.f_19804_.m_135370_(MOUTH_OPEN);
		}

		@Override
		public boolean m_7327_(Entity target) {
			this.f_19804_.m_135381_(MOUTH_OPEN, true);
			// A new call resets the counter to 10 rather than adding to it, so repeated calls keep
			// the mouth open without stacking.
			this.mouthOpenTicks = 10;
			return super.m_7327_(target);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// The decrement runs only while the counter is positive, so it stops at 0 and the flag
			// clears once per countdown; set to 10, it clears on the tenth call.
			if (!this.m_9236_().m_5776_() && this.mouthOpenTicks > 0 && --this.mouthOpenTicks == 0) {
				this.f_19804_.m_135381_(MOUTH_OPEN, false);
			}
		}
	}
}
