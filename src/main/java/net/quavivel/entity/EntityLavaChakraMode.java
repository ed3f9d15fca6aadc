/*
 * The nested EC entity is bound to one user in both directions: the user's id sits in synced data
 * under USER_ID, and EC's id sits in the user's persistent data under LCM_ENTITY_ID_KEY. The
 * nested Jutsu callback reads that key to start, stop or query the mode. Each m_8119_ call moves
 * EC to the user, applies m_6469_ and m_20254_ to other living entities near the user, and at set
 * counter values pays chakra through Chakra.pathway and renews the f_19600_ and f_19596_ effects.
 * A missing user, a failed m_6084_ check or a failed payment leads to m_146870_, and m_142687_
 * clears the key and EC's own effects.
 */
package net.quavivel.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemYooton;

public class EntityLavaChakraMode {

    public static class EC extends Entity implements ItemJutsu.IJutsu {

        /**
         * Set only by setUser in the user constructor; otherwise it keeps the -1 written in
         * m_8097_.
         */
        private static final EntityDataAccessor<Integer> USER_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
        public static final String LCM_ENTITY_ID_KEY = "LavaChakraModeEntityId";

        /**
         * Starts at 9 and is raised in the constructor by the user's existing f_19600_ amplifier
         * plus one, so an existing amplifier of 2 gives 12.
         */
        private int strengthAmplifier = 9;
        /**
         * Holds -1 until applyModeEffects runs, and clearModeEffects then falls back to
         * strengthAmplifier.
         */
        private int appliedStrengthAmplifier = -1;

        public EC(EntityType<? extends EC> type, Level world) {
            super(type, world);
            this.m_20242_(true);
            this.f_19794_ = true;
        }

        public EC(Level world) {
            this(ModEntities.LAVA_CHAKRA_MODE.get(), world);
        }

        public EC(LivingEntity userIn) {
            this(userIn.m_9236_());
            this.setUser(userIn);
            this.m_7678_(userIn.m_20185_(), userIn.m_20186_(), userIn.m_20189_(), userIn.m_146908_(), userIn.m_146909_());
            // Lets the Jutsu callback and m_142687_ reach this instance through the user's
            // persistent data.
            userIn.getPersistentData().m_128405_(LCM_ENTITY_ID_KEY, this.m_19879_());
            if (userIn.m_21023_(MobEffects.f_19600_)) {
                strengthAmplifier += userIn.m_21124_(MobEffects.f_19600_).m_19564_() + 1;
            }
        }

        @Override
        protected void m_8097_() {
            this.f_19804_.m_135372_(USER_ID, -1);
        }

        private void setUser(LivingEntity user) {
            this.f_19804_.m_135381_(USER_ID, user.m_19879_());
        }

        @Nullable
        public LivingEntity getUser() {
            // An id that no longer resolves, or that resolves to a non-living entity, gives null,
            // and the check at the end of m_8119_ acts on that null.
            Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(USER_ID));
            return entity instanceof LivingEntity livingEntity ? livingEntity : null;
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.YOOTON;
        }

