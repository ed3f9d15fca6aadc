/*
 * Marks a living target with an entity that rides at the target's mid-height and, after a fixed
 * delay, hurts it and everything near it once. It then waits for its sphere to finish growing and
 * removes itself. The cast callback spawns it on whatever the caster looks at. The server tick
 * drives the countdown, the burst and the removal, while both sides move it. The target id and the
 * burst tick are synced, so the client can compute the growth from the same tick count.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Exploding human (ketsuryugan): the user's blood set in a foe swells up inside it and bursts in
 * a sphere of blood that tears everything around.
 */
public class EntityBloodExplode {
	private EntityBloodExplode() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Network id of the target; it stays -1 until the user constructor sets it.
		 */
		private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * Tick count at which the burst happened. -1 means it has not happened yet, and any value
		 * of 0 or more counts as activated.
		 */
		private static final EntityDataAccessor<Integer> ACTIVATED_TICK = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final int DELAY = 40;
		private static final int GROW = 10;
		@Nullable
		private LivingEntity user;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			// With no collision and no gravity, it only moves when setPos places it on the target.
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity user, LivingEntity target) {
			this(ModEntities.BLOOD_EXPLODE.get(), user.m_9236_());
			this.user = user;
			this.f_19804_.m_135381_(TARGET, target.m_19879_());
			this.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(TARGET, -1);
			this.f_19804_.m_135372_(ACTIVATED_TICK, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.KETSURYUGAN;
		}

		/** The blood has burst out. */
		public boolean isActivated() {
			return this.f_19804_.m_135370_(ACTIVATED_TICK) >= 0;
		}

		/** How far the sphere of blood has grown, 0 to 1. */
		public float getGrowProgress(float partialTicks) {
			// Example: with the burst at tick 40, tick 45 with partial 0.5 gives (45.5 - 40) / 10
			// = 0.55. From tick 50 on the value is capped at 1.
			return this.isActivated() ? Math.min(1.0F, (this.f_19797_ + partialTicks - this.f_19804_.m_135370_(ACTIVATED_TICK)) / GROW) : 0.0F;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			Entity target = this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET));
			// Runs on both sides, so the client copy tracks the target too. After the burst the
			// entity stays where it was.
			if (!this.isActivated() && target != null) {
				this.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_());
			}
			if (this.m_9236_().m_5776_()) {
				return;
			}
			if (!this.isActivated()) {
				if (target == null || !target.m_6084_()) {
					this.m_146870_();
				} else if (this.f_19797_ >= DELAY) {
					this.f_19804_.m_135381_(ACTIVATED_TICK, this.f_19797_);
					target.m_6469_(ItemJutsu.causeJutsuDamage(this, this.user), 30.0F);
					// Bystanders inside the box grown by 6.4 blocks take 12. The user and the
					// target are left out, and the target has already taken 30.
					for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(6.4D),
							e -> e != this.user && e != target && e.m_6084_())) {
						living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.user), 12.0F);
					}
				}
			} else if (this.getGrowProgress(0.0F) >= 1.0F && this.f_19797_ - this.f_19804_.m_135370_(ACTIVATED_TICK) > GROW + 10) {
				this.m_146870_();
			}
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
		}

		/** Sets the blood in the foe the user looks at, within 8 blocks. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 8.0D);
				// Short-circuits, so nothing is spawned unless the look ray hits a living entity.
				// The result is whether adding the entity to the level succeeded.
				return hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target
						&& entity.m_9236_().m_7967_(new EC(entity, target));
			}
		}
	}
}
