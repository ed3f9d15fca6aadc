/*
 * Drives an enemy that fights by calling up one giant animal at a time: a dog, a chameleon or a
 * bird. The AI asks nydoAICanUseJutsu and nydoAITryCastJutsu, which call m_6504_; that pays
 * chakra, picks and places an animal and holds it as pending. Each m_8024_ tick counts down the
 * cooldown and the pending delay, hands the animal to the level, then keeps it aimed at this
 * entity's target. The animal is tracked by reference and by UUID; the UUID, kind, cooldown and
 * sequence are saved, while pending state is dropped on load.
 */
package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;

public class EntityPainAnimal {

	/**
	 * Never instantiated; the class only groups EntityCustom.
	 */
	private EntityPainAnimal() {
	}

	public static class EntityCustom extends EntityPainPathBase {

		/**
		 * Ticks between the cast and the animal entering the level, and also the short retry
		 * cooldown after a failed placement or a failed m_7967_.
		 */
		private static final int SUMMON_DELAY = 20;
		/**
		 * Set on a good cast and counted down in step with the delay, so 80 ticks remain when the
		 * animal appears.
		 */
		private static final int SUMMON_COOLDOWN = 100;
		/**
		 * Counts getSummonedEntity calls that miss the UUID, not ticks, since the AI checks call
		 * it as well as m_8024_.
		 */
		private static final int STALE_UUID_TICKS = 100;

		private EntitySummonAnimal.Base summonedEntity;
		@Nullable
		private UUID summonedEntityUuid;
		/**
		 * Last kind chosen, used to avoid the same kind twice; it is set at choice time even if
		 * placement then fails.
		 */
		private SummonKind summonedKind;
		private int missingSummonTicks;
		/**
		 * Created and placed but not yet passed to the level; at most one exists, and every cast
		 * path refuses while it is set.
		 */
		private EntitySummonAnimal.Base pendingSummon;
		private SummonKind pendingKind;
		private int pendingSummonTicks;
		private int summonCooldown;
		/**
		 * Saved rotation counter that chooseSummonKind uses when the chosen kind would repeat.
		 */
		private int summonSequence;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
			super(type, world, 2, 120, 7000, NYDOAINinjaPresets.PAIN_ANIMAL);
		}

		public EntityCustom(Level world) {
			this(ModEntities.PAIN_ANIMAL.get(), world);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityPainPathBase.createAttributes()
					.m_22268_(Attributes.f_22281_, 10.0D)
					.m_22268_(Attributes.f_22279_, 0.5D);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
		}

