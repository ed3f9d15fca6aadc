/*
 * Moves entities, players and blocks between the Kamui dimension and another dimension, in either
 * direction depending on whether the source level is Kamui. Entering stores the entity's origin
 * dimension and position in its persistent data, builds an entry platform and lands on the highest
 * solid block at the target column. Leaving reads that stored dimension, falling back to the
 * Level.f_46428_ level, and searches for a collision-free Y near the current height at the same X
 * and Z. Players move through teleportPlayer, other entities through changeDimension with
 * FixedTeleporter, and each destination chunk gets a ticket before the move.
 */
package net.quavivel.procedure;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.ITeleporter;
import net.quavivel.Quavivel;
import net.quavivel.init.ModBlocks;
import net.quavivel.world.WorldKamuiDimension;

public final class ProcedureKamuiTeleportEntity {
	/**
	 * Set only while a player's cross-dimension move runs inside teleportPlayer, and removed in
	 * its finally block once the move returns or throws.
	 */
	public static final String KAMUI_DIMENSION_TRAVEL = "kamui_dimension_travel";
	private static final String LAST_OVERWORLD_Y = "lastOverworldY";
	private static final String KAMUI_ORIGIN_DIMENSION = "kamui_origin_dimension";
	private static final String KAMUI_ORIGIN_X = "kamui_origin_x";
	private static final String KAMUI_ORIGIN_Y = "kamui_origin_y";
	private static final String KAMUI_ORIGIN_Z = "kamui_origin_z";
	private static final String KAMUI_ORIGIN_YAW = "kamui_origin_yaw";
	private static final String KAMUI_ORIGIN_PITCH = "kamui_origin_pitch";
	/**
	 * Entry height used when no block in the target column has a collision shape.
	 */
	private static final double KAMUI_FALLBACK_ENTRY_Y = 65.0D;
	/**
	 * Game time written before and after each move; teleport and teleportSelfInOut reject a call
	 * whose stored stamp equals the source level's current game time.
	 */
	private static final String KAMUI_LAST_TRANSFER_TICK = "kamui_last_transfer_tick";

	/**
	 * x and z are used only when entering Kamui; leaving keeps the entity's own X and Z.
	 */
	public static boolean teleport(Entity entity, int x, int z) {
		if (entity == null || !(entity.m_9236_() instanceof ServerLevel source))
			return false;
		long gameTime = source.m_46467_();
		// A missing long tag reads as 0, so only a stamp equal to the current game time blocks the
		// call.
		if (entity.getPersistentData().m_128454_(KAMUI_LAST_TRANSFER_TICK) == gameTime)
			return false;

		boolean fromKamui = WorldKamuiDimension.isKamuiDimension(source);
		// Leaving Kamui targets the stored origin level; if that is not loaded, the Level.f_46428_
		// level is tried before giving up.
		ServerLevel destination = fromKamui ? getStoredOriginLevel(entity, source) : WorldKamuiDimension.getKamuiLevel(source);
		if (destination == null && fromKamui)
			destination = source.m_7654_().m_129880_(Level.f_46428_);
		if (destination == null) {
			logMissingDestination(source, fromKamui, entity);
			return false;
		}
		// This check runs before storeOrigin, so a refused player gets no origin written.
		if (entity instanceof ServerPlayer player && (player.m_20159_() || player.m_20160_()))
			return false;

		// Facing is captured here, before any move, and reapplied at the destination.
		float yaw = entity.m_146908_();
		float pitch = entity.m_146909_();
		double destX;
		double destY;
		double destZ;

		if (!fromKamui) {
			// The origin is written before the move so a later exit can return to it, and it stays
			// written even if the move below fails.
			storeOrigin(entity, source);
			// The platform is built before the surface scan so findSurfaceY finds it; the 0.5
			// offsets centre the entity in the block column.
			WorldKamuiDimension.ensureEntryPlatform(destination, x, z);
			destX = x + 0.5D;
			destY = findSurfaceY(destination, x, z, KAMUI_FALLBACK_ENTRY_Y);
			destZ = z + 0.5D;
		} else {
			destX = entity.m_20185_();
			destZ = entity.m_20189_();
			// The chunk is loaded first so findSafeY tests collisions against the destination's
			// real blocks.
			destination.m_46865_(BlockPos.m_274561_(destX, entity.m_20186_(), destZ));
			destY = findSafeY(destination, entity, destX, destZ, entity.m_20186_());
		}

		if (entity instanceof ServerPlayer serverPlayer) {
			if (!teleportPlayer(serverPlayer, destination, destX, destY, destZ, yaw, pitch))
				return false;
			serverPlayer.f_19789_ = 0.0F;
			// The origin is cleared only after a successful exit, so a failed exit can be retried
			// with the same stored origin.
			if (fromKamui)
				clearOrigin(serverPlayer);
			return true;
		}

		if (!entity.m_6072_())
			return false;
		entity.m_20153_();
		entity.m_8127_();
		ensureChunk(destination, destX, destY, destZ);
		// If the Forge travel hook returns false, nothing moves; when entering, the origin written
		// above remains.
		if (!ForgeHooks.onTravelToDimension(entity, destination.m_46472_()))
			return false;

		Vec3 motion = entity.m_20184_();
		// The stamp is written before changeDimension and again on the returned entity with the
		// destination's game time, since the result of changeDimension is the entity that carries
		// on.
		entity.getPersistentData().m_128356_(KAMUI_LAST_TRANSFER_TICK, gameTime);
		Entity moved = entity.changeDimension(destination, new FixedTeleporter(new Vec3(destX, destY, destZ), motion, yaw, pitch));
		if (moved != null) {
			moved.getPersistentData().m_128356_(KAMUI_LAST_TRANSFER_TICK, destination.m_46467_());
			moved.m_20256_(motion);
			moved.f_19789_ = 0.0F;
			moved.f_19812_ = true;
			if (fromKamui)
				clearOrigin(moved);
			return true;
		}
		return false;
	}

