/*
 * Runs a timed, sweeping slice spawned by a winged Susanoo. The three-argument constructor aims
 * and sizes the slice from its owner's view and charge. After that, each of the first 40 server
 * ticks cuts one parallel strip across the slice width. Each strip hurts living targets inside its
 * box and removes blocks within an elliptical cross-section. Four of the strips act as wider shock
 * bands that also shake cameras and play an explosion. Geometry, colour, ids and the current strip
 * index live in synced entity data, while per-target hit counts stay on the server.
 */
package net.quavivel.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.data.QuavivelTerrainRules;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureCameraShake;

/**
 * Horizontal "perfect slice" launched from a winged Susanoo. Each tick one blade
 * strip across the slice width is processed, damaging entities and cutting blocks.
 */
public class EntitySusanooPerfectSlice extends Entity {
	/**
	 * Number of strips the slice width is split into; one is processed per tick, so the sweep
	 * lasts this many ticks.
	 */
	public static final int TOTAL_BLADES = 40;
	/**
	 * Cap on accepted hits per target UUID over the whole slice, so one target takes at most 4 ×
	 * 550 = 2200 from it.
	 */
	public static final int MAX_HITS_PER_ENTITY = 4;
	public static final float DAMAGE_PER_HIT = 550.0F;
	/**
	 * The entity removes itself once its tick count passes this, which leaves 18 idle ticks after
	 * the last strip at tick 40.
	 */
	public static final int LIFE_TICKS = 58;

