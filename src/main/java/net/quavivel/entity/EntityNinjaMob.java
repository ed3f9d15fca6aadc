/*
 * Provides a shared base for ninja mobs, a leap goal, a spawn log and three server-to-client
 * messages. Each ninja keeps a chakra pathway that is filled once at construction and, on the
 * server, gains 1% of its max every 20 ticks. It also keeps a two-slot item list that the server
 * sends in full to tracking clients each time a slot is set. A stand-still counter zeroes
 * horizontal motion while it runs. The AI writes its current action into three synced values, and
 * nydoAIActionSyncState rebuilds the action from them on either side. Allies are entities of the
 * same class or classes sharing one of the three static team sets, which ninja classes such as
 * EntityObito fill from their own static blocks.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Chakra;
import net.quavivel.ai.NYDOAIActionPhase;
import net.quavivel.ai.NYDOAIActionSync;
import net.quavivel.ai.NYDOAIActionSyncState;
import net.quavivel.ai.NYDOAINinjaEngagementMode;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.client.NinjaMobClientPackets;
import net.quavivel.network.QuavivelNetwork;

/**
 * Ninja NPCs: a mob with its own chakra pathway, a small inventory of ninja tools shown on its
 * body, a rank (ninja level), teams whose members never fight each other, and the synced action
 * its AI brain is playing.
 */
public class EntityNinjaMob {
	/** Ninjas of these classes are allies of one another. */
	public static final Set<Class<? extends Base>> TeamAkatsuki = new HashSet<>();
	/**
	 * Read by m_7307_: two entities are allies through a set only when both exact runtime classes
	 * are in it, so a subclass is not covered by its parent's entry.
	 */
	public static final Set<Class<? extends Base>> TeamZabuza = new HashSet<>();
	public static final Set<Class<? extends Base>> TeamKonoha = new HashSet<>();

	private EntityNinjaMob() {
	}