	public static boolean teleportSelfInOut(ServerPlayer player) {
		if (player == null || !(player.m_9236_() instanceof ServerLevel source))
			return false;
		long gameTime = source.m_46467_();
		if (player.getPersistentData().m_128454_(KAMUI_LAST_TRANSFER_TICK) == gameTime)
			return false;

		boolean fromKamui = WorldKamuiDimension.isKamuiDimension(source);
		if (!fromKamui) {
			ServerLevel destination = WorldKamuiDimension.getKamuiLevel(source);
			if (destination == null) {
				logMissingDestination(source, false, player);
				return false;
			}
			int x = player.m_20183_().m_123341_();
			int z = player.m_20183_().m_123343_();
			storeOrigin(player, source);
			WorldKamuiDimension.ensureEntryPlatform(destination, x, z);
			player.m_20153_();
			player.m_8127_();
			if (teleportPlayer(player, destination, x + 0.5D, findSurfaceY(destination, x, z, KAMUI_FALLBACK_ENTRY_Y), z + 0.5D, player.m_146908_(), player.m_146909_())) {
				player.f_19789_ = 0.0F;
				return true;
			}
			return false;
		}

		ServerLevel destination = getStoredOriginLevel(player, source);
		if (destination == null)
			destination = source.m_7654_().m_129880_(Level.f_46428_);
		if (destination == null)
			return false;
		double destX = player.m_20185_();
		double destZ = player.m_20189_();
		float yaw = player.m_146908_();
		float pitch = player.m_146909_();
		destination.m_46865_(BlockPos.m_274561_(destX, player.m_20186_(), destZ));
		double y = findSafeY(destination, player, destX, destZ, player.m_20186_());
		player.m_20153_();
		player.m_8127_();
		if (teleportPlayer(player, destination, destX, y, destZ, yaw, pitch)) {
			player.f_19789_ = 0.0F;
			clearOrigin(player);
			return true;
		}
		return false;
	}

