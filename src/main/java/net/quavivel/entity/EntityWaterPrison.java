/*
 * Holds the water prison entity EC, its Jutsu callback and two static lookups. The caster and
 * victim are kept as entity ids in synced data and resolved back to living entities on every read.
 * On each update with m_5776_ false, the prison follows the victim, zeroes its motion and lowers
 * its air. Once air bottoms out, it deals damage every 20 ticks. It removes itself when either
 * party is missing or dead, when they drift apart, or when it outlasts its duration.
 * isEntityTrapped and isEntityTrapping look for a live prison near the given entity.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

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
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Water prison (suiton): a sphere of heavy water around the victim that holds it fast and drowns
 * it; the caster must keep a hand in the sphere, and the prison bursts when the caster lets go.
 */
public class EntityWaterPrison {
	private EntityWaterPrison() {
	}

	/** The victim sits in a live water prison. */
	public static boolean isEntityTrapped(LivingEntity entity) {
		return find(entity, false) != null;
	}

	/** The entity holds a live water prison. */
	public static boolean isEntityTrapping(LivingEntity entity) {
		return find(entity, true) != null;
	}

	@Nullable
	private static EC find(LivingEntity entity, boolean asCaster) {
		// The search box is the entity's bounds grown by 6, so a farther prison is missed, and the
		// first live match wins.
		for (EC prison : entity.m_9236_().m_45976_(EC.class, entity.m_20191_().m_82400_(6.0D))) {
			// asCaster chooses which resolved party is compared by identity with the entity.
			if (prison.m_6084_() && (asCaster ? prison.getCaster() == entity : prison.getTrapped() == entity)) {
				return prison;
			}
		}
		return null;
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Both ids start at -1 in m_8097_ until the caster-and-target constructor sets them.
		 */
		private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> TRAPPED = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * Ticks the prison may last. It is 300 unless the constructor or saved data replaces it.
		 */
		private int duration = 300;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity caster, LivingEntity target, int duration) {
			this(ModEntities.WATER_PRISON.get(), caster.m_9236_());
			this.f_19804_.m_135381_(CASTER, caster.m_19879_());
			this.f_19804_.m_135381_(TRAPPED, target.m_19879_());
			this.duration = duration;
			// Starts on the target's position, and each update moves it back there.
			this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(CASTER, -1);
			this.f_19804_.m_135372_(TRAPPED, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SUITON;
		}

		@Nullable
		public LivingEntity getCaster() {
			// Resolves the id on every call and gives null whenever it does not map to a
			// LivingEntity.
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(CASTER)) instanceof LivingEntity living ? living : null;
		}

		@Nullable
		public LivingEntity getTrapped() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TRAPPED)) instanceof LivingEntity living ? living : null;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity caster = this.getCaster();
			LivingEntity trapped = this.getTrapped();
			// Everything below runs only while m_5776_ is false.
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// The prison ends at once if a party is missing or dead, if m_20280_ between them
			// exceeds 16, or if f_19797_ passes duration.
			if (caster == null || trapped == null || !caster.m_6084_() || !trapped.m_6084_()
					|| caster.m_20280_(trapped) > 16.0D || this.f_19797_ > this.duration) {
				this.m_146870_();
				return;
			}
			this.m_6034_(trapped.m_20185_(), trapped.m_20186_(), trapped.m_20189_());
			trapped.m_20256_(Vec3.f_82478_);
			// Air drops 5 per update and is clamped at -20. From 300 it reaches -20 after 64
			// updates.
			trapped.m_20301_(Math.max(-20, trapped.m_20146_() - 5));
			// Once air is at -20, 2 damage lands only on updates where f_19797_ is a multiple of
			// 20.
			if (trapped.m_20146_() <= -20 && this.f_19797_ % 20 == 0) {
				trapped.m_6469_(this.m_269291_().m_269063_(), 2.0F);
			}
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
			// Only duration is saved and loaded. The caster and victim ids are not written here.
			this.duration = tag.m_128451_("duration");
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
			tag.m_128405_("duration", this.duration);
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 4.0D);
				// The target is whatever entity the caster looks at within 4 blocks. Duration is
				// 200 plus 100 per power, truncated, so power 1.5 gives 350 ticks.
				return hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target
						&& this.createJutsu(entity, target, 200 + (int) (power * 100.0F)) != null;
			}

			/** Traps the target for the given ticks; null when it is already trapped. */
			@Nullable
			public EC createJutsu(LivingEntity caster, LivingEntity target, int duration) {
				// Refuses a target that already sits in a live prison, or one whose m_20205_
				// exceeds 2 or whose m_20206_ exceeds 3.
				if (isEntityTrapped(target) || target.m_20205_() > 2.0F || target.m_20206_() > 3.0F) {
					return null;
				}
				EC prison = new EC(caster, target, duration);
				// Also yields null when m_7967_ refuses the prison.
				return caster.m_9236_().m_7967_(prison) ? prison : null;
			}
		}
	}
}
