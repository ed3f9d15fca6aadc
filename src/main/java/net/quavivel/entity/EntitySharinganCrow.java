/*
 * Defines a summoned flying mob tied to one player by UUID, which that player can pilot and which
 * carries one item. startControl sets the synced CONTROLLED flag and sends the owner a CopyInput
 * packet. The owner's keys then arrive through handleMovementInput and the owner's look through
 * ControlLookMessage, each accepted only from the owner. Each controlled tick, the stored strafe,
 * forward and up/down input becomes the velocity, and the server drops control once the owner no
 * longer resolves as a living Player. The single slot is saved with the owner id, mirrored to
 * clients as CARRYING, dropped on death and opened through OpenInventoryMessage.
 */
package net.quavivel.entity;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.PlayerInput;
import net.quavivel.gui.SharinganCrowMenu;
import net.quavivel.init.ModEntities;
import net.quavivel.network.QuavivelNetwork;

/**
 * A crow with a sharingan in its eye, summoned by an uchiha: its owner can see through it and
 * fly it (movement and look come from the owner's input), and it carries one item in its beak.
 */
public class EntitySharinganCrow extends PathfinderMob implements PlayerInput.Hook.IHandler {
	/**
	 * Synced so the client tick runs the same flight code while the crow is piloted.
	 */
	private static final EntityDataAccessor<Boolean> CONTROLLED = SynchedEntityData.m_135353_(EntitySharinganCrow.class, EntityDataSerializers.f_135035_);
	/**
	 * Gives clients a flag for whether the slot holds an item; the server sets it every tick.
	 */
	private static final EntityDataAccessor<Boolean> CARRYING = SynchedEntityData.m_135353_(EntitySharinganCrow.class, EntityDataSerializers.f_135035_);
	private final SimpleContainer inventory = new SimpleContainer(1);
	@Nullable
	private UUID ownerId;
	/**
	 * Last input from the owner. It is kept across ticks until new input arrives or stopControl
	 * clears it.
	 */
	private float strafe;
	private float forward;
	private boolean ascend;
	private boolean descend;

	public EntitySharinganCrow(EntityType<? extends EntitySharinganCrow> type, Level level) {
		super(type, level);
	}

