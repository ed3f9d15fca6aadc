/*
 * Keeps a lightning entity at its owner's hand, charges the owner chakra for it, and ends it on
 * the first living thing it actually hurts. The cast callback toggles it: casting again near the
 * owner removes the existing one instead of making another. The server uses the hand position a
 * client message reports, or computes one from body rotation when none has arrived. The owner id
 * is synced, so the client copy can follow the same owner.
 */
package net.quavivel.entity;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.network.QuavivelNetwork;

/**
 * Chidori: a mass of lightning chakra held in the user's hand (or run through the blade the user
 * holds). Whatever the hand drives into takes lightning damage; it lasts while the user pays
 * chakra for it.
 */
public class EntityChidori {
	private EntityChidori() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final int MAX_LIFE = 200;
		private static final double CHAKRA_PER_SECOND = 10.0D;
		private float damage = 12.0F;
		@Nullable
		private Vec3 handPos;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity owner, float power) {
			this(ModEntities.CHIDORI.get(), owner.m_9236_());
			this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
			// Power 1 gives 12, the default, and the callback's maximum power of 3 gives 20.
			this.damage = 8.0F + power * 4.0F;
			Vec3 pos = getOriginalHandPosition(owner, 1.0F, false, false);
			this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(OWNER_ID, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.RAITON;
		}

		@Nullable
		public LivingEntity getOwner() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER_ID)) instanceof LivingEntity living ? living : null;
		}

		/** The lightning runs through a blade held in that hand. */
		public boolean isHoldingWeapon(InteractionHand hand) {
			LivingEntity owner = this.getOwner();
			return owner != null && owner.m_21120_(hand).m_41720_() instanceof SwordItem;
		}

		public void setHandPos(Vec3 pos) {
			this.handPos = pos;
		}

		/**
		 * The right hand of the user, half a block ahead and below the eyes, turned with the body;
		 * further ahead when a weapon carries the lightning.
		 */
		public static Vec3 getOriginalHandPosition(LivingEntity user, float partialTicks, boolean holdingWeapon, boolean leftHand) {
			// Body yaw interpolated between the last and current tick, in radians.
			float yaw = Mth.m_14179_(partialTicks, user.f_20884_, user.f_20883_) * ((float) Math.PI / 180.0F);
			double side = leftHand ? 0.35D : -0.35D;
			double ahead = holdingWeapon ? 1.2D : 0.5D;
			// (-sin yaw, cos yaw) is the facing direction and (cos yaw, sin yaw) the sideways one.
			// Example: yaw 0, right hand and no weapon give x - 0.35 and z + 0.5.
			double x = Mth.m_14139_(partialTicks, user.f_19854_, user.m_20185_()) - Math.sin(yaw) * ahead + Math.cos(yaw) * side;
			double z = Mth.m_14139_(partialTicks, user.f_19856_, user.m_20189_()) + Math.cos(yaw) * ahead + Math.sin(yaw) * side;
			// The height is 0.55 of the hitbox height above the interpolated feet.
			double y = Mth.m_14139_(partialTicks, user.f_19855_, user.m_20186_()) + user.m_20206_() * 0.55D;
			return new Vec3(x, y, z);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity owner = this.getOwner();
			if (owner == null) {
				if (!this.m_9236_().m_5776_()) {
					this.m_146870_();
				}
				// Both sides return here, but only the server removes the entity.
				return;
			}
			// Placed on both sides before the client returns, so the client copy follows the hand
			// too.
			Vec3 pos = this.handPos != null ? this.handPos : getOriginalHandPosition(owner, 1.0F, this.isHoldingWeapon(InteractionHand.MAIN_HAND), false);
			this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// Ends when the owner is dead, after 200 ticks, or on every 20th tick when a player
			// outside creative mode can't pay 10 chakra. Creative players and non-player owners
			// never pay.
			if (!owner.m_6084_() || this.f_19797_ > MAX_LIFE
					|| this.f_19797_ % 20 == 0 && owner instanceof Player player && !player.m_7500_() && !Chakra.pathway(player).consume(CHAKRA_PER_SECOND)) {
				this.m_146870_();
				return;
			}
			// The sound plays on ticks 1, 41, 81 and so on.
			if (this.f_19797_ % 40 == 1) {
				this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.6F, 1.8F);
			}
			// A sword in the main hand widens the search box.
			double reach = this.isHoldingWeapon(InteractionHand.MAIN_HAND) ? 1.5D : 0.9D;
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(reach),
					e -> e != owner && e.m_6084_() && !owner.m_20365_(e))) {
				// Only a hurt that succeeds pushes the target 0.8 along the owner's look and ends
				// the chidori. If the hurt is refused, the loop moves on to the next candidate.
				if (living.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), this.damage)) {
					living.m_20256_(living.m_20184_().m_82549_(owner.m_20154_().m_82490_(0.8D)));
					this.m_146870_();
					return;
				}
			}
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
			this.damage = tag.m_128457_("damage");
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
			tag.m_128350_("damage", this.damage);
		}

		/** One chidori per user: casting again puts the old one out. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Searches 5 blocks around the caster. Finding the caster's own chidori removes it
				// and reports that no jutsu was made.
				for (EC old : entity.m_9236_().m_45976_(EC.class, entity.m_20191_().m_82400_(5.0D))) {
					if (old.getOwner() == entity) {
						old.m_146870_();
						return false;
					}
				}
				entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.0F, 2.0F);
				return entity.m_9236_().m_7967_(new EC(entity, power));
			}

			@Override
			public float getMaxPower() {
				return 3.0F;
			}

			@Override
			public float getPowerupDelay() {
				return 20.0F;
			}
		}

		/** Client to server: where the user's animated hand really is, so the chidori sits there. */
		public static class HandPositionMessage {
			private final int id;
			private final Vec3 pos;

			public HandPositionMessage(int id, Vec3 pos) {
				this.id = id;
				this.pos = pos;
			}

			public HandPositionMessage(FriendlyByteBuf buf) {
				this.id = buf.readInt();
				// Reads the id and then x, y, z in the order toBytes writes them, so the two
				// methods must stay in step.
				this.pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
			}

			public static void sendToServer(EC entity, Vec3 pos) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new HandPositionMessage(entity.m_19879_(), pos));
			}

			public static void toBytes(HandPositionMessage msg, FriendlyByteBuf buf) {
				buf.writeInt(msg.id);
				buf.writeDouble(msg.pos.f_82479_);
				buf.writeDouble(msg.pos.f_82480_);
				buf.writeDouble(msg.pos.f_82481_);
			}

			public static void handle(HandPositionMessage msg, Supplier<NetworkEvent.Context> ctx) {
				// Runs on the server thread. The sender must own the chidori named by the id, and
				// the point must be within 4 blocks of the sender (squared distance under 16);
				// otherwise the message is ignored.
				ctx.get().enqueueWork(() -> {
					ServerPlayer player = ctx.get().getSender();
					if (player != null && player.m_9236_().m_6815_(msg.id) instanceof EC chidori && chidori.getOwner() == player
							&& msg.pos.m_82557_(player.m_20182_()) < 16.0D) {
						chidori.setHandPos(msg.pos);
					}
				});
				ctx.get().setPacketHandled(true);
			}
		}
	}
}
