/*
 * A stationary entity is placed at the point the caster looks at. For its first GATHER_TICKS ticks
 * it freezes the motion of living things near it, other than the caster. It damages them once when
 * the count reaches 40, and it removes itself after LIFE ticks. The server does all the gameplay
 * work, while getRenderScale gives a size that grows over the same 40 ticks. Nothing is written to
 * NBT.
 */
package net.quavivel.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Sand burial / imperial funeral (jiton): a pyramid of sand gathers over the foe and crushes it.
 */
public class EntitySandGathering {
	private EntitySandGathering() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		private static final int GATHER_TICKS = 40;
		private static final int LIFE = 80;
		private LivingEntity caster;
		private float damage = 20.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
		}

		public EC(LivingEntity caster, Vec3 pos, float power) {
			this(ModEntities.SAND_GATHERING.get(), caster.m_9236_());
			this.caster = caster;
			// Power 1 gives 20 damage, and the maximum power of 4 gives 50.
			this.damage = 10.0F + power * 10.0F;
			this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		}

		@Override
		protected void m_8097_() {
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.JITON;
		}

		/** The pyramid grows as the sand gathers. */
		public float getRenderScale(float partialTicks) {
			// The size rises linearly from 0 to 6 over 40 ticks, then holds. partialTicks smooths
			// it between ticks: tick 20 plus 0.5 gives 20.5 / 40 × 6 ≈ 3.08.
			return Mth.m_14036_((this.f_19797_ + partialTicks) / GATHER_TICKS, 0.0F, 1.0F) * 6.0F;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// There is exactly one damage pass, on tick 40, and before it motion is zeroed every
			// tick. Ticks 41 to 80 do nothing, and removal comes on tick 81.
			if (this.f_19797_ == GATHER_TICKS) {
				// The area is the entity's own box widened by 3 blocks on each horizontal side and
				// by 6 up and down.
				for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(3.0D, 6.0D, 3.0D),
						e -> e != this.caster && e.m_6084_())) {
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.caster), this.damage);
				}
			} else if (this.f_19797_ < GATHER_TICKS) {
				for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(3.0D, 6.0D, 3.0D),
						e -> e != this.caster && e.m_6084_())) {
					living.m_20256_(Vec3.f_82478_);
				}
			}
			if (this.f_19797_ > LIFE) {
				this.m_146870_();
			}
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}

		/** Buries what the caster looks at, up to 30 blocks away. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// The trace's location is used whether or not it struck an entity.
				Vec3 at = net.quavivel.procedure.ProcedureUtils.objectEntityLookingAt(entity, 30.0D).m_82450_();
				return entity.m_9236_().m_7967_(new EC(entity, at, power));
			}

			@Override
			public float getPowerupDelay() {
				return 20.0F;
			}

			@Override
			public float getMaxPower() {
				return 4.0F;
			}
		}
	}
}
