/*
 * Holds the four-tailed beast's one shared TailBeastManager, the per-server saved record that
 * backs it, and the beast entity. Save.getInstance uses the overworld. When the server object
 * differs from the last one seen, it resets the manager and drops the cached Save, then fetches or
 * creates the stored record under DATA_NAME. Save.load also resets the manager before reading, so
 * no state from an earlier world lingers. The manager's markDirty goes through getInstance and
 * does nothing while no Save can be had.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.minecraft.world.entity.Entity;

/**
 * Four-tailed beast, Son Goku: the lava ape whose blows set what it strikes on fire.
 */
public final class EntityFourTails {
	public static final float MODELSCALE = 10.0F;

	/**
	 * One manager, shared by Save and by every EntityCustom.
	 */
	private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();

	private EntityFourTails() {
	}

	public static TailBeastManager getBijuManager() {
		return BIJU_MANAGER;
	}

	public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
		private TailBeastManager() {
			super(EntityCustom.class, 4);
		}

		@Override
		public void markDirty() {
			Save save = Save.getInstance();
			if (save != null) {
				save.m_77762_();
			}
		}
	}

	public static class Save extends EntityTailedBeast.SaveBase {
		private static final String DATA_NAME = "quavivel_fourtails";
		/**
		 * instance caches the last Save; loadedServer records which server it belongs to.
		 */
		private static Save instance;
		private static MinecraftServer loadedServer;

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
			if (world == null) {
				// With no overworld the cached Save is returned unchanged, and it may be null.
				return instance;
			}
			MinecraftServer server = world.m_7654_();
			// A different server means different saved data, so the manager is cleared before the
			// fetch below.
			if (loadedServer != server) {
				BIJU_MANAGER.reset();
				instance = null;
				loadedServer = server;
			}
			// Asks the overworld's storage for DATA_NAME, passing Save::load to read stored data
			// and Save::new for when none exists.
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
			// These values are repeated in the owner constructor because that one calls a
			// different super constructor.
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
		}

		public EntityCustom(Level level) {
			this(ModEntities.FOUR_TAILS.get(), level);
		}

		public EntityCustom(Player owner) {
			super(ModEntities.FOUR_TAILS.get(), owner);
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
			// Only beasts made for an owner get steering.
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
			// Runs after the flag changes because m_6972_ reads isFaceDown.
			this.m_6210_();
		}

		/** 9.0 wide, 15.0 tall standing, 9.0 face down. */
		@Override
		public EntityDimensions m_6972_(Pose pose) {
			return EntityDimensions.m_20398_(9.0F, this.isFaceDown() ? 9.0F : 15.0F);
		}

		@Override
		public double m_6048_() {
			// Face down gives a third of the height but at least 2.0, so 9.0 tall gives 2.97;
			// standing gives the height plus 0.35, so 15.0 gives 15.35.
			return this.isFaceDown() ? Math.max(2.0D, this.m_20206_() * 0.33D) : this.m_20206_() + 0.35D;
		}

		@Override
		public boolean m_7327_(Entity target) {
			boolean hit = super.m_7327_(target);
			// Only a blow that landed sets the target burning, with 8.
			if (hit) {
				target.m_20254_(8);
			}
			return hit;
		}

		@Override
		public boolean m_5825_() {
			return true;
		}
	}
}
