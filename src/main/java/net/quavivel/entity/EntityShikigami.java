/*
 * Implements a summoned companion, EC, that follows its user. Each tick it copies the user's
 * position and rotation, charges chakra upkeep, and acts on two key flags: it fires spreads of
 * EntityPaperArrow and tries paper binds through EntityPaperBind. EC.Jutsu toggles the technique
 * on and off. It stores the entity's m_19879_ value in the user's persistent data under ID_KEY,
 * and getJutsuEntity, forceDeactivate and the static key handlers read it back through m_6815_.
 * Key state reaches EC only through onJutsuKey1 and onJutsuKey2, which handleSpecialJutsu1 and
 * handleSpecialJutsu2 forward from a player. EC's removal hook clears ID_KEY and FLIGHT from the
 * user whatever path discarded it.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Holder for the nested entity types and the static key routers; the private constructor prevents
 * instances.
 */
public class EntityShikigami {
	private EntityShikigami() {
	}

	public static class EC extends EntityShieldBase implements ItemJutsu.IJutsu {
		/**
		 * Key in the user's persistent data holding the m_19879_ value written by
		 * Jutsu.createJutsu and resolved later through m_6815_.
		 */
		public static final String ID_KEY = "ShikigamiEntityIdKey";
		/**
		 * Ticks that must pass before shooting and binding are enabled; before this, paper sounds
		 * play on ticks where the draw from f_19796_ is below 0.6667.
		 */
		private static final int WARMUP_TICKS = 100;

		/**
		 * Chakra charged per upkeep and per successful bind; shooting costs 5% of it per tick. It
		 * is written to NBT, so a reloaded entity keeps the same cost.
		 */
		private double chakraUsage;
		private boolean key1Pressed;
		private boolean key2Pressed;
		/**
		 * Key 2 state from the previous post-warmup tick; together with key2Pressed it detects a
		 * release, true then false.
		 */
		private boolean lastKey2Pressed;
		/**
		 * Result of the latest shooting check, read through isShooting; it is not saved, so it is
		 * false after a reload until the next tick recomputes it.
		 */
		private boolean shooting;
		/**
		 * Newest bind found after a successful tryCreate; isBinding reports it only while it
		 * passes m_6084_. It is not saved.
		 */
		private EntityPaperBind bindEntity;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.dieOnNoPassengers = false;
			this.m_20242_(true);
			this.f_19794_ = true;
		}

		public EC(Level level) {
			this(ModEntities.SHIKIGAMI.get(), level);
		}

