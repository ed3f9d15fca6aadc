/*
 * Provides one boss ninja that joins the Akatsuki team set when its class initialises. It uses
 * melee, wander and look goals and targets whoever hurts it, plus players that
 * isPlayerTargetAkatsuki accepts. On the server, a blow with a non-null m_7639_ source can be
 * cancelled by a random roll at a cost of 10 chakra, so 6000 chakra pays for at most 600 such
 * dodges before regeneration adds more.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Obito Uchiha, masked as Tobi of the Akatsuki: his kamui lets most blows pass through him.
 */
public class EntityObito {
	private EntityObito() {
	}

	public static class EntityCustom extends EntityNinjaMob.Base implements Enemy {
		static {
			// Runs when the class initialises, so the team set holds this class only once it has
			// loaded.
			if (!EntityNinjaMob.TeamAkatsuki.contains(EntityCustom.class)) {
				EntityNinjaMob.TeamAkatsuki.add(EntityCustom.class);
			}
		}

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			// Level 140 makes the base store 70; max chakra is 6000.
			super(type, level, 140, 6000.0D);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityNinjaMob.Base.createAttributes()
					.m_22268_(Attributes.f_22276_, 300.0D)
					.m_22268_(Attributes.f_22281_, 10.0D)
					.m_22268_(Attributes.f_22279_, 0.5D);
		}

		@Override
		protected void m_8099_() {
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
			this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.5D));
			this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 15.0F));
			this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
			this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
					target -> target instanceof Player player && this.isPlayerTargetAkatsuki(player)));
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		@Override
		public boolean m_7307_(Entity entity) {
			// Any entity whose class is in TeamAkatsuki is an ally here, even without the base
			// rule's need for his own class to be listed; a null entity never is.
			return entity != null && (super.m_7307_(entity) || EntityNinjaMob.TeamAkatsuki.contains(entity.getClass()));
		}

		/** Kamui intangibility: two blows in three pass straight through him. */
		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			// The roll comes before the cost, so chakra is spent only on blows that are dodged;
			// when consumeChakra returns false the blow goes through to the normal handling.
			if (!this.m_9236_().m_5776_() && source.m_7639_() != null && this.f_19796_.m_188503_(3) != 0 && this.consumeChakra(10.0D)) {
				return false;
			}
			return super.m_6469_(source, amount);
		}
	}
}
