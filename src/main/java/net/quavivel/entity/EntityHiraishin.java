/*
 * Holds the marker entity for the flying thunder god seal. A marker is either fixed, placed by
 * position and facing, or bound to a creature whose network id is kept in synced data, so clients
 * learn which creature it rides. Each tick a bound marker copies its creature's position, and the
 * server discards it once that creature can no longer be found. The owner id is synced as well,
 * and the interpolation helpers give renderers a smooth pose between ticks.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Flying thunder god marker: the seal formula set on a surface or on a creature; its owner can
 * flash to it at any distance in the same world.
 */
public class EntityHiraishin {
	private EntityHiraishin() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Network id of the creature the marker rides, or -1 for a marker fixed on a surface;
		 * synced so clients follow the same creature.
		 */
		private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		/** A mark on a surface at pos, facing as given. */
		public EC(LivingEntity owner, Vec3 pos, float yaw, float pitch) {
			this(ModEntities.HIRAISHIN.get(), owner.m_9236_());
			this.f_19804_.m_135381_(OWNER, owner.m_19879_());
			this.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
		}

		/** A mark on a creature; it goes where the creature goes. */
		public EC(LivingEntity owner, Entity target) {
			// Starts at the creature's current spot with pitch 90 before the target id is set; the
			// tick then keeps it on the creature.
			this(owner, target.m_20182_(), target.m_146908_(), 90.0F);
			this.f_19804_.m_135381_(TARGET, target.m_19879_());
		}

		@Override
		protected void m_8097_() {
			// Both ids start at -1, which the tick reads as not bound to any creature.
			this.f_19804_.m_135372_(TARGET, -1);
			this.f_19804_.m_135372_(OWNER, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Nullable
		public Entity getTarget() {
			// Looks the id up in the current level, so it gives null when the creature is gone,
			// not loaded here, or the id is -1.
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET));
		}

		public Vec3 markerPosition(float partialTicks) {
			// Blends last tick's position with the current one by partialTicks (0 gives the old
			// spot, 1 the new one), so a marker riding a moving creature renders smoothly.
			return new Vec3(Mth.m_14139_(partialTicks, this.f_19790_, this.m_20185_()),
					Mth.m_14139_(partialTicks, this.f_19791_, this.m_20186_()),
					Mth.m_14139_(partialTicks, this.f_19792_, this.m_20189_()));
		}

		public float markerYaw(float partialTicks) {
			// Yaw uses the angle-aware blend so a turn across ±180 degrees takes the short way;
			// pitch below uses a plain linear blend.
			return Mth.m_14189_(partialTicks, this.f_19859_, this.m_146908_());
		}

		public float markerPitch(float partialTicks) {
			return Mth.m_14179_(partialTicks, this.f_19860_, this.m_146909_());
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			int targetId = this.f_19804_.m_135370_(TARGET);
			// Surface marks stay where they were placed.
			if (targetId < 0) {
				return;
			}
			Entity target = this.getTarget();
			if (target != null) {
				this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
			} else if (!this.m_9236_().m_5776_()) {
				this.m_146870_();
			}
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
		}
	}
}