		/**
		 * Attribute f_22276_ gets half of the user's m_21233_ with a floor of 20: a user at 30
		 * gives 20, a user at 60 gives 30. m_21153_ then takes the new m_21233_.
		 */
		public EC(LivingEntity user, double chakraUsageIn) {
			this(user.m_9236_());
			this.setSummoner(user);
			this.chakraUsage = chakraUsageIn;
			this.m_7678_(user.m_20185_(), user.m_20186_(), user.m_20189_(), user.m_146908_(), user.m_146909_());
			this.m_21051_(Attributes.f_22276_).m_22100_(Math.max(user.m_21233_() * 0.5, 20.0));
			this.m_21153_(this.m_21233_());
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityShieldBase.createAttributes().m_22268_(Attributes.f_22280_, 0.6);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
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
		public boolean m_142391_() {
			return false;
		}

		/**
		 * Removes every trace of the technique for a user: the EC under ID_KEY, owned EC and
		 * arrows whose m_19749_ is the user within the user's box grown by 128, and binds through
		 * EntityPaperBind.forceRemoveFor. It then clears ID_KEY and FLIGHT. It returns at once for
		 * a null user or when m_5776_ is true.
		 */
		public static void forceDeactivate(LivingEntity user) {
			if (user == null || user.m_9236_().m_5776_()) {
				return;
			}
			Entity byId = user.m_9236_().m_6815_(user.getPersistentData().m_128451_(ID_KEY));
			if (byId instanceof EC shikigami) {
				shikigami.m_146870_();
			}
			// The area scan also catches owned EC that the single ID_KEY lookup did not find.
			for (EC summoned : user.m_9236_().m_6443_(EC.class, user.m_20191_().m_82400_(128.0),
					entity -> entity.belongsTo(user))) {
				summoned.m_146870_();
			}
			EntityPaperBind.forceRemoveFor(user);
			for (EntityPaperArrow arrow : user.m_9236_().m_6443_(EntityPaperArrow.class,
					user.m_20191_().m_82400_(128.0), candidate -> user.equals(candidate.m_19749_()))) {
				arrow.m_146870_();
			}
			user.getPersistentData().m_128473_(ID_KEY);
			user.m_21195_(ModEffects.FLIGHT.get());
			// Players passing either the f_35937_ or the m_5833_ check keep their ability flags
			// untouched.
			if (user instanceof Player player && !player.m_150110_().f_35937_ && !player.m_5833_()) {
				player.m_150110_().f_35936_ = false;
				player.m_150110_().f_35935_ = false;
				player.m_6885_();
			}
		}

		public boolean belongsTo(LivingEntity user) {
			return user != null && user.equals(this.getSummoner());
		}

		/**
		 * Always returns true; it only stores the flag, which m_8119_ reads on later ticks.
		 */
		public boolean onJutsuKey1(boolean pressed) {
			this.key1Pressed = pressed;
			return true;
		}

		public boolean onJutsuKey2(boolean pressed) {
			this.key2Pressed = pressed;
			return true;
		}

		/**
		 * Discards itself when the summoner is null or fails m_6084_. Otherwise it pins itself to
		 * the user with zero motion, then, when m_5776_ is false, runs warmup sounds, upkeep,
		 * shooting and bind-release handling in that order.
		 */
		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity user = this.getSummoner();
			if (user == null || !user.m_6084_()) {
				if (!this.m_9236_().m_5776_()) {
					this.m_146870_();
				}
				return;
			}

			// Position and motion are set before the m_5776_ return, so both sides keep the entity
			// on the user.
			this.m_7678_(user.m_20185_(), user.m_20186_(), user.m_20189_(), user.m_146908_(), user.m_146909_());
			this.m_20256_(Vec3.f_82478_);
			if (this.m_9236_().m_5776_()) {
				return;
			}

			if (this.f_19797_ < WARMUP_TICKS && this.f_19796_.m_188501_() < 0.6667F) {
				this.playPaperSound(0.8F, this.f_19796_.m_188501_() * 0.4F + 0.9F);
			}

			// Upkeep cost once per second; the jutsu ends when the user runs out of chakra
			if (this.f_19797_ % 20 == 2) {
				// Upkeep is paid on ticks 2, 22, 42 and so on. A failed payment discards the
				// entity, and its removal hook cleans up the user. A successful one renews FLIGHT
				// for 25 ticks, longer than the 20-tick gap, so the effect does not lapse between
				// payments.
				if (!Chakra.pathway(user).consume(this.chakraUsage)) {
					this.m_146870_();
					return;
				}
				user.m_7292_(new MobEffectInstance(ModEffects.FLIGHT.get(), 25, 1, false, false));
				this.spawnAmbientPaper(user);
			}

			// The && order means the 5% cost, for example 0.5 for a usage of 10, is only taken
			// once warmup has passed and key 1 is held. A failed payment stops shooting for that
			// tick without ending the jutsu.
			this.shooting = this.f_19797_ > WARMUP_TICKS && this.key1Pressed
					&& Chakra.pathway(user).consume(this.chakraUsage * 0.05);
			if (this.shooting) {
				this.shootPaperArrows(user);
			}

			// lastKey2Pressed only updates after warmup, so a press and release both inside the
			// warmup trigger nothing.
			if (this.f_19797_ > WARMUP_TICKS) {
				// Releasing key 2 binds the current target
				if (!this.key2Pressed && this.lastKey2Pressed
						&& ItemJutsu.canAffordChakraForJutsu(user, this.chakraUsage)) {
					// A Mob user aims at its m_5448_ when it is set. Otherwise the target is
					// whatever lookedAtTarget returns, possibly null, and tryCreate receives it as
					// is.
					Entity target = user instanceof Mob mob && mob.m_5448_() != null ? mob.m_5448_()
							: lookedAtTarget(user);
					if (EntityPaperBind.tryCreate(user, target)) {
						// Affordability is checked before the attempt, but chakra is only taken
						// after tryCreate succeeds.
						Chakra.pathway(user).consume(this.chakraUsage);
						this.bindEntity = newestBindFor(user, target);
					}
				}
				this.lastKey2Pressed = this.key2Pressed;
			}
		}

