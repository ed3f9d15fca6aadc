/*
 * Implements a swarm jutsu in which one controller entity (EC) releases many small bug entities
 * (EntityCustom) that fly to a chosen living target, drain its chakra and carry it back to the
 * caster. Jutsu.createJutsu picks the target with a widened look ray and spawns EC. On each server
 * tick EC releases a batch of bugs, steers every live bug whose controllerId matches its own
 * entity id, and moves itself to the centre of the box enclosing the swarm. Bugs are linked only
 * by stored entity ids, so EC finds them by searching around itself rather than holding
 * references. Once EC is returning, bugs fly back to the user, deposit their chakra and vanish,
 * and EC removes itself when none remain.
 */
package net.quavivel.entity;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityKikaichu {
	/**
	 * Ticks, counted by the controller's own tick counter, after which it stops chasing and
	 * recalls the swarm even if the target still lives; Jutsu also jumps the counter to this value
	 * to force a recall.
	 */
	private static final int MAX_TIME = 600;

	/**
	 * Kikaichu controller. Spawns up to five EntityCustom swarm particles per tick
	 * until {@link #total} is reached, steers each active particle toward the
	 * target (or back to the user), latches particles that touch the target, and
	 * despawns once it is returning and no particles are left.
	 */
	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Entity ids looked up in the level each tick; -1 means none, so a controller built by the
		 * type-only constructor finds no user and discards itself on its first server tick.
		 */
		private int userId = -1;
		private int targetId = -1;
		/**
		 * total is how many bugs this cast will release and spawned is how many have been released
		 * so far; spawnNewParticles stops when they meet.
		 */
		private int total;
		private int spawned;
		/**
		 * Nothing in this class clears returning once it is set, so a recall cannot be undone.
		 */
		private boolean returning;
		/**
		 * Box enclosing all bugs after the last updateSwarm; it is not saved, so after loading it
		 * is null and the controller keeps its position until bugs are found again.
		 */
		private AABB swarmBorder;

		public EC(EntityType<? extends EC> type, Level world) {
			super(type, world);
			this.f_19794_ = true;
		}

		/**
		 * Power maps to bug count at 50 per unit, clamped to 1..180: power 2.5 gives 125, power 10
		 * gives 500 which clamps to 180, and power 0 still gives 1.
		 */
		public EC(LivingEntity shooter, LivingEntity target, float original) {
			this(ModEntities.BUGBALL.get(), shooter.m_9236_());
			this.userId = shooter.m_19879_();
			this.targetId = target.m_19879_();
			this.total = Math.max(1, Math.min((int) (original * 50f), 180));
			Vec3 src = getUserVector(shooter);
			this.m_6034_(src.f_82479_, src.f_82480_, src.f_82481_);
			// Starts the swarm box as a 0.1-block cube at the launch point, so tick has a box
			// before any bug exists.
			this.swarmBorder = AABB.m_165882_(src, 0.1, 0.1, 0.1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Override
		protected void m_8097_() {
		}

		@Nullable
		private LivingEntity getUser() {
			Entity e = m_9236_().m_6815_(this.userId);
			return e instanceof LivingEntity l ? l : null;
		}

		@Nullable
		private LivingEntity getTarget() {
			Entity e = m_9236_().m_6815_(this.targetId);
			return e instanceof LivingEntity l ? l : null;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (m_9236_().m_5776_())
				return;
			LivingEntity user = getUser();
			LivingEntity target = getTarget();
			// A dead or missing user ends the jutsu outright; the removal override then discards
			// its bugs.
			if (user == null || !user.m_6084_()) {
				m_146870_();
				return;
			}
			final Vec3 src = getUserVector(user);
			// The target counts only while it is alive and before MAX_TIME; at tick 600 hasTarget
			// is false even for a healthy target.
			boolean hasTarget = target != null && target.m_6084_() && this.f_19797_ < MAX_TIME;
			if (!hasTarget)
				this.returning = true;
			this.spawnNewParticles(user, src);
			this.updateSwarm(user, hasTarget ? target : user, src, hasTarget);
			// Moves the controller to the swarm's centre so getParticles, which searches around
			// the controller's box, keeps the bugs in range as they travel.
			if (this.swarmBorder != null) {
				this.m_20011_(this.swarmBorder);
				Vec3 c = this.swarmBorder.m_82399_();
				this.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
			}
			// Runs after updateSwarm, so bugs discarded on arrival this tick already count as gone
			// and the controller leaves on the same tick.
			if (this.returning && this.getParticles().isEmpty())
				this.m_146870_();
		}

		/**
		 * Releases at most five bugs per tick from the launch point, each with a random sideways
		 * push of up to 0.4, an upward 0.4, a size from 0.9 to 1.1 and a 3600-tick lifetime; 180
		 * bugs take 36 ticks to release.
		 */
		private void spawnNewParticles(LivingEntity user, Vec3 src) {
			int spawnCount = 0;
			while (this.spawned < this.total && spawnCount < 5) {
				double mx = (this.f_19796_.m_188500_() - 0.5) * 0.8;
				double mz = (this.f_19796_.m_188500_() - 0.5) * 0.8;
				EntityCustom e = new EntityCustom(user, this, src.f_82479_, src.f_82480_, src.f_82481_, mx, 0.4, mz,
						1 + (this.f_19796_.m_188501_() - 0.5f) * 0.2f, 60 * 60);
				m_9236_().m_7967_(e);
				spawnCount++;
				this.spawned++;
			}
		}

		/**
		 * Finds live bugs by controllerId within 6*16 = 96 blocks of the controller's box; bugs
		 * farther away are no longer steered and time out on their own.
		 */
		private List<EntityCustom> getParticles() {
			return m_9236_().m_6443_(EntityCustom.class, m_20191_().m_82400_(6 * 16),
					e -> e.controllerId == this.m_19879_() && e.m_6084_());
		}

		/**
		 * chaseMode is on when the centre of the box enclosing all bugs lies inside the target's
		 * box, meaning the swarm has engulfed the target; bugs then slow from 1.5 to 0.2, jitter
		 * less, and the target is weighed down and hurt.
		 */
		private void updateSwarm(LivingEntity shooter, LivingEntity target, Vec3 src, boolean hasTarget) {
			List<EntityCustom> knives = getParticles();
			if (knives.isEmpty())
				return;
			// Buzzes every other tick at a volume that grows with swarm size up to 80 bugs (80 *
			// 0.0015 = 0.12) and a pitch between 0.8 and 1.2.
			if (this.f_19797_ % 2 == 0) {
				SoundEvent buzz = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:bugs"));
				if (buzz != null) {
					EntityCustom k0 = knives.get(0);
					m_9236_().m_6263_(null, k0.m_20185_(), k0.m_20186_(), k0.m_20189_(), buzz, SoundSource.BLOCKS,
							Math.min(knives.size(), 80) * 0.0015f, this.f_19796_.m_188501_() * 0.4f + 0.8f);
				}
			}
			AABB allKnives = knives.get(0).m_20191_();
			for (EntityCustom k : knives)
				allKnives = allKnives.m_82367_(k.m_20191_());
			AABB targetBorder = target.m_20191_();
			boolean chaseMode = hasTarget && targetBorder.m_82390_(allKnives.m_82399_());
			for (EntityCustom knife : knives) {
				Vec3 dest;
				float speed, scatter;
				// A bug that has started returning keeps returning even while the controller still
				// has a target, because knife.returning is never reset here.
				if (!hasTarget || this.returning || knife.returning) {
					dest = src;
					speed = 0.6f;
					scatter = 0.05f;
					knife.returning = true;
				} else {
					// Each bug aims at a fresh random point on the target's surface every tick,
					// which spreads the swarm over the target.
					dest = this.randomPosOnBox(targetBorder);
					speed = chaseMode ? 0.2f : 1.5f;
					scatter = chaseMode ? 0.01f : 0.05f;
					// A bug touching the target's box grown by 0.2 drains once at once and then
					// latches; latched bugs are still pushed here, but their own tick pins them to
					// the target.
					if (!knife.isLatched() && knife.m_20191_().m_82381_(targetBorder.m_82400_(0.2))) {
						knife.drainFrom(target);
						knife.latchTo(target);
					}
				}
				Vec3 motion = dest.m_82546_(knife.m_20182_());
				// Skips steering when the bug is almost exactly at the destination, where
				// normalizing a near-zero vector would be unstable.
				if (motion.m_82556_() > 1e-5) {
					// Adds a fixed step of speed * 0.1 toward the destination plus Gaussian noise
					// scaled by scatter; approach speed 1.5 adds 0.15 per tick, which the bug's
					// own 0.8 damping keeps bounded.
					motion = motion.m_82541_().m_82490_(speed * 0.1);
					knife.m_20256_(knife.m_20184_().m_82520_(motion.f_82479_ + this.f_19796_.m_188583_() * scatter,
							motion.f_82480_ + this.f_19796_.m_188583_() * scatter,
							motion.f_82481_ + this.f_19796_.m_188583_() * scatter));
				}
				// A returning bug within 1 block (squared distance below 1) of the launch point is
				// removed and skipped, so it is neither stamped nor added to the box again.
				if (knife.returning && knife.m_20182_().m_82557_(src) < 1) {
					knife.m_146870_();
					continue;
				}
				// A bug left unstamped for over 100 ticks discards itself.
				knife.lastUpdateTime = knife.f_19797_;
				allKnives = allKnives.m_82367_(knife.m_20191_());
			}
			this.swarmBorder = allKnives;
			if (chaseMode && hasTarget) {
				// Heaviness at amplifier 2 for 22 ticks is refreshed every tick while the swarm
				// engulfs the target, and 1 damage credited to the user lands every 20 ticks.
				target.m_7292_(new MobEffectInstance(ModEffects.HEAVINESS.get(), 22, 2, false, false));
				if (this.f_19797_ % 20 == 0)
					target.m_6469_(ItemJutsu.causeJutsuDamage(this, shooter), 1f);
			}
		}

		/**
		 * The user's feet position raised by two-thirds of its height; a 1.8-block-tall user gives
		 * a point 1.2 above the feet.
		 */
		private static Vec3 getUserVector(LivingEntity user) {
			return user.m_20182_().m_82520_(0, user.m_20206_() * 0.6667f, 0);
		}

		/**
		 * Picks one of the six faces uniformly, pins that axis to the box's min or max and lerps
		 * the other two axes from random fractions; case 0 on a box spanning x 2..3 gives x = 2.
		 */
		private Vec3 randomPosOnBox(AABB box) {
			double cx = Mth.m_14139_(this.f_19796_.m_188500_(), box.f_82288_, box.f_82291_);
			double cy = Mth.m_14139_(this.f_19796_.m_188500_(), box.f_82289_, box.f_82292_);
			double cz = Mth.m_14139_(this.f_19796_.m_188500_(), box.f_82290_, box.f_82293_);
			return switch (this.f_19796_.m_188503_(6)) {
				case 0 -> new Vec3(box.f_82288_, cy, cz);
				case 1 -> new Vec3(box.f_82291_, cy, cz);
				case 2 -> new Vec3(cx, box.f_82289_, cz);
				case 3 -> new Vec3(cx, box.f_82292_, cz);
				case 4 -> new Vec3(cx, cy, box.f_82290_);
				default -> new Vec3(cx, cy, box.f_82293_);
			};
		}

		@Override
		public void m_142687_(RemovalReason reason) {
			// Discards the in-range bugs on the server whatever the removal reason, so they are
			// not left drifting until their timeout.
			if (!m_9236_().m_5776_())
				for (EntityCustom k : getParticles())
					k.m_146870_();
			super.m_142687_(reason);
		}

		@Override
		protected void m_7378_(CompoundTag nbt) {
			this.userId = nbt.m_128451_("user");
			this.targetId = nbt.m_128451_("target");
			this.total = nbt.m_128451_("total");
			this.spawned = nbt.m_128451_("spawned");
			this.returning = nbt.m_128471_("returning");
		}

		@Override
		protected void m_7380_(CompoundTag compound) {
			compound.m_128405_("user", this.userId);
			compound.m_128405_("target", this.targetId);
			compound.m_128405_("total", this.total);
			compound.m_128405_("spawned", this.spawned);
			compound.m_128379_("returning", this.returning);
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Aiming at an existing controller recalls it instead of casting again: setting
				// its tick counter to MAX_TIME makes hasTarget false on its next tick.
				HitResult result = objectEntityLookingAtWide(entity, 30d, 1.5d);
				if (result instanceof EntityHitResult ehr) {
					Entity target = ehr.m_82443_();
					if (target instanceof EC ec) {
						ec.returning = true;
						ec.f_19797_ = MAX_TIME;
						return false;
					}
					// Any other living entity except the caster becomes the target, and power sets
					// the bug count in the EC constructor.
					if (target instanceof LivingEntity living && !living.equals(entity)) {
						entity.m_9236_().m_7967_(new EC(entity, living, power));
						return true;
					}
				}
				return false;
			}

			/**
			 * Widens the usual look ray. Starting from the squared distance of a block hit, or
			 * range squared if no block was hit, it tests each pickable entity near the path with
			 * its box grown by expansion and keeps the one the eye-to-end line enters first.
			 * Entities behind the block hit are rejected, and if none qualifies the original ray
			 * result is returned.
			 */
			private HitResult objectEntityLookingAtWide(LivingEntity entity, double range, double expansion) {
				HitResult ray = ProcedureUtils.objectEntityLookingAt(entity, range);
				Vec3 eyes = entity.m_20299_(1);
				Vec3 look = entity.m_20252_(1);
				Vec3 end = eyes.m_82549_(look.m_82490_(range));
				double dist = ray instanceof BlockHitResult br && br.m_6662_() != HitResult.Type.MISS
						? eyes.m_82557_(br.m_82450_())
						: range * range;
				Entity hit = null;
				Vec3 hitPos = null;
				// Candidates come from the caster's box swept along the whole look vector and
				// grown by expansion, so only those reach the clip test.
				AABB path = entity.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(expansion);
				for (Entity e : entity.m_9236_().m_6249_(entity, path,
						e -> e != entity && e.m_6087_())) {
					Optional<Vec3> hp = e.m_20191_().m_82400_(expansion).m_82371_(eyes, end);
					if (hp.isPresent()) {
						double cd = eyes.m_82557_(hp.get());
						if (cd < dist) {
							dist = cd;
							hit = e;
							hitPos = hp.get();
						}
					}
				}
				return hit != null
						? new EntityHitResult(hit, hitPos)
						: ray;
			}

			@Override
			public float getBasePower() {
				return 0f;
			}

			@Override
			public float getPowerupDelay() {
				return 100;
			}

			@Override
			public float getMaxPower() {
				// With 50 bugs per unit of power, the 180-bug cap is already reached at power 3.6
				// of this 10.
				return 10f;
			}
		}
	}

	/**
	 * A single Kikaichu bug. Steered by its controller, it latches onto the target
	 * it touches, drains chakra from living entities it touches (other than its
	 * host), and hands the collected chakra back to the host on contact.
	 */
	public static class EntityCustom extends Entity {
		/**
		 * controllerId is the field EC.getParticles filters on to find this bug.
		 */
		private int hostId = -1;
		private int controllerId = -1;
		/**
		 * Default of 6000 ticks, replaced by any positive maxAge given to the constructor.
		 */
		private int maxAge = 100 * 60;
		/**
		 * Tick at which a controller or the latch last touched this bug; tick discards the bug
		 * once more than 100 ticks have passed since.
		 */
		private int lastUpdateTime;
		/**
		 * Chakra carried, added 0.25 per drain so it stops at 100, and handed to the host on
		 * contact.
		 */
		private double chakra;
		private boolean returning;
		/**
		 * Entity id of the latched target, or -1 when free; latchedTicks counts how long the latch
		 * has held.
		 */
		private int latchedTargetId = -1;
		private int latchedTicks;
		public float prevLimbSwingAmount;
		public float limbSwingAmount;
		public float limbSwing;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
			super(type, world);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EntityCustom(LivingEntity host, EC controller, double px, double py, double pz, double mx, double my,
				double mz, float size, int maxAge) {
			this(ModEntities.KIKAICHU.get(), host.m_9236_());
			this.hostId = host.m_19879_();
			this.controllerId = controller.m_19879_();
			this.m_6034_(px, py, pz);
			this.m_20334_(mx, my, mz);
			this.maxAge = maxAge > 0 ? maxAge : this.maxAge;
			// Box width is 0.1 scaled by size, so sizes from 0.9 to 1.1 give 0.09 to 0.11 blocks;
			// the position is set first because the box is centred on it.
			this.m_20011_(AABB.m_165882_(this.m_20182_(), 0.1 * size, 0.1 * size, 0.1 * size));
		}

		@Override
		protected void m_8097_() {
		}

		@Override
		public boolean m_6087_() {
			// Removed and latched bugs cannot be picked, so the look ray in Jutsu passes over
			// them.
			return !m_213877_() && !isLatched();
		}

		// Kikaichu are not pushable by other entities.
		@Override
		public boolean m_6094_() {
			return false;
		}

		// Kikaichu do not push back on other entities either.
		@Override
		public void m_7334_(Entity entityIn) {
		}

		@Override
		public void m_8119_() {
			// Saves the previous position and rotation before the base tick; updateLimbSwing reads
			// the saved x and z to measure this tick's movement.
			this.f_19854_ = this.m_20185_();
			this.f_19855_ = this.m_20186_();
			this.f_19856_ = this.m_20189_();
			this.f_19860_ = this.m_146909_();
			this.f_19859_ = this.m_146908_();
			super.m_8119_();
			// Reapplied every tick so the bug moves through blocks on its velocity alone.
			this.f_19794_ = true;
			this.m_20242_(true);
			// A latched bug skips movement, damping and the contact and despawn checks below for
			// that tick.
			if (this.tickLatched())
				return;
			this.m_6478_(MoverType.SELF, this.m_20184_());
			this.updateLimbSwing();
			this.updateInFlightRotations();
			// Velocity decays by 20% per tick, so EC's steering must keep pushing for the bug to
			// keep moving.
			this.m_20256_(this.m_20184_().m_82490_(0.8));
			if (!m_9236_().m_5776_()) {
				this.handleChakraContact();
				// Despawns after maxAge ticks, or after 100 ticks without a controller update,
				// which also clears bugs whose controller has gone.
				if (this.f_19797_ > this.maxAge || this.f_19797_ > this.lastUpdateTime + 100)
					m_146870_();
			}
		}

		// Returns true if the latched behavior handled this tick.
		private boolean tickLatched() {
			// Releases the latch when the target is gone or dead, or after 81 ticks, because
			// latchedTicks is compared before it is incremented so values 0 through 80 pass. On
			// release the bug is made visible and returning, and normal flight resumes the same
			// tick.
			if (!this.isLatched())
				return false;
			Entity target = m_9236_().m_6815_(this.latchedTargetId);
			if (!(target instanceof LivingEntity living) || !living.m_6084_() || this.latchedTicks++ > 4 * 20) {
				this.latchedTargetId = -1;
				this.latchedTicks = 0;
				this.returning = true;
				this.m_6842_(false);
				return false;
			}
			// While latched the bug sits hidden at the target's centre with a 0.01-block box and
			// drains on every server tick.
			Vec3 c = living.m_20191_().m_82399_();
			this.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
			this.m_20011_(AABB.m_165882_(c, 0.01, 0.01, 0.01));
			this.m_20256_(Vec3.f_82478_);
			this.m_6842_(true);
			if (!m_9236_().m_5776_()) {
				this.drainFrom(living);
				this.lastUpdateTime = this.f_19797_;
			}
			return true;
		}

		private boolean isLatched() {
			return this.latchedTargetId >= 0;
		}

		/**
		 * Only records the target, hides the bug and stops it; the following ticks do the pinning
		 * and draining in tickLatched.
		 */
		private void latchTo(LivingEntity target) {
			this.latchedTargetId = target.m_19879_();
			this.latchedTicks = 0;
			this.m_6842_(true);
			this.m_20256_(Vec3.f_82478_);
		}

		/**
		 * Handles every living entity overlapping the bug: the host is credited all carried chakra
		 * by consuming its negation and absorbs a returning bug, and any other entity is drained.
		 */
		private void handleChakraContact() {
			Entity e = m_9236_().m_6815_(this.hostId);
			LivingEntity host = e instanceof LivingEntity l ? l : null;
			for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, this.m_20191_())) {
				if (host != null && living.equals(host)) {
					if (this.chakra > 0) {
						Chakra.pathway(host).consume(-this.chakra);
						this.chakra = 0;
					}
					if (this.returning)
						m_146870_();
					continue;
				}
				this.drainFrom(living);
			}
		}

		/**
		 * Never drains the host. Heaviness at amplifier 1 for 22 ticks is applied only when the
		 * entity lacks it or has amplifier 0, leaving a stronger one untouched. Chakra moves 0.25
		 * at a time and only when the victim's consume call succeeds; at 99.75 one more drain
		 * reaches 100 and further drains stop.
		 */
		private void drainFrom(LivingEntity living) {
			Entity e = m_9236_().m_6815_(this.hostId);
			if (e != null && living.equals(e))
				return;
			MobEffectInstance effect = living.m_21124_(ModEffects.HEAVINESS.get());
			if (effect == null || effect.m_19564_() < 1)
				living.m_7292_(new MobEffectInstance(ModEffects.HEAVINESS.get(), 22, 1, false, false));
			if (this.chakra < 100 && Chakra.pathway(living).consume(0.25)) {
				this.chakra += 0.25;
			}
		}

		private void updateLimbSwing() {
			this.prevLimbSwingAmount = this.limbSwingAmount;
			double dx = this.m_20185_() - this.f_19854_;
			double dz = this.m_20189_() - this.f_19856_;
			// dist holds the squared horizontal step; its square root times 4, capped at 1, is the
			// goal, and the swing amount eases 40% of the way there each tick, so a 0.1-block step
			// gives a goal of 0.4.
			float dist = (float) (dx * dx + dz * dz);
			float goal = Math.min(1f, Mth.m_14116_(dist) * 4f);
			this.limbSwingAmount += (goal - this.limbSwingAmount) * 0.4f;
			this.limbSwing += this.limbSwingAmount;
		}

		private void updateInFlightRotations() {
			Vec3 motion = this.m_20184_();
			// Faces the bug along its velocity: yaw is -atan2(x, z) and pitch is -atan2(y,
			// horizontal speed), both in degrees; motion (1, 0, 0) gives yaw -90 and pitch 0.
			// Near-zero motion keeps the previous angles.
			float horizontal = Mth.m_14116_((float) (motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_));
			if (motion.m_82556_() > 1e-5) {
				this.m_146922_((float) (-Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180f / (float) Math.PI)));
				this.m_146926_((float) (-Mth.m_14136_(motion.f_82480_, horizontal) * (180f / (float) Math.PI)));
			}
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			// Four particular damage types from the level's damage sources are ignored; any other
			// hit of at least 1 on the server destroys the bug with one particle puff, and smaller
			// hits report no damage.
			if (source == m_269291_().m_268989_()
					|| source == m_269291_().m_269063_()
					|| source == m_269291_().m_269318_()
					|| source == m_269291_().m_269325_())
				return false;
			if (!m_9236_().m_5776_() && amount >= 1f) {
				this.m_146870_();
				if (m_9236_() instanceof ServerLevel sl)
					sl.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0, 0, 0, 0);
				return true;
			}
			return false;
		}

		@Override
		protected void m_7378_(CompoundTag nbt) {
			this.hostId = nbt.m_128451_("host");
			this.controllerId = nbt.m_128451_("controller");
			this.maxAge = nbt.m_128451_("maxAge");
			this.lastUpdateTime = nbt.m_128451_("lastUpdate");
			this.chakra = nbt.m_128459_("chakra");
			this.returning = nbt.m_128471_("returning");
			// Presence is checked because a missing int reads as 0, which would latch the bug onto
			// entity 0.
			this.latchedTargetId = nbt.m_128441_("latchedTarget") ? nbt.m_128451_("latchedTarget") : -1;
			this.latchedTicks = nbt.m_128451_("latchedTicks");
			// Visibility is restored from the latch state, since a latched bug is hidden.
			this.m_6842_(this.latchedTargetId >= 0);
		}

		@Override
		protected void m_7380_(CompoundTag compound) {
			compound.m_128405_("host", this.hostId);
			compound.m_128405_("controller", this.controllerId);
			compound.m_128405_("maxAge", this.maxAge);
			compound.m_128405_("lastUpdate", this.lastUpdateTime);
			compound.m_128347_("chakra", this.chakra);
			compound.m_128379_("returning", this.returning);
			compound.m_128405_("latchedTarget", this.latchedTargetId);
			compound.m_128405_("latchedTicks", this.latchedTicks);
		}
	}

}
