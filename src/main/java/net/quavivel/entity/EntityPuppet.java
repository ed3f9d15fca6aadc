/*
 * Base is a PathfinderMob bound to an owner. The owner is kept as a saved UUID plus a cached
 * reference that getOwner resolves lazily through the ServerLevel. In each m_8107_ call the puppet
 * drops its owner if the owner fails m_6084_() or is more than 32 blocks away. While it has no
 * m_5448_() target, it walks to a spot beside the owner, set by getOffsetToOwner rotated by the
 * owner's yaw. Every 20 updates a Player owner for whom m_7500_() is false pays 1 chakra, and the
 * owner is dropped if that fails.
 */
package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;

/**
 * Puppets worked by chakra threads: a puppet keeps its place beside its owner (its offset to the
 * owner, turned with the owner's facing) and costs the owner chakra while it moves.
 */
public class EntityPuppet {
	private EntityPuppet() {
	}

	public abstract static class Base extends PathfinderMob {
		@Nullable
		private UUID ownerId;
		@Nullable
		private LivingEntity owner;

		protected Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
			this.f_21364_ = 0;
		}

		public static AttributeSupplier.Builder createAttributes() {
			return net.minecraft.world.entity.Mob.m_21552_()
					.m_22268_(Attributes.f_22276_, 40.0D)
					.m_22268_(Attributes.f_22279_, 0.4D)
					.m_22268_(Attributes.f_22281_, 4.0D)
					.m_22268_(Attributes.f_22284_, 6.0D)
					.m_22268_(Attributes.f_22277_, 24.0D);
		}

		/** Only ninjas can thread chakra into a puppet. */
		public static boolean canPlayerUseJutsu(Player player) {
			// Accepts a player for whom m_7500_() is true, or one PlayerTracker marks as a ninja.
			return player.m_7500_() || PlayerTracker.isNinja(player);
		}

		@Override
		protected void m_8099_() {
			this.f_21345_.m_25352_(0, new FloatGoal(this));
		}

		@Nullable
		public LivingEntity getOwner() {
			// Resolves the UUID only on a ServerLevel and only while the cache is empty. Elsewhere
			// it returns whatever setOwner stored, possibly null.
			if (this.owner == null && this.ownerId != null && this.m_9236_() instanceof ServerLevel level
					&& level.m_8791_(this.ownerId) instanceof LivingEntity living) {
				this.owner = living;
			}
			return this.owner;
		}

		public void setOwner(@Nullable LivingEntity owner) {
			this.owner = owner;
			// Keeps the UUID and the cache in step; passing null clears both, freeing the puppet.
			this.ownerId = owner != null ? owner.m_20148_() : null;
		}

		/** Where the puppet stands relative to its owner: x to the side, z ahead. */
		protected Vec3 getOffsetToOwner() {
			return new Vec3(1.5D, 0.0D, 1.5D);
		}

		@Override
		public void m_8107_() {
			super.m_8107_();
			LivingEntity owner = this.getOwner();
			if (this.m_9236_().m_5776_() || owner == null) {
				return;
			}
			// Compares squared distance against 32 × 32 = 1024, so an owner 33 blocks away
			// releases the puppet.
			if (!owner.m_6084_() || this.m_20280_(owner) > 32.0D * 32.0D) {
				this.setOwner(null);
				return;
			}
			if (this.m_5448_() == null) {
				// Yaw is in degrees, turned into negative radians for m_82524_. At yaw 0 the
				// offset stays (1.5, 0, 1.5), and other yaws turn it to match.
				Vec3 offset = this.getOffsetToOwner().m_82524_(-owner.m_146908_() * (float) Math.PI / 180.0F);
				Vec3 spot = owner.m_20182_().m_82549_(offset);
				// Re-issued every update at speed 1.2, so the target spot tracks the owner as they
				// move.
				this.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 1.2D);
			}
			// Runs once per 20 updates. A failed payment frees the puppet, and the puppet itself
			// stays in the world.
			if (this.f_19797_ % 20 == 0 && owner instanceof Player player && !player.m_7500_()
					&& !Chakra.pathway(player).consume(1.0D)) {
				this.setOwner(null);
			}
		}

		@Override
		public boolean m_6785_(double distanceToClosestPlayer) {
			return false;
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			if (this.ownerId != null) {
				// Only the UUID is written; the live reference is rebuilt lazily by getOwner.
				tag.m_128362_("OwnerUUID", this.ownerId);
			}
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// Without the key, ownerId keeps its current value.
			if (tag.m_128403_("OwnerUUID")) {
				this.ownerId = tag.m_128342_("OwnerUUID");
			}
		}
	}
}
