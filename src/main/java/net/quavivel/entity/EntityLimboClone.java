/*
 * Creates and manages two flying clones of a summoner that fight beside it and shield it from
 * hits. The spell callback spawns the clones and records their numeric entity ids in the
 * summoner's persistent data. Each clone resolves its summoner by synced id and UUID, picks
 * targets for it, steers toward a flanking point, and takes hits meant for the summoner through
 * the attack-event hook. The clone despawns when its summoner is gone or its lifespan ends. On
 * removal it prunes its id from the summoner's list, so that list only shrinks through removal or
 * a fresh cast.
 */
package net.quavivel.entity;

import com.google.common.collect.Lists;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.PlayerTracker;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityLimboClone {
	private static final String ID_KEY = "LimboCloneEntityIds";
	/**
	 * Counted in ticks (20 × 20 = 400). The tick override compares the clone's age against it.
	 */
	private static final int LIFE_SPAN = 20 * 20;

	/**
	 * Each stored id is looked up in the summoner's level, and only ids that resolve to a living
	 * clone are returned. Stale ids are skipped but left in storage. An empty result is what lets
	 * the spell be cast again.
	 */
	public static List<EC> getLimboClones(LivingEntity entity) {
		List<EC> clones = Lists.newArrayList();
		for (int id : entity.getPersistentData().m_128465_(ID_KEY)) {
			Entity clone = entity.m_9236_().m_6815_(id);
			if (clone instanceof EC ec && ec.m_6084_()) {
				clones.add(ec);
			}
		}
		return clones;
	}

	private static void setCloneIds(LivingEntity entity, List<Integer> ids) {
		// The key is deleted rather than stored as an empty array, so an entity with no clones
		// carries no leftover data.
		if (ids.isEmpty()) {
			entity.getPersistentData().m_128473_(ID_KEY);
		} else {
			entity.getPersistentData().m_128408_(ID_KEY, ids);
		}
	}

	/**
	 * Rebuilds the list without the departing clone. It also drops any id that no longer resolves
	 * to a clone entity. A clone that still exists but is not alive is kept.
	 */
	private static void removeCloneId(LivingEntity entity, int cloneId) {
		List<Integer> ids = Lists.newArrayList();
		for (int id : entity.getPersistentData().m_128465_(ID_KEY)) {
			if (id != cloneId && entity.m_9236_().m_6815_(id) instanceof EC) {
				ids.add(id);
			}
		}
		setCloneIds(entity, ids);
	}

	public static class EC extends PathfinderMob implements ItemJutsu.IJutsu {
		private static final EntityDataAccessor<Integer> SUMMONER_ID = SynchedEntityData.m_135353_(EC.class,
				EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Optional<UUID>> SUMMONER_UUID = SynchedEntityData
				.m_135353_(EC.class, EntityDataSerializers.f_135041_);

		/**
		 * Guards the removal hook so the summoner's list is pruned at most once, even if removal
		 * is triggered more than once.
		 */
		private boolean cleanupDone;
		private int attackRepathCooldown;
		/**
		 * -1 means no remembered target. Any change of target id resets the repath countdown, so
		 * the clone repaths on the first tick against a new target.
		 */
		private int targetMemoryId = -1;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_21342_ = new FlyingMoveControl(this, 10, true);
			// The tick override re-applies this every tick, so the clone keeps flying even if
			// something clears the setting.
			this.m_20242_(true);
			this.m_21553_(false);
			this.m_21530_();
		}

		/**
		 * The spawn-time constructor. It copies the summoner's name, rotation and position, and
		 * copies each equipment slot's stack so the clone looks like its owner.
		 */
		public EC(LivingEntity summoner) {
			this(ModEntities.LIMBO_CLONE.get(), summoner.m_9236_());
			this.setSummoner(summoner);
			this.m_6593_(Component.m_237113_(summoner.m_7755_().getString()));
			for (EquipmentSlot slot : EquipmentSlot.values()) {
				this.m_8061_(slot, summoner.m_6844_(slot).m_41777_());
			}
			this.m_146922_(summoner.m_146908_());
			this.f_19859_ = summoner.f_19859_;
			this.m_146926_(summoner.m_146909_());
			this.m_6034_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
			AttributeInstance attack = this.m_21051_(Attributes.f_22281_);
			// Players give the clone their ninja level as attack damage. Other summoners give
			// their modified attack damage.
			if (attack != null) {
				attack.m_22100_(summoner instanceof Player player ? PlayerTracker.getNinjaLevel(player)
						: ProcedureUtils.getModifiedAttackDamage(summoner));
			}
		}

		public static AttributeSupplier.Builder createAttributes() {
			return PathfinderMob.m_21552_().m_22268_(Attributes.f_22276_, 1000.0)
					.m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22279_, 1.15)
					.m_22268_(Attributes.f_22280_, 1.45).m_22268_(Attributes.f_22277_, 48.0)
					.m_22268_(Attributes.f_22284_, 0.0);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// -1 and an empty UUID are the "no summoner" defaults. With them, getSummoner returns
			// null until setSummoner or loading fills them in.
			this.f_19804_.m_135372_(SUMMONER_ID, Integer.valueOf(-1));
			this.f_19804_.m_135372_(SUMMONER_UUID, Optional.empty());
		}

		@Override
		protected PathNavigation m_6037_(Level level) {
			FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
			navigation.m_26440_(false);
			navigation.m_7008_(true);
			navigation.m_26443_(true);
			return navigation;
		}

		@Override
		protected void m_8099_() {
			// Lower numbers win. Melee at priority 1 takes the MOVE control over the follow goal
			// at 2, and the follow goal also refuses to run while a target is set.
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.35, true));
			this.f_21345_.m_25352_(2, new FollowSummonerGoal(this, 1.0, 3.0f));
			this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
			this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Nullable
		public LivingEntity getSummoner() {
			// Entity ids can be reused, so once a UUID is known the entity found by id must carry
			// that same UUID. With no UUID, the id alone decides.
			Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(SUMMONER_ID));
			Optional<UUID> uuid = this.getSummonerUuid();
			return entity instanceof LivingEntity living && (uuid.isEmpty() || uuid.get().equals(living.m_20148_())) ? living : null;
		}

		public Optional<UUID> getSummonerUuid() {
			return this.f_19804_.m_135370_(SUMMONER_UUID);
		}

		private void setSummoner(LivingEntity summoner) {
			this.f_19804_.m_135381_(SUMMONER_ID, summoner.m_19879_());
			this.f_19804_.m_135381_(SUMMONER_UUID, Optional.of(summoner.m_20148_()));
		}

		// Only the summoner and players with special sight can hit the clone directly.
		public boolean canBeDetectedBy(@Nullable Entity entity) {
			// Only the summoner and players carrying either persistent flag, or meeting the two
			// other player checks, count as detected. Every other entity type gets false.
			if (entity == null) {
				return false;
			}
			LivingEntity summoner = this.getSummoner();
			if (entity.equals(summoner)) {
				return true;
			}
			if (entity instanceof Player player) {
				return player.m_7500_() || player.m_5833_()
						|| player.getPersistentData().m_128471_("RinneganActive")
						|| player.getPersistentData().m_128471_("SixPathSenjutsuActive");
			}
			return false;
		}

		@Override
		public MobType m_6336_() {
			return MobType.f_21640_;
		}

		@Override
		public boolean m_6087_() {
			return false;
		}

		@Override
		public boolean m_6094_() {
			return false;
		}

		@Override
		public boolean m_7307_(Entity entity) {
			LivingEntity summoner = this.getSummoner();
			// Clones of the same summoner count as allies, so sibling clones never target each
			// other. A clone with no summoner falls back to the superclass check alone.
			return entity.equals(summoner)
					|| (entity instanceof EC clone && summoner != null && summoner.equals(clone.getSummoner()))
					|| super.m_7307_(entity);
		}

		@Override
		public void m_6710_(@Nullable LivingEntity target) {
			// An allied target is replaced by no target instead of being ignored. This also clears
			// any target the clone already had.
			if (target != null && this.m_7307_(target)) {
				super.m_6710_(null);
				return;
			}
			super.m_6710_(target);
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			Entity attacker = source.m_7639_();
			LivingEntity summoner = this.getSummoner();
			// Hits from the summoner and damage without a living attacker are dropped before the
			// detection check, so neither ever harms the clone.
			if (attacker instanceof LivingEntity living && !living.equals(summoner)) {
				if (this.canBeDetectedBy(attacker)) {
					return super.m_6469_(source, amount);
				}
				// An attacker who cannot perceive the clone deals no damage but becomes its
				// target.
				this.m_6710_(living);
			}
			return false;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			this.m_20242_(true);
			// Despawning and the lifespan run only on the server. The client just keeps the
			// no-gravity setting in step.
			if (this.m_9236_().m_5776_()) {
				return;
			}
			LivingEntity summoner = this.getSummoner();
			if (summoner == null || !summoner.m_6084_() || summoner.m_5803_()) {
				this.m_146870_();
				return;
			}
			// At the end of its life the clone returns to the summoner before vanishing.
			if (this.f_19797_ > LIFE_SPAN) {
				this.m_6034_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
				// After 400 ticks the clone is snapped to the summoner each tick. It is discarded
				// once its age passes 402, so it spends two ticks at the summoner before
				// vanishing.
				if (this.f_19797_ > LIFE_SPAN + 2) {
					this.m_146870_();
				}
			}
		}

		@Override
		protected void m_8024_() {
			// Both steps run before the superclass AI step, so the goals evaluated there already
			// see the target chosen this tick.
			this.defendSummoner();
			this.assistAttackMovement();
			super.m_8024_();
		}

		private void defendSummoner() {
			LivingEntity summoner = this.getSummoner();
			if (summoner == null) {
				return;
			}
			// Candidates are tried in order: the summoner's own mob target, two further references
			// taken from the summoner, then the nearest Monster within 12 blocks that is not an
			// ally. The first non-null candidate is used.
			LivingEntity target = null;
			if (summoner instanceof Mob mob) {
				target = mob.m_5448_();
			}
			if (target == null) {
				target = summoner.m_21214_();
			}
			if (target == null) {
				target = summoner.m_21188_();
			}
			if (target == null) {
				target = this.m_9236_().m_45963_(Monster.class,
						TargetingConditions.m_148352_().m_26883_(12.0)
								.m_26888_(e -> !this.m_7307_(e)),
						this, this.m_20185_(), this.m_20186_(), this.m_20189_(),
						this.m_20191_().m_82400_(12.0));
			}
			if (target != null && target.m_6084_() && !this.m_7307_(target)) {
				this.m_6710_(target);
			} else if (this.m_5448_() != null && !this.m_5448_().m_6084_()) {
				this.m_6710_(null);
				this.clearAttackMemory();
			}
		}

		private void clearAttackMemory() {
			this.targetMemoryId = -1;
			this.attackRepathCooldown = 0;
		}

		private void assistAttackMovement() {
			LivingEntity target = this.m_5448_();
			if (target == null || !target.m_6084_() || this.m_7307_(target)) {
				this.clearAttackMemory();
				return;
			}

			// Keyed on entity id, so switching targets forces an immediate repath instead of
			// waiting out the old countdown.
			if (this.targetMemoryId != target.m_19879_()) {
				this.targetMemoryId = target.m_19879_();
				this.attackRepathCooldown = 0;
			}

			Vec3 targetPoint = this.getAttackApproachPoint(target);
			Vec3 toTarget = targetPoint.m_82546_(this.m_20182_());
			double distanceSqr = toTarget.m_82556_();
			this.m_21563_().m_24960_(target, 45.0f, 45.0f);
			// Repaths every 3 ticks when the approach point is farther than 7 blocks (squared
			// distance 49), otherwise every 5. Speed is 1.55 past 9 blocks, 1.35 past 3 blocks,
			// else 1.15. For example, 6 blocks gives 36, so the cooldown is 5 and the speed 1.35.
			if (--this.attackRepathCooldown <= 0) {
				this.attackRepathCooldown = distanceSqr > 49.0 ? 3 : 5;
				double navSpeed = distanceSqr > 81.0 ? 1.55 : (distanceSqr > 9.0 ? 1.35 : 1.15);
				this.m_21573_().m_26519_(targetPoint.f_82479_, targetPoint.f_82480_, targetPoint.f_82481_, navSpeed);
			}
			// Steer the velocity directly toward the approach point, damping when close.
			if (distanceSqr > 2.0 && distanceSqr < 400.0) {
				// The desired speed is the distance × 0.045, clamped to 0.12–0.34. At 5 blocks
				// that gives 0.225, and at 2 blocks 0.09 is raised to 0.12. The new motion blends
				// 62% of the current velocity with 78% of the desired one. Beyond 20 blocks the
				// clone relies on pathing alone.
				Vec3 desired = toTarget.m_82541_()
						.m_82490_(Mth.m_14008_(Math.sqrt(distanceSqr) * 0.045, 0.12, 0.34));
				Vec3 current = this.m_20184_();
				this.m_20256_(current.m_82490_(0.62).m_82549_(desired.m_82490_(0.78)));
				this.f_19812_ = true;
			} else if (distanceSqr <= 2.0) {
				// Within about 1.41 blocks, motion is cut to 55% each tick, so the clone settles
				// instead of overshooting.
				this.m_20256_(this.m_20184_().m_82490_(0.55));
			}
		}

		// A point beside the target on the summoner's side; odd and even ids take opposite flanks.
		private Vec3 getAttackApproachPoint(LivingEntity target) {
			LivingEntity summoner = this.getSummoner();
			Vec3 from = summoner != null ? summoner.m_20182_() : this.m_20182_();
			// Only the horizontal direction is used, since y is zeroed. If the summoner stands on
			// the target's column, the clone's own position is tried instead. If that also
			// coincides, +X is used as a fixed fallback.
			Vec3 towardSummoner = from.m_82546_(target.m_20182_()).m_82542_(1.0, 0.0, 1.0);
			if (towardSummoner.m_82556_() < 0.0001) {
				towardSummoner = this.m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0, 0.0, 1.0);
			}
			if (towardSummoner.m_82556_() < 0.0001) {
				towardSummoner = new Vec3(1.0, 0.0, 0.0);
			}

			Vec3 forward = towardSummoner.m_82541_();
			// Rotating (x, z) to (-z, x) gives the horizontal perpendicular. Take forward (1, 0,
			// 0) and an even id: side is (0, 0, 0.45). The point is then the target plus (0.55, 0,
			// 0.45), raised to 45% of the target's height.
			Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_)
					.m_82490_((this.m_19879_() & 1) == 0 ? 0.45 : -0.45);
			double y = target.m_20186_() + target.m_20206_() * 0.45;
			return new Vec3(target.m_20185_(), y, target.m_20189_())
					.m_82549_(forward.m_82490_(0.55))
					.m_82549_(side);
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// Client-side removals do nothing here, because the summoner's persistent list is kept
			// on the server.
			if (!this.m_9236_().m_5776_() && !this.cleanupDone) {
				this.cleanupDone = true;
				LivingEntity summoner = this.getSummoner();
				if (summoner != null) {
					removeCloneId(summoner, this.m_19879_());
				}
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			// The UUID is restored before the id. A saved id that points at a different entity
			// after reload is then rejected by the UUID check in getSummoner.
			if (tag.m_128403_("summonerUuid")) {
				this.f_19804_.m_135381_(SUMMONER_UUID, Optional.of(tag.m_128342_("summonerUuid")));
			}
			if (tag.m_128441_("summoner")) {
				this.f_19804_.m_135381_(SUMMONER_ID, tag.m_128451_("summoner"));
			}
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			LivingEntity summoner = this.getSummoner();
			if (summoner != null) {
				// The id is written only while the summoner resolves. The UUID is written whenever
				// it is known, even if the summoner is currently absent.
				tag.m_128405_("summoner", summoner.m_19879_());
			}
			this.f_19804_.m_135370_(SUMMONER_UUID).ifPresent((Consumer<UUID>) uuid -> {
				tag.m_128362_("summonerUuid", uuid);
			});
		}
	}

	/**
	 * Keeps an idle clone near its summoner. It only claims MOVE control, and it yields whenever
	 * the clone has a target.
	 */
	private static class FollowSummonerGoal extends Goal {
		private final EC clone;
		private final double speed;
		private final float stopDistance;
		private int repath;

		private FollowSummonerGoal(EC clone, double speed, float stopDistance) {
			this.clone = clone;
			this.speed = speed;
			this.stopDistance = stopDistance;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity summoner = this.clone.getSummoner();
			// Starts only beyond stopDistance, compared squared: 3 blocks gives 9.
			return summoner != null && this.clone.m_5448_() == null
					&& this.clone.m_20280_(summoner) > (double) (this.stopDistance * this.stopDistance);
		}

		@Override
		public boolean m_8045_() {
			LivingEntity summoner = this.clone.getSummoner();
			// Unlike the start check, this also continues while navigation is still running. The
			// clone finishes its path even after coming within stopDistance.
			return summoner != null && this.clone.m_5448_() == null
					&& (this.clone.m_20280_(summoner) > (double) (this.stopDistance * this.stopDistance)
							|| !this.clone.m_21573_().m_26571_());
		}

		@Override
		public void m_8056_() {
			this.repath = 0;
		}

		@Override
		public void m_8041_() {
			this.clone.m_21573_().m_26573_();
		}

		@Override
		public void m_8037_() {
			LivingEntity summoner = this.clone.getSummoner();
			if (summoner == null) {
				return;
			}
			// Acts every 10 ticks. The countdown is set to 0 on start, so the first tick acts
			// immediately.
			if (--this.repath <= 0) {
				this.repath = 10;
				// Teleport back when more than 16 blocks away, otherwise path to the summoner.
				if (this.clone.m_20280_(summoner) > 256.0) {
					// Placed half a block above the summoner's feet.
					this.clone.m_6021_(summoner.m_20185_(), summoner.m_20186_() + 0.5, summoner.m_20189_());
				} else {
					this.clone.m_21573_().m_5624_(summoner, this.speed);
				}
			}
		}
	}

	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Casting fails while any living clone remains, so at most one pair exists per
			// summoner.
			if (!getLimboClones(entity).isEmpty()) {
				return false;
			}
			// The sound plays only if that id is registered. A missing sound does not stop the
			// cast.
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:rinbo_hengoku"));
			if (sound != null) {
				entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound,
						SoundSource.NEUTRAL, 1.0f, 1.0f);
			}
			List<Integer> ids = Lists.newArrayList();
			for (int i = 0; i < 2; ++i) {
				EC clone = new EC(entity);
				// Each id is read after the clone is added to the level. The stored list then
				// replaces any older ids outright.
				entity.m_9236_().m_7967_(clone);
				ids.add(clone.m_19879_());
			}
			setCloneIds(entity, ids);
			if (stack.m_41720_() instanceof ItemJutsu.Base item) {
				// The cooldown is set only when the stack's item is the ItemJutsu base type. The
				// cast still succeeds and returns true for other items.
				item.setCurrentJutsuCooldown(stack, 2000L);
			}
			return true;
		}
	}

	/**
	 * Only takes effect once registered on an event bus, since onAttacked is an instance method.
	 */
	public static class EntityAttackedHook {
		// Nearby clones step in front of the summoner and take the hit instead.
		@SubscribeEvent
		public void onAttacked(LivingAttackEvent event) {
			LivingEntity entity = event.getEntity();
			List<EC> clones = getLimboClones(entity);
			if (clones.isEmpty()) {
				return;
			}
			// Damage with no living attacker is left to the summoner, since the clone refuses it.
			if (!(event.getSource().m_7639_() instanceof LivingEntity)) {
				return;
			}
			for (EC clone : clones) {
				// Only clones within 8 blocks (squared distance 64) intercept the hit. Each one in
				// range takes the full amount.
				if (clone.m_20280_(entity) > 64.0) {
					continue;
				}
				// With a source position, the clone is placed half a block from the summoner
				// toward that position. It is turned to face along that offset, converting the
				// atan2 results to degrees, with 90 subtracted for the yaw.
				Vec3 sourcePosition = event.getSource().m_7270_();
				if (sourcePosition != null) {
					Vec3 offset = sourcePosition.m_82546_(entity.m_20182_()).m_82541_()
							.m_82490_(event.getSource().m_7639_() instanceof LivingEntity ? 0.5 : 0.8);
					clone.m_6034_(entity.m_20185_() + offset.f_82479_, entity.m_20186_() + offset.f_82480_,
							entity.m_20189_() + offset.f_82481_);
					clone.m_146922_((float) (Mth.m_14136_(offset.f_82481_, offset.f_82479_) * 57.2957763671875) - 90.0f);
					clone.m_146926_((float) (-Mth.m_14136_(offset.f_82480_,
							Math.sqrt(offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_)) * 57.2957763671875));
				}
				// The summoner's hit is cancelled even when no source position exists. Whether a
				// clone is actually harmed is left to its own hurt logic, which retargets
				// attackers who cannot perceive it.
				event.setCanceled(true);
				clone.m_6469_(event.getSource(), event.getAmount());
			}
		}
	}
}
