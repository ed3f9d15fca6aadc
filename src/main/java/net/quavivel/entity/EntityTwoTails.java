/*
 * Defines the two-tailed beast: a TailBeastManager singleton built with id 2, a Save object that
 * holds its state in the overworld's data storage, and the EntityCustom beast. markDirty on the
 * manager reaches the saved data through Save.getInstance. getInstance resets the manager whenever
 * the server object changes and caches the loaded Save. EntityCustom's size and rider height
 * depend on the face-down flag, and its special ranged attack is a large fireball.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemKaton;
import net.quavivel.procedure.ProcedureUtils;

public final class EntityTwoTails {
	public static final float MODELSCALE = 10.0F;

	/**
	 * Save and EntityCustom both return this one instance, so the beast entity and the saved data
	 * share the same manager state.
	 */
	private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();

	private EntityTwoTails() {
	}

	public static TailBeastManager getBijuManager() {
		return BIJU_MANAGER;
	}

	public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
		private TailBeastManager() {
			super(EntityCustom.class, 2);
		}

		@Override
		public void setVesselEntity(@Nullable Entity entity, boolean discard) {
			super.setVesselEntity(entity, discard);
			if (entity instanceof Player player) {
				EntityBijuManager.giveJutsuAffinityWithJutsuIfMissing(player, ModItems.KATON.get(), ItemKaton.GREATFIREBALL);
			}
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
		private static final String DATA_NAME = "quavivel_twotails";
		private static Save instance;
		/**
		 * Compared by reference, so a new server object triggers a reset; clearInstance sets it to
		 * null, which forces a reset on the next getInstance with an overworld present.
		 */
		private static MinecraftServer loadedServer;

		public static Save load(CompoundTag tag) {
			Save save = new Save();
			// The manager is reset before reading, so afterwards it holds only what the tag
			// contains.
			BIJU_MANAGER.reset();
			save.read(tag);
			instance = save;
			return save;
		}

		@Nullable
		public static Save getInstance() {
			ServerLevel world = EntityBijuManager.overworld();
			if (world == null) {
				// With no overworld the cached value is returned unchanged, which may be null.
				return instance;
			}
			MinecraftServer server = world.m_7654_();
			if (loadedServer != server) {
				BIJU_MANAGER.reset();
				instance = null;
				loadedServer = server;
			}
			instance = world.m_8895_().m_164861_(Save::load, Save::new, DATA_NAME);
			return instance;
		}

		public static void clearInstance() {
			instance = null;
			loadedServer = null;
		}

		@Override
		protected EntityBijuManager<?> getBijuManager() {
			return BIJU_MANAGER;
		}
	}

	public static class EntityCustom extends EntityTailedBeast.Base {
		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
		}

		public EntityCustom(Level level) {
			this(ModEntities.TWO_TAILS.get(), level);
		}

		public EntityCustom(Player owner) {
			super(ModEntities.TWO_TAILS.get(), owner);
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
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
		public void setFaceDown(boolean faceDown) {
			super.setFaceDown(faceDown);
			this.m_6210_();
		}

		@Override
		public EntityDimensions m_6972_(Pose pose) {
			// Example: 10 wide and 11.25 tall when face down, 16 tall otherwise; setFaceDown calls
			// m_6210_ after the change because this size depends on the flag.
			return EntityDimensions.m_20398_(MODELSCALE, this.isFaceDown() ? 11.25F : 16.0F);
		}

		@Override
		public double m_6048_() {
			// Example: face down at 11.25 tall gives max(2.0, 3.71) = 3.71; standing at 16 tall
			// gives 16.35.
			return this.isFaceDown() ? Math.max(2.0D, this.m_20206_() * 0.33D) : this.m_20206_() + 0.35D;
		}

		@Override
		public boolean shouldRiderSit() {
			return false;
		}

		@Override
		public float getFuuinBeamHeight() {
			return this.isFaceDown() ? 5.0F : super.getFuuinBeamHeight();
		}

		@Override
		public EntityBijuManager<?> getBijuManager() {
			return BIJU_MANAGER;
		}

		@Override
		protected boolean tryPerformOriginalSpecialRangedAttack(LivingEntity target, float rangeFactor) {
			// Fires only when no earlier fireball is still alive and the range factor lies between
			// reach × 0.6 / bijudama minimum range and 1. Example: reach 20 and minimum range 40
			// give a window of (0.3, 1). The fireball is aimed at the target's mid-height and kept
			// in mouthShootingJutsu, which blocks another shot until it is gone.
			if (!(this.mouthShootingJutsu != null && this.mouthShootingJutsu.m_6084_())
				&& rangeFactor < 1.0F
				&& rangeFactor > ProcedureUtils.getReachDistance(this) * 0.6D / this.getBijudamaMinRange()) {
				this.setShooting(true);
				EntityBigFireball fireball = new EntityBigFireball(ModEntities.KATON_FIREBALL.get(), this, 10.0F, false);
				Vec3 targetVec = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(fireball.m_20182_());
				fireball.shoot(targetVec.f_82479_, targetVec.f_82480_, targetVec.f_82481_, 1.2F, 0.0F, true);
				fireball.setDamage(300.0F);
				this.m_9236_().m_7967_(fireball);
				this.mouthShootingJutsu = fireball;
				return true;
			}
			return false;
		}

		@Override
		protected void updateOriginalWildAiState() {
			super.updateOriginalWildAiState();
			// Applied when f_19797_ % 10 == 1 with a duration of 12, longer than the 10-count gap,
			// so the effect never lapses between applications.
			if (!this.m_9236_().f_46443_ && this.f_19797_ % 10 == 1) {
				this.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 12, 2, false, false));
			}
			// Runs on every call regardless of f_46443_, spawning 12 flames at 85% of the height,
			// spread by half of the width plus 4.
			Particles.spawnParticle(this.m_9236_(), Particles.Types.FLAME, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.85D, this.m_20189_(), 12, (this.m_20205_() + 4.0D) * 0.5D, this.m_20206_() * 0.35D, (this.m_20205_() + 4.0D) * 0.5D, 0.0D, 0.0D, 0.0D, 96.0D, 0x301E61B5, (int) (this.m_20205_() * 10.0F));
		}

		@Nullable
		@Override
		protected SoundEvent m_7515_() {
			return ModSounds.MATATABI_ROAR2.get();
		}

		@Nullable
		@Override
		protected SoundEvent m_7975_(DamageSource damageSource) {
			return null;
		}

		@Nullable
		@Override
		protected SoundEvent m_5592_() {
			return ModSounds.MATATABI_ROAR1.get();
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
		}
	}
}