        @Override
        public void m_8119_() {
            super.m_8119_();

            LivingEntity user = getUser();
            if (user != null) {
                m_7678_(user.m_20185_(), user.m_20186_(), user.m_20189_(), user.m_146908_(), user.m_146909_());

                // Counter values 1, 19, 39, 59 and so on qualify. The first charge is immediate
                // and the rest come 20 apart, so the 21-long effects from applyModeEffects bridge
                // each gap.
                if (!this.m_9236_().m_5776_() && (this.f_19797_ == 1 || this.f_19797_ % 20 == 19)) {
                    // When consume fails, no effects are renewed on that step.
                    if (!Chakra.pathway(user).consume(ItemYooton.CHAKRAMODE.chakraUsage)) {
                        m_146870_();
                    } else {
                        applyModeEffects(user);
                    }
                }

                if (f_19796_.m_188503_(20) == 0) {
                    m_5496_(SoundEvents.f_12030_, 0.5F, 0.6F + f_19796_.m_188501_() * 0.6F);
                }

                if (m_9236_() instanceof ServerLevel serverLevel && f_19796_.m_188503_(10) == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123756_, user.m_20185_(), user.m_20186_() + user.m_20206_() / 2,
                            user.m_20189_(), 1, user.m_20205_() * .5, user.m_20206_() * .5, user.m_20205_() * .5, 0);
                }

                if (!m_9236_().m_5776_()) {
                    // This area effect is not counter-gated: it repeats on every m_8119_ call
                    // where m_5776_ is false, using user.m_20191_() grown by 6.
                    List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, user.m_20191_().m_82400_(6));
                    targets.forEach(e -> {
                        // Only the user is skipped; EC is not a LivingEntity, so it cannot be in
                        // the list.
                        if (!e.equals(user)) {
                            e.m_6469_(m_269291_().m_269387_(), 4);
                            e.m_20254_(15);
                        }
                    });
                }
            }

            // Sits outside the user block so that a null user also ends the mode.
            if (!m_9236_().m_5776_() && (user == null || !user.m_6084_())) {
                m_146870_();
            }
        }

        @Override
        public void m_142687_(RemovalReason reason) {
            // Runs only where m_5776_ is false. After it, the user's persistent data no longer
            // points at this EC.
            if (!m_9236_().m_5776_()) {
                LivingEntity user = getUser();
                if (user != null) {
                    user.getPersistentData().m_128473_(LCM_ENTITY_ID_KEY);
                    clearModeEffects(user);
                }
            }
            super.m_142687_(reason);
        }

        private void applyModeEffects(LivingEntity user) {
            this.appliedStrengthAmplifier = strengthAmplifier;
            user.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 21, this.appliedStrengthAmplifier, false, false));
            user.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 21, 16, false, false));
        }

        private void clearModeEffects(LivingEntity user) {
            MobEffectInstance strength = user.m_21124_(MobEffects.f_19600_);
            int expectedStrength = this.appliedStrengthAmplifier >= 0 ? this.appliedStrengthAmplifier : strengthAmplifier;
            // An effect is removed only if its amplifier matches what EC applied and its
            // m_19557_() is at most 25, whereas EC's own instances start at 21. So a user holding
            // amplifier 9 with an m_19557_() of 300 keeps that effect.
            if (strength != null && strength.m_19564_() == expectedStrength && strength.m_19557_() <= 25) {
                user.m_21195_(MobEffects.f_19600_);
            }

            MobEffectInstance speed = user.m_21124_(MobEffects.f_19596_);
            if (speed != null && speed.m_19564_() == 16 && speed.m_19557_() <= 25) {
                user.m_21195_(MobEffects.f_19596_);
            }
        }

        /**
         * Neither method reads or writes anything, so an EC restored from saved data gets no user
         * id or amplifiers from it.
         */
        @Override
        protected void m_7378_(CompoundTag compound) {
        }

        @Override
        protected void m_7380_(CompoundTag compound) {
        }

        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }

        /**
         * Acts as a toggle: createJutsu starts EC when none is active for the entity and stops the
         * active one otherwise.
         */
        public static class Jutsu implements ItemJutsu.IJutsuCallback {

            @Override
            public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
                // The instanceof EC test, not the mere presence of the key, decides whether a mode
                // is running.
                Entity active = entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(LCM_ENTITY_ID_KEY));
                if (!(active instanceof EC)) {
                    if (!entity.m_9236_().m_5776_()) {
                        // Spawns only when m_5776_ is false, yet returns true on both sides.
                        entity.m_9236_().m_7967_(new EC(entity));
                    }
                    return true;
                } else {
                    // Returns false after stopping and leaves the key for m_142687_ to clear.
                    active.m_146870_();
                    return false;
                }
            }

            @Override
            public boolean isActivated(LivingEntity entity) {
                return entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(LCM_ENTITY_ID_KEY)) instanceof EC;
            }

            @Override
            public void deactivate(LivingEntity entity) {
                Entity active = entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(LCM_ENTITY_ID_KEY));
                if (active instanceof EC) {
                    active.m_146870_();
                }
                // The key is removed even when no EC was found, so a stale id does not linger.
                entity.getPersistentData().m_128473_(LCM_ENTITY_ID_KEY);
            }

            @Override
            public boolean handlesChakraConsumption() {
                // Returns true because EC charges chakra itself in m_8119_ through Chakra.pathway.
                return true;
            }
        }
    }
}
