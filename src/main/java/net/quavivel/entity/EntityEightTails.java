/*
 * Defines Gyuki, the eight-tailed beast: the steerable beast entity, the small bombs it fires, and
 * the world save that holds its state. One static TailBeastManager is shared by every beast
 * entity, by the Save and by getBijuManager. Save.getInstance resets that manager and reloads the
 * stored data whenever the running server object changes, and the manager's markDirty flags the
 * save so the world writes it out. In combat, tryPerformOriginalSpecialRangedAttack fires three
 * EntitySmallBijudama from the mouth, and each one hurts living things around its impact point and
 * then explodes.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.item.ItemJutsu;

/**
 * Eight-tailed beast, Gyuki: the ox-octopus that fires small tailed beast bombs in volleys.
 */
public final class EntityEightTails {
	public static final float MODELSCALE = 10.0F;

	/**
	 * The one manager for all eight-tails state; its constructor passes the beast class and the
	 * value 8 to EntityBijuManager.
	 */
	private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();

	private EntityEightTails() {
	}

	public static TailBeastManager getBijuManager() {
		return BIJU_MANAGER;
	}

	/** A small tailed beast bomb, fired several at a time. */
	public static class EntitySmallBijudama extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * Kept at 60 only when the type-only constructor builds the bomb; the three-argument
		 * constructor replaces it, and Gyuki's volley passes 80.
		 */
		private float damage = 60.0F;

		public EntitySmallBijudama(EntityType<? extends EntitySmallBijudama> type, Level level) {
			super(type, level);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
		}

		public EntitySmallBijudama(LivingEntity shooter, float scale, float damage) {
			super(ModEntities.SMALL_BIJUDAMA.get(), shooter);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
			this.setEntityScale(scale);
			this.damage = damage;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// On the server, a bomb that hits nothing is discarded after 100 ticks alive, five
			// seconds at 20 ticks a second.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 100) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Hits on the shooter or on another small bomb are ignored, so the three bombs of one
			// volley neither burst on Gyuki nor on each other.
			if (result instanceof EntityHitResult hit && (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntitySmallBijudama)) {
				return;
			}
			Vec3 pos = result.m_82450_();
			// The damage area is the bomb's own box grown by twice its scale, so a scale-2 bomb
			// from Gyuki reaches 4 blocks past its box; the shooter is left out.
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(this.getEntityScale() * 2.0D),
					e -> e != this.shootingEntity && e.m_6084_())) {
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
			}
			// Explosion power is also twice the scale (4 for Gyuki's bombs) and lights no fires;
			// MOB interaction makes block damage follow the mob-griefing game rule.
			this.m_9236_().m_255391_(this.shootingEntity, pos.f_82479_, pos.f_82480_, pos.f_82481_, this.getEntityScale() * 2.0F, false, Level.ExplosionInteraction.MOB);
			this.m_146870_();
		}
	}

	public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
		private TailBeastManager() {
			super(EntityCustom.class, 8);
		}

		@Override
		public void markDirty() {
			// markDirty goes through Save.getInstance, so it can load or create the save; when no
			// overworld is loaded and no instance exists yet, the change is not flagged.
			Save save = Save.getInstance();
			if (save != null) {
				save.m_77762_();
			}
		}
	}

	public static class Save extends EntityTailedBeast.SaveBase {
		private static final String DATA_NAME = "quavivel_eighttails";
		private static Save instance;
		private static MinecraftServer loadedServer;

		/**
		 * Called by the data storage when a stored file exists: the shared manager is cleared
		 * before read fills it, so state from another world does not mix in.
		 */
		public static Save load(CompoundTag tag) {
			Save save = new Save();
			BIJU_MANAGER.reset();
			save.read(tag);
			instance = save;
			return save;
		}

		/** Reloaded (and the manager reset) whenever the server changes. */
		@Nullable
		public static Save getInstance() {
			ServerLevel world = EntityBijuManager.overworld();
			// With no overworld, for example before the server has started, the last known
			// instance is returned, which may be null.
			if (world == null) {
				return instance;
			}
			MinecraftServer server = world.m_7654_();
			// A reference comparison: a different server object, as when another world is opened
			// in the same game, resets the manager and drops the old instance before loading.
			if (loadedServer != server) {
				BIJU_MANAGER.reset();
				instance = null;
				loadedServer = server;
			}
			// Loads the named data from the world's storage or creates an empty Save; later calls
			// get the cached object back.
			instance = world.m_8895_().m_164861_(Save::load, Save::new, DATA_NAME);
			return instance;
		}

		@Override
		protected EntityBijuManager<?> getBijuManager() {
			return BIJU_MANAGER;
		}
	}

	public static class EntityCustom extends EntityTailedBeast.Base {
		@SuppressWarnings("unchecked")
		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			// Sets the XP reward to 12000 and the step height to a third of the current height,
			// about 5.33 when standing 16 tall.
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
		}

		public EntityCustom(Level level) {
			this(ModEntities.EIGHT_TAILS.get(), level);
		}

		public EntityCustom(Player owner) {
			super(ModEntities.EIGHT_TAILS.get(), owner);
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
			// Only the player-owned constructor lets the owner steer the beast.
			this.setCanSteer(true);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityTailedBeast.Base.createAttributes();
		}

		@Override
		public float getModelScale() {
			return MODELSCALE;
		}

		@Override
		public EntityBijuManager<?> getBijuManager() {
			return BIJU_MANAGER;
		}

		@Override
		public void setFaceDown(boolean faceDown) {
			super.setFaceDown(faceDown);
			// Recomputes the dimensions so the box switches between 16 and 9 tall as soon as the
			// pose flag changes.
			this.m_6210_();
		}

		/** 9.0 wide, 16.0 tall standing, 9.0 face down. */
		@Override
		public EntityDimensions m_6972_(Pose pose) {
			return EntityDimensions.m_20398_(9.0F, this.isFaceDown() ? 9.0F : 16.0F);
		}

		@Override
		public double m_6048_() {
			// Rider offset: face down it is a third of the height but at least 2 (9 × 0.33 =
			// 2.97); standing it is just above the top (16.35).
			return this.isFaceDown() ? Math.max(2.0D, this.m_20206_() * 0.33D) : this.m_20206_() + 0.35D;
		}

		/** At middle range Gyuki fires a volley of three small bombs. */
		@Override
		protected boolean tryPerformOriginalSpecialRangedAttack(LivingEntity target, float rangeFactor) {
			// Fires only with the cooldown at zero and rangeFactor under 0.6; otherwise it returns
			// false and fires nothing.
			if (this.getTailBeastBallCooldown() > 0 || rangeFactor >= 0.6F) {
				return false;
			}
			Vec3 mouth = this.getPositionMouth();
			for (int i = 0; i < 3; i++) {
				EntitySmallBijudama ball = new EntitySmallBijudama(this, 2.0F, 80.0F);
				ball.m_6034_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
				// Every bomb aims from the mouth at the target's eyes; the inaccuracy is 0, 0.1
				// and 0.2 for i = 0, 1 and 2, so the first flies straight and the others scatter.
				Vec3 dir = target.m_20299_(1.0F).m_82546_(mouth);
				ball.shoot(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.3F, 0.1F * i, false);
				this.m_9236_().m_7967_(ball);
			}
			this.setShooting(true);
			// Sixty ticks, three seconds, before the next volley.
			this.setTailBeastBallCooldown(60);
			return true;
		}
	}
}