	/**
	 * Moves a player with m_8999_ and reports success only if the player's level afterwards is the
	 * destination. The tick stamp is written from the source level before the call and from the
	 * destination after it.
	 */
	private static boolean teleportPlayer(ServerPlayer player, ServerLevel destination, double x, double y, double z, float yaw, float pitch) {
		ensureChunk(destination, x, y, z);
		boolean changingDimension = player.m_9236_() != destination;
		if (changingDimension)
			player.getPersistentData().m_128379_(KAMUI_DIMENSION_TRAVEL, true);
		player.getPersistentData().m_128356_(KAMUI_LAST_TRANSFER_TICK, player.m_9236_().m_46467_());
		try {
			player.m_8999_(destination, x, y, z, yaw, pitch);
			if (player.m_9236_() == destination) {
				player.getPersistentData().m_128356_(KAMUI_LAST_TRANSFER_TICK, destination.m_46467_());
				return true;
			}
			return false;
		} finally {
			if (changingDimension)
				player.getPersistentData().m_128473_(KAMUI_DIMENSION_TRAVEL);
		}
	}

	/**
	 * Moves one block, with its block entity data, to (x, clamped Y, z) in the other dimension.
	 * Air, states with a negative m_60800_ value, and states expecting a block entity that has
	 * none are refused.
	 */
	public static boolean teleportBlock(ServerLevel source, BlockPos sourcePos, int x, int z) {
		if (source == null || sourcePos == null)
			return false;

		BlockState state = source.m_8055_(sourcePos);
		BlockEntity blockEntity = source.m_7702_(sourcePos);
		if (state.m_60795_() || state.m_60800_(source, sourcePos) < 0.0F)
			return false;
		if (state.m_155947_() && blockEntity == null)
			return false;

		boolean fromKamui = WorldKamuiDimension.isKamuiDimension(source);
		// Unlike entities, blocks leaving Kamui always go to Level.f_46428_; no stored origin is
		// read.
		ServerLevel destination = fromKamui ? source.m_7654_().m_129880_(Level.f_46428_) : WorldKamuiDimension.getKamuiLevel(source);
		if (destination == null) {
			logMissingDestination(source, fromKamui, null);
			return false;
		}

		if (!fromKamui)
			WorldKamuiDimension.ensureEntryPlatform(destination, x, z);

		// Y stays from one above m_141937_ to two below m_151558_; e.g. a source Y of -70 in a
		// level whose m_141937_ is -64 becomes -63.
		int y = clamp(sourcePos.m_123342_(), destination.m_141937_() + 1, destination.m_151558_() - 2);
		BlockPos destPos = new BlockPos(x, y, z);
		ensureChunk(destination, destPos.m_123341_() + 0.5D, destPos.m_123342_() + 0.5D, destPos.m_123343_() + 0.5D);
		BlockState previousDestination = destination.m_8055_(destPos);
		// Only an empty position or an existing ModBlocks.KAMUI_BLOCK may be overwritten, so a
		// move never replaces other blocks.
		if (!canReplaceDestination(previousDestination))
			return false;

		CompoundTag blockEntityTag = null;
		if (blockEntity != null) {
			// The saved tag's x, y and z are rewritten to destPos so the loaded data matches its
			// new position.
			blockEntityTag = blockEntity.m_187480_();
			blockEntityTag.m_128405_("x", destPos.m_123341_());
			blockEntityTag.m_128405_("y", destPos.m_123342_());
			blockEntityTag.m_128405_("z", destPos.m_123343_());
		}

		// 35: full block update with drops suppressed
		if (!destination.m_7731_(destPos, state, 35))
			return false;
		if (blockEntityTag != null) {
			BlockEntity placed = destination.m_7702_(destPos);
			// If placing the state produced no block entity, the previous destination state is
			// restored and the source block is left untouched.
			if (placed == null) {
				destination.m_7731_(destPos, previousDestination, 35);
				return false;
			}
			placed.m_142466_(blockEntityTag);
			placed.m_6596_();
			destination.m_7260_(destPos, state, state, 3);
		}

		// The source is cleared only after the destination is fully placed, so a failure at any
		// earlier step keeps the original block.
		source.m_46747_(sourcePos);
		source.m_7731_(sourcePos, Blocks.f_50016_.m_49966_(), 35);
		return true;
	}

