/*
 * Defines the three-tailed beast as three parts: a shared TailBeastManager, a per-server
 * saved-data holder called Save, and the beast entity. The manager's markDirty goes through
 * Save.getInstance, which finds the overworld and fetches or creates the data under DATA_NAME.
 * When the server object changes, getInstance first resets the manager and drops the cached Save,
 * and Save.load also resets the manager before reading, so saved state replaces anything left in
 * memory. The entity changes its size, ride offset and beam height with its face-down flag, scores
 * water tiles highly for movement, and fires a water cannonball jutsu inside a distance window.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.procedure.ProcedureUtils;

public final class EntityThreeTails {
    public static final float MODELSCALE = 20f;

    /**
     * A single shared manager built with EntityCustom.class and 3; Save and the entity both return
     * this same instance.
     */
    private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();

    private EntityThreeTails() {
    }

    public static TailBeastManager getBijuManager() {
        return BIJU_MANAGER;
    }

    public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
        private TailBeastManager() {
            super(EntityCustom.class, 3);
        }

        @Override
        public void markDirty() {
            // When no Save can be obtained the dirty mark is dropped without error.
            Save save = Save.getInstance();
            if (save != null) {
                save.m_77762_();
            }
        }
    }

    public static class Save extends EntityTailedBeast.SaveBase {
        private static final String DATA_NAME = "quavivel_threetails";
        /**
         * instance and loadedServer are static caches for the whole class; clearInstance empties
         * both.
         */
        private static Save instance = null;
        private static MinecraftServer loadedServer = null;

        public static Save load(CompoundTag nbt) {
            Save save = new Save();
            // The manager is reset before read, so no earlier state survives into what is loaded.
            BIJU_MANAGER.reset();
            save.read(nbt);
            instance = save;
            return save;
        }

        @Nullable
        public static Save getInstance() {
            ServerLevel overworld = EntityBijuManager.overworld();
            // With no overworld the last cached Save is returned, which may be null.
            if (overworld == null) {
                return instance;
            }
            MinecraftServer server = overworld.m_7654_();
            // A different server object clears the cache and resets the manager, so state from one
            // server run isn't carried into the next.
            if (loadedServer != server) {
                BIJU_MANAGER.reset();
                instance = null;
                loadedServer = server;
            }
            // Runs on every call and stores whatever m_164861_ returns for DATA_NAME, with load
            // and the no-argument constructor as the two factories.
            instance = overworld.m_8895_().m_164861_(Save::load, Save::new, DATA_NAME);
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
        public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
            super(type, world);
            this.f_21364_ = 12000;
            // Passes a third of m_20206_ to m_274367_; a height of 14.0 would give about 4.67.
            this.m_274367_(this.m_20206_() / 3f);
        }

        public EntityCustom(Level world) {
            this(ModEntities.THREE_TAILS.get(), world);
        }

        public EntityCustom(Player player) {
            super(ModEntities.THREE_TAILS.get(), player);
            this.f_21364_ = 12000;
            this.m_274367_(this.m_20206_() / 3f);
            // Only the constructor that takes a player calls setCanSteer(true).
            setCanSteer(true);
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
            // m_6210_ is called after the flag changes, so the face-down size from m_6972_ can
            // take effect.
            this.m_6210_();
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            // The width is 10 in both poses; the height is 12.5 face down and 14.0 otherwise.
            return EntityDimensions.m_20398_(10f, isFaceDown() ? 12.5f : 14.0f);
        }

        public double m_6048_() {
            // Face down, the offset is the larger of 2.0 and 0.33 of m_20206_, so 12.5 gives
            // 4.125; standing, it is m_20206_ plus 0.35, so 14.0 gives 14.35.
            return isFaceDown() ? Math.max(2.0D, this.m_20206_() * 0.33D) : this.m_20206_() + 0.35D;
        }

        @Override
        public boolean shouldRiderSit() {
            return false;
        }

        @Override
        public float getFuuinBeamHeight() {
            // Face down, the beam height is fixed at 2.5; otherwise the inherited value is used.
            return isFaceDown() ? 2.5F : super.getFuuinBeamHeight();
        }

        @Override
        public EntityBijuManager<?> getBijuManager() {
            return BIJU_MANAGER;
        }

        @Override
        protected boolean hatesWater() {
            return false;
        }

        @Override
        public float m_5610_(BlockPos pos, LevelReader world) {
            if (world.m_6425_(pos).m_205070_(FluidTags.f_13131_) || world.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_)) {
                // A position whose block or the block below it (m_7495_) holds a fluid with the
                // FluidTags.f_13131_ tag scores 30.0 instead of the inherited value.
                return 30.0f;
            }
            return super.m_5610_(pos, world);
        }

        @Override
        protected boolean tryPerformOriginalSpecialRangedAttack(LivingEntity target, float distanceFactor) {
            if (this.mouthShootingJutsu == null || !this.mouthShootingJutsu.m_6084_()) {
                // Fires only when there is no live jutsu and distanceFactor lies strictly between
                // reach * 0.6 / getBijudamaMinRange and 1.0; for example, a reach of 10 and a
                // minimum range of 60 set the lower bound at 0.1.
                if (distanceFactor < 1.0f && distanceFactor > (ProcedureUtils.getReachDistance(this) * 0.6d) / this.getBijudamaMinRange()) {
                    this.setShooting(true);
                    // The jutsu reference is kept, so later calls are skipped while it still
                    // passes m_6084_.
                    this.mouthShootingJutsu = EntityWaterCanonball.EC.Jutsu.createJutsu(this, 10.0f);
                    return true;
                }
            }
            return false;
        }

        @Nullable
        protected SoundEvent m_7515_() {
            // A draw of 0 from m_188503_(4) plays ISOBU_ROAR, and any other value plays GUTTURAL.
            int sound = this.f_19796_.m_188503_(4);
            if (sound == 0) {
                return ModSounds.ISOBU_ROAR.get();
            }
            return ModSounds.GUTTURAL.get();
        }

        @Nullable
        protected SoundEvent m_7975_(DamageSource dds) {
            return null;
        }

        @Nullable
        protected SoundEvent m_5592_() {
            return ModSounds.ISOBU_HURT.get();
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
