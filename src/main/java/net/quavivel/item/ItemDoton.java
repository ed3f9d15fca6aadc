package net.quavivel.item;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.Chakra;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.entity.EntityEarthDragon;
import net.quavivel.entity.EntityEarthGolem;
import net.quavivel.entity.EntityEarthSandwich;
import net.quavivel.entity.EntityEarthSpears;

/**
 * Earth release, and the state of passing through earth: "noClipFlag" while phasing through
 * blocks, the hiding-in-rock flag while merged with the ground.
 */
public class ItemDoton {
	public static final String HIDING_IN_ROCK_KEY = "quavivel:hidingInRock";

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

		/**
		 * Hiding in rock lasts while it is paid for each second and the caster stays on solid
		 * ground.
		 */
		@Override
		public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
			super.m_6883_(stack, level, entity, slot, selected);
			if (level.m_5776_() || !(entity instanceof LivingEntity living) || !isHidingInRock(living))
				return;
			if ((living.f_19797_ % 20 == 0 && !Chakra.pathway(living).consume(HIDINGINROCK.chakraUsage))
					|| level.m_46859_(living.m_20183_().m_7495_())) {
				HIDINGINROCK.jutsu.deactivate(living);
				return;
			}
			living.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 22, 0, false, false));
			living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 3, false, false));
		}
	}

	/**
	 * The caster merges with the rock under its feet: hidden and hard to hurt until it steps out
	 * (uses the jutsu again), runs out of chakra or leaves the ground.
	 */
	private static class HidingInRock implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_46859_(entity.m_20183_().m_7495_()))
				return false;
			entity.getPersistentData().m_128379_(HIDING_IN_ROCK_KEY, true);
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
			Level level = entity.m_9236_();
			if (level.m_5776_())
				return false;
			Direction facing = entity.m_6350_();
			Direction side = facing.m_122427_();
			BlockPos center = entity.m_20183_().m_5484_(facing, 3);
			int halfWidth = 1 + (int) power;
			int height = 2 + (int) power;
			int placed = 0;
			for (int w = -halfWidth; w <= halfWidth; w++) {
				BlockPos column = center.m_5484_(side, w);
				for (int h = 0; h < height; h++) {
					BlockPos pos = column.m_6630_(h);
					if (level.m_46859_(pos)) {
						level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
						placed++;
					}
				}
			}
			if (placed > 0)
				level.m_6263_(null, center.m_123341_(), center.m_123342_(), center.m_123343_(), SoundEvents.f_12442_,
						SoundSource.BLOCKS, 2.0F, 0.6F);
			return placed > 0;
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
			double radius = 3.0D + power * 2.0D;
			int ticks = 100 + (int) (power * 40.0F);
			for (LivingEntity other : entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(radius),
					e -> e != entity && e.m_20096_() && ItemJutsu.canTarget(e))) {
				other.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 4, false, false));
				other.m_7292_(new MobEffectInstance(MobEffects.f_19599_, ticks, 2, false, false));
				other.m_20256_(other.m_20184_().m_82520_(0.0D, -0.5D, 0.0D));
			}
			if (entity.m_9236_() instanceof ServerLevel level)
				level.m_8767_(ParticleTypes.f_123762_, entity.m_20185_(), entity.m_20186_() + 0.1D, entity.m_20189_(),
						(int) (radius * 20.0D), radius * 0.5D, 0.1D, radius * 0.5D, 0.0D);
			return true;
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

		public NoClipSyncMessage(FriendlyByteBuf buf) {
			this.entityId = buf.readInt();
			this.active = buf.readByte();
		}

		public static void toBytes(NoClipSyncMessage msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.entityId);
			buf.writeByte(msg.active);
		}

		public static void handle(NoClipSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSide.apply(msg)));
			ctx.get().setPacketHandled(true);
		}
	}

	private static class ClientSide {
		static void apply(NoClipSyncMessage msg) {
			Level level = Minecraft.m_91087_().f_91073_;
			Entity entity = level == null ? null : level.m_6815_(msg.entityId);
			if (entity == null)
				return;
			if (msg.active != 0)
				entity.getPersistentData().m_128379_(QuavivelVariables.noClipFlag, true);
			else
				entity.getPersistentData().m_128473_(QuavivelVariables.noClipFlag);
		}
	}

	private ItemDoton() {
	}
}
