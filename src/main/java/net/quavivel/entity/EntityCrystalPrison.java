/*
 * Builds a crystal prison around one living target. Jutsu spawns EC on the first living entity the
 * caster looks at within 20 blocks. EC stores the target's id and a size in synced data. On each
 * server tick, EC looks the target up again, pins it to the prison's position and stops its
 * motion. After PRISON_SHARD_LIFETIME ticks, EC deals 20 damage and removes itself. It removes
 * itself sooner if the target is gone, not living, or dead.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.CrystalRelease;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Crystal prison (shoton): crystal grows over the foe until it is sealed inside, then shatters
 * and wounds it.
 */
public class EntityCrystalPrison {
	private EntityCrystalPrison() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Entity id of the prisoner; -1 until the caster constructor sets it, so a prison made any
		 * other way finds nothing and removes itself on its first server tick.
		 */
		private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		@Nullable
		private LivingEntity caster;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
		}

		public EC(LivingEntity caster, LivingEntity target) {
			this(ModEntities.CRYSTAL_PRISON.get(), caster.m_9236_());
			this.caster = caster;
			this.f_19804_.m_135381_(TARGET, target.m_19879_());
			// Full size is 1.2 times the target's larger dimension; a target 0.6 wide and 1.8 tall
			// gives 2.16.
			this.f_19804_.m_135381_(SIZE, Math.max(target.m_20205_(), target.m_20206_()) * 1.2F);
			this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(TARGET, -1);
			this.f_19804_.m_135372_(SIZE, 2.0F);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SHOTON;
		}

		/** Grows to the size of its prisoner. */
		public float getEntityScale() {
			// Scale rises linearly from 0 to SIZE over PRISON_GROW_TICKS and is clamped there
			// afterwards; halfway through the growth it is half of SIZE.
			return this.f_19804_.m_135370_(SIZE) * Mth.m_14036_((float) this.f_19797_ / CrystalRelease.PRISON_GROW_TICKS, 0.0F, 1.0F);
		}

		public int getColor() {
			return CrystalRelease.CRYSTAL_COLOR;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// The target is found by id on every tick rather than held as a reference, so a
			// despawned or unloaded target simply ends the prison.
			Entity target = this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET));
			if (!(target instanceof LivingEntity living) || !living.m_6084_()) {
				this.m_146870_();
				return;
			}
			// Teleporting back and zeroing velocity on every tick is what keeps the prisoner from
			// walking or being knocked out.
			living.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
			living.m_20256_(Vec3.f_82478_);
			if (this.f_19797_ >= CrystalRelease.PRISON_SHARD_LIFETIME) {
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.caster), 20.0F);
				this.m_146870_();
			}
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}

		/** Seals the foe the caster looks at within 20 blocks. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Returns false unless the look trace hits a living entity and the world accepts
				// the new prison.
				HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 20.0D);
				return hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target
						&& entity.m_9236_().m_7967_(new EC(entity, target));
			}
		}
	}
}