	/**
	 * Subclasses pass ninja level and max chakra to the constructor and may override
	 * isHostileNinja, m_6504_, canSeeInvisible and isPlayerTargetAkatsuki.
	 */
	public abstract static class Base extends PathfinderMob implements NYDOAIActionSync {
		/**
		 * The action id is synced as text, with empty meaning none, and the phase as an enum
		 * ordinal, so reordering NYDOAIActionPhase changes what readers decode.
		 */
		private static final EntityDataAccessor<String> ACTION_ID = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135030_);
		private static final EntityDataAccessor<Integer> ACTION_PHASE = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> ACTION_START = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
		/**
		 * Saving, loading and both sync directions loop over the list size, so changing this
		 * resizes all of them together.
		 */
		private static final int INVENTORY_SIZE = 2;
		/**
		 * Empty slots hold the empty stack, never null.
		 */
		private final NonNullList<ItemStack> inventory = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);
		private final Chakra.Pathway chakraPathway;
		private final int ninjaLevel;
		/** Ticks since the last target was seen. */
		protected int peacefulTicks;
		/**
		 * Counts down by one per tick on both sides in m_8119_; it is not saved.
		 */
		private int standStillTicks;
		/**
		 * Not written to the save, so an entity reloaded from disk logs its spawn again on its
		 * first server tick.
		 */
		private boolean spawnRecorded;

		protected Base(EntityType<? extends Base> type, Level level, int ninjaLevel, double maxChakra) {
			super(type, level);
			this.ninjaLevel = ninjaLevel;
			// Integer division: level 140 stores 70, level 1 stores 0.
			this.f_21364_ = ninjaLevel / 2;
			this.chakraPathway = Chakra.pathway(this);
			// The max is set before adding, and then the max amount itself is added once, e.g.
			// 6000 for Obito.
			this.chakraPathway.setMax(maxChakra);
			this.chakraPathway.add(maxChakra);
		}

		/**
		 * Subclasses start from these values and replace single entries, as EntityObito does for
		 * three of them.
		 */
		public static AttributeSupplier.Builder createAttributes() {
			return Mob.m_21552_()
					.m_22268_(Attributes.f_22276_, 20.0D)
					.m_22268_(Attributes.f_22279_, 0.5D)
					.m_22268_(Attributes.f_22281_, 3.0D)
					.m_22268_(Attributes.f_22277_, 32.0D)
					.m_22268_(Attributes.f_22284_, 2.0D);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(ACTION_ID, "");
			this.f_19804_.m_135372_(ACTION_PHASE, 0);
			this.f_19804_.m_135372_(ACTION_START, 0);
		}

		public int getNinjaLevel() {
			return this.ninjaLevel;
		}

		public Chakra.Pathway getChakraPathway() {
			return this.chakraPathway;
		}

		public double getChakra() {
			return this.chakraPathway.getAmount();
		}

		public boolean consumeChakra(double amount) {
			return this.chakraPathway.consume(amount);
		}

		public int getInventorySize() {
			return this.inventory.size();
		}

		public ItemStack getItemFromInventory(int slot) {
			// Out-of-range slots, negative ones included, read as the empty stack instead of
			// throwing.
			return slot >= 0 && slot < this.inventory.size() ? this.inventory.get(slot) : ItemStack.f_41583_;
		}

		public void setItemToInventory(ItemStack stack, int slot) {
			// An out-of-range slot is ignored, and no message is sent.
			if (slot >= 0 && slot < this.inventory.size()) {
				this.inventory.set(slot, stack);
				if (!this.m_9236_().m_5776_()) {
					// The message carries every slot, so setting one slot resends the whole
					// inventory to each client tracking this ninja.
					QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> this), new InventoryMessage(this));
				}
			}
		}

		/** Client side: the inventory the server sent. */
		public void applyInventorySync(List<ItemStack> list) {
			// Loops over the local size, not the received list: extra stacks are dropped and
			// missing ones become empty, so a one-item list clears slot 1.
			for (int i = 0; i < this.inventory.size(); i++) {
				this.inventory.set(i, i < list.size() ? list.get(i) : ItemStack.f_41583_);
			}
		}

		/** Exchanges the item worn in the equipment slot with the one kept in the inventory slot. */
		public void swapWithInventory(EquipmentSlot equipmentSlot, int slot) {
			// The worn item is read before the slot is overwritten, or it would be lost;
			// setItemToInventory then syncs the inventory side.
			ItemStack worn = this.m_6844_(equipmentSlot);
			this.m_8061_(equipmentSlot, this.getItemFromInventory(slot));
			this.setItemToInventory(worn, slot);
		}

		/** Freezes the ninja in place (casting, being hit) for the given ticks. */
		public void standStillFor(int ticks) {
			// Applied locally first, so the calling side freezes at once; only the server then
			// sends the tick count to tracking clients.
			this.applyStandStillSync(ticks);
			if (!this.m_9236_().m_5776_()) {
				QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> this), new StandStillMessage(this.m_19879_(), ticks));
			}
		}

		/**
		 * Replaces any remaining count rather than adding to it; 0 ends a freeze at once.
		 */
		public void applyStandStillSync(int ticks) {
			this.standStillTicks = ticks;
		}

		/** Hostile ninjas attack players on sight. */
		protected boolean isHostileNinja() {
			// Default false; EntityObito returns true.
			return false;
		}

		/** Any living target that is no ally, creative player or spectator. */
		protected boolean isValidNinjaTarget(@Nullable LivingEntity target) {
			// Alliance goes through m_7307_, so same-class and shared-team entities are never
			// valid targets.
			return target != null && target != this && target.m_6084_() && !this.m_7307_(target)
					&& !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
		}

		/**
		 * Whether the ninja picks this target on its own, unprovoked. Never an invalid target (an
		 * ally, a creative or spectating player); a ninja run by the NYDO brain then follows its
		 * engagement mode and attack rule, any other ninja picks any target when hostile and only
		 * monsters otherwise.
		 */
		public boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
			if (!this.isValidNinjaTarget(target)) {
				return false;
			}
			// The brain's engagement mode overrides isHostileNinja: a host that is not PROACTIVE
			// never picks a target unprovoked, even when hostile.
			if (this instanceof NYDONinjaAIHost host) {
				return host.nydoAIEngagementMode() == NYDOAINinjaEngagementMode.PROACTIVE && host.nydoAICanAttack(target);
			}
			return this.isHostileNinja() || target instanceof Enemy;
		}

		/**
		 * The ninja's ranged attack, called by its AI when it casts from afar. A ninja without a
		 * ranged jutsu does nothing here; those that have one override it.
		 */
		public void m_6504_(LivingEntity target, float distanceFactor) {
		}

		/** Akatsuki members hunt jinchuriki. */
		protected boolean isPlayerTargetAkatsuki(Player player) {
			return EntityBijuManager.isJinchuriki(player);
		}

		/** Whether this ninja notices the entity even when it is invisible. */
		protected boolean canSeeInvisible(Entity entity) {
			// By default this is the negation of m_20145_, so m_6779_ rejects any entity for which
			// m_20145_ is true unless a subclass widens it.
			return !entity.m_20145_();
		}

		@Override
		public boolean m_7307_(Entity entity) {
			// The inherited check runs first; the null test guards only the class and team checks,
			// and a matching exact class alone makes two ninjas allies.
			return super.m_7307_(entity) || entity != null && (entity.getClass() == this.getClass()
					|| this.sharesTeam(TeamAkatsuki, entity) || this.sharesTeam(TeamZabuza, entity) || this.sharesTeam(TeamKonoha, entity));
		}

		private boolean sharesTeam(Set<Class<? extends Base>> team, Entity entity) {
			// Both classes must be in this same set; being in two different sets does not count.
			return team.contains(this.getClass()) && team.contains(entity.getClass());
		}

		@Override
		public boolean m_6779_(LivingEntity target) {
			// Both the inherited check and canSeeInvisible must pass.
			return super.m_6779_(target) && this.canSeeInvisible(target);
		}

		@Override
		public void nydoAISyncAction(ResourceLocation actionId, NYDOAIActionPhase phase, long startedAtGameTime) {
			this.f_19804_.m_135381_(ACTION_ID, actionId.toString());
			this.f_19804_.m_135381_(ACTION_PHASE, phase.ordinal());
			// The long game time is cast to int, so values above Integer.MAX_VALUE wrap when
			// stored.
			this.f_19804_.m_135381_(ACTION_START, (int) startedAtGameTime);
		}

		@Override
		public void nydoAIClearSyncedAction() {
			// ACTION_START is left as it was; the reader ignores it once the id is empty or the
			// phase is IDLE.
			this.f_19804_.m_135381_(ACTION_ID, "");
			this.f_19804_.m_135381_(ACTION_PHASE, NYDOAIActionPhase.IDLE.ordinal());
		}

		@Override
		public NYDOAIActionSyncState nydoAIActionSyncState() {
			String id = this.f_19804_.m_135370_(ACTION_ID);
			// Indexes values() with the synced ordinal, so it relies on writers storing only
			// ordinals of this enum.
			NYDOAIActionPhase phase = NYDOAIActionPhase.values()[this.f_19804_.m_135370_(ACTION_PHASE)];
			// Either signal alone means idle: an empty id with a running phase, or an id whose
			// phase is IDLE.
			if (id.isEmpty() || phase == NYDOAIActionPhase.IDLE) {
				return NYDOAIActionSyncState.IDLE;
			}
			// Rebuilds the ResourceLocation from its stored text form, and the int start is
			// widened back to long.
			return new NYDOAIActionSyncState(new ResourceLocation(id), phase, this.f_19804_.m_135370_(ACTION_START));
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Runs on both sides, before the client return. Horizontal motion is zeroed and
			// vertical motion is kept only when downward, so (0.3, 0.4, -0.2) becomes (0, 0, 0)
			// and (0.3, -0.5, 0) becomes (0, -0.5, 0): a frozen ninja can fall but not rise.
			if (this.standStillTicks > 0) {
				--this.standStillTicks;
				this.m_20256_(new Vec3(0.0D, Math.min(0.0D, this.m_20184_().f_82480_), 0.0D));
			}
			// Everything below is server only: the spawn log, the peace counter and chakra
			// regeneration.
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// Logged once, on the first server tick, with the position and game time of that tick.
			if (!this.spawnRecorded) {
				this.spawnRecorded = true;
				SpawnData.record(this);
			}
			LivingEntity target = this.m_5448_();
			// Reset to 0 while a living target is held, otherwise counted up; it is not saved, so
			// it restarts at 0 after a reload.
			this.peacefulTicks = target != null && target.m_6084_() ? 0 : this.peacefulTicks + 1;
			// When f_19797_ is a multiple of 20, this adds 1% of max, e.g. 60 for a 6000 max, so
			// 100 such steps take an empty pathway to its full amount.
			if (this.f_19797_ % 20 == 0) {
				this.chakraPathway.add(this.chakraPathway.getMax() * 0.01D);
			}
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			// Every slot is written, empty ones included, so list index equals slot index when
			// loading.
			ListTag list = new ListTag();
			for (ItemStack stack : this.inventory) {
				list.add(stack.m_41739_(new CompoundTag()));
			}
			tag.m_128365_("NinjaInventory", list);
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// Type 10 asks for a list of compound tags; a missing key yields an empty list and
			// leaves the inventory unchanged.
			ListTag list = tag.m_128437_("NinjaInventory", 10);
			// Reads only as many entries as both sides hold, so a longer saved list is cut off and
			// a shorter one leaves later slots as they were.
			for (int i = 0; i < Math.min(list.size(), this.inventory.size()); i++) {
				this.inventory.set(i, ItemStack.m_41712_(list.m_128728_(i)));
			}
		}
	}

	/**
	 * Leaps at the target from a short distance, like a pouncing ninja.
	 */
	public static class AILeapAtTarget extends Goal {
		private final Mob mob;
		private final float leapMotionY;
		@Nullable
		private LivingEntity target;

		public AILeapAtTarget(Mob mob, float leapMotionY) {
			this.mob = mob;
			this.leapMotionY = leapMotionY;
			// Claims jump and move, so movement goals that claim the same flags are held off while
			// this one runs.
			this.m_7021_(java.util.EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
		}

		@Override
		public boolean m_8036_() {
			// Cached for m_8056_, which reads it without a null check.
			this.target = this.mob.m_5448_();
			if (this.target == null || !this.mob.m_20096_()) {
				return false;
			}
			double d = this.mob.m_20280_(this.target);
			// The distance value must lie between 4 and 36 inclusive, and a random roll must give
			// 0 out of 5, so even in range the goal starts only on some checks.
			return d >= 4.0D && d <= 36.0D && this.mob.m_217043_().m_188503_(5) == 0;
		}

		@Override
		public boolean m_8045_() {
			// Continues only while m_20096_ is false, so the goal ends on the first tick that
			// check turns true.
			return !this.mob.m_20096_();
		}

		@Override
		public void m_8056_() {
			Vec3 motion = this.mob.m_20184_();
			// Only the flat direction is used here; height comes from leapMotionY.
			Vec3 vec = new Vec3(this.target.m_20185_() - this.mob.m_20185_(), 0.0D, this.target.m_20189_() - this.mob.m_20189_());
			// A target almost straight above or below gives a near-zero vector, which is kept
			// unscaled, so the leap goes nearly straight up. Otherwise the push is 0.4 toward the
			// target plus 0.2 of the current motion, e.g. a still mob with its target due east
			// gets x 0.4 and z 0.
			if (vec.m_82556_() > 1.0E-7D) {
				vec = vec.m_82541_().m_82490_(0.4D).m_82549_(motion.m_82490_(0.2D));
			}
			// Sets motion outright, so any earlier vertical speed is replaced by leapMotionY.
			this.mob.m_20334_(vec.f_82479_, this.leapMotionY, vec.f_82481_);
		}
	}

	/**
	 * Where and when ninjas of each class last spawned, so a unique ninja does not spawn again near
	 * the same place too soon.
	 */
	public static class SpawnData {
		/**
		 * Kept in memory only and keyed by class, not by level; each entry is {x, z, game time},
		 * and entries are never removed.
		 */
		private static final Map<Class<?>, List<long[]>> SPAWNS = new HashMap<>();

		private SpawnData() {
		}

		static void record(Entity entity) {
			BlockPos pos = entity.m_20183_();
			// Only x and z are stored, so height plays no part in the check.
			SPAWNS.computeIfAbsent(entity.getClass(), k -> new ArrayList<>())
					.add(new long[] {pos.m_123341_(), pos.m_123343_(), entity.m_9236_().m_46467_()});
		}

		/** True if a ninja of the same class spawned within 256 blocks in the last ticks. */
		public static boolean spawnedRecentlyHere(Entity entity, long ticks) {
			// An entity already recorded matches its own entry whenever ticks exceeds that entry's
			// age, since its distance is 0.
			long now = entity.m_9236_().m_46467_();
			BlockPos pos = entity.m_20183_();
			for (long[] spawn : SPAWNS.getOrDefault(entity.getClass(), List.of())) {
				double dx = spawn[0] - pos.m_123341_();
				double dz = spawn[1] - pos.m_123343_();
				// With ticks 24000, a record 1000 ticks old and 200 blocks away along x counts,
				// but one 300 blocks away does not.
				if (now - spawn[2] < ticks && dx * dx + dz * dz < 256.0D * 256.0D) {
					return true;
				}
			}
			return false;
		}
	}

	/** Server to client: a ninja's chakra amount and max. */
	public static class ChakraMessage {
		private final int id;
		private final double amount;
		private final double max;

		/**
		 * Captures amount and max when built, so it must be created after the change it reports.
		 */
		public ChakraMessage(Base entity) {
			this.id = entity.m_19879_();
			this.amount = entity.getChakra();
			this.max = entity.getChakraPathway().getMax();
		}

		/**
		 * Reads in the order toBytes writes (id, amount, max), and the two must stay in step.
		 */
		public ChakraMessage(FriendlyByteBuf buf) {
			this.id = buf.readInt();
			this.amount = buf.readDouble();
			this.max = buf.readDouble();
		}

		public static void toBytes(ChakraMessage msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.id);
			buf.writeDouble(msg.amount);
			buf.writeDouble(msg.max);
		}

		public static void handle(ChakraMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// Queued onto the main thread and run only on a client.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
				// With no client level, the lookup is skipped and the message does nothing.
				Entity entity = net.minecraft.client.Minecraft.m_91087_().f_91073_ != null
						? net.minecraft.client.Minecraft.m_91087_().f_91073_.m_6815_(msg.id) : null;
				if (entity instanceof Base ninja) {
					// Sets the max first, then reaches the sent amount by consuming the
					// difference: local 100 and sent 40 consumes 60, while local 40 and sent 100
					// passes -60.
					ninja.getChakraPathway().setMax(msg.max);
					ninja.getChakraPathway().consume(ninja.getChakra() - msg.amount, true);
				}
			}));
			// Marked handled at once, before the queued work has run.
			ctx.get().setPacketHandled(true);
		}
	}

	/** Server to client: the items a ninja carries. */
	public static class InventoryMessage {
		private final int id;
		private final List<ItemStack> list;

		/**
		 * Takes each slot's stack at construction, in slot order.
		 */
		public InventoryMessage(Base entity) {
			this.id = entity.m_19879_();
			this.list = new ArrayList<>();
			for (int i = 0; i < entity.getInventorySize(); i++) {
				this.list.add(entity.getItemFromInventory(i));
			}
		}

		public InventoryMessage(FriendlyByteBuf buf) {
			this.id = buf.readInt();
			// The count comes from the buffer, not from the local slot count, and a null tag
			// becomes the empty stack.
			int size = buf.readInt();
			this.list = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				CompoundTag tag = buf.m_130260_();
				this.list.add(tag != null ? ItemStack.m_41712_(tag) : ItemStack.f_41583_);
			}
		}

		public static void toBytes(InventoryMessage msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.id);
			buf.writeInt(msg.list.size());
			for (ItemStack stack : msg.list) {
				// Empty stacks are written as tags too, so the number of tags matches the count
				// written before them.
				buf.m_130079_(stack.m_41739_(new CompoundTag()));
			}
		}

		public static void handle(InventoryMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// Passes id and list on the main thread to the client-side handler class.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NinjaMobClientPackets.handleInventory(msg.id, msg.list)));
			ctx.get().setPacketHandled(true);
		}
	}

	/** Server to client: the ninja stands still for some ticks. */
	public static class StandStillMessage {
		private final int id;
		private final int ticks;

		public StandStillMessage(int id, int ticks) {
			this.id = id;
			this.ticks = ticks;
		}

		/**
		 * Reads id then ticks, the same order as toBytes.
		 */
		public StandStillMessage(FriendlyByteBuf buf) {
			this.id = buf.readInt();
			this.ticks = buf.readInt();
		}

		public static void toBytes(StandStillMessage msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.id);
			buf.writeInt(msg.ticks);
		}

		public static void handle(StandStillMessage msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NinjaMobClientPackets.handleStandStill(msg.id, msg.ticks)));
			ctx.get().setPacketHandled(true);
		}
	}
}
