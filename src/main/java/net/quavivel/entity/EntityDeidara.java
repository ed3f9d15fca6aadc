/*
 * Defines a hostile Akatsuki ninja mob. The static block registers the class in
 * EntityNinjaMob.TeamAkatsuki, which the ally check reads. The mob's goals make it melee its
 * target, wander and look at players. It targets whoever hurts it and players that
 * isPlayerTargetAkatsuki accepts. In customServerAiStep, it sets off a small explosion on a
 * distant target every 60 ticks if it can spend the chakra.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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

/**
 * Deidara of the Akatsuki, the clay bomber: up close he fights, from afar he throws clay that blows up.
 */
public class EntityDeidara {
	private EntityDeidara() {
	}

	public static class EntityCustom extends EntityNinjaMob.Base implements Enemy {
		static {
			// The contains check keeps a single entry in the shared team list even if the class is
			// also added somewhere else.
			if (!EntityNinjaMob.TeamAkatsuki.contains(EntityCustom.class)) {
				EntityNinjaMob.TeamAkatsuki.add(EntityCustom.class);
			}
		}

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 120, 3000.0D);
		}

		public static AttributeSupplier.Builder createAttributes() {
			// Raises max health to 200, attack damage to 8 and movement speed to 0.5 over the base
			// ninja attributes.
			return EntityNinjaMob.Base.createAttributes()
					.m_22268_(Attributes.f_22276_, 200.0D)
					.m_22268_(Attributes.f_22281_, 8.0D)
					.m_22268_(Attributes.f_22279_, 0.5D);
		}

		@Override
		protected void m_8099_() {
			// Lower numbers win; floating comes first so the mob does not drown while fighting.
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
			this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.5D));
			this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 15.0F));
			this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
			// Checks at random about once in 10 ticks, needs sight of the player but not a path to
			// them.
			this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
					target -> target instanceof Player player && this.isPlayerTargetAkatsuki(player)));
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		@Override
		public boolean m_7307_(Entity entity) {
			// Every class in TeamAkatsuki counts as an ally, so these mobs do not fight one
			// another.
			return entity != null && (super.m_7307_(entity) || EntityNinjaMob.TeamAkatsuki.contains(entity.getClass()));
		}

		/** Every few seconds he throws a lump of clay at a distant target; it bursts where it lands. */
		@Override
		protected void m_8024_() {
			super.m_8024_();
			LivingEntity target = this.m_5448_();
			// Fires every 60 ticks if the squared distance is over 36, which means farther than 6
			// blocks, and the target is in sight. Chakra is tested last, so it is spent only when
			// a throw happens.
			if (target != null && this.f_19797_ % 60 == 0 && this.m_20280_(target) > 36.0D && this.m_142582_(target)
					&& this.consumeChakra(50.0D)) {
				net.minecraft.world.phys.Vec3 pos = target.m_20182_();
				// Explosion of power 2 without fire; interaction NONE leaves the blocks intact.
				this.m_9236_().m_255391_(this, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2.0F, false, Level.ExplosionInteraction.NONE);
			}
		}
	}
}