		@Override
		public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
			// Needs the summon jutsu id, a target that passes m_6084_, an m_20280_ value above 64,
			// no pending or tracked animal, and an expired cooldown; a value of exactly 64 is
			// refused.
			return NYDOAINinjaPresets.PAIN_ANIMAL_SUMMON_ID.equals(jutsu.id())
					&& target != null && target.m_6084_()
					&& this.m_20280_(target) > 64.0D
					&& this.pendingSummon == null
					&& !this.hasLivingSummon()
					&& this.summonCooldown <= 0;
		}

		@Override
		public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
			if (!nydoAICanUseJutsu(jutsu, target)) {
				return false;
			}
			// A factor of 1 clears the 0.4 floor in m_6504_; since m_6504_ returns nothing and may
			// still stop on chakra or placement, success is judged by pendingSummon.
			this.m_6504_(target, 1);
			return this.pendingSummon != null;
		}

		@Override
		public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
				NYDOAIActionMarker marker, LivingEntity victim) {
			return false;
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();

			// The cooldown drops before the pending delay, so both move once per tick.
			if (this.summonCooldown > 0) {
				this.summonCooldown--;
			}
			this.tickPendingSummon();

			EntitySummonAnimal.Base summon = this.getSummonedEntity();
			LivingEntity target = this.m_5448_();
			if (summon != null && target != null && target.m_6084_()) {
				summon.m_6710_(target);
			}
			// Calls m_7998_ again whenever m_20202_ is not the animal, re-linking after any break.
			if (summon != null && summon.m_6084_() && this.m_20202_() != summon) {
				this.m_7998_(summon, true);
			}
		}

		@Override
		public void m_6504_(LivingEntity target, float distanceFactor) {
			// Repeats the nydoAICanUseJutsu guards except distance, because other callers can
			// reach this method directly.
			if (target == null || !target.m_6084_() || distanceFactor <= 0.4F
					|| this.pendingSummon != null || this.hasLivingSummon() || this.summonCooldown > 0) {
				return;
			}
			if (!this.consumeChakra(200.0)) {
				return;
			}

			SummonKind kind = this.chooseSummonKind(target);
			EntitySummonAnimal.Base created = kind.create(this);
			created.m_6710_(target);
			// A failed placement passes the negated cost back to consumeChakra and allows a retry
			// after 20 ticks instead of 100.
			if (!this.placePendingSummon(created, kind)) {
				this.consumeChakra(-200.0);
				this.summonCooldown = SUMMON_DELAY;
				return;
			}

			this.pendingSummon = created;
			this.pendingKind = kind;
			this.pendingSummonTicks = SUMMON_DELAY;
			this.summonCooldown = SUMMON_COOLDOWN;
			// One tick beyond the delay, covering the tick on which the animal lands.
			this.standStillFor(SUMMON_DELAY + 1);
			this.m_146926_(60);
			this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					ModSounds.KUCHIYOSENOJUTSU.get(), SoundSource.HOSTILE, 1.0F, 1.3F);
			Particles.spawnParticle(this.m_9236_(), Particles.Types.SEAL_FORMULA, this.m_20185_(),
					this.m_20186_() + 0.015, this.m_20189_(), 1, 0, 0, 0, 0, 0, 0, new int[] {200, 0, 60});
		}

		private void tickPendingSummon() {
			if (this.pendingSummon == null) {
				return;
			}
			// Pre-decrement: from 20, the animal is released on the 20th call.
			if (--this.pendingSummonTicks > 0) {
				return;
			}

			EntitySummonAnimal.Base pending = this.pendingSummon;
			SummonKind kind = this.pendingKind == null ? SummonKind.DOG : this.pendingKind;
			// Cleared before m_7967_, so a refused instance is never tried again.
			this.pendingSummon = null;
			this.pendingKind = null;
			if (this.m_9236_().m_7967_(pending)) {
				this.summonedEntity = pending;
				this.summonedEntityUuid = pending.m_20148_();
				this.summonedKind = kind;
				this.missingSummonTicks = 0;
				this.m_7998_(pending, true);
			} else {
				this.consumeChakra(-200.0);
				// Caps the cooldown, which is 80 at this point, down to 20 so a new cast comes
				// soon.
				this.summonCooldown = Math.min(this.summonCooldown, SUMMON_DELAY);
			}
		}

		private boolean hasLivingSummon() {
			// A bare UUID counts, so after a reload no new animal comes until it resolves or goes
			// stale.
			return this.getSummonedEntity() != null || this.summonedEntityUuid != null;
		}

		@Nullable
		private EntitySummonAnimal.Base getSummonedEntity() {
			if (this.summonedEntity != null && this.summonedEntity.m_6084_()) {
				return this.summonedEntity;
			}
			this.summonedEntity = null;
			if (this.summonedEntityUuid == null) {
				this.missingSummonTicks = 0;
				return null;
			}

			// Searches each level from m_129785_; one only in another level is discarded and
			// forgotten, and any other entity under that UUID, such as one dead or owned
			// elsewhere, clears the record.
			if (this.m_9236_() instanceof ServerLevel serverLevel && serverLevel.m_7654_() != null) {
				for (ServerLevel level : serverLevel.m_7654_().m_129785_()) {
					Entity entity = level.m_8791_(this.summonedEntityUuid);
					if (entity instanceof EntitySummonAnimal.Base summon
							&& summon.m_6084_() && this.m_20148_().equals(summon.getOwnerId())) {
						if (summon.m_9236_() != this.m_9236_()) {
							summon.m_146870_();
							this.clearSummonReference();
							return null;
						}
						this.summonedEntity = summon;
						this.missingSummonTicks = 0;
						return summon;
					}
					if (entity != null) {
						this.clearSummonReference();
						return null;
					}
				}
			}

			// Reached when no level has the UUID, or off the server; after 101 misses the record
			// is dropped.
			if (++this.missingSummonTicks > STALE_UUID_TICKS) {
				this.clearSummonReference();
			}
			return null;
		}

		private void clearSummonReference() {
			this.summonedEntity = null;
			this.summonedEntityUuid = null;
			this.summonedKind = null;
			this.missingSummonTicks = 0;
		}

		private SummonKind chooseSummonKind(LivingEntity target) {
			double distSqr = this.m_20280_(target);
			SummonKind contextual;
			// BIRD if the target fails m_20096_, stands over 5 above, or distSqr tops 900;
			// CHAMELEON if distSqr is under 144 and m_142582_ holds; otherwise DOG.
			if (!target.m_20096_() || target.m_20186_() - this.m_20186_() > 5.0D || distSqr > 900.0D) {
				contextual = SummonKind.BIRD;
			} else if (distSqr < 144.0D && this.m_142582_(target)) {
				contextual = SummonKind.CHAMELEON;
			} else {
				contextual = SummonKind.DOG;
			}

			if (contextual == this.summonedKind) {
				// Rotates by values() order; with a sequence of 0 this gives index 1, CHAMELEON,
				// which can still equal the last kind.
				contextual = SummonKind.values()[Math.floorMod(++this.summonSequence, SummonKind.values().length)];
			}
			this.summonedKind = contextual;
			return contextual;
		}

		private boolean placePendingSummon(EntitySummonAnimal.Base created, SummonKind kind) {
			float yaw = Mth.m_14177_(this.m_146908_());
			Vec3 look = Vec3.m_82498_(0.0F, yaw);
			// A horizontal vector at right angles to look, giving side spots; candidates run own
			// spot, 2.5 ahead, behind, then each side.
			Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
			Vec3[] candidates = new Vec3[] {
				this.m_20182_(),
				this.m_20182_().m_82549_(look.m_82490_(2.5D)),
				this.m_20182_().m_82549_(look.m_82490_(-2.5D)),
				this.m_20182_().m_82549_(right.m_82490_(2.5D)),
				this.m_20182_().m_82549_(right.m_82490_(-2.5D))
			};
			for (Vec3 candidate : candidates) {
				// Birds are tried 3 higher at every spot.
				double y = kind == SummonKind.BIRD ? candidate.f_82480_ + 3.0D : candidate.f_82480_;
				created.m_7678_(candidate.f_82479_, y, candidate.f_82481_, yaw, 0.0F);
				created.m_20256_(Vec3.f_82478_);
				if (this.m_9236_().m_45756_(created, created.m_20191_())) {
					return true;
				}
			}
			// Last resort: own position, checked with a slightly shrunken box
			created.m_7678_(this.m_20185_(), kind == SummonKind.BIRD ? this.m_20186_() + 3.0D : this.m_20186_(),
					this.m_20189_(), yaw, 0.0F);
			created.m_20256_(Vec3.f_82478_);
			return this.m_9236_().m_45756_(created, created.m_20191_().m_82400_(-0.2D));
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// A pending animal was never given to the level, so dropping it is enough; a live one
			// is discarded with this entity.
			if (!this.m_9236_().m_5776_() && reason.m_146965_()) {
				this.pendingSummon = null;
				EntitySummonAnimal.Base summon = this.getSummonedEntity();
				if (summon != null) {
					summon.m_146870_();
				}
				this.clearSummonReference();
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_7380_(CompoundTag compound) {
			super.m_7380_(compound);
			// UUID and kind are written only when set; the pending animal is never saved.
			if (this.summonedEntityUuid != null) {
				compound.m_128362_("AnimalSummonUUID", this.summonedEntityUuid);
			}
			if (this.summonedKind != null) {
				compound.m_128359_("AnimalSummonType", this.summonedKind.name());
			}
			compound.m_128405_("AnimalSummonCooldown", this.summonCooldown);
			compound.m_128405_("AnimalSummonSequence", this.summonSequence);
		}

		@Override
		public void m_7378_(CompoundTag compound) {
			super.m_7378_(compound);
			this.summonedEntityUuid = compound.m_128403_("AnimalSummonUUID") ? compound.m_128342_("AnimalSummonUUID") : null;
			// byName turns an empty or unknown name into null instead of throwing.
			this.summonedKind = SummonKind.byName(compound.m_128461_("AnimalSummonType"));
			this.pendingKind = null;
			this.pendingSummonTicks = 0;
			this.summonCooldown = compound.m_128451_("AnimalSummonCooldown");
			this.summonSequence = compound.m_128451_("AnimalSummonSequence");
			this.pendingSummon = null;
			this.missingSummonTicks = 0;
		}

		/**
		 * Constant order drives the rotation in chooseSummonKind, and name() is what gets saved,
		 * so renaming one breaks saved data.
		 */
		private enum SummonKind {
			DOG {
				@Override
				EntitySummonAnimal.Base create(LivingEntity owner) {
					return new EntityGiantDog2h.EntityCustom(owner);
				}
			},
			CHAMELEON {
				@Override
				EntitySummonAnimal.Base create(LivingEntity owner) {
					return new EntityGiantChameleon.EntityCustom(owner);
				}
			},
			BIRD {
				@Override
				EntitySummonAnimal.Base create(LivingEntity owner) {
					return new EntityGiantBird.EntityCustom(owner);
				}
			};

			abstract EntitySummonAnimal.Base create(LivingEntity owner);

			@Nullable
			static SummonKind byName(String name) {
				if (name == null || name.isEmpty()) {
					return null;
				}
				try {
					return SummonKind.valueOf(name);
				} catch (IllegalArgumentException ignored) {
					return null;
				}
			}
		}
	}
}
