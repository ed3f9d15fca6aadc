/*
 * An owner-bound puppet that its owner can ride. A player rider steers it, and its yaw follows the
 * rider. Two synced flags drive the tail block and the raised left arm. TailBlockMessage lets the
 * client set the tail flag for the puppet the sender is riding. While that flag is set, incoming
 * damage is cut to a quarter, and damage from the rider or owner is refused outright.
 */
package net.quavivel.entity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemSenbon;
import net.quavivel.item.ItemSenbonArm;

/**
 * Hiruko, Sasori's armour puppet: its puppeteer rides hidden inside it and works it from there;
 * its scorpion tail guards against blows while the rider holds the block key, and its left arm
 * opens to fire senbon.
 */
public class EntityPuppetHiruko {
	private EntityPuppetHiruko() {
	}

	public static class EntityCustom extends EntityPuppet.Base {
		/**
		 * Synced booleans, readable on every side through the getters below.
		 */
		private static final EntityDataAccessor<Boolean> TAIL_BLOCKING = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Boolean> LEFT_ARM_RAISED = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
		}

		public EntityCustom(LivingEntity summoner, double x, double y, double z) {
			this(ModEntities.PUPPET_HIRUKO.get(), summoner.m_9236_());
			this.setOwner(summoner);
			// Placed at the given coordinates rather than on the summoner, facing the summoner's
			// yaw.
			this.m_7678_(x, y, z, summoner.m_146908_(), 0.0F);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(TAIL_BLOCKING, false);
			this.f_19804_.m_135372_(LEFT_ARM_RAISED, false);
		}

		public boolean isTailBlocking() {
			return this.f_19804_.m_135370_(TAIL_BLOCKING);
		}

		public void setTailBlocking(boolean blocking) {
			this.f_19804_.m_135381_(TAIL_BLOCKING, blocking);
		}

		public boolean isLeftArmRaised() {
			return this.f_19804_.m_135370_(LEFT_ARM_RAISED);
		}

		public void raiseLeftArm(boolean raise) {
			this.f_19804_.m_135381_(LEFT_ARM_RAISED, raise);
		}

		public boolean isRiderHoldingSenbon() {
			// Checks the first passenger: it must be living and have an ItemSenbon in the stack
			// returned by m_21205_().
			return this.m_146895_() instanceof LivingEntity rider && rider.m_21205_().m_41720_() instanceof ItemSenbon;
		}

		public boolean isRiderHoldingSenbonArm() {
			return this.m_146895_() instanceof LivingEntity rider && rider.m_21205_().m_41720_() instanceof ItemSenbonArm;
		}

		/** Its owner climbs inside. */
		@Override
		protected InteractionResult m_6071_(Player player, InteractionHand hand) {
			// Only the owner may board, and only while m_20160_() is false.
			if (player == this.getOwner() && !this.m_20160_()) {
				if (!this.m_9236_().m_5776_()) {
					// Mounting happens only away from the m_5776_() side. The return value is
					// built with m_19078_ from that same flag.
					player.m_20329_(this);
				}
				return InteractionResult.m_19078_(this.m_9236_().m_5776_());
			}
			return super.m_6071_(player, hand);
		}

		@Override
		public LivingEntity m_6688_() {
			// A non-living passenger, or none, gives null, and the puppet then moves by its own
			// travel input.
			return this.m_146895_() instanceof LivingEntity rider ? rider : null;
		}

		@Override
		public void m_7023_(net.minecraft.world.phys.Vec3 travel) {
			LivingEntity rider = this.m_6688_();
			// A player rider sets the yaw, copied into both body and head fields. It moves at
			// speed 0.25, with strafe input halved and forward input at full: strafe 1.0 becomes
			// 0.5. Vertical input comes from travel unchanged.
			if (rider instanceof Player) {
				this.m_146922_(rider.m_146908_());
				this.f_20883_ = this.m_146908_();
				this.f_20885_ = this.m_146908_();
				this.m_7910_(0.25F);
				super.m_7023_(new net.minecraft.world.phys.Vec3(rider.f_20900_ * 0.5F, travel.f_82480_, rider.f_20902_));
			} else {
				super.m_7023_(travel);
			}
		}

		/** A blocking tail turns aside three quarters of a blow from the front. */
		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			Entity attacker = source.m_7639_();
			// Damage from the rider or the owner returns false before any reduction.
			if (attacker != null && (attacker == this.m_146895_() || attacker == this.getOwner())) {
				return false;
			}
			// A blocking tail passes on a quarter of the damage: 8 becomes 2.
			return super.m_6469_(source, this.isTailBlocking() ? amount * 0.25F : amount);
		}
	}

	/** Client to server: the rider holds (or lets go) the tail block. */
	public static class TailBlockMessage {
		/**
		 * Holds the one flag carried from client to server.
		 */
		private final boolean blocking;

		public TailBlockMessage(boolean blocking) {
			this.blocking = blocking;
		}

		public TailBlockMessage(FriendlyByteBuf buf) {
			// Reads the single boolean that toBytes writes, so the two must stay in the same
			// order.
			this.blocking = buf.readBoolean();
		}

		public static void toBytes(TailBlockMessage msg, FriendlyByteBuf buf) {
			buf.writeBoolean(msg.blocking);
		}

		public static void handle(TailBlockMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// Runs on the server's work queue. It is ignored unless the sender exists and is
			// riding a Hiruko, so a stale message does nothing.
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player != null && player.m_20202_() instanceof EntityCustom hiruko) {
					hiruko.setTailBlocking(msg.blocking);
				}
			});
			// Marked handled at once, even though the work runs later from the queue.
			ctx.get().setPacketHandled(true);
		}
	}
}
