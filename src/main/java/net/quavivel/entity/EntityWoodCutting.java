/*
 * Holds the wood stake EC, a spike that lodges in the living entity it strikes. onImpact stores
 * the target id, plus the stake's offset and angles relative to the target's f_20883_, in synced
 * data. On each later update with m_5776_ true, those values are read back. Both sides then place
 * the stake at the target's position plus that offset, rotated by how far f_20883_ has turned
 * since impact. With m_5776_ false, the stake deals 1 damage every 20 ticks and is removed when
 * the target dies or ticksAlive passes 200. Until it lodges, it runs the base spike update.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Wood cutting (mokuton): a sharpened stake that sticks in the body it strikes and stays there,
 * turning with its victim, hurting it until it wears off.
 */
public class EntityWoodCutting {
	private EntityWoodCutting() {
	}

	public static class EC extends EntitySpike.Base implements ItemJutsu.IJutsu {
		/**
		 * Stays -1 until an impact sets it, and getTarget is null while the id resolves to no
		 * living entity.
		 */
		private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Float> REL_X = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Float> REL_Y = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Float> REL_Z = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Float> REL_YAW = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Float> ATTACHED_YAW = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Float> ATTACHED_PITCH = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		/**
		 * Set directly in onImpact. While m_5776_ is true they are refreshed from the synced
		 * entries on every update instead.
		 */
		private Vec3 relativeVector = Vec3.f_82478_;
		private float relativeYaw;
		private float attachedYaw;
		private float attachedPitch;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setColor(0xFF8B6A43);
		}

		public EC(LivingEntity shooter) {
			super(ModEntities.WOOD_CUTTING.get(), shooter);
			this.setColor(0xFF8B6A43);
			// Impact damage only. The lingering damage while lodged is a fixed 1.
			this.damage = 8.0F;
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(TARGET_ID, -1);
			this.f_19804_.m_135372_(REL_X, 0.0F);
			this.f_19804_.m_135372_(REL_Y, 0.0F);
			this.f_19804_.m_135372_(REL_Z, 0.0F);
			this.f_19804_.m_135372_(REL_YAW, 0.0F);
			this.f_19804_.m_135372_(ATTACHED_YAW, 0.0F);
			this.f_19804_.m_135372_(ATTACHED_PITCH, 0.0F);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.MOKUTON;
		}

		/** The body the stake is stuck in, or null while it flies. */
		@Nullable
		public LivingEntity getTarget() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_ID)) instanceof LivingEntity living ? living : null;
		}

		/** Where the stake sits on the target, relative to its feet, at the target's yaw relativeYaw. */
		public Vec3 getRelativeVector() {
			return this.relativeVector;
		}

		public float getRelativeYaw() {
			return this.relativeYaw;
		}

		public float getAttachedYaw() {
			return this.attachedYaw;
		}

		public float getAttachedPitch() {
			return this.attachedPitch;
		}

		@Override
		public void m_8119_() {
			// A stake with no resolvable target runs the base spike update unchanged.
			LivingEntity target = this.getTarget();
			if (target == null) {
				super.m_8119_();
				return;
			}
			// Counted here because the base update is skipped once the stake is lodged.
			++this.ticksAlive;
			if (this.m_9236_().m_5776_()) {
				this.relativeVector = new Vec3(this.f_19804_.m_135370_(REL_X), this.f_19804_.m_135370_(REL_Y), this.f_19804_.m_135370_(REL_Z));
				this.relativeYaw = this.f_19804_.m_135370_(REL_YAW);
				this.attachedYaw = this.f_19804_.m_135370_(ATTACHED_YAW);
				this.attachedPitch = this.f_19804_.m_135370_(ATTACHED_PITCH);
			}
			// The angle is the target's turn since impact, in radians. Impact at 90 and now 180
			// gives -90 degrees, about -1.571.
			float degree = -(target.f_20883_ - this.relativeYaw) * (float) Math.PI / 180.0F;
			// The stake position is the target's position plus the impact offset turned by that
			// angle.
			Vec3 pos = target.m_20182_().m_82549_(this.relativeVector.m_82524_(degree));
			this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
			if (!this.m_9236_().m_5776_()) {
				// Ends when the target is dead or ticksAlive passes 200. Otherwise 1 damage lands
				// on each multiple of 20.
				if (!target.m_6084_() || this.ticksAlive > 200) {
					this.m_146870_();
				} else if (this.ticksAlive % 20 == 0) {
					target.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 1.0F);
				}
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Only a living entity other than the shooter lodges the stake. It also takes the full
			// impact damage.
			if (result instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity living && living != this.shootingEntity) {
				Entity entity = hit.m_82443_();
				entity.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
				this.relativeYaw = living.f_20883_;
				this.relativeVector = this.m_20182_().m_82546_(living.m_20182_());
				// The stored yaw is the stake's yaw minus the target's f_20883_, so it stays
				// relative to the target as it turns.
				this.attachedYaw = this.m_146908_() - living.f_20883_;
				this.attachedPitch = this.m_146909_();
				this.f_19804_.m_135381_(REL_X, (float) this.relativeVector.f_82479_);
				this.f_19804_.m_135381_(REL_Y, (float) this.relativeVector.f_82480_);
				this.f_19804_.m_135381_(REL_Z, (float) this.relativeVector.f_82481_);
				this.f_19804_.m_135381_(REL_YAW, this.relativeYaw);
				this.f_19804_.m_135381_(ATTACHED_YAW, this.attachedYaw);
				this.f_19804_.m_135381_(ATTACHED_PITCH, this.attachedPitch);
				// TARGET_ID is written after all the offsets, and motion is zeroed so the stake
				// stops where it struck.
				this.f_19804_.m_135381_(TARGET_ID, living.m_19879_());
				this.m_20256_(Vec3.f_82478_);
			} else if (!(result instanceof EntityHitResult)) {
				this.m_146870_();
			}
		}
	}
}