	/**
	 * Moves a box of blocks centred horizontally on center and rising from its Y, keeping each
	 * block's X and Z, and returns how many moved. Stage 2 gives a 7 by 7 by 5 box: dx and dz run
	 * from -3 to 3 and dy from 0 to 4. Rows are processed from the top layer down.
	 */
	public static int teleportBlocks(ServerLevel source, BlockPos center, int chargeStage) {
		if (source == null || center == null)
			return 0;

		int moved = 0;
		// A stage outside 0 to 3 is clamped; e.g. 9 acts as stage 3, an 11 by 11 by 8 box.
		int stage = clamp(chargeStage, 0, 3);
		int width = areaWidth(stage);
		int depth = areaDepth(stage);
		int height = areaHeight(stage);
		int minX = -(width / 2);
		int minZ = -(depth / 2);

		for (int dy = height - 1; dy >= 0; dy--) {
			for (int dx = minX; dx < minX + width; dx++) {
				for (int dz = minZ; dz < minZ + depth; dz++) {
					BlockPos pos = center.m_7918_(dx, dy, dz);
					if (teleportBlock(source, pos, pos.m_123341_(), pos.m_123343_()))
						moved++;
				}
			}
		}
		return moved;
	}

	private static int areaWidth(int stage) {
		return switch (clamp(stage, 0, 3)) {
			case 0 -> 1;
			case 1 -> 3;
			case 2 -> 7;
			default -> 11;
		};
	}

	private static int areaDepth(int stage) {
		return areaWidth(stage);
	}

	private static int areaHeight(int stage) {
		return switch (clamp(stage, 0, 3)) {
			case 0 -> 1;
			case 1 -> 3;
			case 2 -> 5;
			default -> 8;
		};
	}

	/**
	 * Also writes LAST_OVERWORLD_Y, which clearOrigin leaves in place.
	 */
	private static void storeOrigin(Entity entity, ServerLevel source) {
		CompoundTag data = entity.getPersistentData();
		data.m_128359_(KAMUI_ORIGIN_DIMENSION, source.m_46472_().m_135782_().toString());
		data.m_128347_(KAMUI_ORIGIN_X, entity.m_20185_());
		data.m_128347_(KAMUI_ORIGIN_Y, entity.m_20186_());
		data.m_128347_(KAMUI_ORIGIN_Z, entity.m_20189_());
		data.m_128350_(KAMUI_ORIGIN_YAW, entity.m_146908_());
		data.m_128350_(KAMUI_ORIGIN_PITCH, entity.m_146909_());
		data.m_128347_(LAST_OVERWORLD_Y, entity.m_20186_());
	}

	private static void clearOrigin(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		data.m_128473_(KAMUI_ORIGIN_DIMENSION);
		data.m_128473_(KAMUI_ORIGIN_X);
		data.m_128473_(KAMUI_ORIGIN_Y);
		data.m_128473_(KAMUI_ORIGIN_Z);
		data.m_128473_(KAMUI_ORIGIN_YAW);
		data.m_128473_(KAMUI_ORIGIN_PITCH);
	}

