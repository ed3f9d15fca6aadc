/*
 * A fixed ring of fire centred where the caster stood. On every server tick, for up to 300 ticks,
 * it checks entities in a square box whose side is the scale plus one and whose height is twice
 * the scale. The caster, and anything fully inside the inner square on both horizontal axes, is
 * left alone. Projectiles in the one-block band are discarded, and living things there are set on
 * fire and hurt every ten ticks. The Jutsu callback spawns it with a side that grows with power.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Flame formation (katon): a square wall of fire around the caster; whoever is in or crosses the
 * wall burns, and projectiles that fly into it are burnt up.
 */
public class EntityFlameFormation {
	private EntityFlameFormation() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Synced so clients get the same size; it defaults to 8 until the caster constructor sets
		 * it.
		 */
		private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private LivingEntity caster;
		private int duration = 300;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity caster, float scale) {
			this(ModEntities.FLAME_FORMATION.get(), caster.m_9236_());
			this.caster = caster;
			this.f_19804_.m_135381_(SCALE, scale);
			this.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(SCALE, 8.0F);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.KATON;
		}

		/** Side of the square of fire. */
		public float getScale() {
			return this.f_19804_.m_135370_(SCALE);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			if (this.f_19797_ > this.duration) {
				this.m_146870_();
				return;
			}
			double half = this.getScale() * 0.5D;
			// With scale 8, half is 4, so the box runs from 4.5 blocks on either side of the
			// centre and rises 16 blocks.
			AABB outer = new AABB(this.m_20185_() - half - 0.5D, this.m_20186_(), this.m_20189_() - half - 0.5D,
					this.m_20185_() + half + 0.5D, this.m_20186_() + this.getScale() * 2.0D, this.m_20189_() + half + 0.5D);
			// Shrunk by one block on every side, leaving a one-block-thick wall; only x and z are
			// tested below, so height doesn't matter.
			AABB inner = outer.m_82400_(-1.0D);
			for (Entity entity : this.m_9236_().m_45933_(this, outer)) {
				AABB box = entity.m_20191_();
				// The comparisons are strict, so an entity whose box touches the inner edge counts
				// as in the wall.
				if (entity == this.caster || box.f_82288_ > inner.f_82288_ && box.f_82291_ < inner.f_82291_
						&& box.f_82290_ > inner.f_82290_ && box.f_82293_ < inner.f_82293_) {
					continue;
				}
				if (entity instanceof net.minecraft.world.entity.projectile.Projectile) {
					entity.m_146870_();
				} else if (entity instanceof LivingEntity living && this.f_19797_ % 10 == 0) {
					living.m_20254_(4);
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.caster), 3.0F);
				}
			}
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			// Only the scale is stored; the caster is not, so after a reload the caster is no
			// longer spared.
			this.f_19804_.m_135381_(SCALE, tag.m_128457_("scale"));
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			tag.m_128350_("scale", this.getScale());
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// The side is 6 + 2 × power: 16 at the maximum power of 5. It returns whether the
				// entity was added to the level.
				return entity.m_9236_().m_7967_(new EC(entity, 6.0F + power * 2.0F));
			}

			@Override
			public float getPowerupDelay() {
				return 20.0F;
			}

			@Override
			public float getMaxPower() {
				return 5.0F;
			}
		}
	}
}
