/*
 * Holds the shark projectile and the callback that fires it. The callback builds a shark scaled to
 * the charged power and sends it along the caster's view. In flight it loops its swim animation
 * and reports how far its mouth has opened, and on the server it is removed after 100 ticks or at
 * its first impact that is not its shooter.
 */
package net.quavivel.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Water shark bullet (suiton): a shark of water that swims at the enemy with its jaws opening as
 * it closes in, and bites; stronger in water.
 */
public class EntitySuitonShark {
	private EntitySuitonShark() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu, GeoEntity {
		private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("swim");
		private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);
		private float damage = 15.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 0.8F);
			this.m_20242_(true);
		}

		public EC(LivingEntity shooter, float power) {
			super(ModEntities.SUITON_SHARK.get(), shooter);
			this.setOGSize(1.0F, 0.8F);
			this.m_20242_(true);
			this.setEntityScale(power);
			// Damage scales with power: power 3 gives 24, or 36 when it hits while in water.
			this.damage = 8.0F * power;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SUITON;
		}

		/** How wide the mouth is open, 0 to 1: it opens over the first second of the swim. */
		public float getMOA() {
			// Age over 20, clamped: 0.5 at 10 ticks, 1 from 20 ticks on.
			return Mth.m_14036_(this.getTicksAlive() / 20.0F, 0.0F, 1.0F);
		}

		@Override
		public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
			// One controller with no blend time that keeps looping the swim animation whatever the
			// shark does.
			controllers.add(new AnimationController<EC>(this, "shark", 0, state -> state.setAndContinue(SWIM)));
		}

		@Override
		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return this.geckoCache;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 100) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// Touching the shooter neither hurts it nor ends the shark.
				if (hit.m_82443_() == this.shootingEntity) {
					return;
				}
				// The 1.5 factor applies when the shark itself is in water at the moment of
				// impact.
				hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.m_20069_() ? this.damage * 1.5F : this.damage);
			}
			this.m_146870_();
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				EC shark = new EC(entity, power);
				Vec3 look = entity.m_20252_(1.0F);
				// Fired along the caster's view vector at speed 1.0 with no spread.
				shark.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.0F, 0.0F, true);
				// The callback reports success only when the world accepts the new entity.
				return entity.m_9236_().m_7967_(shark);
			}

			@Override
			public float getPowerupDelay() {
				return 20.0F;
			}

			@Override
			public float getMaxPower() {
				return 3.0F;
			}
		}
	}
}
