/*
 * Defines the wood-release techniques and the WoodSegment entity used to build chains. Each
 * segment keeps its parent's entity ID and its index in synced data, so server and client can both
 * look up the parent. The server each tick pulls a segment back to one LENGTH from its parent
 * along the line between them, dragging the chain behind whatever moves at its root, and removes
 * segments whose parent is gone. The FromParent getters derive position and rotation from the
 * parent the same way, with the parent's position interpolated between ticks.
 */
package net.quavivel.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.entity.EntityWoodGolem;
import net.quavivel.entity.EntityWoodPrison;

/**
 * Wood release.
 */
public class ItemMokuton {
	public static final ItemJutsu.JutsuEnum GOLEM = new ItemJutsu.JutsuEnum(0, "wood_golem", 'S', 400, 500d,
			new EntityWoodGolem.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum WOODPRISON = new ItemJutsu.JutsuEnum(1, "wood_prison", 'A', 250, 100d,
			new EntityWoodPrison.EC.Jutsu());

	public static class ItemCustom extends ItemJutsu.Base {
		public ItemCustom() {
			super(ItemJutsu.JutsuEnum.Type.MOKUTON, GOLEM, WOODPRISON);
		}
	}

	/**
	 * One link of a growing wooden limb (burial roots, arms): it hangs a fixed length from its
	 * parent (the link before it, or the entity the limb grows from), turned to face along the
	 * chain; its index counts links from the root.
	 */
	public static class WoodSegment extends Entity {
		public static final double LENGTH = 1.0D;
		/**
		 * Synced so the client can resolve the same parent; it is -1 until set, which finds no
		 * entity.
		 */
		private static final EntityDataAccessor<Integer> PARENT_ID = SynchedEntityData.m_135353_(WoodSegment.class,
				EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> INDEX = SynchedEntityData.m_135353_(WoodSegment.class,
				EntityDataSerializers.f_135028_);

		public WoodSegment(EntityType<? extends WoodSegment> type, Level level) {
			super(type, level);
		}

		public WoodSegment(EntityType<? extends WoodSegment> type, Entity parent, int index) {
			this(type, parent.m_9236_());
			this.f_19804_.m_135381_(PARENT_ID, parent.m_19879_());
			this.f_19804_.m_135381_(INDEX, index);
			// Spawned one LENGTH ahead of the parent along the parent's look vector.
			Vec3 at = parent.m_20182_().m_82549_(parent.m_20154_().m_82490_(LENGTH));
			this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
		}

		@Nullable
		public Entity getParent() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(PARENT_ID));
		}

		public int getIndex() {
			return this.f_19804_.m_135370_(INDEX);
		}

		private Vec3 parentPosition(Entity parent, float partialTicks) {
			return new Vec3(Mth.m_14139_(partialTicks, parent.f_19790_, parent.m_20185_()),
					Mth.m_14139_(partialTicks, parent.f_19791_, parent.m_20186_()),
					Mth.m_14139_(partialTicks, parent.f_19792_, parent.m_20189_()));
		}

		private Vec3 directionFromParent(Entity parent) {
			Vec3 dir = this.m_20182_().m_82546_(parent.m_20182_());
			// When the link sits within 0.001 blocks of its parent the direction is undefined, so
			// the parent's look vector is used instead of normalizing a near-zero vector.
			return dir.m_82556_() < 1.0E-6D ? parent.m_20154_() : dir.m_82541_();
		}

		/**
		 * Where the link is drawn: its length away from its parent's interpolated position.
		 */
		public Vec3 getPositionFromParent(float partialTicks) {
			Entity parent = this.getParent();
			if (parent == null)
				return this.m_20182_();
			return this.parentPosition(parent, partialTicks).m_82549_(this.directionFromParent(parent).m_82490_(LENGTH));
		}

		public float getYRotFromParent(float partialTicks) {
			Entity parent = this.getParent();
			if (parent == null)
				return this.m_146908_();
			Vec3 dir = this.directionFromParent(parent);
			// Yaw from the horizontal direction: pointing along +Z gives atan2(1, 0) = 90 degrees,
			// minus 90 gives 0.
			return (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180.0D / Math.PI)) - 90.0F;
		}

		public float getXRotFromParent() {
			Entity parent = this.getParent();
			if (parent == null)
				return this.m_146909_();
			Vec3 dir = this.directionFromParent(parent);
			// Pitch is positive when the link lies above its parent: straight up gives 90 degrees,
			// level gives 0.
			return (float) (Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_))
					* (180.0D / Math.PI));
		}

		/**
		 * Follows its parent at the link length; a link whose parent is gone crumbles.
		 */
		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_())
				return;
			Entity parent = this.getParent();
			if (parent == null || !parent.m_6084_()) {
				this.m_146870_();
				return;
			}
			// Only the distance is corrected, not the direction, so the chain bends to follow a
			// moving root.
			Vec3 at = parent.m_20182_().m_82549_(this.directionFromParent(parent).m_82490_(LENGTH));
			this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(PARENT_ID, -1);
			this.f_19804_.m_135372_(INDEX, 0);
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			// Only the index is read back; the parent ID keeps its default -1 after loading, so a
			// reloaded link is removed on its first server tick.
			this.f_19804_.m_135381_(INDEX, tag.m_128451_("Index"));
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			tag.m_128405_("Index", this.getIndex());
		}

		@Override
		public Packet<ClientGamePacketListener> m_5654_() {
			return NetworkHooks.getEntitySpawningPacket(this);
		}
	}

	private ItemMokuton() {
	}
}
