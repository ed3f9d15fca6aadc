package net.quavivel.procedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.init.ModSounds;

/**
 * Shared helpers of the jutsu code: looking-at ray casts, block scans and breaking, pushes and
 * melee hits, attribute reads, inventory lookups and rotation maths.
 */
public class ProcedureUtils {
	/**
	 * A max-health attribute without the vanilla 1024 ceiling, for the giant summons; registered
	 * as quavivel:max_health by ModAttributes.
	 */
	public static final Attribute MAXHEALTH = new RangedAttribute("attribute.name.quavivel.max_health", 20.0D, 1.0D, 1.0E9D).m_22084_(true);

	/** Yaw ({@code x}) and pitch ({@code y}) in degrees. */
	public record Vec2f(float x, float y) {
	}

	// ---- rotations ----

	/** Yaw, in Minecraft's convention (0 = +Z, 90 = -X), of a horizontal direction. */
	public static float getYawFromVec(double x, double z) {
		// Uses atan2(-x, z). Direction (0, 1) gives 0; (-1, 0) gives 90.
		return (float) (Mth.m_14136_(-x, z) * (180.0D / Math.PI));
	}

	public static float getYawFromVec(Vec3 vec) {
		return getYawFromVec(vec.f_82479_, vec.f_82481_);
	}

	public static Vec2f getYawPitchFromVec(Vec3 vec) {
		double horizontal = Math.sqrt(vec.f_82479_ * vec.f_82479_ + vec.f_82481_ * vec.f_82481_);
		// Pitch is positive when looking down: (0, -1, 0) gives 90.
		float pitch = (float) (Mth.m_14136_(-vec.f_82480_, horizontal) * (180.0D / Math.PI));
		return new Vec2f(getYawFromVec(vec), pitch);
	}

	// ---- looking at ----

	public static HitResult objectEntityLookingAt(Entity entity, double range) {
		return objectEntityLookingAt(entity, range, 0.0D, true, null);
	}

	public static HitResult objectEntityLookingAt(Entity entity, double range, double inflate) {
		return objectEntityLookingAt(entity, range, inflate, true, null);
	}

	public static HitResult objectEntityLookingAt(Entity entity, double range, double inflate, @Nullable Entity exclude) {
		return objectEntityLookingAt(entity, range, inflate, true, exclude);
	}

	/** Entities of the class {@code exclude} are looked through. */
	public static HitResult objectEntityLookingAt(Entity entity, double range, double inflate, Class<? extends Entity> exclude) {
		Vec3 eye = entity.m_146892_();
		Vec3 end = eye.m_82549_(entity.m_20252_(1.0F).m_82490_(range));
		BlockHitResult block = entity.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		// The entity search stops at the block hit, so entities behind a wall are not found.
		Vec3 limit = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
		// exclude must not be null here, since isInstance is called on it.
		EntityHitResult hit = entityAlongRay(entity, eye, limit, inflate, e -> !exclude.isInstance(e));
		return hit != null ? hit : block;
	}

	/** {@code hitEntities} false: only the block the entity looks at (or a miss at full range). */
	public static HitResult objectEntityLookingAt(Entity entity, double range, boolean hitEntities) {
		return objectEntityLookingAt(entity, range, 0.0D, hitEntities, null);
	}

	/**
	 * The nearest of: the first block along the entity's look within {@code range}, and (when
	 * {@code hitEntities}) the first pickable entity whose box grown by {@code inflate} the ray
	 * crosses before it. Never null: a miss is a MISS result at the ray's end.
	 */
	private static HitResult objectEntityLookingAt(Entity entity, double range, double inflate, boolean hitEntities, @Nullable Entity exclude) {
		Vec3 eye = entity.m_146892_();
		Vec3 end = eye.m_82549_(entity.m_20252_(1.0F).m_82490_(range));
		Level level = entity.m_9236_();
		BlockHitResult block = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		if (!hitEntities)
			return block;
		Vec3 limit = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
		// With exclude null the filter passes every entity.
		EntityHitResult hit = entityAlongRay(entity, eye, limit, inflate, e -> e != exclude);
		return hit != null ? hit : block;
	}