	/**
	 * Slice geometry and power are kept in synced data, so the public getters return the same
	 * values on both sides.
	 */
	private static final EntityDataAccessor<Float> SLICE_YAW = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> LENGTH = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135028_);
	/**
	 * Network entity ids of the owner and the Susanoo, -1 when unset.
	 */
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> SUSANOO_ID = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135028_);
	/**
	 * Written each active tick for reading and saving; the tick logic derives the strip from the
	 * tick count, not from this value.
	 */
	private static final EntityDataAccessor<Integer> BLADE_INDEX = SynchedEntityData.m_135353_(EntitySusanooPerfectSlice.class, EntityDataSerializers.f_135028_);

	/**
	 * Stable owner identity, used to verify the network id lookup or to recover the owner when
	 * that lookup fails.
	 */
	@Nullable
	private UUID ownerUuid;
	/**
	 * Accepted hits per target UUID, kept on the server only and never written to saved data.
	 */
	private final Map<UUID, Integer> hitCounts = new HashMap<>();

	public EntitySusanooPerfectSlice(EntityType<? extends EntitySusanooPerfectSlice> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
		this.f_19811_ = true;
	}

	public EntitySusanooPerfectSlice(Level level) {
		this(ModEntities.SUSANOO_PERFECT_SLICE.get(), level);
	}

	/**
	 * Power is clamped to 0.5–4 and eased into a 0–1 scale, which sets length 42–130, width 28–100
	 * and height 3–11; power 2.25 gives scale 0.5 and a slice of 86 × 64 × 7.
	 */
	public EntitySusanooPerfectSlice(EntitySusanooWinged.EntityCustom susanoo, LivingEntity owner, float power) {
		this(susanoo.m_9236_());
		float clampedPower = Mth.m_14036_(power, 0.5F, 4.0F);
		float scale = getChargeScale(clampedPower);
		float yaw = owner.m_146908_();
		Vec3 forward = forwardFromYaw(yaw);
		float length = 42.0F + 88.0F * scale;
		float width = 28.0F + 72.0F * scale;
		float height = 3.0F + 8.0F * scale;
		double originY = resolveHorizontalSliceY(susanoo, owner, length, height);
		// The origin sits ahead of the Susanoo's centre by at least 7.5 blocks; a Susanoo 10 wide
		// gives 10 × 0.55 + 3 = 8.5.
		double forwardOffset = Math.max(7.5, susanoo.m_20205_() * 0.55 + 3.0);
		Vec3 origin = new Vec3(susanoo.m_20185_(), originY, susanoo.m_20189_()).m_82549_(forward.m_82490_(forwardOffset));
		// Pitch is fixed at 0 so the slice stays horizontal; only yaw is taken from the owner.
		this.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, 0.0F);
		this.setSliceYaw(yaw);
		this.setLength(length);
		this.setWidth(width);
		this.setHeight(height);
		this.setPower(clampedPower);
		this.setColor(susanoo.getFlameColor());
		// Ids and UUID let later ticks look both entities up again instead of holding references
		// to them.
		this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
		this.f_19804_.m_135381_(SUSANOO_ID, susanoo.m_19879_());
		this.ownerUuid = owner.m_20148_();
	}

	/**
	 * Defaults for entities made by the type factory, kept until the aiming constructor or saved
	 * data overwrite them.
	 */
	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(SLICE_YAW, 0.0F);
		this.f_19804_.m_135372_(LENGTH, 110.0F);
		this.f_19804_.m_135372_(WIDTH, 75.0F);
		this.f_19804_.m_135372_(HEIGHT, 8.0F);
		this.f_19804_.m_135372_(POWER, 4.0F);
		this.f_19804_.m_135372_(COLOR, 0xFFAA0038);
		this.f_19804_.m_135372_(OWNER_ID, -1);
		this.f_19804_.m_135372_(SUSANOO_ID, -1);
		this.f_19804_.m_135372_(BLADE_INDEX, 0);
	}

	public float getSliceYaw() {
		return this.f_19804_.m_135370_(SLICE_YAW);
	}

	private void setSliceYaw(float yaw) {
		this.f_19804_.m_135381_(SLICE_YAW, yaw);
	}

	public float getSliceLength() {
		return this.f_19804_.m_135370_(LENGTH);
	}

	private void setLength(float length) {
		this.f_19804_.m_135381_(LENGTH, length);
	}

	public float getSliceWidth() {
		return this.f_19804_.m_135370_(WIDTH);
	}

	private void setWidth(float width) {
		this.f_19804_.m_135381_(WIDTH, width);
	}

	public float getSliceHeight() {
		return this.f_19804_.m_135370_(HEIGHT);
	}

	private void setHeight(float height) {
		this.f_19804_.m_135381_(HEIGHT, height);
	}

	public float getPower() {
		return this.f_19804_.m_135370_(POWER);
	}

	public float getChargeScale() {
		return getChargeScale(getPower());
	}

	/**
	 * Smoothstep of power mapped from 0.5–4 onto 0–1: power 0.5 gives 0, power 4 gives 1, and
	 * power 2.25 gives 0.5 × 0.5 × (3 − 1) = 0.5.
	 */
	private static float getChargeScale(float power) {
		float value = Mth.m_14036_((power - 0.5F) / 3.5F, 0.0F, 1.0F);
		return value * value * (3.0F - 2.0F * value);
	}

	private void setPower(float power) {
		this.f_19804_.m_135381_(POWER, power);
	}

	public int getColor() {
		return this.f_19804_.m_135370_(COLOR);
	}

	private void setColor(int color) {
		// Only the low 24 colour bits are kept and alpha is forced opaque, so 0x00123456 is stored
		// as 0xFF123456; loading also passes through here.
		this.f_19804_.m_135381_(COLOR, 0xFF000000 | (color & 0x00FFFFFF));
	}

	public int getBladeIndex() {
		return this.f_19804_.m_135370_(BLADE_INDEX);
	}

	/**
	 * Casts from the owner's eyes along the look direction for max(32, length) blocks and keeps
	 * the nearest hit, whether the first solid block or a living entity whose box, grown by 0.75,
	 * crosses the ray.
	 */
	private static double resolveHorizontalSliceY(EntitySusanooWinged.EntityCustom susanoo, LivingEntity owner, float length, float height) {
		Vec3 eye = owner.m_20299_(1.0F);
		Vec3 look = owner.m_20154_();
		double range = Math.max(32.0, length);
		Vec3 end = eye.m_82549_(look.m_82490_(range));
		double bestDist = Double.MAX_VALUE;
		Double bestY = null;
		HitResult blockHit = owner.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
		if (blockHit.m_6662_() != HitResult.Type.MISS) {
			// Distances stay squared throughout, which keeps the nearest-hit order correct.
			bestDist = blockHit.m_82450_().m_82557_(eye);
			bestY = blockHit.m_82450_().f_82480_;
		}
		AABB search = owner.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(4.0);
		// Candidates come from the owner's box stretched along the whole ray and grown by 4; the
		// Susanoo and anything sharing the owner's root vehicle are excluded.
		for (Entity entity : owner.m_9236_().m_6249_(owner, search, candidate ->
				candidate instanceof LivingEntity && candidate.m_6084_() && candidate != susanoo && candidate.m_20201_() != owner.m_20201_())) {
			Optional<Vec3> clip = entity.m_20191_().m_82400_(0.75).m_82371_(eye, end);
			if (clip.isPresent()) {
				double dist = clip.get().m_82557_(eye);
				if (dist < bestDist) {
					bestDist = dist;
					bestY = clip.get().f_82480_;
				}
			}
		}
		// A hit raises the cut above the hit point by 0.36 of the slice height, 3.96 for height
		// 11; with no hit, the cut runs at 0.48 of the Susanoo's height above its feet.
		if (bestY != null)
			return bestY + height * 0.36;
		return susanoo.m_20186_() + susanoo.m_20206_() * 0.48;
	}

	/**
	 * Tries the network id first and accepts the match only if its UUID agrees, when a UUID is
	 * known; otherwise the server searches by UUID, which still works after a reload has left the
	 * saved id pointing elsewhere.
	 */
	@Nullable
	private LivingEntity getOwnerEntity() {
		Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER_ID));
		if (entity instanceof LivingEntity living && (this.ownerUuid == null || this.ownerUuid.equals(living.m_20148_())))
			return living;
		if (this.ownerUuid != null && this.m_9236_() instanceof ServerLevel server) {
			Entity byUuid = server.m_8791_(this.ownerUuid);
			return byUuid instanceof LivingEntity ownerLiving ? ownerLiving : null;
		}
		return null;
	}

	/**
	 * Resolved only by network id, so when the lookup fails, canDamage skips its Susanoo
	 * exclusions.
	 */
	@Nullable
	private EntitySusanooWinged.EntityCustom getSusanooEntity() {
		Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(SUSANOO_ID));
		return entity instanceof EntitySusanooWinged.EntityCustom susanoo ? susanoo : null;
	}

	/**
	 * The lifetime check runs on both sides; sounds, damage and block removal run only on the
	 * server.
	 */
	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.f_19797_ > LIFE_TICKS) {
			this.m_146870_();
			return;
		}
		if (this.m_9236_().m_5776_())
			return;

		// The opening sounds play once, on the first tick.
		if (this.f_19797_ == 1) {
			this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.NAGIHARAI.get(), SoundSource.PLAYERS, 5.0F, 0.78F + this.f_19796_.m_188501_() * 0.12F);
			this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 2.8F, 0.45F + this.f_19796_.m_188501_() * 0.1F);
		}

		// The strip index is the tick count minus one, so strips 0–39 run on consecutive ticks and
		// later ticks only wait for removal.
		int index = this.f_19797_ - 1;
		if (index >= 0 && index < TOTAL_BLADES) {
			this.f_19804_.m_135381_(BLADE_INDEX, index);
			this.processBlade(index);
		}
	}

	private void processBlade(int index) {
		LivingEntity owner = this.getOwnerEntity();
		EntitySusanooWinged.EntityCustom susanoo = this.getSusanooEntity();
		Vec3 forward = forwardFromYaw(this.getSliceYaw());
		Vec3 right = rightFromYaw(this.getSliceYaw());
		// Strips run across the width from the positive right side to the negative: width 100
		// gives spacing 2.5, strip 0 centred at 48.75 and strip 39 at −48.75.
		double spacing = this.getSliceWidth() / TOTAL_BLADES;
		double offset = this.getSliceWidth() * 0.5 - spacing * (index + 0.5);
		// Every tenth strip from index 4 is a shock band, with a fixed reach, a taller height and
		// block removal without random skipping.
		boolean shockBand = index == 4 || index == 14 || index == 24 || index == 34;
		double charge = this.getChargeScale();
		// Half-width is the larger of a charge-based floor and a share of the spacing: width 100
		// at full charge gives max(2.25, 2.5) = 2.5, so neighbouring strips overlap, while width
		// 28 at no charge falls back to the 0.9 floor.
		double halfRight = shockBand
				? 3.0 + 6.5 * charge
				: Math.max(0.9 + 1.35 * charge, spacing * (0.48 + 0.52 * charge));
		double halfHeight = shockBand
				? this.getSliceHeight() * (0.72 + 0.26 * charge)
				: this.getSliceHeight() * (0.32 + 0.22 * charge);

		this.damageEntitiesInBlade(owner, susanoo, forward, right, offset, halfRight, halfHeight);
		this.destroyBlocksInBlade(owner, forward, right, offset, halfRight, halfHeight, shockBand, charge);

		if (this.m_9236_() instanceof ServerLevel server && shockBand) {
			ProcedureCameraShake.sendToClients(server, this.m_20185_(), this.m_20186_(), this.m_20189_(), 90.0, 10, 0.65F);
			this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.EXPLOSION.get(), SoundSource.BLOCKS, 3.2F, 0.65F + this.f_19796_.m_188501_() * 0.2F);
		}
	}

	/**
	 * Gathers living entities in a box around the origin that is large enough to hold any point of
	 * the slice. Each one is then tested against the strip with 0.75 of extra margin on both
	 * half-extents.
	 */
	private void damageEntitiesInBlade(@Nullable LivingEntity owner, @Nullable EntitySusanooWinged.EntityCustom susanoo,
			Vec3 forward, Vec3 right, double offset, double halfRight, double halfHeight) {
		AABB search = new AABB(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_20185_(), this.m_20186_(), this.m_20189_())
				.m_82377_(this.getSliceLength() + this.getSliceWidth(), this.getSliceHeight() + 4.0, this.getSliceLength() + this.getSliceWidth());
		for (LivingEntity target : this.m_9236_().m_45976_(LivingEntity.class, search)) {
			if (!this.canDamage(owner, susanoo, target) || !this.entityIntersectsBlade(target, forward, right, offset, halfRight + 0.75, halfHeight + 0.75))
				continue;
			UUID uuid = target.m_20148_();
			int hits = this.hitCounts.getOrDefault(uuid, 0);
			if (hits >= MAX_HITS_PER_ENTITY)
				continue;
			// Invulnerability time is cleared so a target hit on the previous tick can be hurt
			// again; the per-UUID cap is what bounds repeat hits.
			target.f_19802_ = 0;
			if (target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), DAMAGE_PER_HIT)) {
				// Only hits the damage call accepts are counted and push the target.
				this.hitCounts.put(uuid, hits + 1);
				// The push is 2.1 along the slice plus 0.45 sideways toward the strip's side of
				// the centre, with a fixed 0.25 upward.
				Vec3 push = forward.m_82490_(2.1).m_82549_(right.m_82490_(Math.signum(offset) * 0.45));
				target.m_5997_(push.f_82479_, 0.25, push.f_82481_);
				target.f_19812_ = true;
			}
		}
	}

	/**
	 * Spares removed or dead targets, the owner, anything sharing the owner's root vehicle, the
	 * owner's allies, the Susanoo and its riders, and other Susanoo whose owner player is this
	 * owner; a missing owner or Susanoo drops only its own checks.
	 */
	private boolean canDamage(@Nullable LivingEntity owner, @Nullable EntitySusanooWinged.EntityCustom susanoo, LivingEntity target) {
		if (target.m_213877_() || !target.m_6084_())
			return false;
		if (owner != null && (target == owner || target.m_20201_() == owner.m_20201_() || owner.m_7307_(target)))
			return false;
		if (susanoo != null) {
			if (target == susanoo || target.m_20201_() == susanoo)
				return false;
			if (target instanceof EntitySusanooBase other && other.getOwnerPlayer() == owner)
				return false;
		}
		return true;
	}

	/**
	 * A target counts as hit if any of four sample points in its box, grown by 0.35, lies in the
	 * strip: the box centre, the eyes, and points 20% of its height in from the bottom and from
	 * the top.
	 */
	private boolean entityIntersectsBlade(LivingEntity entity, Vec3 forward, Vec3 right, double offset, double halfRight, double halfHeight) {
		AABB box = entity.m_20191_().m_82400_(0.35);
		return pointInsideBlade(box.m_82399_(), forward, right, offset, halfRight, halfHeight)
				|| pointInsideBlade(entity.m_146892_(), forward, right, offset, halfRight, halfHeight)
				|| pointInsideBlade(new Vec3(box.m_82399_().f_82479_, box.f_82289_ + entity.m_20206_() * 0.2, box.m_82399_().f_82481_), forward, right, offset, halfRight, halfHeight)
				|| pointInsideBlade(new Vec3(box.m_82399_().f_82479_, box.f_82292_ - entity.m_20206_() * 0.2, box.m_82399_().f_82481_), forward, right, offset, halfRight, halfHeight);
	}

	/**
	 * Converts the point into slice space: distance along forward (0 to length), sideways distance
	 * from the strip centre, and height relative to the origin, so the strip reaches equally above
	 * and below it.
	 */
	private boolean pointInsideBlade(Vec3 point, Vec3 forward, Vec3 right, double offset, double halfRight, double halfHeight) {
		Vec3 rel = point.m_82546_(this.m_20182_());
		double f = rel.m_82526_(forward);
		double r = rel.m_82526_(right) - offset;
		double y = rel.f_82480_;
		return f >= 0.0 && f <= this.getSliceLength() && Math.abs(r) <= halfRight && Math.abs(y) <= halfHeight;
	}

	/**
	 * Walks a grid over the strip with steps that shrink as charge rises, stopping once the
	 * removal budget is spent; at charge 0.5 a shock band may remove 955 blocks and a normal strip
	 * 300.
	 */
	private void destroyBlocksInBlade(@Nullable LivingEntity owner, Vec3 forward, Vec3 right, double offset, double halfRight, double halfHeight, boolean shockBand, double charge) {
		if (this.m_9236_() instanceof ServerLevel server) {
			double forwardStep = shockBand
					? Mth.m_14139_(charge, 1.55, 0.95)
					: Mth.m_14139_(charge, 1.75, 1.25);
			double rightStep = Mth.m_14139_(charge, 1.2, 0.9);
			double yStep = Mth.m_14139_(charge, 1.15, 0.9);
			int maxDestroyed = shockBand
					? (int) Mth.m_14139_(charge, 260.0, 1650.0)
					: (int) Mth.m_14139_(charge, 80.0, 520.0);
			int destroyed = 0;
			// Steps shorter than one block land in the same block more than once, so packed
			// positions are remembered and each block is tested once per strip.
			Set<Long> visited = new HashSet<>();
			for (double f = 0.0; f <= this.getSliceLength() && destroyed < maxDestroyed; f += forwardStep) {
				for (double rr = -halfRight; rr <= halfRight && destroyed < maxDestroyed; rr += rightStep) {
					for (double yy = -halfHeight; yy <= halfHeight && destroyed < maxDestroyed; yy += yStep) {
						// Keeps points within an elliptical cross-section, allowed slightly past
						// the rim up to 1.12; the 0.01 floors avoid dividing by zero when an
						// extent is zero.
						double ellipse = (rr * rr) / Math.max(halfRight * halfRight, 0.01) + (yy * yy) / Math.max(halfHeight * halfHeight, 0.01);
						if (ellipse > 1.12)
							continue;
						// Normal strips skip points at random, more often near the rim and at low
						// charge: at charge 0 a centre point survives 82% of the time and a rim
						// point 52%, and at full charge a centre point always survives.
						if (!shockBand && this.f_19796_.m_188501_() > 0.82F + (float) charge * 0.30F - ellipse * 0.30F)
							continue;
						Vec3 at = this.m_20182_().m_82549_(forward.m_82490_(f)).m_82549_(right.m_82490_(offset + rr)).m_82520_(0.0, yy, 0.0);
						BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
						long packed = pos.m_121878_();
						// The visited check comes first, so blocks in unloaded chunks or refused
						// by canDestroyBlock are tested only once.
						if (!visited.add(packed) || !server.m_46749_(pos) || !this.canDestroyBlock(server, pos, owner))
							continue;
						// Blocks are removed without drops, and only successful removals count
						// toward the budget.
						if (server.m_46961_(pos, false)) {
							destroyed++;
							// Only every 96th removed block emits a particle.
							if (destroyed % 96 == 0)
								server.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 1, 0.25, 0.25, 0.25, 0.01);
						}
					}
				}
			}
		}
	}

	/**
	 * Refuses every block when the terrain rules disallow the sword group. Otherwise it refuses
	 * positions outside build height, air, a fixed list of blocks, blocks with negative hardness,
	 * and blocks with explosion resistance of 1200 or more.
	 */
	private boolean canDestroyBlock(ServerLevel level, BlockPos pos, @Nullable Entity source) {
		if (!QuavivelTerrainRules.allows(level, QuavivelTerrainRules.Group.SWORD))
			return false;
		if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_())
			return false;
		BlockState state = level.m_8055_(pos);
		if (state.m_60795_())
			return false;
		Block block = state.m_60734_();
		if (block == Blocks.f_50752_ || block == Blocks.f_50080_ || block == Blocks.f_50723_ || block == Blocks.f_50375_
				|| block == Blocks.f_50272_ || block == Blocks.f_50448_ || block == Blocks.f_50447_
				|| block == Blocks.f_50677_ || block == Blocks.f_50678_ || block == Blocks.f_50258_)
			return false;
		float hardness = state.m_60800_(level, pos);
		if (hardness < 0.0F)
			return false;
		return state.m_60734_().m_7325_() < 1200.0F;
	}

	/**
	 * Converts yaw in degrees to a horizontal unit vector: yaw 0 points to +Z and yaw 90 to −X.
	 */
	private static Vec3 forwardFromYaw(float yaw) {
		float r = yaw * ((float) Math.PI / 180F);
		return new Vec3(-Mth.m_14031_(r), 0.0, Mth.m_14089_(r));
	}

	/**
	 * Perpendicular to forwardFromYaw on the same plane: yaw 0 gives +X and yaw 90 gives +Z.
	 */
	private static Vec3 rightFromYaw(float yaw) {
		float r = yaw * ((float) Math.PI / 180F);
		return new Vec3(Mth.m_14089_(r), 0.0, Mth.m_14031_(r));
	}

	/**
	 * Loads through the setters, so colour alpha is forced again; the stored ids are network ids,
	 * which is why getOwnerEntity checks them against the UUID.
	 */
	@Override
	protected void m_7378_(CompoundTag tag) {
		this.setSliceYaw(tag.m_128457_("SliceYaw"));
		this.setLength(tag.m_128457_("Length"));
		this.setWidth(tag.m_128457_("Width"));
		this.setHeight(tag.m_128457_("Height"));
		this.setPower(tag.m_128457_("Power"));
		this.setColor(tag.m_128451_("Color"));
		this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
		this.f_19804_.m_135381_(SUSANOO_ID, tag.m_128451_("SusanooId"));
		this.f_19804_.m_135381_(BLADE_INDEX, tag.m_128451_("BladeIndex"));
		if (tag.m_128403_("OwnerUUID"))
			this.ownerUuid = tag.m_128342_("OwnerUUID");
	}

	/**
	 * The UUID is written only when known; hit counts are not saved, so a reloaded slice starts
	 * counting hits afresh.
	 */
	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128350_("SliceYaw", this.getSliceYaw());
		tag.m_128350_("Length", this.getSliceLength());
		tag.m_128350_("Width", this.getSliceWidth());
		tag.m_128350_("Height", this.getSliceHeight());
		tag.m_128350_("Power", this.getPower());
		tag.m_128405_("Color", this.getColor());
		tag.m_128405_("OwnerId", this.f_19804_.m_135370_(OWNER_ID));
		tag.m_128405_("SusanooId", this.f_19804_.m_135370_(SUSANOO_ID));
		tag.m_128405_("BladeIndex", this.getBladeIndex());
		if (this.ownerUuid != null)
			tag.m_128362_("OwnerUUID", this.ownerUuid);
	}

	/**
	 * Uses the Forge spawn packet so clients create this entity type.
	 */
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * Returns false, so the slice is not pickable.
	 */
	@Override
	public boolean m_6087_() {
		return false;
	}
}
