/*
 * Provides Shukaku's tailed beast entity, its manager and its saved data. One static
 * TailBeastManager is shared by the entity and by Save, and marking it dirty goes through
 * Save.getInstance, which fetches or creates the saved data from the overworld's storage. The
 * manager is reset before a save is read and whenever the server instance changes, so state from
 * one world does not carry into the next. The entity's hitbox switches between standing and
 * face-down sizes, and a wild one slows a nearby target every 40 ticks.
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
import net.quavivel.init.ModEntities;

/**
 * One-tailed beast, Shukaku: a sand tanuki that fills the air around it with drifting sand.
 */
public final class EntityOneTail {
	/**
	 * Used by getModelScale only; the hitbox sizes in m_6972_ are separate literals.
	 */
	public static final float MODELSCALE = 8.0F;

	private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();

	private EntityOneTail() {
	}

	public static TailBeastManager getBijuManager() {
		return BIJU_MANAGER;
	}

	public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
		private TailBeastManager() {
			super(EntityCustom.class, 1);
		}

		@Override
		public void markDirty() {
			// getInstance can return null when no overworld exists and nothing was loaded before;
			// then nothing is marked.
			Save save = Save.getInstance();
			if (save != null) {
				save.m_77762_();
			}
		}
	}

	public static class Save extends EntityTailedBeast.SaveBase {
		private static final String DATA_NAME = "quavivel_onetail";
		private static Save instance;
		private static MinecraftServer loadedServer;

		public static Save load(CompoundTag tag) {
			Save save = new Save();
			// Reset before reading, so the manager holds only what this tag contains.
			BIJU_MANAGER.reset();
			save.read(tag);
			instance = save;
			return save;
		}

		/** Reloaded (and the manager reset) whenever the server changes. */
		@Nullable
		public static Save getInstance() {
			ServerLevel world = EntityBijuManager.overworld();
			// With no overworld, returns whatever was loaded last, which may be null.
			if (world == null) {
				return instance;
			}
			MinecraftServer server = world.m_7654_();
			// A different server resets the manager and drops the cached save before fetching
			// again.
			if (loadedServer != server) {
				BIJU_MANAGER.reset();
				instance = null;
				loadedServer = server;
			}
			// Runs on every call, not only the first; Save::new supplies a fresh save when storage
			// has none under DATA_NAME.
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
			this.f_21364_ = 12000;
			// Uses the height at construction; a later face-down change does not redo this.
			this.m_274367_(this.m_20206_() / 3.0F);
		}

		public EntityCustom(Level level) {
			this(ModEntities.ONE_TAIL.get(), level);
		}

		public EntityCustom(Player owner) {
			super(ModEntities.ONE_TAIL.get(), owner);
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
			// Only the player-owned constructor enables steering.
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
			// Calls m_6210_ right after the flag changes; m_6972_ reads that flag to choose 7.0 or
			// 14.0.
			this.m_6210_();
		}

		/** 8.0 wide, 14.0 tall standing, 7.0 face down. */
		@Override
		public EntityDimensions m_6972_(Pose pose) {
			return EntityDimensions.m_20398_(8.0F, this.isFaceDown() ? 7.0F : 14.0F);
		}

		@Override
		public double m_6048_() {
			// Face down gives a third of the height but at least 2, so 7.0 tall gives 2.31;
			// standing gives height plus 0.35, so 14.35.
			return this.isFaceDown() ? Math.max(2.0D, this.m_20206_() * 0.33D) : this.m_20206_() + 0.35D;
		}

		/** Wild Shukaku raises a sand wall that slows what stands near it. */
		@Override
		protected void updateOriginalWildAiState() {
			super.updateOriginalWildAiState();
			LivingEntity target = this.m_5448_();
			// Server only, with a target whose m_20280_ is under 400: on ticks that are multiples
			// of 40 it applies a 60-tick effect at amplifier 2, which is renewed before it runs
			// out while the target stays close.
			if (!this.m_9236_().m_5776_() && target != null && this.f_19797_ % 40 == 0 && this.m_20280_(target) < 400.0D) {
				target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 60, 2, false, false));
			}
		}
	}
}
