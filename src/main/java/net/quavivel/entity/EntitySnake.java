/*
 * Holds the base for summoned snakes and the two phases they move between. Each server AI step the
 * snake sets its phase from its current target and, while aggressive, looks at that target; its
 * goals give it melee attacks and make it target whatever hurt it, and every landed bite poisons.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

/**
 * Summoned snakes: they roam beside their summoner and turn aggressive on its enemies; their bite
 * poisons.
 */
public class EntitySnake {
	private EntitySnake() {
	}

	public enum Phase {
		ROAMING, AGGRESSIVE
	}

	public abstract static class EntityCustom extends EntitySummonAnimal.Base {
		private Phase phase = Phase.ROAMING;

		protected EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			this.setOGSize(0.6F, 0.5F);
		}

		protected EntityCustom(EntityType<? extends EntityCustom> type, LivingEntity summoner) {
			this(type, summoner.m_9236_());
			this.setSummoner(summoner);
			this.m_7678_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_(), summoner.m_146908_(), 0.0F);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return net.minecraft.world.entity.Mob.m_21552_()
					.m_22268_(Attributes.f_22276_, 30.0D)
					.m_22268_(Attributes.f_22279_, 0.35D)
					.m_22268_(Attributes.f_22281_, 5.0D)
					.m_22268_(Attributes.f_22277_, 32.0D);
		}

		@Override
		protected void m_8099_() {
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2D, true));
			// Targeting comes only from being hurt; the melee goal keeps chasing even a target it
			// cannot see, at 1.2 times its speed.
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		}

		public Phase getPhase() {
			return this.phase;
		}

		public void setPhase(Phase phase) {
			this.phase = phase;
		}

		/** Aggressive while it has a live target, roaming otherwise. */
		protected void updatePhaseLogic() {
			LivingEntity target = this.m_5448_();
			this.setPhase(target != null && target.m_6084_() ? Phase.AGGRESSIVE : Phase.ROAMING);
		}

		/** Turns to face the entity. */
		protected void turnBodyAndHead(Entity entity) {
			// Turns the head toward the entity by at most 30 degrees a tick on each axis, then
			// sets the body yaw to the current yaw.
			this.m_21563_().m_24960_(entity, 30.0F, 30.0F);
			this.f_20883_ = this.m_146908_();
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			// Phase is recomputed after the parent's AI step, so it reflects the target as it
			// stands at the end of this step; a dead or missing target gives ROAMING.
			this.updatePhaseLogic();
			LivingEntity target = this.m_5448_();
			if (this.phase == Phase.AGGRESSIVE && target != null) {
				this.turnBodyAndHead(target);
			}
		}

		@Override
		public boolean m_7327_(Entity target) {
			boolean hit = super.m_7327_(target);
			if (hit && target instanceof LivingEntity living) {
				// Only a landed bite poisons, 100 ticks at amplifier 0.
				living.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19614_, 100, 0));
			}
			return hit;
		}
	}
}