		@Nullable
		private static Entity lookedAtTarget(LivingEntity user) {
			// Any hit that is not an EntityHitResult yields null.
			HitResult hit = ProcedureUtils.objectEntityLookingAt(user, 30.0, 3.0, EC.class);
			return hit instanceof EntityHitResult entityHit ? entityHit.m_82443_() : null;
		}

		@Nullable
		private static EntityPaperBind newestBindFor(LivingEntity user, @Nullable Entity target) {
			// Keeps the last matching bind in list order within the user's box grown by 32, so
			// with several matches the last listed wins.
			EntityPaperBind result = null;
			for (EntityPaperBind bind : user.m_9236_().m_45976_(EntityPaperBind.class,
					user.m_20191_().m_82400_(32.0))) {
				if (bind.isBindFor(user, target)) {
					result = bind;
				}
			}
			return result;
		}

		/**
		 * Spawns three arrows per call, and so per tick while shooting, all sharing one shootVec
		 * and the 2.0F and 0.05F arguments to m_6686_.
		 */
		private void shootPaperArrows(LivingEntity user) {
			this.playPaperSound(0.5F, this.f_19796_.m_188501_() * 0.4F + 0.9F);
			Vec3 shootVec = user.m_20252_(1.0F);
			// For a Mob with a target, the direction runs between the two m_146892_ points and is
			// raised by a tenth of the horizontal distance before normalising. A level target 10
			// away horizontally gets +1 upward, about 5.7 degrees.
			if (user instanceof Mob mob && mob.m_5448_() != null) {
				Vec3 toTarget = mob.m_5448_().m_146892_().m_82546_(user.m_146892_());
				shootVec = toTarget.m_82520_(0.0,
						Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_) * 0.1,
						0.0).m_82541_();
			}
			for (int i = 0; i < 3; ++i) {
				// Each arrow starts from a random offset, x in -2.5..2.5 and y in 0.8..1.2,
				// rotated by the negated f_20883_ in radians around the user.
				Vec3 offset = new Vec3((this.f_19796_.m_188501_() - 0.5F) * 5.0, 0.8 + this.f_19796_.m_188501_() * 0.4,
						0.0).m_82524_(-(float) Math.toRadians(user.f_20883_));
				Vec3 pos = user.m_20182_().m_82549_(offset);
				EntityPaperArrow arrow = new EntityPaperArrow(user);
				arrow.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, user.m_146908_(), user.m_146909_());
				arrow.m_6686_(shootVec.f_82479_, shootVec.f_82480_, shootVec.f_82481_, 2.0F, 0.05F);
				this.m_9236_().m_7967_(arrow);
			}
		}

		private void spawnAmbientPaper(LivingEntity user) {
			if (this.f_19797_ % 10 != 0) {
				return;
			}
			Particles.spawnParticle(this.m_9236_(), Particles.Types.PAPER, user.m_20185_(),
					user.m_20186_() + user.m_20206_() * 0.55, user.m_20189_(), 2, user.m_20205_() * 0.4,
					user.m_20206_() * 0.45, user.m_20205_() * 0.4, 0.0, 0.02, 0.0);
		}

		public boolean isShooting() {
			return this.shooting;
		}

		public boolean isBinding() {
			return this.bindEntity != null && this.bindEntity.m_6084_();
		}

		private void playPaperSound(float volume, float pitch) {
			EntityPaperBind.playPaperSound(this.m_9236_(), this.m_20182_(), volume, pitch);
		}

		/**
		 * Shared by every discard path. When m_5776_ is false and a summoner exists, it clears
		 * ID_KEY and FLIGHT, resets player flags with the same checks as forceDeactivate, and
		 * plays a closing sound before calling super.
		 */
		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			LivingEntity user = this.getSummoner();
			if (!this.m_9236_().m_5776_() && user != null) {
				user.getPersistentData().m_128473_(ID_KEY);
				user.m_21195_(ModEffects.FLIGHT.get());
				if (user instanceof Player player && !player.m_150110_().f_35937_ && !player.m_5833_()) {
					player.m_150110_().f_35936_ = false;
					player.m_150110_().f_35935_ = false;
					player.m_6885_();
				}
				this.playPaperSound(0.6F, 0.8F);
			}
			super.m_142687_(reason);
		}

		/**
		 * Restores only the cost and the three key flags; shooting and bindEntity start over after
		 * a reload.
		 */
		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.chakraUsage = tag.m_128459_("chakraUsage");
			this.key1Pressed = tag.m_128471_("key1Pressed");
			this.key2Pressed = tag.m_128471_("key2Pressed");
			this.lastKey2Pressed = tag.m_128471_("lastKey2Pressed");
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128347_("chakraUsage", this.chakraUsage);
			tag.m_128379_("key1Pressed", this.key1Pressed);
			tag.m_128379_("key2Pressed", this.key2Pressed);
			tag.m_128379_("lastKey2Pressed", this.lastKey2Pressed);
		}

		/**
		 * Toggle callback: a cast with no live EC spawns one and records its id, returning true. A
		 * cast while one is active removes it and returns false.
		 */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				if (!this.isActivated(entity)) {
					EC shikigami = createJutsu(entity, ItemNinjutsu.SHIKIGAMI.chakraUsage);
					if (shikigami != null) {
						entity.getPersistentData().m_128405_(ID_KEY, shikigami.m_19879_());
						return true;
					}
					return false;
				}
				this.deactivate(entity);
				return false;
			}

			@Override
			public boolean handlesChakraConsumption() {
				return true;
			}

			@Nullable
			public static EC createJutsu(LivingEntity entity, double chakraUsage) {
				if (!ItemJutsu.canAffordChakraForJutsu(entity, chakraUsage)) {
					return null;
				}
				EC shikigami = new EC(entity, chakraUsage);
				entity.m_9236_().m_7967_(shikigami);
				return shikigami;
			}

			@Nullable
			public Entity getJutsuEntity(LivingEntity entity) {
				// Filters the ID_KEY lookup to EC, so a stored id that now resolves to another
				// entity type yields null.
				Entity found = entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(EC.ID_KEY));
				return found instanceof EC ? found : null;
			}

			@Override
			public boolean isActivated(LivingEntity entity) {
				Entity found = this.getJutsuEntity(entity);
				return found instanceof EC && found.m_6084_();
			}

			@Override
			public void deactivate(LivingEntity entity) {
				Entity found = this.getJutsuEntity(entity);
				if (found != null && !found.m_213877_()) {
					found.m_146870_();
				}
				// ID_KEY is cleared even when no entity was found or the entity was already
				// removed.
				entity.getPersistentData().m_128473_(EC.ID_KEY);
			}
		}
	}

	/**
	 * Projectile with pickup disallowed and m_36781_ set to 2.0 in both constructors. It damages
	 * on an entity hit and discards itself when f_36704_ passes 40 or f_19797_ passes 120.
	 */
	public static class EntityPaperArrow extends AbstractArrow implements ItemJutsu.IJutsu {
		public EntityPaperArrow(EntityType<? extends EntityPaperArrow> type, Level level) {
			super(type, level);
			this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
			this.m_36781_(2.0);
		}

		public EntityPaperArrow(Level level) {
			this(ModEntities.PAPER_ARROW.get(), level);
		}

		public EntityPaperArrow(LivingEntity shooter) {
			super(ModEntities.PAPER_ARROW.get(), shooter, shooter.m_9236_());
			this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
			this.m_36781_(2.0);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Override
		public boolean m_142391_() {
			return false;
		}

		/**
		 * Hits on the owner or an ally discard the arrow with no damage. Damage is Mth.m_14165_ of
		 * the motion's m_82553_ times m_36789_; for example, length 2.0 times 2.0 gives 4.0. A
		 * result of zero or less discards the arrow. If m_6469_ refuses the hit, the arrow is sent
		 * back at a tenth of its speed, turned 180 degrees, and f_36704_ is reset.
		 */
		@Override
		protected void m_5790_(EntityHitResult hit) {
			Entity target = hit.m_82443_();
			Entity owner = this.m_19749_();
			if (target.equals(owner) || isAlliedToOwner(target, owner)) {
				this.m_146870_();
				return;
			}
			Vec3 motion = this.m_20184_();
			int damage = Mth.m_14165_(motion.m_82553_() * this.m_36789_());
			if (damage <= 0) {
				this.m_146870_();
				return;
			}
			// f_19802_ is set to 10 before m_6469_, so arrows in the same volley can register hits
			// in quick succession.
			target.f_19802_ = 10;
			DamageSource source = ItemJutsu.causeJutsuDamage(this, owner);
			if (target.m_6469_(source, damage)) {
				this.m_5496_(SoundEvents.f_11685_, 1.0F, 1.2F / (this.f_19796_.m_188501_() * 0.2F + 0.9F));
				this.m_146870_();
			} else {
				this.m_20256_(motion.m_82490_(-0.1));
				this.m_146922_(this.m_146908_() + 180.0F);
				this.f_19859_ += 180.0F;
				this.f_36704_ = 0;
			}
		}

		/**
		 * Checks m_7307_ in both directions, then treats EntityKageBunshin.EC and
		 * EntityClone._Base clones summoned by the owner as allied. A null owner has no allies.
		 */
		private static boolean isAlliedToOwner(Entity target, @Nullable Entity owner) {
			if (owner == null) {
				return false;
			}
			if (target.m_7307_(owner) || owner.m_7307_(target)) {
				return true;
			}
			if (target instanceof EntityKageBunshin.EC kageClone && owner instanceof LivingEntity kageOwner) {
				return kageOwner.equals(kageClone.getSummoner());
			}
			return target instanceof EntityClone._Base baseClone && owner instanceof LivingEntity baseOwner
					&& baseOwner.equals(baseClone.getSummoner());
		}

		@Override
		protected ItemStack m_7941_() {
			return ItemStack.f_41583_;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && (this.f_36704_ > 40 || this.f_19797_ > 120)) {
				this.m_146870_();
			}
		}
	}

	/**
	 * Forwards key 1 to the player's EC. It returns false when SHIKIGAMI's callback is not an
	 * EC.Jutsu or nothing resolves under ID_KEY.
	 */
	public static boolean handleSpecialJutsu1(Player player, boolean pressed) {
		if (ItemNinjutsu.SHIKIGAMI.jutsu instanceof EC.Jutsu jutsu) {
			Entity entity = jutsu.getJutsuEntity(player);
			if (entity instanceof EC shikigami) {
				shikigami.onJutsuKey1(pressed);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Same routing as handleSpecialJutsu1 for key 2, whose release after warmup attempts a bind.
	 */
	public static boolean handleSpecialJutsu2(Player player, boolean pressed) {
		if (ItemNinjutsu.SHIKIGAMI.jutsu instanceof EC.Jutsu jutsu) {
			Entity entity = jutsu.getJutsuEntity(player);
			if (entity instanceof EC shikigami) {
				shikigami.onJutsuKey2(pressed);
				return true;
			}
			return false;
		}
		return false;
	}
}
