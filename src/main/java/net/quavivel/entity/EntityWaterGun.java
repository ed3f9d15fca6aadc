/*
 * Holds the water gun bullet EC and its Jutsu callback. Jutsu.createJutsu fires one bullet from
 * just ahead of the caster's eyes with some spread. It adds the bullet to the level and writes its
 * entity id to the caster's persistent data under ID_KEY, overwriting any earlier id. cleanup
 * later resolves that id and removes the bullet if it is still an EC. A bullet lives up to 40
 * ticks, and on an entity hit it damages once and shoves the target along its own flight
 * direction.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Water gun (suiton): a bullet of water flicked from the fingertip; small, fast and hard, it
 * pierces and knocks back what it hits.
 */
public class EntityWaterGun {
	private EntityWaterGun() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private float damage = 4.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(0.25F, 0.25F);
			this.m_20242_(true);
		}

		public EC(LivingEntity shooter, float power) {
			super(ModEntities.WATER_GUN.get(), shooter);
			this.setOGSize(0.25F, 0.25F);
			this.m_20242_(true);
			// Scale is 0.6 plus 0.2 per power and damage is 4 plus 2 per power, so power 3 gives
			// scale 1.2 and 10 damage.
			this.setEntityScale(0.6F + power * 0.2F);
			this.damage = 4.0F + power * 2.0F;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SUITON;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Bullets last 40 ticks, far shorter than the cannonball's 100.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 40) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// Hits on the shooter or on another bullet are ignored without removing this one.
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EC) {
					return;
				}
				hit.m_82443_().f_19802_ = 0;
				// Knockback applies only when m_6469_ returns true. It is the bullet's direction
				// scaled to 0.4 horizontally, plus a fixed 0.1 upward.
				if (hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage)) {
					Vec3 push = this.m_20184_().m_82541_().m_82490_(0.4D);
					hit.m_82443_().m_20256_(hit.m_82443_().m_20184_().m_82520_(push.f_82479_, 0.1D, push.f_82481_));
				}
			}
			// Any hit that gets here, whether a block or an accepted entity, ends the bullet.
			this.m_146870_();
		}

		/**
		 * Fires one bullet per cast where the caster looks; the caster keeps the id of its last
		 * bullet in flight.
		 */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			public static final String ID_KEY = "WaterGunEntityIdKey";

			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Fires nothing and returns false while m_5776_ is true, so bullets are only
				// spawned and recorded on the other side.
				if (entity.m_9236_().m_5776_())
					return false;
				Vec3 look = entity.m_20252_(1.0F);
				EC bullet = new EC(entity, power);
				Vec3 from = entity.m_20299_(1.0F).m_82549_(look.m_82490_(0.8D));
				bullet.m_6034_(from.f_82479_, from.f_82480_ - 0.2D, from.f_82481_);
				// Speed is 2 with 0.5 inaccuracy, so casts spread slightly.
				bullet.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 2.0F, 0.5F, false);
				entity.m_9236_().m_7967_(bullet);
				// Only the latest id is kept. A new shot overwrites it, so cleanup reaches just
				// the newest bullet.
				entity.getPersistentData().m_128405_(ID_KEY, bullet.m_19879_());
				return true;
			}

			@Override
			public float getPowerupDelay() {
				return 10.0F;
			}

			@Override
			public float getMaxPower() {
				return 3.0F;
			}

			/** Takes back a bullet of this caster that is still in flight. */
			public static void cleanup(LivingEntity entity) {
				if (!entity.getPersistentData().m_128441_(ID_KEY))
					return;
				// The stored id may no longer match a bullet. The instanceof check limits removal
				// to a water gun bullet.
				Entity bullet = entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(ID_KEY));
				if (bullet instanceof EC)
					bullet.m_146870_();
				// The key is dropped whether or not a bullet was found, so a second call returns
				// at the first check.
				entity.getPersistentData().m_128473_(ID_KEY);
			}
		}
	}
}
