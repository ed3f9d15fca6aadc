/*
 * Defines two entities for the armoured susanoo form. EntityCustom is a GeckoLib-animated susanoo.
 * Its synced legs flag, set by the owner constructor and saved as "Legs", chooses the phase,
 * hitbox, melee reach and projectile scale. Sword visibility follows the owner's main-hand item
 * and adds a fixed attack modifier and extra chakra upkeep while shown. EntityMagatama is a
 * scalable projectile that stays pinned in front of its shooter each tick until shoot is called.
 * After that it flies, and on impact it damages nearby living things and makes an explosion that
 * breaks no blocks.
 */
package net.quavivel.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.susanoo.SusanooPhase;
import net.quavivel.susanoo.SusanooPower;
import net.quavivel.susanoo.SusanooProfiles;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The armoured susanoo: first an armoured torso (the clothed phase), then with legs the complete
 * body (the armored phase). It carries a sword while its owner holds one, and throws yasaka
 * magatama.
 */
public class EntitySusanooClothed {
	private EntitySusanooClothed() {
	}

	public static class EntityCustom extends EntitySusanooBase implements GeoEntity {
		private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
		/**
		 * Synced so clients can pick the model, size and glow. LEGS picks CLOTHED or ARMORED, and
		 * IMPACT_TICK stores the age at which the body was last hurt, with 0 meaning no hit yet.
		 */
		private static final EntityDataAccessor<Boolean> LEGS = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Boolean> SHOW_SWORD = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Boolean> SWINGING_ARMS = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Integer> IMPACT_TICK = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
		/**
		 * A fixed modifier id lets setShowSword remove exactly the sword bonus before adding it
		 * again, so repeated toggles never stack the +20.
		 */
		private static final UUID SWORD_ATTACK_UUID = UUID.fromString("5c6f3c37-8d3e-4a4f-9b0f-3a2c7f4e6d21");
		private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			this.chakraUsage = 50.0D;
			// Step height is a third of the current body height. The owner constructor reapplies
			// it after resizing, so a legged body 8 tall gets about 2.67.
			this.m_274367_(this.m_20206_() / 3.0F);
		}

		@SuppressWarnings("unchecked")
		public EntityCustom(Level level) {
			this(ModEntities.SUSANOO_CLOTHED.get(), level);
		}

		/** A susanoo for the owner; with legs it is the complete body. */
		@SuppressWarnings("unchecked")
		public EntityCustom(LivingEntity owner, boolean legs) {
			super(ModEntities.SUSANOO_CLOTHED.get(), owner);
			this.f_19804_.m_135381_(LEGS, legs);
			this.chakraUsage = legs ? 70.0D : 50.0D;
			AttributeInstance damage = this.m_21051_(Attributes.f_22281_);
			if (damage != null) {
				// Player owners scale with capped experience. For example, 4000 xp with legs gives
				// 4000 × 0.003 × 2 = 24, and the cap at 10000 gives at most 60 with legs or 45
				// without. Any other owner gets a flat 60.
				damage.m_22100_(owner instanceof Player ? Math.min(this.playerXp, 10000.0D) * 0.003D * (legs ? 2.0D : 1.5D) : 60.0D);
			}
			// The size is refreshed first so the legged height is in place before the step height
			// is derived from it and health is filled to the maximum.
			this.m_6210_();
			this.m_274367_(this.m_20206_() / 3.0F);
			this.m_21153_(this.m_21233_());
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntitySusanooBase.createAttributes();
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// With LEGS false, a susanoo built from the entity type alone starts in the clothed
			// phase with no sword.
			this.f_19804_.m_135372_(LEGS, false);
			this.f_19804_.m_135372_(SHOW_SWORD, false);
			this.f_19804_.m_135372_(SWINGING_ARMS, false);
			this.f_19804_.m_135372_(IMPACT_TICK, 0);
		}

		public boolean hasLegs() {
			return this.f_19804_.m_135370_(LEGS);
		}

		@Override
		public SusanooPhase getSusanooPhase() {
			return this.hasLegs() ? SusanooPhase.ARMORED : SusanooPhase.CLOTHED;
		}

		@Override
		public boolean shouldShowSword() {
			return this.f_19804_.m_135370_(SHOW_SWORD);
		}

