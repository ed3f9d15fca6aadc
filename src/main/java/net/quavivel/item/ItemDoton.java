/*
 * Earth release: seven techniques listed as JutsuEnum entries and served by one RangedItem, three
 * of them implemented here as callbacks that spawn or flag on the caster. Two persistent-data
 * flags track earth-phasing state. HidingInRock sets the hiding-in-rock flag and its deactivate
 * clears it. The shared no-clip flag is only read here; NoClipSyncMessage mirrors it to clients,
 * whose handler sets or removes it on their copy of the entity.
 */
package net.quavivel.item;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.entity.EntityEarthDragon;
import net.quavivel.entity.EntityEarthGolem;
import net.quavivel.entity.EntityEarthSandwich;
import net.quavivel.entity.EntityEarthSpears;
import net.quavivel.entity.EntityEarthWall;
import net.quavivel.entity.EntityHidingInRock;
import net.quavivel.entity.EntitySwampPit;

/**
 * Earth release, and the state of passing through earth: "noClipFlag" while phasing through
 * blocks, the hiding-in-rock flag while merged with the ground.
 */
public class ItemDoton {
	public static final String HIDING_IN_ROCK_KEY = "quavivel:hidingInRock";

	/**
	 * The first argument of each entry matches its position in the RangedItem constructor, 0
	 * through 6.
	 */
	public static final ItemJutsu.JutsuEnum HIDINGINROCK = new ItemJutsu.JutsuEnum(0, "hiding_in_rock", 'C', 150, 5d,
			new HidingInRock());
	public static final ItemJutsu.JutsuEnum SPEARS = new ItemJutsu.JutsuEnum(1, "earth_spears", 'B', 200, 40d,
			new EntityEarthSpears.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum EARTHDRAGON = new ItemJutsu.JutsuEnum(2, "earth_dragon", 'A', 250, 100d,
			new EntityEarthDragon.Jutsu());
	public static final ItemJutsu.JutsuEnum EARTHWALL = new ItemJutsu.JutsuEnum(3, "earth_wall", 'C', 150, 30d,
			new EarthWall());
	public static final ItemJutsu.JutsuEnum SANDWICH = new ItemJutsu.JutsuEnum(4, "earth_sandwich", 'B', 200, 80d,
			new EntityEarthSandwich.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum GOLEM = new ItemJutsu.JutsuEnum(5, "earth_golem", 'A', 250, 150d,
			new EntityEarthGolem.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum SWAMPPIT = new ItemJutsu.JutsuEnum(6, "swamp_pit", 'B', 200, 60d,
			new SwampPit());

	/**
	 * A missing key reads as false, so an entity that never phased counts as not phasing; null is
	 * false too.
	 */
	public static boolean isNoClip(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_(QuavivelVariables.noClipFlag);
	}

	public static boolean isHidingInRock(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_(HIDING_IN_ROCK_KEY);
	}

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.DOTON, HIDINGINROCK, SPEARS, EARTHDRAGON, EARTHWALL, SANDWICH, GOLEM, SWAMPPIT);
		}
	}

	/**
	 * The caster merges with the rock under its feet: hidden and hard to hurt until it steps out
	 * (uses the jutsu again), runs out of chakra or leaves the ground; EntityHidingInRock keeps it
	 * up meanwhile.
	 */
	private static class HidingInRock implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Fails when the block under the caster's feet is empty, so the jutsu can't start
			// mid-air; nothing is set in that case.
			if (entity.m_9236_().m_46859_(entity.m_20183_().m_7495_()))
				return false;
			// The flag is set on both sides so isActivated agrees on client and server, but only
			// the server spawns EntityHidingInRock.
			entity.getPersistentData().m_128379_(HIDING_IN_ROCK_KEY, true);
			if (!entity.m_9236_().m_5776_())
				entity.m_9236_().m_7967_(new EntityHidingInRock(entity));
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_12442_,
					SoundSource.PLAYERS, 1.0F, 0.8F);
			return true;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return isHidingInRock(entity);
		}

		@Override
		public void deactivate(LivingEntity entity) {
			// Removing the key rather than writing false lets isHidingInRock fall back to its
			// missing-key default; two effects are taken off as well.
			entity.getPersistentData().m_128473_(HIDING_IN_ROCK_KEY);
			entity.m_21195_(MobEffects.f_19609_);
			entity.m_21195_(MobEffects.f_19606_);
		}

		@Override
		public boolean handlesChakraConsumption() {
			return true;
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	/**
	 * A wall of earth rises from the ground ahead of the caster, across its line of sight; it is
	 * wider and taller with more power.
	 */
	private static class EarthWall implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Only the server builds the wall; a client call reports failure.
			if (entity.m_9236_().m_5776_())
				return false;
			EntityEarthWall wall = new EntityEarthWall(entity);
			// Short-circuit order matters: the wall is added to the world only when raise
			// succeeds, and the result is false if either step fails.
			return wall.raise(entity, power) && entity.m_9236_().m_7967_(wall);
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 4.0F;
		}
	}

	/**
	 * The ground around the caster turns to a swamp: everyone else in it is slowed and dragged
	 * down.
	 */
	private static class SwampPit implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// The result is whether the world accepted the new EntitySwampPit; the charged power
			// goes straight into its constructor.
			return entity.m_9236_().m_7967_(new EntitySwampPit(entity, power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 5.0F;
		}
	}

	/**
	 * Tells a client that an entity passes through blocks (or no longer does).
	 */
	public static class NoClipSyncMessage {
		private final int entityId;
		private final byte active;

		public NoClipSyncMessage(int entityId, byte active) {
			this.entityId = entityId;
			this.active = active;
		}

		/**
		 * Reads fields in the same order toBytes writes them, an int then a byte; changing one
		 * side without the other misreads every message.
		 */
		public NoClipSyncMessage(FriendlyByteBuf buf) {
			this.entityId = buf.readInt();
			this.active = buf.readByte();
		}

		public static void toBytes(NoClipSyncMessage msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.entityId);
			buf.writeByte(msg.active);
		}

		public static void handle(NoClipSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// The work is queued onto the main thread because the network thread must not touch
			// the world, and DistExecutor keeps ClientSide from running on a dedicated server.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSide.apply(msg)));
			ctx.get().setPacketHandled(true);
		}
	}

	private static class ClientSide {
		static void apply(NoClipSyncMessage msg) {
			// No client world, for example before joining one, means there is nothing to update.
			Level level = Minecraft.m_91087_().f_91073_;
			Entity entity = level == null ? null : level.m_6815_(msg.entityId);
			// An id the client doesn't know, such as an entity outside its tracked range, drops
			// the message silently.
			if (entity == null)
				return;
			// A zero byte removes the key instead of writing false, matching how
			// HidingInRock.deactivate clears its own flag.
			if (msg.active != 0)
				entity.getPersistentData().m_128379_(QuavivelVariables.noClipFlag, true);
			else
				entity.getPersistentData().m_128473_(QuavivelVariables.noClipFlag);
		}
	}

	private ItemDoton() {
	}
}
