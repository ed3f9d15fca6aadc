/*
 * Defines a five-tailed beast as three parts: one shared manager that tracks the beast's vessel, a
 * per-server saved-data record, and the entity itself. Save.getInstance finds the record through
 * the overworld's data storage and resets the manager whenever the running server changes.
 * Save.load resets the manager before reading the tag, so its state comes only from that tag. The
 * manager's markDirty goes through Save.getInstance, so when no record can be resolved, the change
 * is not flagged.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureUtils;

public final class EntityFiveTails {
    public static final float MODELSCALE = 20f;
    /**
     * This one manager is returned by both Save.getBijuManager and every
     * EntityCustom.getBijuManager, so all five-tailed entities in a running server share its
     * state.
     */
    private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();

    private EntityFiveTails() {
    }

    public static TailBeastManager getBijuManager() {
        return BIJU_MANAGER;
    }

    public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
        private TailBeastManager() {
            super(EntityCustom.class, 5);
        }

        @Override public void setVesselEntity(@javax.annotation.Nullable Entity entity, boolean notifyBiju) {
            super.setVesselEntity(entity, notifyBiju);
            // Katon and Suiton are only tried when the Futton call returns true. A vessel that is
            // not a Player, including null, gets no affinities.
            if (entity instanceof Player player && giveJutsuAffinityIfMissing(player, net.quavivel.init.ModItems.FUTTON.get())) {
                giveJutsuAffinityIfMissing(player, net.quavivel.init.ModItems.KATON.get());
                giveJutsuAffinityIfMissing(player, net.quavivel.init.ModItems.SUITON.get());
            }
        }

        @Override public void markDirty() {
            Save save = Save.getInstance();
            // Getting null here means there is no overworld and nothing cached, so the call does
            // nothing.
            if (save != null)
                save.m_77762_();
        }
    }

    public static class Save extends EntityTailedBeast.SaveBase {
        private static final String DATA_NAME = "quavivel_fivetails";
        private static EntityFiveTails.Save instance;
        private static net.minecraft.server.MinecraftServer loadedServer;

        public static EntityFiveTails.Save load(CompoundTag tag) {
            EntityFiveTails.Save save = new EntityFiveTails.Save();
            // The manager is reset before reading, so entries left from an earlier world cannot
            // mix with the loaded ones.
            BIJU_MANAGER.reset();
            save.read(tag);
            instance = save;
            return save;
        }

        @Nullable public static EntityFiveTails.Save getInstance() {
            net.minecraft.server.level.ServerLevel overworld = EntityBijuManager.overworld();
            // Without an overworld, this returns whatever was cached last, which may be null.
            if (overworld == null)
                return instance;
            net.minecraft.server.MinecraftServer server = overworld.m_7654_();
            // a different server means a different world, so drop the cached state
            if (loadedServer != server) {
                BIJU_MANAGER.reset();
                instance = null;
                loadedServer = server;
            }
            // The data storage is asked again on every call, with load as the factory for existing
            // data and the no-argument constructor for a new record, keyed by DATA_NAME.
            instance = overworld.m_8895_().m_164861_(EntityFiveTails.Save::load, EntityFiveTails.Save::new, DATA_NAME);
            return instance;
        }

        public static void clearInstance() {
            // Clearing loadedServer as well means the next getInstance treats even the same server
            // as new and resets the manager.
            instance = null;
            loadedServer = null;
        }

        @Override protected EntityBijuManager<?> getBijuManager() {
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
            this(ModEntities.FIVE_TAILS.get(), level);
        }

        public EntityCustom(Player player) {
            super(ModEntities.FIVE_TAILS.get(), player);
            this.f_21364_ = 12000;
            this.m_274367_(this.m_20206_() / 3.0F);
            // Only the player-built beast is made steerable; the level constructors leave the
            // default.
            setCanSteer(true);
        }

        public static AttributeSupplier.Builder createAttributes() {
            return EntityTailedBeast.Base.createAttributes();
        }

        @Override public float getModelScale() {
            return MODELSCALE;
        }

        @Override public void setFaceDown(boolean faceDown) {
            super.setFaceDown(faceDown);
            // This runs after super, so the new face-down flag is already set when m_6210_ is
            // called.
            this.m_6210_();
        }

        @Override public EntityDimensions m_6972_(Pose pose) {
            // The width is always 10; the height is 10 when face down and 14 otherwise.
            return EntityDimensions.m_20398_(10f, this.isFaceDown() ? 10f : 14f);
        }

        @Override public double m_6048_() {
            // If m_20206_ returns 10 while face down, this gives max(2, 3.3) = 3.3. If it returns
            // 14 while standing, it gives 14.35.
            return this.isFaceDown() ? Math.max(2d, this.m_20206_() * 0.33d) : this.m_20206_() + 0.35d;
        }

        @Override public boolean shouldRiderSit() {
            return false;
        }

        @Override public float getFuuinBeamHeight() {
            return this.isFaceDown() ? 3.75f : super.getFuuinBeamHeight();
        }

        @Override public EntityBijuManager<?> getBijuManager() {
            return BIJU_MANAGER;
        }

        @Override protected void updateOriginalWildAiState() {
            super.updateOriginalWildAiState();
            if (!this.m_9236_().f_46443_) {
                LivingEntity target = this.m_5448_();
                // A live target closer than the bijudama minimum range switches the beast to melee
                // for 80.
                if (target != null && target.m_6084_() && this.m_20270_(target) < getBijudamaMinRange())
                    setMeleeTime(80);
                // The effect lasts 12 with amplifier 3 and is reapplied whenever f_19797_ is a
                // multiple of 10. Because 12 exceeds 10, each new application arrives before the
                // previous one ends.
                if (this.f_19797_ % 10 == 0)
                    this.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 12, 3, false, false));
            }
        }

        @Override public boolean m_7327_(Entity entityIn) {
            Vec3 toward = entityIn.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(3d);
            ProcedureUtils.addVelocity(this, toward);
            // The push loop runs after the attack call, and ret is returned unchanged whatever the
            // pushes do.
            boolean ret = super.m_7327_(entityIn);
            for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, entityIn.m_20191_().m_82400_(6d)))
                ProcedureUtils.pushEntity(this, entity, 30d, 1.8f);
            return ret;
        }

        /**
         * This and the two overrides below return null, giving the beast no sound for these three
         * cases.
         */
        @Nullable @Override protected SoundEvent m_7515_() {
            return null;
        }

        @Nullable @Override protected SoundEvent m_7975_(DamageSource source) {
            return null;
        }

        @Nullable @Override protected SoundEvent m_5592_() {
            return null;
        }

        @Override public void m_7380_(CompoundTag tag) {
            // This and the read override only delegate to super, adding no fields of their own.
            super.m_7380_(tag);
        }

        @Override public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
        }
    }
}