		/** The sword adds to the attack and to the upkeep. */
		@Override
		public void setShowSword(boolean show) {
			// The early return keeps chakraUsage consistent: without it, a repeated call with the
			// same value would add or subtract another 10.
			if (show == this.shouldShowSword()) {
				return;
			}
			AttributeInstance damage = this.m_21051_(Attributes.f_22281_);
			if (damage != null) {
				damage.m_22120_(SWORD_ATTACK_UUID);
				if (show) {
					damage.m_22118_(new AttributeModifier(SWORD_ATTACK_UUID, "susanoo sword", 20.0D, AttributeModifier.Operation.ADDITION));
				}
			}
			// The sword upkeep adds to the base, e.g. 70 with legs becomes 80 while the sword
			// shows.
			this.chakraUsage += show ? 10.0D : -10.0D;
			this.f_19804_.m_135381_(SHOW_SWORD, show);
		}

		@Override
		protected void showHeldWeapons() {
			LivingEntity owner = this.getOwnerPlayer();
			// With no owner, or a main-hand item that is no SwordItem, the sword is hidden.
			this.setShowSword(owner != null && owner.m_21205_().m_41720_() instanceof net.minecraft.world.item.SwordItem);
		}

		public boolean isSwingingArms() {
			return this.f_19804_.m_135370_(SWINGING_ARMS);
		}

		@Override
		public void m_21561_(boolean swingingArms) {
			this.f_19804_.m_135381_(SWINGING_ARMS, swingingArms);
		}

		@Override
		public float getSusanooImpactGlow(float partialTick) {
			int tick = this.f_19804_.m_135370_(IMPACT_TICK);
			// The glow fades linearly over 12 ticks after the last hit. Hurt at age 100, it reads
			// 1 − 6/12 = 0.5 at age 106 and 0 from age 112 on. A stored 0 always gives 0.
			return tick <= 0 ? 0.0F : net.minecraft.util.Mth.m_14036_(1.0F - (this.f_19797_ + partialTick - tick) / 12.0F, 0.0F, 1.0F);
		}

