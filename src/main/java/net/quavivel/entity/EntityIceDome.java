/*
 * Implements a large box-shaped ice dome entity raised around its summoner. During its first five
 * updates, and again after loading, it records the living entities fully inside its box. From then
 * on it keeps those entities in and pushes everyone else out by snapping positions and damping
 * motion, and on request it fires spear volleys at the recorded entities. Every 20 counts of
 * f_19797_ it draws chakra from the summoner and removes itself when that fails. Damage from the
 * summoner and Forge attack events that cross the wall are redirected, and removal or death spawns
 * shards once and clears the summoner's effect.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemHyoton;
import net.quavivel.item.ItemJutsu;

/**
 * Only a holder for nested types; the private constructor at the end stops it being instantiated.
 */
public class EntityIceDome
{
	/**
	 * The dome entity. entitiesInside is filled only while insideCollectionTicks counts down, so
	 * an entity that walks in later is treated as outside and is pushed back out by doCollisions.
	 */
	public static class EC extends EntityShieldBase implements ItemJutsu.IJutsu
	{
		/**
		 * Value of f_19797_ at which the formation sound plays, once per dome.
		 */
		private static final int TALK_TIME = 26;
		private static final float WIDTH = 9.6F;
		private static final float HEIGHT = 6.4F;
		/**
		 * A volley lasts 16 updates and fires when 16 minus the remaining time is even: at
		 * remaining times 16, 14, …, 2, which makes eight rounds.
		 */
		private static final int VOLLEY_DURATION_TICKS = 16;
		private static final int VOLLEY_INTERVAL_TICKS = 2;
		/**
		 * Cap on spears per round; live, non-allied targets past the eighth get none that round.
		 */
		private static final int MAX_VOLLEY_TARGETS = 8;
		private static final int INSIDE_PRUNE_INTERVAL_TICKS = 10;
		/**
		 * The shard count is this plus a random draw bounded by SHATTER_RANDOM_SHARDS.
		 */
		private static final int SHATTER_MIN_SHARDS = 18;
		private static final int SHATTER_RANDOM_SHARDS = 8;
		/**
		 * Not written to NBT; m_7378_ clears it and rebuilds it through a new collection window.
		 */
		private final List<LivingEntity> entitiesInside = new ArrayList<>();
		/**
		 * Skipped only during collection; setting it later has no effect on entities already in
		 * the list.
		 */
		private LivingEntity excludedEntity;
		
		/**
		 * Updates left in the current volley; saved and loaded under "shootSpearsTime".
		 */
		private int shootSpearsTime;
		/**
		 * Further updates that still collect inside entities; m_7378_ resets it to 5.
		 */
		private int insideCollectionTicks = 5;
		/**
		 * Makes shatterAndCleanup run once even when both m_6667_ and m_142687_ reach it.
		 */
		private boolean shattered;

		public EC(EntityType<? extends EC> type, Level world)
		{
			super(type, world);
			
			this.f_19811_ = false;
			// m_7334_ ignores entities whose f_19794_ is true, so one dome never pushes another.
			this.f_19794_ = true;
		}

		public EC(Level world)
		{
			this(ModEntities.ICE_DOME.get(), world);
		}

		public EC(LivingEntity shooter, double x, double y, double z)
		{
			super(ModEntities.ICE_DOME.get(), shooter, x, y, z);
			
			this.f_19811_ = false;
			this.f_19794_ = true;
			
			this.m_21153_(this.m_21233_());
		}

		public static AttributeSupplier.Builder createAttributes()
		{
			return LivingEntity.m_21183_()
				.m_22268_(Attributes.f_22276_, 400)
				.m_22268_(Attributes.f_22278_, 100)
				.m_22268_(Attributes.f_22279_, 0)
				.m_22268_(Attributes.f_22281_, 0)
				.m_22268_(Attributes.f_22277_, 1);
		}
		
		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType()
		{
			return ItemJutsu.JutsuEnum.Type.HYOTON;
		}

		
		/**
		 * Ignores the pose and always gives the fixed 9.6 by 6.4 size.
		 */
		@Override
		public EntityDimensions m_6972_(Pose pose)
		{
			return EntityDimensions.m_20395_(WIDTH, HEIGHT);
		}

		public AABB m_6921_()
		{
			return this.m_20191_();
		}
		
