package net.quavivel.item;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityFingerBone;
import net.quavivel.entity.EntitySpike;

/**
 * Dead bone pulse: the Kaguya clan's bone techniques.
 */
public class ItemShikotsumyaku {
	public static final ItemJutsu.JutsuEnum FINGERBONE = new ItemJutsu.JutsuEnum(0, "finger_bone", 'B', 200, 20d,
			new EntityFingerBone.EC.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.SHIKOTSUMYAKU, FINGERBONE);
		}
	}

	/**
	 * Dance of the bracken: a bone spike grows out of the ground at the spot, rising over its first
	 * second and impaling whatever stands there, then crumbles. It goes away with its caster.
	 */
	public static class EntityBrackenDance extends EntitySpike.Base {
		private static final int GROW_TICKS = 20;
		private static final int LIFETIME = 200;

		public EntityBrackenDance(EntityType<? extends EntityBrackenDance> type, Level level) {
			super(type, level);
			// Set in both constructors, so a spike loaded from the world stays put too.
			this.m_20242_(true);
		}

		public EntityBrackenDance(EntityType<? extends EntityBrackenDance> type, LivingEntity owner, double x, double y, double z,
				float scale) {
			super(type, owner);
			this.m_20242_(true);
			this.setEntityScale(scale);
			// A random yaw, so neighbouring spikes don't all face one way.
			this.m_7678_(x, y, z, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
			this.m_20256_(Vec3.f_82478_);
		}

		/**
		 * The drawn size: growing from nothing to full over the first second.
		 */
		public float getVisualScale(float partialTicks) {
			// For example, ticksAlive 10 with partialTicks 0.5 draws 10.5 / 20 = 0.525 of full
			// size. It is clamped to full from tick 20.
			return this.getEntityScale() * Mth.m_14036_((this.ticksAlive + partialTicks) / GROW_TICKS, 0.0F, 1.0F);
		}

		@Override
		public void m_8119_() {
			// Counted on the client as well, so the drawn growth advances there.
			++this.ticksAlive;
			if (this.m_9236_().m_5776_()) {
				return;
			}
			LivingEntity owner = this.shootingEntity;
			// Gone once its caster is missing or dead, or after 200 ticks (10 seconds).
			if (owner == null || !owner.m_6084_() || this.ticksAlive > LIFETIME) {
				this.m_146870_();
				return;
			}
			// Damage lands only while growing, at ticks 5, 10, 15 and 20: four hits of 5 per size.
			if (this.ticksAlive <= GROW_TICKS && this.ticksAlive % 5 == 0) {
				for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
						this.m_20191_().m_82400_(this.getEntityScale()), e -> e != owner && ItemJutsu.canTarget(e))) {
					target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 5.0F * this.getEntityScale());
				}
			}
		}

		/**
		 * Collisions do nothing. Damage comes only from the growth checks.
		 */
		@Override
		protected void onImpact(HitResult result) {
		}
	}

	private ItemShikotsumyaku() {
	}
}
