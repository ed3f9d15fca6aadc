/*
 * EC is a summoned animal with a 400-tick lifeSpan. It floats, attacks in melee, and retaliates
 * against whatever hurts it. Each successful bite adds an effect to a living target. As a
 * GeoEntity, it registers one GeckoLib controller that always plays a looping "run" animation, and
 * it keeps its own instance cache.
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
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Lightning wolf (raiton kage bunshin of a hound): a wolf of lightning that runs down its
 * summoner's enemies, numbing what it bites, and fades after a while.
 */
public class EntityRaitonWolf {
	private EntityRaitonWolf() {
	}

	public static class EC extends EntitySummonAnimal.Base implements ItemJutsu.IJutsu, GeoEntity {
		/**
		 * Built once and shared by every wolf as the only animation.
		 */
		private static final RawAnimation RUN = RawAnimation.begin().thenLoop("run");
		/**
		 * One cache per wolf, returned by getAnimatableInstanceCache.
		 */
		private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(0.8F, 0.9F);
			// Set in the type constructor, so wolves made through either constructor get 400.
			this.lifeSpan = 400;
		}

		public EC(LivingEntity summoner) {
			this(ModEntities.RAITON_WOLF.get(), summoner.m_9236_());
			this.setSummoner(summoner);
			// Spawns on the summoner, facing the summoner's yaw.
			this.m_7678_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_(), summoner.m_146908_(), 0.0F);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return net.minecraft.world.entity.Mob.m_21552_()
					.m_22268_(Attributes.f_22276_, 30.0D)
					.m_22268_(Attributes.f_22279_, 0.5D)
					.m_22268_(Attributes.f_22281_, 8.0D)
					.m_22268_(Attributes.f_22277_, 32.0D);
		}

		@Override
		protected void m_8099_() {
			// Floating comes first at priority 0, then melee at speed 1.5. Targets come only from
			// HurtByTargetGoal.
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.5D, true));
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.RAITON;
		}

		@Override
		public boolean m_7327_(Entity target) {
			// The effect is added only when the parent attack reports a hit and the target is
			// living. It lasts 40 ticks at amplifier 3.
			boolean hit = super.m_7327_(target);
			if (hit && target instanceof LivingEntity living) {
				living.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 40, 3));
			}
			return hit;
		}

		@Override
		public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
			// Transition time 0, and the handler ignores state, so the run loop plays constantly.
			controllers.add(new AnimationController<EC>(this, "raiton_wolf", 0, state -> state.setAndContinue(RUN)));
		}

		@Override
		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return this.geckoCache;
		}
	}
}