		/**
		 * The argument is compared with a square, so it is a squared distance: 9216 passes, which
		 * is 96 units.
		 */
		@Override
		public boolean m_6783_(double range) 
		{
			return range <= 96D * 96D;
		}
		
		/**
		 * Player interaction with the dome never consumes the hand.
		 */
		@Override
		public InteractionResult m_6096_(Player player, InteractionHand hand)
		{
			return InteractionResult.PASS;
		}
		
		/**
		 * Returns the live list, so callers' changes alter what the dome keeps inside and shoots
		 * at.
		 */
		public List<LivingEntity> getEntitiesInside() {
			return this.entitiesInside;
		}
		
		/**
		 * Only the last entity passed is remembered.
		 */
		public void excludeEntity(LivingEntity entity) {
			this.excludedEntity = entity;
		}
		
		/**
		 * Taking the max means a call never shortens a volley: with 5 updates left it restarts at
		 * 16, and with 16 left it stays 16.
		 */
		public void shootSpears()
		{
			this.shootSpearsTime = Math.max(this.shootSpearsTime, VOLLEY_DURATION_TICKS);
		}
		
		/**
		 * Order matters. The effect is renewed and entities are collected before a volley, so the
		 * first volley can hit them. Chakra is drained before collisions, so a dome removed for
		 * lack of chakra pushes no one that update.
		 */
		@Override
		public void m_8119_()
		{
			super.m_8119_();

			if (this.m_213877_()) {
				return;
			}
			
			// All the logic below runs only when m_5776_ is false.
			if (this.m_9236_().m_5776_()) { 
				return;
			}
			
			LivingEntity summoner = this.getSummoner();
			
			if (this.f_19797_ == TALK_TIME)
			{
				this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.ICE_FORMATION.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
			}
			
			// A 23-count effect renewed every 20 counts overlaps by 3, so it does not lapse while
			// the dome lives; shatterAndCleanup removes it.
			if (summoner != null && this.f_19797_ % 20 == 1) {
				summoner.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 23, 0, false, false));
			}
			if (this.insideCollectionTicks > 0) {
				this.collectInitialInsideEntities(summoner);
				this.insideCollectionTicks--;
			}
			// Example: with 16 left, volleyTime is 0 and spears fire; with 15 left it is 1 and
			// nothing fires. Without a summoner the counter is not decremented, so the volley
			// waits.
			if (this.shootSpearsTime > 0 && summoner != null)
			{
				int volleyTime = VOLLEY_DURATION_TICKS - this.shootSpearsTime;
				if (volleyTime % VOLLEY_INTERVAL_TICKS == 0)
				{
					this.shootInsideSpears(summoner);
				}
				
				this.shootSpearsTime--;
			}
			if (this.f_19797_ % INSIDE_PRUNE_INTERVAL_TICKS == 0) {
				this.pruneInsideEntities();
			}
			if (this.f_19797_ % 20 == 0)
			{
				// Each drain is 5% of ICEDOME.chakraUsage. With no summoner, nothing is drained
				// and the dome stays.
				if (summoner != null && !Chakra.pathway(summoner).consume(ItemHyoton.ICEDOME.chakraUsage * 0.05))
				{
					this.m_146870_();
					return;
				}
			}
			
