/*
 * Holds the water stream beam EC and its Jutsu callback. The callback adds a beam whose range is 8
 * plus 4 per power. On each update with m_5776_ false, the beam ends once its shooter is missing
 * or dead, or once ticksAlive passes LIFE. Otherwise it casts again through shoot over its range.
 * If hitTrace then names a living entity, that entity takes 2 damage and is pushed along the
 * shooter's look.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Water stream (suiton): a jet of water from the mouth, held as long as the caster keeps the
 * jutsu up; it pushes back and hurts what it strikes.
 */
public class EntityWaterStream {
	private EntityWaterStream() {
	}

	public static class EC extends EntityBeamBase.Base implements ItemJutsu.IJutsu {
		/**
		 * The beam lasts at most 60 counted ticks, however long the caster holds the jutsu.
		 */
		private static final int LIFE = 60;
		/**
		 * The default for the type-and-level constructor, which the shooter constructor replaces.
		 */
		private float range = 10.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
		}

		public EC(LivingEntity shooter, float range) {
			super(ModEntities.WATER_STREAM.get(), shooter);
			this.range = range;
			this.updatePosition();
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SUITON;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			LivingEntity shooter = this.getShooter();
			if (shooter == null || !shooter.m_6084_() || this.ticksAlive > LIFE) {
				this.m_146870_();
				return;
			}
			// hitTrace is read right after this call, on every update.
			this.shoot(this.range);
			if (this.hitTrace instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity living) {
				// Damage is a fixed 2, not scaled by power, and lands on every update the trace
				// stays on a living target.
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, shooter), 2.0F);
				living.m_20256_(living.m_20184_().m_82549_(shooter.m_20252_(1.0F).m_82490_(0.3D)));
				living.m_20095_();
			}
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Power 5 gives a range of 28.
				return entity.m_9236_().m_7967_(new EC(entity, 8.0F + power * 4.0F));
			}

			@Override
			public float getPowerupDelay() {
				return 10.0F;
			}

			@Override
			public float getMaxPower() {
				return 5.0F;
			}
		}
	}
}