	@Nullable
	private static EntityHitResult entityAlongRay(Entity looker, Vec3 from, Vec3 to, double inflate, Predicate<Entity> filter) {
		// Squared distances are compared. Starting at the full length keeps only hits before the
		// ray's end.
		double best = from.m_82557_(to);
		EntityHitResult result = null;
		// The search box is the looker's box swept along the ray and grown by 1 + inflate.
		AABB search = looker.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0D + inflate);
		for (Entity candidate : looker.m_9236_().m_6249_(looker, search,
				e -> !e.m_5833_() && e.m_6087_() && e != looker.m_20202_() && filter.test(e))) {
			// Each candidate's own pick radius is added on top of inflate.
			AABB box = candidate.m_20191_().m_82400_(inflate + candidate.m_6143_());
			Optional<Vec3> clip = box.m_82371_(from, to);
			// A ray that starts inside a box returns that candidate at once, ahead of any nearer
			// hit.
			if (box.m_82390_(from)) {
				return new EntityHitResult(candidate, clip.orElse(from));
			}
			if (clip.isPresent()) {
				double distance = from.m_82557_(clip.get());
				if (distance < best) {
					best = distance;
					result = new EntityHitResult(candidate, clip.get());
				}
			}
		}
		return result;
	}

	/**
	 * The living entity under the entity's look within {@code range} (boxes grown by
	 * {@code inflate}), blocks stopping the ray; entities of {@code ignore} are looked through.
	 */
	@Nullable
	public static LivingEntity livingEntityLookingAt(Entity entity, double range, double inflate, @Nullable Class<? extends Entity> ignore) {
		Vec3 eye = entity.m_146892_();
		Vec3 end = eye.m_82549_(entity.m_20252_(1.0F).m_82490_(range));
		BlockHitResult block = entity.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		Vec3 limit = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
		EntityHitResult hit = entityAlongRay(entity, eye, limit, inflate,
				e -> e instanceof LivingEntity && (ignore == null || !ignore.isInstance(e)));
		return hit != null ? (LivingEntity) hit.m_82443_() : null;
	}

	@Nullable
	public static Entity getEntityFromUUID(Level level, @Nullable UUID uuid) {
		// Returns null on a client level or for a null UUID.
		if (uuid == null || !(level instanceof ServerLevel serverLevel))
			return null;
		return serverLevel.m_8791_(uuid);
	}

	// ---- terrain ----

	/** Jutsu may change terrain where mobs may (the mobGriefing rule). */
	public static boolean canJutsuModifyTerrain(Level level) {
		return level != null && level.m_46469_().m_46207_(GameRules.f_46132_);
	}

	/** How a jutsu explosion treats blocks: like a mob's (or TNT for a player), or not at all. */
	public static Level.ExplosionInteraction jutsuExplosionInteraction(Level level, @Nullable Entity source) {
		if (!canJutsuModifyTerrain(level))
			return Level.ExplosionInteraction.NONE;
		return source instanceof Player ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.MOB;
	}

	private static List<BlockPos> blocksIn(Level level, AABB box, Predicate<BlockState> filter) {
		List<BlockPos> list = new ArrayList<>();
		int x0 = Mth.m_14107_(box.f_82288_), y0 = Mth.m_14107_(box.f_82289_), z0 = Mth.m_14107_(box.f_82290_);
		// Uses the floor of the minimum and the ceiling of the maximum, with an exclusive upper
		// bound. A box from 0.5 to 2.0 on x covers x = 0 and 1.
		int x1 = Mth.m_14165_(box.f_82291_), y1 = Mth.m_14165_(box.f_82292_), z1 = Mth.m_14165_(box.f_82293_);
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				for (int z = z0; z < z1; z++) {
					BlockPos pos = new BlockPos(x, y, z);
					if (filter.test(level.m_8055_(pos)))
						list.add(pos);
				}
		return list;
	}

	/** Positions of every non-air block the box touches. */
	public static List<BlockPos> getNonAirBlocks(Level level, AABB box) {
		return getNonAirBlocks(level, box, false);
	}

	/** As above; with {@code excludeLiquids} liquid blocks are left out too. */
	public static List<BlockPos> getNonAirBlocks(Level level, AABB box, boolean excludeLiquids) {
		return blocksIn(level, box, state -> !state.m_60795_() && !(excludeLiquids && state.m_60734_() instanceof LiquidBlock));
	}

	public static List<BlockPos> getAllAirBlocks(Level level, AABB box) {
		return blocksIn(level, box, BlockState::m_60795_);
	}

	/** Destroys a breakable block where terrain may be changed; true if it was destroyed. */
	public static boolean jutsuDestroyBlock(Level level, BlockPos pos, boolean drop) {
		BlockState state = level.m_8055_(pos);
		// Negative hardness marks an unbreakable block.
		if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F || !canJutsuModifyTerrain(level))
			return false;
		return level.m_46961_(pos, drop);
	}

	/**
	 * Breaks a block no harder than {@code maxHardness} with probability {@code breakChance},
	 * dropping it with probability {@code dropChance}; true if it was broken.
	 */
	public static boolean breakBlockAndDropWithChance(Level level, BlockPos pos, float maxHardness, float breakChance, float dropChance) {
		BlockState state = level.m_8055_(pos);
		float hardness = state.m_60800_(level, pos);
		// A break chance of 1 or more always passes; 0 or less never does.
		if (state.m_60795_() || hardness < 0.0F || hardness > maxHardness || level.f_46441_.m_188501_() >= breakChance)
			return false;
		// A second, independent draw decides the drop.
		return jutsuDestroyBlock(level, pos, level.f_46441_.m_188501_() < dropChance);
	}

	// ---- movement and combat ----

	public static void addVelocity(Entity entity, Vec3 velocity) {
		entity.m_20256_(entity.m_20184_().m_82549_(velocity));
		entity.f_19812_ = true;
	}

	/**
	 * Pushes {@code target} away from {@code attacker} with {@code power} fading linearly to 0 at
	 * {@code range}; returns the push given (zero beyond range).
	 */
	public static Vec3 pushEntity(Entity attacker, Entity target, double range, float power) {
		Vec3 offset = target.m_20182_().m_82546_(attacker.m_20182_());
		double distance = offset.m_82553_();
		// A range of 0 or less never pushes.
		if (distance > range || range <= 0.0D)
			return Vec3.f_82478_;
		// When both stand at nearly the same spot, the push follows the attacker's look instead.
		Vec3 direction = distance < 1.0E-4D ? attacker.m_20154_() : offset.m_82541_();
		// With range 10, distance 4 and power 2, the push strength is 2 × 0.6 = 1.2.
		Vec3 push = direction.m_82490_(power * (1.0D - distance / range));
		addVelocity(target, push);
		target.f_19864_ = true;
		return push;
	}

	public static boolean attackEntityAsMob(LivingEntity attacker, Entity target) {
		DamageSource source = attacker instanceof Player player ? attacker.m_269291_().m_269075_(player) : attacker.m_269291_().m_269333_(attacker);
		return attackEntityAsMob(attacker, target, source);
	}

	/**
	 * A melee hit as a mob makes it: the attacker's attack damage, then its attack knockback
	 * along its facing; true if the hit landed.
	 */
	public static boolean attackEntityAsMob(LivingEntity attacker, Entity target, DamageSource source) {
		float damage = (float) getModifiedAttackDamage(attacker);
		boolean hit = target.m_6469_(source, damage);
		if (hit) {
			// An attacker without the knockback attribute gives 0.
			double knockback = attacker.m_21051_(Attributes.f_22282_) != null ? attacker.m_21133_(Attributes.f_22282_) : 0.0D;
			if (knockback > 0.0D && target instanceof LivingEntity living) {
				float yaw = attacker.m_146908_() * ((float) Math.PI / 180F);
				// Half the attribute value, directed by the attacker's yaw.
				living.m_147240_(knockback * 0.5D, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
				// Cuts the attacker's horizontal motion to 60%.
				attacker.m_20256_(attacker.m_20184_().m_82542_(0.6D, 1.0D, 0.6D));
			}
			attacker.m_21335_(target);
		}
		return hit;
	}

	/** Mobs drop the entity as their target and cannot take it again for {@code ticks}. */
	public static void setUntargetable(Entity entity, int ticks) {
		ProcedureOnLivingUpdate.setUntargetable(entity, ticks);
	}

	public static void purgeHarmfulEffects(LivingEntity entity) {
		// Iterates over a copy, because effects are removed while looping.
		for (MobEffectInstance effect : List.copyOf(entity.m_21220_())) {
			if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
				entity.m_21195_(effect.m_19544_());
		}
	}

	/** A puff of white smoke and the poof sound where the entity stands. */
	public static void poofWithSmoke(Entity entity) {
		Level level = entity.m_9236_();
		level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.POOF.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
		// At least 20 particles, more for large entities. A 0.6 × 1.8 entity gives 16.2, so 20; a
		// 4 × 8 entity gives 480.
		Particles.spawnParticle(level, Particles.Types.SMOKE, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(),
				(int) Math.max(20, entity.m_20205_() * entity.m_20206_() * 15.0F), entity.m_20205_() * 0.4D, entity.m_20206_() * 0.3D, entity.m_20205_() * 0.4D,
				0.0D, 0.02D, 0.0D, new int[] { 0xD0FFFFFF, 30 });
	}

	// ---- attributes ----

	/** Cooldown multiplier for a ninja level: 1 at level 0, falling 0.005 a level to a floor of 0.1. */
	public static double getCDModifier(double ninjaLevel) {
		// Level 100 gives 0.5; level 180 and above gives 0.1; negative levels count as 0.
		return Mth.m_14008_(1.0D - Math.max(0.0D, ninjaLevel) / 200.0D, 0.1D, 1.0D);
	}

	public static double getModifiedSpeed(LivingEntity entity) {
		// Returns 0 when the entity lacks the attribute.
		return entity.m_21051_(Attributes.f_22279_) != null ? entity.m_21133_(Attributes.f_22279_) : 0.0D;
	}

	public static double getModifiedAttackDamage(LivingEntity entity) {
		return entity.m_21051_(Attributes.f_22281_) != null ? entity.m_21133_(Attributes.f_22281_) : 0.0D;
	}

	public static double getArmorValue(LivingEntity entity) {
		return entity.m_21230_();
	}

	/** Melee reach: 3 blocks for a player, twice its width for a mob. */
	public static double getReachDistance(LivingEntity entity) {
		return entity instanceof Player ? 3.0D : entity.m_20205_() * 2.0D;
	}

	// ---- inventory ----

	/** First stack of {@code item} anywhere in the player's inventory, or null. */
	@Nullable
	public static ItemStack getMatchingItemStack(Player player, Item item) {
		Inventory inventory = player.m_150109_();
		for (int i = 0; i < inventory.m_6643_(); i++) {
			ItemStack stack = inventory.m_8020_(i);
			if (!stack.m_41619_() && stack.m_150930_(item))
				return stack;
		}
		return null;
	}

	public static List<ItemStack> getAllItemsOfSubType(Player player, Class<?> type) {
		List<ItemStack> list = new ArrayList<>();
		Inventory inventory = player.m_150109_();
		for (int i = 0; i < inventory.m_6643_(); i++) {
			ItemStack stack = inventory.m_8020_(i);
			if (!stack.m_41619_() && type.isInstance(stack.m_41720_()))
				list.add(stack);
		}
		return list;
	}

	/**
	 * Puts {@code stack} into {@code slot}; what the slot held takes the stack's place in the
	 * inventory, or goes to the inventory (dropped if full) when the stack came from elsewhere.
	 */
	public static void swapItemToSlot(Player player, EquipmentSlot slot, ItemStack stack) {
		Inventory inventory = player.m_150109_();
		ItemStack previous = player.m_6844_(slot);
		int from = -1;
		for (int i = 0; i < inventory.m_6643_(); i++) {
			// Identity comparison finds this exact stack instance, not an equal one.
			if (inventory.m_8020_(i) == stack) {
				from = i;
				break;
			}
		}
		if (from >= 0)
			inventory.m_6836_(from, ItemStack.f_41583_);
		player.m_8061_(slot, stack);
		if (previous.m_41619_())
			return;
		// The old item takes the freed slot if it is still empty. Otherwise it is added anywhere,
		// or dropped when the inventory is full.
		if (from >= 0 && inventory.m_8020_(from).m_41619_())
			inventory.m_6836_(from, previous);
		else if (!inventory.m_36054_(previous))
			player.m_36176_(previous, false);
	}
}
