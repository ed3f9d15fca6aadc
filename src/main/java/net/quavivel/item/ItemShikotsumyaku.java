package net.quavivel.item;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityFingerBone;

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
	 * Dance of the bracken: a forest of bones grows out of the ground around the spot, rising over
	 * its first second and impaling whatever stands there, then crumbles.
	 */
	public static class EntityBrackenDance extends ItemJutsu.SizedJutsuEntity {
		private static final int GROW_TICKS = 20;
		private static final int LIFETIME = 200;

		public EntityBrackenDance(EntityType<? extends EntityBrackenDance> type, Level level) {
			super(type, level);
		}

		public EntityBrackenDance(EntityType<? extends EntityBrackenDance> type, LivingEntity owner, double x, double y, double z,
				float scale) {
			this(type, owner.m_9236_());
			this.owner = owner;
			this.setSize(scale);
			this.m_7678_(x, y, z, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
		}

		/**
		 * The drawn size: growing from nothing to full over the first second.
		 */
		public float getVisualScale(float partialTicks) {
			return this.getSize() * Mth.m_14036_((this.f_19797_ + partialTicks) / GROW_TICKS, 0.0F, 1.0F);
		}

		@Override
		protected void tickServer(LivingEntity owner) {
			if (this.f_19797_ > LIFETIME) {
				this.m_146870_();
				return;
			}
			if (this.f_19797_ <= GROW_TICKS && this.f_19797_ % 5 == 0) {
				for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
						this.m_20191_().m_82400_(this.getSize()), e -> e != owner && ItemJutsu.canTarget(e))) {
					target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 5.0F * this.getSize());
				}
			}
		}
	}

	private ItemShikotsumyaku() {
	}
}