	@SuppressWarnings("unchecked")
	public EntitySharinganCrow(Player owner) {
		this((EntityType<? extends EntitySharinganCrow>) ModEntities.SHARINGAN_CROW.get(), owner.m_9236_());
		// Only the UUID is stored, so no player reference is held and ownership can be saved and
		// checked after reloads.
		this.ownerId = owner.m_20148_();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 10.0D)
				.m_22268_(Attributes.f_22279_, 0.3D)
				.m_22268_(Attributes.f_22280_, 0.6D)
				.m_22268_(Attributes.f_22281_, 2.0D);
	}

	/** On the ground in front of the player, where the crow lands when summoned. */
	public static Vec3 groundedSpawnPosition(Player player, EntitySharinganCrow crow) {
		// The target point lies 1.5 times the look's x and z ahead, so looking up or down brings
		// it closer. The search starts one block above the feet and steps down while m_46859_
		// holds for the block below, at most 4 steps. Example: feet at y 64 on ground at 63 start
		// pos at 65, step to 64, stop there and return y 64.
		Vec3 look = player.m_20154_();
		Vec3 front = player.m_20182_().m_82520_(look.f_82479_ * 1.5D, 0.0D, look.f_82481_ * 1.5D);
		BlockPos pos = BlockPos.m_274561_(front.f_82479_, front.f_82480_ + 1.0D, front.f_82481_);
		int floor = pos.m_123342_() - 4;
		while (pos.m_123342_() > floor && crow.m_9236_().m_46859_(pos.m_7495_())) {
			pos = pos.m_7495_();
		}
		return new Vec3(front.f_82479_, pos.m_123342_(), front.f_82481_);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(CONTROLLED, false);
		this.f_19804_.m_135372_(CARRYING, false);
	}

	public boolean isOwnedBy(Player player) {
		// A null ownerId makes equals false, so an unowned crow matches no player.
		return player != null && player.m_20148_().equals(this.ownerId);
	}

	/** True while its owner flies it. */
	public boolean isControlled() {
		return this.f_19804_.m_135370_(CONTROLLED);
	}

	public void setControlled(boolean controlled) {
		this.f_19804_.m_135381_(CONTROLLED, controlled);
	}

	/** The owner flies it now. */
	public boolean isControlledBy(Player player) {
		return this.isControlled() && this.isOwnedBy(player);
	}

	/** The owner takes over: its input is copied to the crow until it lets go. */
	public void startControl(ServerPlayer player) {
		this.setControlled(true);
		// Set here and again on every controlled tick; stopControl clears it.
		this.m_20242_(true);
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new PlayerInput.Hook.CopyInput(this.m_19879_(), true));
	}

	public void stopControl(ServerPlayer player) {
		this.setControlled(false);
		this.m_20242_(false);
		// Stored input is cleared so a later startControl does not replay old keys before fresh
		// input arrives.
		this.strafe = 0.0F;
		this.forward = 0.0F;
		this.ascend = false;
		this.descend = false;
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new PlayerInput.Hook.CopyInput(this.m_19879_(), false));
	}

	/** Opens the beak slot to its owner. */
	public void openCrowInventory(ServerPlayer player) {
		// The menu gets this crow's own container, so the screen edits the slot that is saved with
		// the crow.
		NetworkHooks.openScreen(player, new SimpleMenuProvider(
				(id, inventory, p) -> new SharinganCrowMenu(id, inventory, this.inventory, this),
				Component.m_237115_("entity.quavivel.sharingan_crow")));
	}

	public boolean hasCarriedItem() {
		return this.f_19804_.m_135370_(CARRYING);
	}

	public SimpleContainer getInventory() {
		return this.inventory;
	}

	public void playSummonSmoke() {
		if (this.m_9236_() instanceof ServerLevel server) {
			server.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(), 20, 0.3D, 0.3D, 0.3D, 0.02D);
		}
	}

	/** The owner's movement keys, applied on this side at once. */
	public void applyClientControlInput(float strafe, float forward, boolean jump, boolean sneak) {
		// Input is ignored unless control is already on; the setControlled(true) below only
		// rewrites a flag that is already true.
		if (!this.isControlled()) {
			return;
		}
		this.strafe = strafe;
		this.forward = forward;
		this.ascend = jump;
		this.descend = sneak;
		this.setControlled(true);
	}

	/** The owner's view becomes the crow's. */
	public void applyClientControlLook(float yaw, float pitch, boolean snap) {
		// The server handler always passes snap as false; only callers passing true also overwrite
		// f_19859_ and f_19860_.
		this.m_146922_(yaw);
		this.m_146926_(pitch);
		this.m_5616_(yaw);
		this.f_20883_ = yaw;
		if (snap) {
			this.f_19859_ = yaw;
			this.f_19860_ = pitch;
		}
	}

	@Override
	public void handleMovementInput(PlayerInput.Hook.MovementPacket input, ServerPlayer controller) {
		// Packets from anyone other than the owner are dropped.
		if (this.isOwnedBy(controller)) {
			this.applyClientControlInput(input.moveStrafe(), input.moveForward(), input.jump(), input.sneak());
		}
	}

	/** A click pecks what is right in front; the use key drops the carried item. */
	@Override
	public void handleMouseInput(PlayerInput.Hook.MousePacket input, ServerPlayer controller) {
		if (!this.isOwnedBy(controller)) {
			return;
		}
		// At most one entity is struck. Candidates lie in a box shifted one look-length ahead and
		// grown by 0.5, must have a squared distance under 4 (within 2 blocks) from the point one
		// block ahead, and must be neither the crow nor the controller.
		if (input.attackPressed()) {
			Vec3 front = this.m_20182_().m_82549_(this.m_20154_());
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82383_(this.m_20154_()).m_82400_(0.5D),
					e -> e != this && e != controller && e.m_20238_(front) < 4.0D)) {
				this.m_7327_(living);
				break;
			}
		}
		// Runs only when the slot holds something; the whole stack is removed and handed to
		// m_19983_.
		if (input.useItemPressed() && !this.inventory.m_8020_(0).m_41619_()) {
			this.m_19983_(this.inventory.m_8016_(0));
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!this.m_9236_().m_5776_()) {
			// Refreshed before the control check, so clients see it even when the crow is not
			// piloted.
			this.f_19804_.m_135381_(CARRYING, !this.inventory.m_8020_(0).m_41619_());
		}
		// The code below runs on both sides, but only while the flag is set; otherwise normal mob
		// behaviour applies.
		if (!this.isControlled()) {
			return;
		}
		Vec3 look = this.m_20154_();
		// The side vector is the look turned flat, (z, 0, -x); for example, a look of (0, 0, 1)
		// gives (1, 0, 0). Forward scales the look by 0.5 and strafe scales the side vector by
		// 0.4. Vertical speed is 0.3, and ascend wins if both are held.
		Vec3 side = new Vec3(look.f_82481_, 0.0D, -look.f_82479_);
		double vertical = this.ascend ? 0.3D : this.descend ? -0.3D : 0.0D;
		Vec3 move = look.m_82490_(this.forward * 0.5D).m_82549_(side.m_82490_(this.strafe * 0.4D)).m_82520_(0.0D, vertical, 0.0D);
		// Velocity is replaced, not added to, each tick, so with no keys held it is set to zero.
		this.m_20256_(move);
		this.m_20242_(true);
		this.f_19789_ = 0.0F;
		// Unlike stopControl, this server-side release sends the owner no CopyInput packet and
		// leaves the stored input as it was.
		if (!this.m_9236_().m_5776_() && this.ownerId != null && this.m_9236_() instanceof ServerLevel level
				&& !(level.m_8791_(this.ownerId) instanceof Player owner && owner.m_6084_())) {
			this.setControlled(false);
			this.m_20242_(false);
		}
	}

	@Override
	public boolean m_142535_(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
		return false;
	}

	@Override
	public boolean m_6785_(double distance) {
		return false;
	}

	@Override
	public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
		super.m_6667_(source);
		// Server only, so the carried stack is removed and handed to m_19983_ once.
		if (!this.m_9236_().m_5776_()) {
			this.m_19983_(this.inventory.m_8016_(0));
		}
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (this.ownerId != null) {
			tag.m_128362_("Owner", this.ownerId);
		}
		// Always written, empty or not; load reads it back unconditionally.
		tag.m_128365_("Carried", this.inventory.m_8020_(0).m_41739_(new CompoundTag()));
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Crows saved without an owner keep a null ownerId, so isOwnedBy rejects every player.
		if (tag.m_128403_("Owner")) {
			this.ownerId = tag.m_128342_("Owner");
		}
		this.inventory.m_6836_(0, ItemStack.m_41712_(tag.m_128469_("Carried")));
	}

	/** Client to server: the owner's look while flying the crow. */
	public static class ControlLookMessage {
		private final int id;
		private final float yaw;
		private final float pitch;

		public ControlLookMessage(int id, float yaw, float pitch) {
			this.id = id;
			this.yaw = yaw;
			this.pitch = pitch;
		}

		public ControlLookMessage(FriendlyByteBuf buf) {
			// Reads in the order toBytes writes: the int id, then yaw, then pitch.
			this(buf.readInt(), buf.readFloat(), buf.readFloat());
		}

		public static void toBytes(ControlLookMessage msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.id);
			buf.writeFloat(msg.yaw);
			buf.writeFloat(msg.pitch);
		}

		public static void handle(ControlLookMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// Queued work resolves the id in the sender's level; anything but the sender's own
			// crow is ignored.
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player != null && player.m_9236_().m_6815_(msg.id) instanceof EntitySharinganCrow crow && crow.isOwnedBy(player)) {
					crow.applyClientControlLook(msg.yaw, msg.pitch, false);
				}
			});
			// Marked handled at once, whether or not the queued work finds the crow.
			ctx.get().setPacketHandled(true);
		}
	}

	/** Client to server: the owner opens the crow's beak slot. */
	public static class OpenInventoryMessage {
		private final int id;

		public OpenInventoryMessage(int id) {
			this.id = id;
		}

		public OpenInventoryMessage(FriendlyByteBuf buf) {
			this(buf.readInt());
		}

		public static void toBytes(OpenInventoryMessage msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.id);
		}

		public static void handle(OpenInventoryMessage msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				// Same sender, level and owner check as ControlLookMessage before the menu opens.
				if (player != null && player.m_9236_().m_6815_(msg.id) instanceof EntitySharinganCrow crow && crow.isOwnedBy(player)) {
					crow.openCrowInventory(player);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}
}