		@Override
		public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
			boolean hurt = super.m_6469_(source, amount);
			// Recorded only on the server and only when the hit landed; the synced value drives
			// the client-side glow.
			if (hurt && !this.m_9236_().m_5776_()) {
				this.f_19804_.m_135381_(IMPACT_TICK, this.f_19797_);
			}
			return hurt;
		}

		@Override
		protected double getMeleeReachDistance() {
			return this.hasLegs() ? 10.0D : 7.0D;
		}

		@Override
		public float getSusanooProjectileScale() {
			return this.hasLegs() ? 2.0F : 1.5F;
		}

		@Override
		public EntityDimensions m_6972_(Pose pose) {
			// The body is 3.2 wide, and 8 tall with legs or 5 without.
			return EntityDimensions.m_20398_(3.2F, this.hasLegs() ? 8.0F : 5.0F);
		}

		@Override
		public void m_7350_(EntityDataAccessor<?> key) {
			super.m_7350_(key);
			// When LEGS changes, including on clients receiving the synced value, the hitbox is
			// recomputed so it matches the new phase.
			if (LEGS.equals(key)) {
				this.m_6210_();
			}
		}

		@Override
		public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
			controllers.add(new AnimationController<EntityCustom>(this, "susanoo_clothed", 0, state -> state.setAndContinue(IDLE)));
		}

		@Override
		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return this.geckoCache;
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// Only the legs flag is persisted by this class, so a reloaded susanoo keeps its
			// phase.
			this.f_19804_.m_135381_(LEGS, tag.m_128471_("Legs"));
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128379_("Legs", this.hasLegs());
		}
	}

	/**
	 * Yasaka magatama: a comma-shaped bead of the susanoo's flame, formed before its chest and
	 * then thrown; it bursts on what it hits.
	 */
	public static class EntityMagatama extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * COLOR holds an ARGB value. KIND holds the ordinal of a SusanooPower.Kind, which
		 * getVisualKind maps back to the enum.
		 */
		private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(EntityMagatama.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(EntityMagatama.class, EntityDataSerializers.f_135028_);
		/**
		 * False while the bead is held before the shooter; set by shoot and by loading from a
		 * save.
		 */
		private boolean launched;

		public EntityMagatama(EntityType<? extends EntityMagatama> type, Level level) {
			super(type, level);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
		}

		@SuppressWarnings("unchecked")
		public EntityMagatama(LivingEntity shooter, int color, float size) {
			super((EntityType<? extends EntityMagatama>) ModEntities.YASAKA_MAGATAMA.get(), shooter);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
			this.setEntityScale(size);
			this.f_19804_.m_135381_(COLOR, color);
			this.holdBeforeShooter();
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(COLOR, 0xFFB83DBA);
			this.f_19804_.m_135372_(KIND, SusanooPower.Kind.MAGATAMA.ordinal());
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		public int getColor() {
			return this.f_19804_.m_135370_(COLOR);
		}

		public SusanooPower.Kind getVisualKind() {
			return SusanooPower.Kind.values()[this.f_19804_.m_135370_(KIND)];
		}

		/** Thrown by Itachi's susanoo. */
		public boolean isItachiYasaka() {
			return this.shootingEntity instanceof EntitySusanooBase susanoo && susanoo.getSusanooProfile() == SusanooProfiles.ITACHI;
		}

		private void holdBeforeShooter() {
			LivingEntity shooter = this.shootingEntity;
			if (shooter != null) {
				// The hold point is the shooter's feet, raised 0.6 of its height and moved 0.7 of
				// its width along its look. A 3.2-wide, 5-tall susanoo puts the bead 3 up and 2.24
				// ahead.
				Vec3 pos = shooter.m_20182_().m_82520_(0.0D, shooter.m_20206_() * 0.6D, 0.0D).m_82549_(shooter.m_20154_().m_82490_(shooter.m_20205_() * 0.7D));
				this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
			}
		}

		@Override
		public void shoot(double x, double y, double z, float speed, float spread, boolean adjustSpawn) {
			// The flag is set before the projectile motion starts, so the next tick runs the
			// projectile logic instead of snapping back to the shooter.
			this.launched = true;
			super.shoot(x, y, z, speed, spread, adjustSpawn);
		}

		@Override
		public void m_8119_() {
			// While held, the bead keeps its own age, follows the shooter and skips all projectile
			// movement and collision. The server removes it if the shooter is gone or dead, or
			// once it has been held over 400 ticks.
			if (!this.launched) {
				++this.ticksAlive;
				this.holdBeforeShooter();
				if (!this.m_9236_().m_5776_() && (this.shootingEntity == null || !this.shootingEntity.m_6084_() || this.ticksAlive > 400)) {
					this.m_146870_();
				}
				return;
			}
			super.m_8119_();
			// Once thrown, it is also removed on the server after getTicksAlive passes 400.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 400) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Impacts are ignored while the bead is held, and when it touches its shooter, the
			// shooter's controlling passenger or another magatama, so a volley does not burst on
			// itself.
			if (!this.launched || result instanceof EntityHitResult hit && (hit.m_82443_() == this.shootingEntity
					|| this.shootingEntity != null && hit.m_82443_() == this.shootingEntity.m_6688_() || hit.m_82443_() instanceof EntityMagatama)) {
				return;
			}
			Vec3 pos = result.m_82450_();
			float scale = this.getEntityScale();
			// The blast area is the bounding box grown by twice the scale. At scale 2 that reaches
			// 4 blocks out and deals 15 × 2 = 30 to each living thing except the shooter and its
			// rider.
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(scale * 2.0D),
					e -> e != this.shootingEntity && e.m_6084_() && (this.shootingEntity == null || e != this.shootingEntity.m_6688_()))) {
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 15.0F * scale);
			}
			// The explosion power is 1.5 × scale with no fire, and ExplosionInteraction.NONE
			// leaves blocks intact.
			this.m_9236_().m_255391_(this.shootingEntity, pos.f_82479_, pos.f_82480_, pos.f_82481_, scale * 1.5F, false, Level.ExplosionInteraction.NONE);
			this.m_146870_();
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// Held state is not saved, so a loaded bead counts as thrown and never snaps back to a
			// shooter.
			this.launched = true;
		}
	}
}
