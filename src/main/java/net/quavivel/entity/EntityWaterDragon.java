/*
 * Holds the GeckoLib-animated water dragon projectile EC and its Jutsu callback. Jutsu.createJutsu
 * places a dragon two blocks out along the caster's horizontal look and one block up, tilts its
 * launch upward and adds it to the level. On each update, EC steers toward m_5448_ when its
 * shooter is a Mob. It then records how far its yaw and pitch moved into partRot for the body
 * segments, and removes itself after 120 ticks. onImpact damages every live living entity near the
 * hit point and ends the dragon.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Water dragon bullet (suiton): a dragon of water that rises beside the caster, homes on the
 * caster's target and crashes down on it; its body bends along the path its head took.
 */
public class EntityWaterDragon {
	private EntityWaterDragon() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu, GeoEntity {
		private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("swim");
		/**
		 * The cap on partRot's length. One entry is added per update, so the body remembers the
		 * last 20 turns.
		 */
		private static final int SEGMENTS = 20;
		/**
		 * The newest delta sits at index 0. The list is changed on every update and handed out
		 * live by both getters.
		 */
		private final List<ProcedureUtils.Vec2f> partRot = new ArrayList<>();
		private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);
		/**
		 * The type-and-level constructor keeps this default. The shooter constructor replaces it
		 * with 10 per power, so power 4 deals 40.
		 */
		private float damage = 20.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 1.0F);
			this.m_20242_(true);
		}

		public EC(LivingEntity shooter, float power) {
			super(ModEntities.WATER_DRAGON.get(), shooter);
			this.setOGSize(1.0F, 1.0F);
			this.m_20242_(true);
			this.setEntityScale(power);
			this.damage = 10.0F * power;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SUITON;
		}

		/** Yaw and pitch of each body segment, head first, relative to the one before. */
		public List<ProcedureUtils.Vec2f> getPartRot() {
			return this.partRot;
		}

		/** The rotations the body curve follows. */
		public List<ProcedureUtils.Vec2f> nydoCurveRotations() {
			return this.partRot;
		}

		public int nydoTicksAlive() {
			return this.getTicksAlive();
		}

		@Override
		public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
			// A single controller with zero transition time that always loops SWIM.
			controllers.add(new AnimationController<EC>(this, "water_dragon", 0, state -> state.setAndContinue(SWIM)));
		}

		@Override
		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return this.geckoCache;
		}

		@Override
		public void m_8119_() {
			// Yaw and pitch are read before steering and the base update, so the stored deltas
			// cover this whole update.
			float prevYaw = this.m_146908_();
			float prevPitch = this.m_146909_();
			// Steering needs m_5776_ false and a Mob shooter with a non-null m_5448_. A player
			// shooter is never a Mob, so a player's dragon keeps its launch direction.
			if (!this.m_9236_().m_5776_() && this.shootingEntity instanceof net.minecraft.world.entity.Mob mob && mob.m_5448_() != null) {
				Vec3 to = mob.m_5448_().m_20182_().m_82546_(this.m_20182_());
				// Re-aims along the vector to the target at the current speed, so homing changes
				// the direction but not the pace.
				this.shootPrecise(to.f_82479_, to.f_82480_, to.f_82481_, (float) this.m_20184_().m_82553_());
			}
			super.m_8119_();
			// If yaw was 30 before and 45 after, 15 goes in at index 0 and older entries shift
			// back by one.
			this.partRot.add(0, new ProcedureUtils.Vec2f(this.m_146908_() - prevYaw, this.m_146909_() - prevPitch));
			// On the 21st insert, the oldest entry, at index 20, is dropped, which keeps the size
			// at SEGMENTS.
			if (this.partRot.size() > SEGMENTS) {
				this.partRot.remove(SEGMENTS);
			}
			// Like steering, removal after 120 ticks only happens while m_5776_ is false.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 120) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Only a hit on the shooter is ignored. Unlike the cannonball, meeting another dragon
			// bursts this one.
			if (result instanceof EntityHitResult hit && hit.m_82443_() == this.shootingEntity) {
				return;
			}
			Vec3 pos = result.m_82450_();
			// The box reaches twice the scale, so at power 4 it covers 8 blocks from the hit
			// point.
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(this.getEntityScale() * 2.0D),
					e -> e != this.shootingEntity && e.m_6084_())) {
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
				living.m_20095_();
			}
			this.m_146870_();
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Reports whatever m_7967_ returns for the new dragon.
				return this.createJutsu(entity, power);
			}

			/** Raises a dragon beside the caster and sends it along the caster's look. */
			public boolean createJutsu(LivingEntity entity, float power) {
				EC dragon = new EC(entity, power);
				Vec3 look = entity.m_20252_(1.0F);
				// The offset uses only the horizontal look components, times two, plus a fixed 1
				// above m_20186_.
				dragon.m_6034_(entity.m_20185_() + look.f_82479_ * 2.0D, entity.m_20186_() + 1.0D, entity.m_20189_() + look.f_82481_ * 2.0D);
				// Adding 0.2 to the look's vertical part tilts the launch upward.
				dragon.shoot(look.f_82479_, look.f_82480_ + 0.2D, look.f_82481_, 0.9F, 0.0F, false);
				return entity.m_9236_().m_7967_(dragon);
			}

			@Override
			public float getBasePower() {
				return 1.0F;
			}

			@Override
			public float getPowerupDelay() {
				return 20.0F;
			}

			@Override
			public float getMaxPower() {
				// Power runs to 4 here, which caps damage at 40 and the impact reach at 8.
				return 4.0F;
			}
		}
	}
}
