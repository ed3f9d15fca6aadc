/*
 * Holds the seven-tailed beast's entity, the single manager shared by the whole class, and the
 * saved data that persists that manager. The manager is built with EntityCustom and 7, and
 * markDirty forwards to whatever Save getInstance yields. getInstance fetches the Save from the
 * overworld's storage under one name. Whenever the server object changes, it first clears the
 * manager and the cached instance, so state from one server does not leak into the next. The
 * entity is a fixed 8 blocks wide, with a height that depends on its face-down flag, and its
 * downward motion is damped each tick.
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

/**
 * Seven-tailed beast, Chomei: a winged beetle that flies; its jinchuriki can fly too.
 */
public final class EntitySevenTails {
	/**
	 * Size factor handed out by getModelScale.
	 */
	public static final float MODELSCALE = 8.0F;

	/**
	 * One static instance serves Save and every EntityCustom. Its state outlives any one world in
	 * memory, which is why load and getInstance reset it.
	 */
	private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();

	private EntitySevenTails() {
	}

	public static TailBeastManager getBijuManager() {
		return BIJU_MANAGER;
	}

	/** A living player who holds the seven tails. */
	public static boolean isSevenTailsJinchuriki(@Nullable LivingEntity entity) {
		return entity instanceof Player player && EntityBijuManager.isJinchurikiOf(player, EntityCustom.class);
	}

	public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
		private TailBeastManager() {
			super(EntityCustom.class, 7);
		}

		@Override
		public void markDirty() {
			// getInstance can yield null when no overworld is available and nothing was loaded
			// yet; in that case the dirty mark is dropped.
			Save save = Save.getInstance();
			if (save != null) {
				save.m_77762_();
			}
		}
	}

	public static class Save extends EntityTailedBeast.SaveBase {
		private static final String DATA_NAME = "quavivel_seventails";
		private static Save instance;
		private static MinecraftServer loadedServer;

		public static Save load(CompoundTag tag) {
			Save save = new Save();
			// Reset before reading so entries left from an earlier load are not mixed with the
			// saved ones.
			BIJU_MANAGER.reset();
			save.read(tag);
			instance = save;
			return save;
		}

		/** Reloaded (and the manager reset) whenever the server changes. */
		@Nullable
		public static Save getInstance() {
			// Without an overworld, the last loaded instance, possibly null, is returned as is.
			ServerLevel world = EntityBijuManager.overworld();
			if (world == null) {
				return instance;
			}
			MinecraftServer server = world.m_7654_();
			// A different server object means a different world, so the manager is cleared and the
			// cached instance dropped before the storage is asked again.
			if (loadedServer != server) {
				BIJU_MANAGER.reset();
				instance = null;
				loadedServer = server;
			}
			// Re-fetched on every call from the overworld's storage, given both Save::load and
			// Save::new under DATA_NAME.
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
			// Both constructors set the same value and pass a third of the current height to
			// m_274367_.
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
		}

		public EntityCustom(Level level) {
			this(ModEntities.SEVEN_TAILS.get(), level);
		}

		public EntityCustom(Player owner) {
			super(ModEntities.SEVEN_TAILS.get(), owner);
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
			// Only the owner-built beast turns steering on; the level constructors leave the base
			// default.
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
			// m_6210_ runs after the flag changes so the size picked by m_6972_ follows the new
			// pose.
			this.m_6210_();
		}

		/** 8.0 wide, 10.0 tall standing, 5.0 face down. */
		@Override
		public EntityDimensions m_6972_(Pose pose) {
			return EntityDimensions.m_20398_(8.0F, this.isFaceDown() ? 5.0F : 10.0F);
		}

		@Override
		public double m_6048_() {
			// Face down: a third of the height, but at least 2.0; with height 5.0 that gives 1.65,
			// raised to 2.0. Standing: the full height plus 0.35, so 10.35.
			return this.isFaceDown() ? Math.max(2.0D, this.m_20206_() * 0.33D) : this.m_20206_() + 0.35D;
		}

		/** Chomei hovers: it does not fall. */
		@Override
		public void m_8119_() {
			super.m_8119_();
			Vec3 motion = this.m_20184_();
			// Only falling motion is scaled, by 0.6 after the base tick; for example, -1.0 becomes
			// -0.6. Level and upward motion are left alone.
			if (motion.f_82480_ < 0.0D) {
				this.m_20256_(new Vec3(motion.f_82479_, motion.f_82480_ * 0.6D, motion.f_82481_));
			}
		}

		@Override
		public boolean m_142535_(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
			// Returns false for every fall, whatever the distance.
			return false;
		}
	}
}