	/**
	 * When the stored string does not parse to a location, the Level.f_46428_ level is used; a
	 * parsed key whose level is not loaded yields null, which both callers handle.
	 */
	private static ServerLevel getStoredOriginLevel(Entity entity, ServerLevel fallbackSource) {
		String stored = entity.getPersistentData().m_128461_(KAMUI_ORIGIN_DIMENSION);
		ResourceLocation location = ResourceLocation.m_135820_(stored);
		if (location == null)
			return fallbackSource.m_7654_().m_129880_(Level.f_46428_);
		ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, location);
		return fallbackSource.m_7654_().m_129880_(key);
	}

	/**
	 * Searches outward from preferredY for a Y where the entity's box fits, testing up before down
	 * at each offset up to 32; e.g. from 70 it tests 70, 71, 69, 72, 68. Results stay between one
	 * above m_141937_ and two below m_151558_; if nothing fits, the clamped heightmap top of that
	 * column is used.
	 */
	private static double findSafeY(ServerLevel level, Entity entity, double x, double z, double preferredY) {
		int min = level.m_141937_() + 1;
		int max = level.m_151558_() - 2;
		int center = clamp((int) Math.floor(preferredY), min, max);
		for (int offset = 0; offset <= 32; offset++) {
			int up = center + offset;
			if (up <= max && noCollisionAt(level, entity, x, up, z))
				return up;
			int down = center - offset;
			if (offset > 0 && down >= min && noCollisionAt(level, entity, x, down, z))
				return down;
		}
		return clamp(level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z)), min, max);
	}

	private static boolean noCollisionAt(ServerLevel level, Entity entity, double x, double y, double z) {
		AABB box = entity.m_20191_();
		// The entity's current box is shifted by the gap between target and current position, so
		// the test uses the entity's real size.
		Vec3 delta = new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		return level.m_45756_(entity, box.m_82383_(delta));
	}

	/**
	 * Scans down from two below m_151558_ and returns one above the first block with a non-empty
	 * collision shape; a column with none gives the fallback.
	 */
	private static double findSurfaceY(ServerLevel level, int x, int z, double fallback) {
		int min = level.m_141937_();
		int max = level.m_151558_() - 2;
		for (int y = max; y >= min; y--) {
			BlockPos pos = new BlockPos(x, y, z);
			BlockState state = level.m_8055_(pos);
			if (!state.m_60812_(level, pos).m_83281_())
				return y + 1.0D;
		}
		return fallback;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Loads the chunk and adds a ticket of type TicketType.f_9448_ with radius at least 1, using
	 * the position's hash as the ticket value.
	 */
	public static void keepKamuiChunkLoaded(ServerLevel level, BlockPos pos, int ticketRadius) {
		if (level == null || pos == null)
			return;
		level.m_46865_(pos);
		level.m_7726_().m_8387_(TicketType.f_9448_, new ChunkPos(pos), Math.max(1, ticketRadius), pos.hashCode());
	}

	private static void ensureChunk(ServerLevel level, double x, double y, double z) {
		BlockPos pos = BlockPos.m_274561_(x, y, z);
		keepKamuiChunkLoaded(level, pos, 1);
	}

	private static boolean canReplaceDestination(BlockState state) {
		return state.m_60795_() || state.m_60734_() == ModBlocks.KAMUI_BLOCK.get();
	}

	/**
	 * A null entity means a block move and is logged as "block".
	 */
	private static void logMissingDestination(ServerLevel source, boolean fromKamui, Entity entity) {
		ResourceKey<Level> key = fromKamui ? Level.f_46428_ : WorldKamuiDimension.KAMUI;
		Quavivel.LOGGER.warn("Kamui teleport failed: destination level {} is not loaded from source {} for {}", key.m_135782_(), source.m_46472_().m_135782_(), entity == null ? "block" : entity.m_6095_().toString());
	}

	/**
	 * Gives changeDimension a fixed position, facing and motion instead of a portal search, and
	 * plays no teleport sound.
	 */
	private static class FixedTeleporter implements ITeleporter {
		private final Vec3 pos;
		private final Vec3 motion;
		private final float yRot;
		private final float xRot;

		private FixedTeleporter(Vec3 pos, Vec3 motion, float yRot, float xRot) {
			this.pos = pos;
			this.motion = motion;
			this.yRot = yRot;
			this.xRot = xRot;
		}

		@Override
		public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
			return new PortalInfo(pos, motion, yRot, xRot);
		}

		@Override
		public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
			// The entity returned by repositionEntity is then placed at the stored position and
			// facing with the stored motion.
			Entity moved = repositionEntity.apply(false);
			if (moved != null) {
				moved.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot);
				moved.m_20256_(motion);
				moved.f_19789_ = 0.0F;
			}
			return moved;
		}

		@Override
		public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
			return false;
		}
	}

	private ProcedureKamuiTeleportEntity() {
	}
}