			this.collideWithNearbyEntities();
		}

		/**
		 * Called on up to five updates in a row. The contains check stops repeats from adding
		 * duplicates, and fullyInside excludes anything straddling the wall.
		 */
		private void collectInitialInsideEntities(@Nullable LivingEntity summoner) {
			AABB area = this.m_20191_();
			for (Entity entity : this.m_9236_().m_45933_(this, area)) {
				if (!entity.m_6087_() || !(entity instanceof LivingEntity)) {
					continue;
				}
				LivingEntity living = (LivingEntity) entity;
				if (living.equals(summoner)
						|| living.equals(this.excludedEntity)
						|| (summoner != null && summoner.m_7307_(living))
						|| this.entitiesInside.contains(living)
						|| !fullyInside(area, living.m_20191_())) {
					continue;
				}
				this.entitiesInside.add(living);
			}
		}

		/**
		 * Spear origins get random X and Z offsets scaled by m_20205_ and 0.8, at m_20206_ minus
		 * 1.6 above the base. They aim at the target's mid-height.
		 */
		private void shootInsideSpears(LivingEntity summoner) {
			boolean playedSound = false;
			int attackedTargets = 0;
			for (LivingEntity target : this.entitiesInside)
			{
				if (!target.m_6084_() || summoner.m_7307_(target))
				{
					continue;
				}
				// The post-increment counts only targets that passed the check above. The check
				// sees counters 0 to 7 for the first eight, and the ninth sees 8 and breaks.
				if (attackedTargets++ >= MAX_VOLLEY_TARGETS) {
					break;
				}
				double offsetX = (this.f_19796_.m_188500_() - 0.5D) * this.m_20205_();
				double offsetZ = (this.f_19796_.m_188500_() - 0.5D) * this.m_20205_();
				double fromX = this.m_20185_() + offsetX * 0.8D;
				double fromY = this.m_20186_() + this.m_20206_() - 1.6D;
				double fromZ = this.m_20189_() + offsetZ * 0.8D;
				// Rounds fire at remaining times 16, 14, …, 2, and only 10 is divisible by 5. So a
				// full volley plays the shoot sound once, at the first spear of that round.
				if (!playedSound && this.shootSpearsTime % 5 == 0)
				{
					EntityIceSpear.EC.Jutsu.playShootSound(this.m_9236_(), fromX, fromY, fromZ);
					playedSound = true;
				}
				EntityIceSpear.EC.Jutsu.spawnJutsu(this.m_9236_(), summoner,
					fromX,
					fromY,
					fromZ,
					target.m_20185_(),
					target.m_20186_() + target.m_20206_() / 2.0D,
					target.m_20189_(),
					0.95F,
					0.25F);
			}
		}

		/**
		 * Removes entries that ItemJutsu.canTarget rejects through the iterator, so the list can
		 * be changed while it is walked. Dead entries that canTarget still accepts stay, and
		 * shootInsideSpears skips them with m_6084_.
		 */
		private void pruneInsideEntities() {
			if (this.entitiesInside.isEmpty()) {
				return;
			}
			Iterator<LivingEntity> iterator = this.entitiesInside.iterator();
			while (iterator.hasNext()) {
				LivingEntity living = iterator.next();
				if (!ItemJutsu.canTarget(living)) {
					iterator.remove();
				}
			}
		}
		
		/**
		 * Checks run in order. Damage from the summoner never reaches the dome; it goes to the
		 * inside target they look at within 12 units, and is dropped if there is none. Then eight
		 * damage types are ignored, then any damage whose direct source is an ice spear. Inside
		 * attackers count only if their reach meets a wall.
		 */
		@Override
		public boolean m_6469_(DamageSource source, float amount)
		{
			LivingEntity summoner = this.getSummoner();
			if (summoner != null && source.m_7639_() != null && source.m_7639_().equals(summoner))
			{
				LivingEntity target = this.getLookedAtInsideTarget(summoner, 12.0D);
				if (target != null)
				{
					target.m_6469_(source, amount);
				}
				return false;
			}
			if (source.m_276093_(DamageTypes.f_268631_) ||
				source.m_276093_(DamageTypes.f_268468_) ||
				source.m_276093_(DamageTypes.f_268546_) ||
				source.m_276093_(DamageTypes.f_268724_) ||
				source.m_276093_(DamageTypes.f_268671_) ||
				source.m_276093_(DamageTypes.f_268612_) ||
				source.m_276093_(DamageTypes.f_268565_) ||
				source.m_276093_(DamageTypes.f_268448_)
			) {
				return false;
			}
			Entity sourceEntity = source.m_7640_();
			if (sourceEntity instanceof EntityIceSpear.EC)
			{
				return false;
			}
			Entity attacker = source.m_7639_();
			if (attacker instanceof LivingEntity && this.entitiesInside.contains(attacker)
					&& !this.insideAttackHitsWall(attacker)) {
				return false;
			}
			return super.m_6469_(source, amount);
		}

		/**
		 * Casts a segment from the eye along m_20252_ for range units. Each eligible box is grown
		 * by 0.35 and clipped against it, and the closest hit by squared distance wins. With range
		 * 12 the starting bound is 144. Returns null when nothing is hit.
		 */
		@Nullable
		private LivingEntity getLookedAtInsideTarget(LivingEntity attacker, double range) {
			Vec3 eye = attacker.m_20299_(1.0F);
			Vec3 end = eye.m_82549_(attacker.m_20252_(1.0F).m_82490_(range));
			LivingEntity nearestTarget = null;
			double nearestDistance = range * range;
			for (LivingEntity target : this.entitiesInside) {
				if (!target.m_6084_() || target.equals(attacker) || !ItemJutsu.canTarget(target)) {
					continue;
				}
				Optional<Vec3> hit = target.m_20191_().m_82400_(0.35D).m_82371_(eye, end);
				if (!hit.isPresent()) {
					continue;
				}
				double distance = eye.m_82557_(hit.get());
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearestTarget = target;
				}
			}
			return nearestTarget;
		}

		/**
		 * Clips a 3-unit reach segment against the dome box, from its far end back to the eye. A
		 * hit whose Y is within 1.0E-4 of f_82289_, the lower Y bound, lies on the floor plane and
		 * does not count. Without a hit the attack is not counted either.
		 */
		private boolean insideAttackHitsWall(Entity attacker) {
			Vec3 eye = attacker.m_20299_(1.0F);
			Vec3 end = eye.m_82549_(attacker.m_20252_(1.0F).m_82490_(3.0D));
			Optional<Vec3> hit = this.m_20191_().m_82371_(end, eye);
			if (!hit.isPresent()) {
				return false;
			}
			return Math.abs(hit.get().f_82480_ - this.m_20191_().f_82289_) > 1.0E-4D;
		}

		/**
		 * Uses the dome box grown by 3 on every side, so entities approaching the wall are handled
		 * before they overlap it.
		 */
		private void collideWithNearbyEntities() {
			for (Entity entity : this.m_9236_().m_45933_(this, this.m_20191_().m_82400_(3.0D))) {
				if (entity instanceof LivingEntity) {
					this.m_7334_(entity);
				}
			}
		}
		
		@Override
		public void m_7334_(Entity entity)
		{
			LivingEntity summoner = this.getSummoner();
			// Entities allied to the summoner, as judged by m_7307_, pass through freely.
			if (summoner != null && entity instanceof LivingEntity && summoner.m_7307_((LivingEntity) entity)) {
				return;
			}
			if (!this.m_20365_(entity) && !entity.m_20159_() && !entity.f_19794_ && ItemJutsu.canTarget(entity))
			{
				this.doCollisions(entity);
			}
		}
		
		/**
		 * For outside entities, each axis is corrected only when moving toward the dome from the
		 * side where the previous coordinate lay. Example: a 0.6-wide entity moving +X at 0.5 into
		 * a wall at X 10 is placed at 9.7 with X motion -0.05. Inside entities are corrected on
		 * any protrusion, whatever their motion. Position and motion are written only when
		 * something changed.
		 */
		private void doCollisions(Entity entity)
		{
			AABB domeBox = this.m_20191_();
			AABB entityBox = entity.m_20191_();

			boolean inside = this.entitiesInside.contains(entity);
			double targetX = entity.m_20185_();
			double targetY = entity.m_20186_();
			double targetZ = entity.m_20189_();
			Vec3 motion = entity.m_20184_();
			boolean corrected = false;

			if (!inside)
			{
				boolean wasInsideX = entity.f_19854_ >= domeBox.f_82288_ && entity.f_19854_ <= domeBox.f_82291_;
				boolean wasInsideY = entity.f_19855_ >= domeBox.f_82289_ && entity.f_19855_ <= domeBox.f_82292_;
				boolean wasInsideZ = entity.f_19856_ >= domeBox.f_82290_ && entity.f_19856_ <= domeBox.f_82293_;

				// The previous X minus half the width is the previous near edge; requiring it
				// outside the wall keeps entities already past it from being pulled back.
				if (motion.f_82479_ > 0.0D && entityBox.f_82291_ > domeBox.f_82288_ && entity.f_19854_ - entity.m_20205_() / 2.0D < domeBox.f_82288_ && overlapsY(entityBox, domeBox) && overlapsZ(entityBox, domeBox))
				{
					targetX = domeBox.f_82288_ - entity.m_20205_() * 0.5D;
					motion = new Vec3(motion.f_82479_ * -0.1D, motion.f_82480_, motion.f_82481_);
					corrected = true;
				}
				else if (motion.f_82479_ < 0.0D && entityBox.f_82288_ < domeBox.f_82291_ && entity.f_19854_ + entity.m_20205_() / 2.0D > domeBox.f_82291_ && overlapsY(entityBox, domeBox) && overlapsZ(entityBox, domeBox))
				{
					targetX = domeBox.f_82291_ + entity.m_20205_() * 0.5D;
					motion = new Vec3(motion.f_82479_ * -0.1D, motion.f_82480_, motion.f_82481_);
					corrected = true;
				}
				
				if (motion.f_82481_ > 0.0D && entityBox.f_82293_ > domeBox.f_82290_ && entity.f_19856_ - entity.m_20205_() / 2.0D < domeBox.f_82290_ && overlapsY(entityBox, domeBox) && overlapsX(entityBox, domeBox))
				{
					targetZ = domeBox.f_82290_ - entity.m_20205_() * 0.5D;
					motion = new Vec3(motion.f_82479_, motion.f_82480_, motion.f_82481_ * -0.1D);
					corrected = true;
				}
				else if (motion.f_82481_ < 0.0D && entityBox.f_82290_ < domeBox.f_82293_ && entity.f_19856_ + entity.m_20205_() / 2.0D > domeBox.f_82293_ && overlapsY(entityBox, domeBox) && overlapsX(entityBox, domeBox))
				{
					targetZ = domeBox.f_82293_ + entity.m_20205_() * 0.5D;
					motion = new Vec3(motion.f_82479_, motion.f_82480_, motion.f_82481_ * -0.1D);
					corrected = true;
				}

				// A rise into the underside bounces down at 80% speed; a fall onto the top lands
				// the entity there with vertical motion zeroed.
				if (motion.f_82480_ > 0.0D && entityBox.f_82292_ > domeBox.f_82289_ && entity.f_19855_ < domeBox.f_82289_ && overlapsX(entityBox, domeBox) && overlapsZ(entityBox, domeBox))
				{
					targetY = domeBox.f_82289_ - entity.m_20206_();
					motion = new Vec3(motion.f_82479_, motion.f_82480_ * -0.8D, motion.f_82481_);
					corrected = true;
				}
				else if (motion.f_82480_ < 0.0D && entityBox.f_82289_ < domeBox.f_82292_ && entity.f_19855_ + entity.m_20206_() > domeBox.f_82292_ && overlapsX(entityBox, domeBox) && overlapsZ(entityBox, domeBox))
				{
					targetY = domeBox.f_82292_;
					motion = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
					entity.m_6853_(true);
					corrected = true;
				}
				else if (wasInsideX && wasInsideY && wasInsideZ && !fullyInside(domeBox, entityBox))
				{
					Vec3 clamped = clampOutside(entity, domeBox, entityBox);
					targetX = clamped.f_82479_;
					targetY = clamped.f_82480_;
					targetZ = clamped.f_82481_;
					corrected = true;
				}
			}
			else
			{
				// The entity is pushed back inside by half its width from the wall it crossed. The
				// floor case lands it and the ceiling case bounces it down.
				if (entityBox.f_82288_ < domeBox.f_82288_)
				{
					targetX = domeBox.f_82288_ + entity.m_20205_() * 0.5D;
					motion = new Vec3(motion.f_82479_ * -0.1D, motion.f_82480_, motion.f_82481_);
					corrected = true;
				}
				else if (entityBox.f_82291_ > domeBox.f_82291_)
				{
					targetX = domeBox.f_82291_ - entity.m_20205_() * 0.5D;
					motion = new Vec3(motion.f_82479_ * -0.1D, motion.f_82480_, motion.f_82481_);
					corrected = true;
				}

				if (entityBox.f_82290_ < domeBox.f_82290_)
				{
					targetZ = domeBox.f_82290_ + entity.m_20205_() * 0.5D;
					motion = new Vec3(motion.f_82479_, motion.f_82480_, motion.f_82481_ * -0.1D);
					corrected = true;
				}
				else if (entityBox.f_82293_ > domeBox.f_82293_)
				{
					targetZ = domeBox.f_82293_ - entity.m_20205_() * 0.5D;
					motion = new Vec3(motion.f_82479_, motion.f_82480_, motion.f_82481_ * -0.1D);
					corrected = true;
				}

				if (entityBox.f_82289_ < domeBox.f_82289_)
				{
					targetY = domeBox.f_82289_;
					motion = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
					entity.m_6853_(true);
					corrected = true;
				}
				else if (entityBox.f_82292_ > domeBox.f_82292_)
				{
					targetY = domeBox.f_82292_ - entity.m_20206_();
					motion = new Vec3(motion.f_82479_, motion.f_82480_ * -0.8D, motion.f_82481_);
					corrected = true;
				}
			}

			if (corrected) {
				entity.m_20256_(motion);
				entity.m_6034_(targetX, targetY, targetZ);
				entity.f_19812_ = true;
			}
		}

		private static boolean overlapsX(AABB entityBox, AABB domeBox) {
			return entityBox.f_82291_ > domeBox.f_82288_ && entityBox.f_82288_ < domeBox.f_82291_;
		}

		private static boolean overlapsY(AABB entityBox, AABB domeBox) {
			return entityBox.f_82292_ > domeBox.f_82289_ && entityBox.f_82289_ < domeBox.f_82292_;
		}

		private static boolean overlapsZ(AABB entityBox, AABB domeBox) {
			return entityBox.f_82293_ > domeBox.f_82290_ && entityBox.f_82290_ < domeBox.f_82293_;
		}

		/**
		 * Bounds are inclusive, so a box touching a wall still counts as inside.
		 */
		private static boolean fullyInside(AABB domeBox, AABB entityBox) {
			return entityBox.f_82288_ >= domeBox.f_82288_
				&& entityBox.f_82291_ <= domeBox.f_82291_
				&& entityBox.f_82289_ >= domeBox.f_82289_
				&& entityBox.f_82292_ <= domeBox.f_82292_
				&& entityBox.f_82290_ >= domeBox.f_82290_
				&& entityBox.f_82293_ <= domeBox.f_82293_;
		}

		/**
		 * Picks the side face with the smallest overlap depth and places the entity just outside
		 * it, leaving Y as it is. Example: entity X 10.5 to 11.1 in dome X 10 to 19.6 gives left
		 * 1.1 and right 9.1. Ties resolve left, right, north, then south.
		 */
		private static Vec3 clampOutside(Entity entity, AABB domeBox, AABB entityBox) {
			double left = Math.abs(entityBox.f_82291_ - domeBox.f_82288_);
			double right = Math.abs(domeBox.f_82291_ - entityBox.f_82288_);
			double north = Math.abs(entityBox.f_82293_ - domeBox.f_82290_);
			double south = Math.abs(domeBox.f_82293_ - entityBox.f_82290_);
			double min = Math.min(Math.min(left, right), Math.min(north, south));
			if (min == left) {
				return new Vec3(domeBox.f_82288_ - entity.m_20205_() * 0.5D, entity.m_20186_(), entity.m_20189_());
			}
			if (min == right) {
				return new Vec3(domeBox.f_82291_ + entity.m_20205_() * 0.5D, entity.m_20186_(), entity.m_20189_());
			}
			if (min == north) {
				return new Vec3(entity.m_20185_(), entity.m_20186_(), domeBox.f_82290_ - entity.m_20205_() * 0.5D);
			}
			return new Vec3(entity.m_20185_(), entity.m_20186_(), domeBox.f_82293_ + entity.m_20205_() * 0.5D);
		}
		
		@Override
		public double m_6048_()
		{
			return this.m_20206_();
		}
		
		/**
		 * Both removal paths shatter before calling the base, while the dome's position and
		 * summoner are still readable.
		 */
		@Override
		public void m_142687_(Entity.RemovalReason reason)
		{
			this.shatterAndCleanup();
			
			super.m_142687_(reason);
		}
		
		@Override
		public void m_6667_(DamageSource source)
		{
			this.shatterAndCleanup();
			
			super.m_6667_(source);
		}

		/**
		 * Skipped when m_5776_ is true. The effect is removed only if the summoner still has it.
		 */
		private void shatterAndCleanup() {
			if (this.m_9236_().m_5776_() || this.shattered) {
				return;
			}
			this.shattered = true;
			this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					ModSounds.ICE_SHOOT_SMALL.get(), SoundSource.NEUTRAL, 0.8F,
					this.f_19796_.m_188501_() * 0.4F + 0.8F);

			// The bound is re-drawn each time the loop condition is evaluated.
			for (int i = 0; i < this.f_19796_.m_188503_(SHATTER_RANDOM_SHARDS) + SHATTER_MIN_SHARDS; i++)
			{
				// Shards start inside the dome's footprint and height, with horizontal speed
				// within ±0.025.
				EntityIceSpear.EC.spawnShatteredShard(this.m_9236_(),
					this.m_20185_() + this.m_20205_() * (this.f_19796_.m_188501_() - 0.5F),
					this.m_20186_() + this.m_20206_() * this.f_19796_.m_188501_(),
					this.m_20189_() + this.m_20205_() * (this.f_19796_.m_188501_() - 0.5F),
					(this.f_19796_.m_188500_() - 0.5D) * 0.05D,
					0.0D,
					(this.f_19796_.m_188500_() - 0.5D) * 0.05D);
			}

			LivingEntity summoner = this.getSummoner();
			if (summoner != null && summoner.m_21023_(MobEffects.f_19609_))
			{
				summoner.m_21195_(MobEffects.f_19609_);
			}
		}
		
		/**
		 * Only the volley time survives loading; clearing the list and reopening the collection
		 * window lets entities fully inside at that point be recollected.
		 */
		@Override
		public void m_7378_(CompoundTag nbt)
		{
			super.m_7378_(nbt);
			
			this.shootSpearsTime = nbt.m_128451_("shootSpearsTime");
			this.entitiesInside.clear();
			this.insideCollectionTicks = 5;
		}

		@Override
		public void m_7380_(CompoundTag nbt)
		{
			super.m_7380_(nbt);

			nbt.m_128405_("shootSpearsTime", this.shootSpearsTime);
			// entitiesInside is regenerated after load.
		}

		/**
		 * A shooter not riding anything raises a new dome at its feet, 0.1 lower. A shooter riding
		 * a dome starts a volley from it. Riding anything else fails.
		 */
		public static class Jutsu implements ItemJutsu.IJutsuCallback
		{
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity shooter, float power)
			{
				if (!shooter.m_20159_())
				{
					return this.createJutsu(shooter, shooter.m_20185_(), shooter.m_20186_() - 0.1D, shooter.m_20189_()) != null;
				}
				else if (shooter.m_20202_() instanceof EC)
				{
					EC dome = (EC) shooter.m_20202_();
					dome.shootSpears();
					
					return true;
				}
				
				return false;
			}
			
			/**
			 * The sound plays before the spawn attempt, so it plays even when m_7967_ fails and
			 * null is returned.
			 */
			@Nullable
			public EC createJutsu(LivingEntity shooter, double x, double y, double z) 
			{
				shooter.m_9236_().m_6263_(null, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), ModSounds.MAKYOHYOSHO.get(), SoundSource.NEUTRAL, 1.0F, 0.9F);
				
				EC entity = new EC(shooter, x, y, z);
				
				return shooter.m_9236_().m_7967_(entity) ? entity : null;
			}
		}

		/**
		 * The handlers are instance methods, so an instance is what has to be registered on the
		 * Forge event bus.
		 */
		public static class IceDomeLivingHook {
			@SubscribeEvent
			public void onIceDomeAttackEntity(AttackEntityEvent event) {
				if (!(event.getTarget() instanceof EC) || event.getEntity().m_9236_().m_5776_()) {
					return;
				}
				Player player = event.getEntity();
				EC dome = (EC) event.getTarget();
				LivingEntity summoner = dome.getSummoner();
				if (summoner == null || !summoner.equals(player)) {
					return;
				}
				LivingEntity target = dome.getLookedAtInsideTarget(player, 12.0D);
				if (target != null) {
					event.setCanceled(true);
					player.m_5706_(target);
				}
			}

			@SubscribeEvent
			public void onIceDomeAttackedInsideDome(LivingAttackEvent event) {
				LivingEntity target = event.getEntity();
				if (target.m_9236_().m_5776_() || target instanceof EC) {
					return;
				}
				List<EC> domes = target.m_9236_().m_45976_(EC.class, target.m_20191_().m_82400_(8.0D));
				if (domes.isEmpty()) {
					return;
				}
				EC dome = domes.get(0);
				Entity attacker = event.getSource().m_7639_();
				LivingEntity summoner = dome.getSummoner();
				boolean targetInside = dome.entitiesInside.contains(target);
				boolean attackerInside = attacker instanceof LivingEntity && dome.entitiesInside.contains(attacker);
				boolean crossBoundaryAttack = attacker != null && targetInside != attackerInside;
				if (!crossBoundaryAttack || (summoner != null && summoner.equals(attacker))) {
					return;
				}
				if (summoner != null && target.equals(summoner)) {
					return;
				}
				event.setCanceled(true);
				dome.m_6469_(event.getSource(), event.getAmount());
			}
		}
	}

	private EntityIceDome() { }
}
