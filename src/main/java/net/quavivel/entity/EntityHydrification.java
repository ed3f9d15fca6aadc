/*
 * Implements a toggled water-body technique: a helper entity is spawned per user, follows them
 * every tick, spends their chakra, and lets incoming hits be absorbed as water ripples.
 * Jutsu.createJutsu spawns the entity and records its id under ID_KEY in the user's persistent
 * data, and later lookups, activation checks and deactivation all resolve the entity through that
 * id. Key input reaches the live entity through setKey and setHydrificationKey: holding key 1
 * turns on the floating, pass-through water body, while releasing key 2 toggles a big arm that is
 * recharged once per second. EventHook cancels or scales damage while the entity is active and
 * tears the state down on death, logout, login, clone, dimension change and respawn.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSuiton;
import net.quavivel.procedure.ProcedureOnLivingUpdate;
import net.quavivel.procedure.ProcedureSync;

public class EntityHydrification {

    /**
     * Helper entity bound to one user; it keeps the synched flags that the client reads and runs
     * all per-tick effects. Its lifetime ends when the user is gone or dead, or when chakra runs
     * out.
     */
    public static class EC extends Entity implements ItemJutsu.IJutsu {

        /**
         * Entity id of the user; it defaults to -1, which findEntityById treats as no entity.
         */
        private static final EntityDataAccessor<Integer> USER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
        /**
         * Countdown of liquified ticks; while above zero the server drains chakra and spawns water
         * effects.
         */
        private static final EntityDataAccessor<Integer> LIQUIFY_TIME = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Boolean> BIG_ARM = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135035_);
        /**
         * Mirrors whether key 1 is held, so both sides run the same branch of the tick.
         */
        private static final EntityDataAccessor<Boolean> KEY1 = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135035_);
        /**
         * Ticks left of the impact ripple, counted down by one per server tick.
         */
        private static final EntityDataAccessor<Integer> RIPPLE_TICKS = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);

        /**
         * Set by setUser or filled lazily by getUser; once set it is never refreshed from USER.
         */
        private LivingEntity userCached;
        /**
         * Chakra spent per liquified second; the big arm costs half of this per recharge, so 50
         * gives 25.
         */
        private double chakraCost = 50;

        // Position of the temporary water block placed at the user's body
        private BlockPos lastPos;
        /**
         * Last seen state of key 2, so a toggle fires only on a release that follows a press.
         */
        private boolean key2WasDown;
        // Tick phase (tickCount % 20) at which the big arm is (re)charged, -1 when idle
        private int bigArmTime = -1;
        /**
         * Ticks the big arm has been active; reset to 0 on any tick where BIG_ARM is false.
         */
        private int bigArmDur;
        /**
         * True only while this entity granted flight, so only flight it granted is taken away
         * again.
         */
        private boolean flightGranted;


        public EC(EntityType<? extends EC> type, Level world) {
            super(type, world);
            this.f_19811_ = true;
            f_19794_ = true;
        }

        public EC(Level world) {
            this(ModEntities.HYDRIFICATION.get(), world);
        }

        /**
         * Places the entity at the user's position and stores the per-second cost given by the
         * caller.
         */
        public EC(LivingEntity user, double cost) {
            this(user.m_9236_());
            setUser(user);
            m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
            chakraCost = cost;
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.SUITON;
        }

        @Override
        protected void m_8097_() {
            f_19804_.m_135372_(USER, -1);
            f_19804_.m_135372_(LIQUIFY_TIME, 0);
            f_19804_.m_135372_(BIG_ARM, false);
            f_19804_.m_135372_(KEY1, false);
            f_19804_.m_135372_(RIPPLE_TICKS, 0);
        }

        /**
         * Writes the id for syncing and also caches the instance, so the server never needs a
         * lookup.
         */
        private void setUser(LivingEntity user) {
            f_19804_.m_135381_(USER, user.m_19879_());
            userCached = user;
        }

        /**
         * Resolves the user from the synched id on first use; when the id does not name a living
         * entity, null is returned and the tick discards this entity.
         */
        @Nullable
        public LivingEntity getUser() {
            if (userCached == null) {
                Entity entity = findEntityById(m_9236_(), f_19804_.m_135370_(USER));
                userCached = entity instanceof LivingEntity living ? living : null;
            }

            return userCached;
        }

        public int getLiquifyTicks() {
            return f_19804_.m_135370_(LIQUIFY_TIME);
        }

        public void setLiquified(int liquifyTicks) {
            f_19804_.m_135381_(LIQUIFY_TIME, liquifyTicks);
        }

        public boolean isBigArm() {
            return f_19804_.m_135370_(BIG_ARM);
        }

        public boolean isKey1Pressed() {
            return f_19804_.m_135370_(KEY1);
        }

        public int getBigArmTicks() {
            return bigArmDur;
        }

        public int getRippleTicks() {
            return f_19804_.m_135370_(RIPPLE_TICKS);
        }

        /**
         * Ripple length is 6 plus the damage rounded up, clamped to 8..18: a damage of 4.3 gives 6
         * + 5 = 11, and a damage of 0 gives 6, raised to 8. It also keeps the body liquified for
         * at least 60 more ticks.
         */
        public void rippleFromImpact(float damage) {
            f_19804_.m_135381_(RIPPLE_TICKS, Mth.m_14045_(6 + Mth.m_14167_(damage), 8, 18));
            setLiquified(Math.max(getLiquifyTicks(), 60));
        }

        /**
         * Turning the arm off removes the effect at once instead of letting its 21-tick duration
         * run out.
         */
        private void setBigArm(boolean bigArm) {
            f_19804_.m_135381_(BIG_ARM, bigArm);
            LivingEntity user = getUser();
            if (user != null && !bigArm) {
                user.m_21195_(MobEffects.f_19600_);
            }
        }

        /**
         * Key 1 is mirrored directly. Key 2 acts on release: if the arm is on it goes off and the
         * schedule is cleared; if not, the recharge phase is set to the next tick. For a release
         * at tickCount 57 the phase is 58 % 20 = 18, so the first charge happens at tick 58 and
         * then every 20 ticks.
         */
        public void setHydrificationKey(int key, boolean pressed) {
            if (key == 1) {
                f_19804_.m_135381_(KEY1, pressed);
            } else if (key == 2) {
                // Toggle the big arm on key release
                if (!pressed && key2WasDown) {
                    if (isBigArm()) {
                        setBigArm(false);
                        bigArmTime = -1;
                    } else {
                        bigArmTime = (f_19797_ + 1) % 20;
                    }
                }

                // Recording every state change means a second release with no press between them
                // does nothing.
                key2WasDown = pressed;
            }
        }

        /**
         * Per-tick driver. It ends the jutsu on a lost user or empty chakra, runs either the
         * water-body branch or the normal-body branch, then updates the big arm, ripple and
         * liquify counters. The big arm is only recharged while key 1 is up.
         */
        @Override
        public void m_8119_() {
            super.m_8119_();
            LivingEntity user = getUser();
            int liquifyTicks = getLiquifyTicks();

            // Only the server discards; the client just skips the tick until the removal reaches
            // it.
            if (user == null || !user.m_6084_()) {
                if (!m_9236_().m_5776_()) {
                    m_146870_();
                }
                return;
            }

            // Following the user every tick keeps this entity's level and position matched to the
            // user's.
            m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
            user.m_20095_();

            Chakra.Pathway chakraPathway = Chakra.pathway(user);

            if (!m_9236_().m_5776_() && chakraPathway.getAmount() <= 0.0) {
                m_146870_();
                return;
            }

            // While key 1 is up, every water-body change is undone: pass-through, visibility, the
            // temporary water block and any flight this entity granted.
            if (isKey1Pressed()) {
                tickWaterBody(user, liquifyTicks);
            } else {
                ProcedureOnLivingUpdate.setNoClip(user, false);
                // Visibility is left alone when the user has that effect from another source.
                if (!user.m_21023_(MobEffects.f_19609_)) {
                    user.m_6842_(false);
                }
                cleanupTemporaryWater();
                if (user instanceof Player player && flightGranted) {
                    setFlying(player, false, 0.05F);
                    flightGranted = false;
                }

                // Fires when the tick phase matches the phase set on key-2 release. Each charge
                // applies a 21-tick effect, so charges 20 ticks apart overlap by one tick; if
                // chakra cannot pay, the arm switches off and the schedule is cleared.
                if (!m_9236_().m_5776_() && f_19797_ % 20 == bigArmTime) {
                    if (chakraPathway.consume(chakraCost * 0.5)) {
                        setBigArm(true);
                        user.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 21, 6, false, false));
                    } else {
                        setBigArm(false);
                        bigArmTime = -1;
                    }
                }
            }

            // Runs on both sides, so bigArmDur counts up on the client too while the synched flag
            // is true.
            if (isBigArm()) {
                bigArmDur++;
                if (!m_9236_().m_5776_()) {
                    user.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 21, 6, false, false));
                }
            } else {
                bigArmDur = 0;
            }

            if (!m_9236_().m_5776_() && getRippleTicks() > 0) {
                f_19804_.m_135381_(RIPPLE_TICKS, getRippleTicks() - 1);
            }

            if (liquifyTicks > 0 && !m_9236_().m_5776_()) {
                // Chakra is drained once per second while liquified
                if (liquifyTicks % 20 == 19) {
                    if (!chakraPathway.consume(chakraCost)) {
                        m_146870_();
                        return;
                    }
                    // Each time the drain is paid, a 21-tick effect is applied, which lasts until
                    // the next drain 20 ticks later.
                    user.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 21, 100, false, false));
                }

                spawnWaterEffects(user);

                // Uses the value read at the start of the tick, so a refill made earlier in this
                // tick by tickWaterBody is overwritten here.
                setLiquified(liquifyTicks - 1);
            }
        }

        /**
         * Water-body branch for one tick. It keeps the liquify counter topped up and sets
         * pass-through from the swept collision test. It then grants flight, pulls the user toward
         * a hover height above the ground, and moves a single temporary water block along with the
         * user.
         */
        private void tickWaterBody(LivingEntity user, int liquifyTicks) {
            // A counter that has fallen to 3 or below is set back to 63, which is three drain
            // points (59, 39, 19) ahead.
            if (!m_9236_().m_5776_() && liquifyTicks <= 3) {
                setLiquified(20 * 3 + 3);
            }
            boolean passThrough = shouldPassThrough(user);
            ProcedureOnLivingUpdate.setNoClip(user, passThrough, true);
            BlockPos ground = getGroundBelow(user);
            // Height above the top face of the ground block; it is negative if the user stands
            // below that face.
            double floatDistance = user.m_20186_() - (ground.m_123342_() + 1.0D);

            // Flight is granted only if the player is not already flying, and flightGranted
            // records this for later revocation.
            if (user instanceof Player player && !player.m_150110_().f_35935_) {
                setFlying(player, true, 0.02F);
                flightGranted = true;
            }

            // The downward pull is 4% of the hover height with a floor of 0.01 per tick: at 5
            // blocks up the pull is 0.2, and on the ground it is 0.01.
            user.m_20256_(user.m_20184_().m_82492_(0.0D, Math.max(floatDistance * 0.04D, 0.01D), 0.0D));
            user.f_19864_ = true;

            if (!m_9236_().m_5776_()) {
                user.m_6842_(user.m_6047_());
            }

            // Keep a temporary water block at the user's body, replacing the previous one
            if (!m_9236_().m_5776_()) {
                // The block at about chest height, 0.9 above the user's feet.
                BlockPos waterPos = BlockPos.m_274561_(user.m_20185_(), user.m_20186_() + 0.9D, user.m_20189_());
                BlockState state = m_9236_().m_8055_(waterPos);
                // Parsed as air OR (water whose state has the liquid level property with a
                // non-zero level), so source water and every other solid or filled block are never
                // replaced.
                boolean canWaterlog = state.m_60795_() || state.m_60819_().m_192917_(Fluids.f_76193_)
                        && state.m_61138_(LiquidBlock.f_54688_) && state.m_61143_(LiquidBlock.f_54688_) != 0;
                // Skipped while the user stays inside the same block, so the block is placed once
                // per new position.
                if (canWaterlog && !waterPos.equals(lastPos)) {
                    m_9236_().m_7731_(waterPos, Blocks.f_49990_.m_49966_(), 3);
                    // Runs after the new block is placed but before lastPos changes, so only the
                    // previous block is removed.
                    cleanupTemporaryWater();
                    // An immutable copy is stored, because positions handed out by the world may
                    // be mutable.
                    lastPos = waterPos.m_7949_();
                }
            }
        }

        /**
         * Random cosmetic feedback while liquified: a sound on about 1 tick in 20, and a splash
         * particle inside the user's bounding box on about 1 tick in 3.
         */
        private void spawnWaterEffects(LivingEntity user) {
            if (f_19796_.m_188503_(20) == 0) {
                m_9236_().m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(), SoundEvents.f_12277_,
                        SoundSource.PLAYERS, 0.6F, f_19796_.m_188501_() * 0.6F + 0.7F);
            }
            if (f_19796_.m_188503_(3) == 0) {
                Particles.spawnParticle(m_9236_(), Particles.Types.WATER_SPLASH,
                        user.m_20185_() + (f_19796_.m_188501_() - 0.5f) * user.m_20205_(),
                        user.m_20186_() + f_19796_.m_188501_() * user.m_20206_(),
                        user.m_20189_() + (f_19796_.m_188501_() - 0.5f) * user.m_20205_(),
                        1, 0, 0, 0, 0, 0, 0);
            }
        }

        /**
         * Cleanup runs before super so that the user and lastPos are still reachable.
         */
        @Override
        public void m_142687_(RemovalReason reason) {
            cleanupRuntime();
            super.m_142687_(reason);
        }

        /**
         * Undoes every change this entity made to its user: the water block, pass-through,
         * visibility, the stored id, granted flight and the effect. The synced tag removal runs on
         * the server only.
         */
        private void cleanupRuntime() {
            cleanupTemporaryWater();

            LivingEntity user = getUser();
            if (user != null) {
                ProcedureOnLivingUpdate.setNoClip(user, false);
                if (!user.m_21023_(MobEffects.f_19609_)) {
                    user.m_6842_(false);
                }
                user.getPersistentData().m_128473_(ID_KEY);
                if (user instanceof Player player && flightGranted) {
                    setFlying(player, false, 0.05F);
                    flightGranted = false;
                }
                user.m_21195_(MobEffects.f_19600_);
                if (!m_9236_().m_5776_()) {
                    ProcedureSync.EntityNBTTag.removeAndSync(user, ID_KEY);
                }
            }
        }

        /**
         * Does nothing on the client or when no block was placed. The block is removed only if it
         * still holds water, so a block someone else put there survives.
         */
        private void cleanupTemporaryWater() {
            if (lastPos == null || m_9236_().m_5776_()) {
                return;
            }

            if (m_9236_().m_8055_(lastPos).m_60819_().m_192917_(Fluids.f_76193_)) {
                m_9236_().m_7471_(lastPos, false);
            }
            lastPos = null;
        }

        /**
         * When the first-checked ability flag is set, nothing is changed; otherwise the flight
         * flags and flying speed are set together. A server player gets the change sent to the
         * client.
         */
        private void setFlying(Player player, boolean value, float speed) {
            if (player.m_150110_().f_35937_) {
                return;
            }
            player.m_150110_().f_35936_ = value;
            player.m_150110_().f_35935_ = value;
            player.m_150110_().m_35943_(speed);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_6885_();
            }
        }

        /**
         * Only the cost and the big-arm phase are restored; the user id is not saved, so a
         * reloaded entity has USER at -1 and is discarded on its first server tick.
         */
        @Override
        protected void m_7378_(CompoundTag compound) {
            chakraCost = compound.m_128459_("chakraUsage");
            bigArmTime = compound.m_128451_("bigArmStart");
        }

        @Override
        protected void m_7380_(CompoundTag compound) {
            compound.m_128347_("chakraUsage", chakraCost);
            compound.m_128405_("bigArmStart", bigArmTime);
        }

        /**
         * Callback used by the item: it toggles the jutsu and tracks the live entity through
         * ID_KEY.
         */
        public static class Jutsu implements ItemJutsu.IJutsuCallback {

            /**
             * Acts as a toggle. If the jutsu is inactive it spawns the entity, stores and syncs
             * its id, and returns true. If active, it deactivates and returns false, and it also
             * returns false when there is not enough chakra to start.
             */
            @Override
            public boolean createJutsu(ItemStack itemStack, LivingEntity entity, float jutsuXP) {
                if (!isActivated(entity)) {
                    EC aoe = createJutsu(entity, ItemSuiton.HYDRIFICATION.chakraUsage);
                    if (aoe == null) {
                        return false;
                    }
                    ProcedureSync.EntityNBTTag.setAndSync(entity, ID_KEY, aoe.m_19879_());
                    if (entity instanceof ServerPlayer player) player.m_5661_(Component.m_237113_("On"), true);

                    return true;
                }
                deactivate(entity);
                if (entity instanceof ServerPlayer player) player.m_5661_(Component.m_237113_("Off"), true);

                return false;
            }

            /**
             * Refuses to start when current chakra is below one second's cost, for example 40
             * against a cost of 50. Nothing is consumed here; the tick pays later.
             */
            @Nullable
            public static EC createJutsu(LivingEntity entity, double cost) {
                if (Chakra.pathway(entity).getAmount() < cost) {
                    return null;
                }
                EC aoe = new EC(entity, cost);
                entity.m_9236_().m_7967_(aoe);
                entity.getPersistentData().m_128405_(ID_KEY, aoe.m_19879_());
                return aoe;
            }

            /**
             * Reading a missing ID_KEY gives 0, which findEntityById turns into null.
             */
            @Nullable
            public Entity getJutsuEntity(LivingEntity entity) {
                Entity jutsuEntity = findEntityById(entity.m_9236_(), entity.getPersistentData().m_128451_(ID_KEY));
                return jutsuEntity instanceof EC ? jutsuEntity : null;
            }

            /**
             * An entity that has died or been discarded but is still found by id counts as
             * inactive.
             */
            @Override
            public boolean isActivated(LivingEntity entity) {
                Entity jutsuEntity = getJutsuEntity(entity);
                return jutsuEntity instanceof EC && jutsuEntity.m_6084_();
            }

            /**
             * Clears the stored id locally and on the synced copy even when no entity was found,
             * so a stale id cannot linger.
             */
            @Override
            public void deactivate(LivingEntity entity) {
                Entity jutsuEntity = getJutsuEntity(entity);
                if (jutsuEntity != null && !jutsuEntity.m_213877_()) {
                    jutsuEntity.m_146870_();
                }
                entity.getPersistentData().m_128473_(ID_KEY);
                ProcedureSync.EntityNBTTag.removeAndSync(entity, ID_KEY);
            }
        }

    }

    /**
     * Routes a key event to the player's live entity; the event is dropped when the jutsu is
     * inactive.
     */
    public static void setKey(Player player, int keyNumber, boolean isDown) {
        Entity entity = ((EC.Jutsu) ItemSuiton.HYDRIFICATION.jutsu).getJutsuEntity(player);
        if (entity instanceof EC hydrification) {
            hydrification.setHydrificationKey(keyNumber, isDown);
        }
    }

    /**
     * Forge event handlers that let the active water body cancel damage, make elemental weaknesses
     * hurt more, and clean up on lifecycle events.
     */
    public static class EventHook {

        /**
         * A source counts as a weakness when either its direct or its causing entity is a
         * lightning or storm jutsu, or when its damage type or tag matches one of the listed
         * entries.
         */
        private boolean isElementalWeakness(DamageSource source) {
            Entity direct = source.m_7640_();
            Entity causing = source.m_7639_();

            return isLightningOrStorm(direct)
                    || isLightningOrStorm(causing)
                    || source.m_276093_(DamageTypes.f_268450_)
                    || source.m_269533_(DamageTypeTags.f_268745_)
                    || source.m_276093_(DamageTypes.f_268546_)
                    || source.m_276093_(DamageTypes.f_268468_)
                    || source.m_276093_(DamageTypes.f_268631_);
        }

        private boolean isLightningOrStorm(@Nullable Entity entity) {
            if (entity instanceof ItemJutsu.IJutsu jutsu) {
                return jutsu.getJutsuType() == ItemJutsu.JutsuEnum.Type.RAITON
                        || jutsu.getJutsuType() == ItemJutsu.JutsuEnum.Type.RANTON;
            }
            return false;
        }

        /**
         * Damage types and tags that the water body must never absorb; both handlers let them
         * through.
         */
        private boolean shouldNeverCancel(DamageSource source) {
            return source.m_276093_(DamageTypes.f_268724_)
                    || source.m_276093_(DamageTypes.f_286979_)
                    || source.m_269533_(DamageTypeTags.f_268738_)
                    || source.m_269533_(DamageTypeTags.f_268490_)
                    || source.m_269533_(DamageTypeTags.f_268437_)
                    || source.m_269533_(DamageTypeTags.f_268630_)
                    || source.m_269533_(DamageTypeTags.f_268413_)
                    || source.m_269533_(DamageTypeTags.f_273918_);
        }

        /**
         * Runs first on the server. Weaknesses and never-cancel sources set a temporary knockback
         * flag and go through. A user with no chakra loses the jutsu. Any other attack is
         * cancelled and turned into a ripple, a sound and a splash.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onAttacked(LivingAttackEvent event) {
            LivingEntity entity = event.getEntity();
            if (entity.m_9236_().m_5776_() || !ItemSuiton.HYDRIFICATION.jutsu.isActivated(entity)) {
                return;
            }
            Entity jutsuEntity = ((EC.Jutsu) ItemSuiton.HYDRIFICATION.jutsu).getJutsuEntity(entity);
            if (!(jutsuEntity instanceof EC hydrification)) {
                return;
            }

            DamageSource source = event.getSource();
            if (shouldNeverCancel(source) || isElementalWeakness(source)) {
                entity.getPersistentData().m_128379_("TempData_disableKnockback", true);
                return;
            }
            if (Chakra.pathway(entity).getAmount() <= 0.0) {
                ItemSuiton.HYDRIFICATION.jutsu.deactivate(entity);
                return;
            }

            // The water body absorbs the hit
            event.setCanceled(true);
            // The hit still lengthens the ripple and keeps the body liquified for at least 60
            // ticks, even though no damage is taken.
            hydrification.rippleFromImpact(event.getAmount());
            entity.f_19802_ = 0;
            hydrification.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11917_, SoundSource.PLAYERS, 0.6F, 1.0F);
            spawnAbsorptionSplash(hydrification, entity, event.getAmount());
        }

        /**
         * Second gate, reached by damage that got past the attack handler. A weakness doubles the
         * damage, so 5 becomes 10, and a lightning or storm jutsu also ends the technique. Other
         * damage is cancelled while chakra remains, except for never-cancel sources.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onHurt(LivingHurtEvent event) {
            LivingEntity entity = event.getEntity();
            if (!ItemSuiton.HYDRIFICATION.jutsu.isActivated(entity)) {
                return;
            }
            Entity jutsuEntity = ((EC.Jutsu) ItemSuiton.HYDRIFICATION.jutsu).getJutsuEntity(entity);
            if (!(jutsuEntity instanceof EC hydrification)) {
                return;
            }

            DamageSource source = event.getSource();
            if (isElementalWeakness(source)) {
                event.setAmount(event.getAmount() * 2.0F);

                // Ending the jutsu here does not undo the doubling; the hit lands at twice its
                // strength.
                if (isLightningOrStorm(source.m_7640_()) || isLightningOrStorm(source.m_7639_())) {
                    ItemSuiton.HYDRIFICATION.jutsu.deactivate(entity);
                }
                return;
            }
            if (!shouldNeverCancel(source) && Chakra.pathway(entity).getAmount() > 0.0) {
                event.setCanceled(true);
                hydrification.rippleFromImpact(event.getAmount());
                hydrification.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11917_, SoundSource.PLAYERS, 0.45F, 1.15F);
                spawnAbsorptionSplash(hydrification, entity, event.getAmount());
            }
        }

        /**
         * Splash count is 6 plus 1.5 times the damage rounded up, clamped to 8..32: damage 4 gives
         * 12, damage 1 gives 6 + 2 = 8, and damage 20 gives 36, capped at 32.
         */
        private void spawnAbsorptionSplash(EC hydrification, LivingEntity entity, float amount) {
            if (!(entity.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            // Particles are collected in one batch and sent to clients within 64 blocks.
            Particles.ParticleRenderer particles = new Particles.ParticleRenderer(level, 64.0D) {};
            int count = Mth.m_14045_(6 + Mth.m_14167_(amount * 1.5F), 8, 32);
            for (int i = 0; i < count; i++) {
                // Each particle gets a random heading and horizontal speed (0.08 to 0.26), a start
                // point inside the user's box, an upward speed of 0.04 to 0.20 and a final
                // argument of 8 to 17.
                double angle = entity.m_217043_().m_188500_() * Math.PI * 2.0D;
                double speed = 0.08D + entity.m_217043_().m_188500_() * 0.18D;
                particles.spawnParticles(Particles.Types.WATER_SPLASH,
                        entity.m_20185_() + (entity.m_217043_().m_188500_() - 0.5D) * entity.m_20205_(),
                        entity.m_20186_() + entity.m_217043_().m_188500_() * entity.m_20206_(),
                        entity.m_20189_() + (entity.m_217043_().m_188500_() - 0.5D) * entity.m_20205_(),
                        1, 0, 0, 0,
                        Math.cos(angle) * speed,
                        0.04D + entity.m_217043_().m_188500_() * 0.16D,
                        Math.sin(angle) * speed,
                        8 + entity.m_217043_().m_188503_(10));
            }
            // Sent once after the loop, so the whole splash goes out as one batch.
            particles.send();
        }

        @SubscribeEvent
        public void onDeath(LivingDeathEvent event) {
            cleanup(event.getEntity());
        }

        @SubscribeEvent
        public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            cleanup(event.getEntity());
        }

        @SubscribeEvent
        public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            cleanup(event.getEntity());
        }

        /**
         * Both the old and the new player are cleaned, so no water-body state carries over to the
         * clone.
         */
        @SubscribeEvent
        public void onClone(PlayerEvent.Clone event) {
            cleanup(event.getOriginal());
            cleanup(event.getEntity());
        }

        @SubscribeEvent
        public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            cleanup(event.getEntity());
        }

        @SubscribeEvent
        public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            cleanup(event.getEntity());
        }

        /**
         * Shared reset for lifecycle events: it ends this jutsu and the water gun, clears
         * pass-through and removes both id keys.
         */
        private void cleanup(LivingEntity entity) {
            ItemSuiton.HYDRIFICATION.jutsu.deactivate(entity);
            EntityWaterGun.EC.Jutsu.cleanup(entity);
            ProcedureOnLivingUpdate.setNoClip(entity, false);
            entity.getPersistentData().m_128473_(ID_KEY);
            entity.getPersistentData().m_128473_("WaterGunEntityIdKey");
        }
    }

    /**
     * Persistent-data key under which the user's active entity id is stored and synced.
     */
    public static final String ID_KEY = "HydrificationEntityIdKey";

    /**
     * Ids of zero or below mean that no entity is stored, which covers both the -1 default and a
     * missing tag read as 0.
     */
    @Nullable
    private static Entity findEntityById(Level level, int entityId) {
        if (entityId <= 0) {
            return null;
        }
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.m_6815_(entityId);
        }
        return level.m_6815_(entityId);
    }

    // First block below the user that has a collision shape
    private static BlockPos getGroundBelow(LivingEntity user) {
        // Starts one block under the user's feet and steps down through blocks with no collision
        // shape. It stops at the minimum build height, so over a void the lowest position is
        // returned.
        BlockPos pos = user.m_20183_().m_7495_();
        while (pos.m_123342_() > user.m_9236_().m_141937_()
                && user.m_9236_().m_8055_(pos).m_60812_(user.m_9236_(), pos).m_83281_()) {
            pos = pos.m_7495_();
        }
        return pos;
    }

    // Whether the user's next movement would collide with a solid block
    private static boolean shouldPassThrough(LivingEntity user) {
        Vec3 delta = user.m_20184_();
        // The user's box moved by one tick of velocity and grown by 0.001, so touching faces also
        // count as contact.
        AABB sweptBox = user.m_20191_().m_82386_(delta.f_82479_, delta.f_82480_, delta.f_82481_).m_82400_(0.001D);
        BlockPos min = BlockPos.m_274561_(sweptBox.f_82288_, sweptBox.f_82289_, sweptBox.f_82290_);
        BlockPos max = BlockPos.m_274561_(sweptBox.f_82291_, sweptBox.f_82292_, sweptBox.f_82293_);

        // Checks every block position that overlaps the swept box, using its real collision bounds
        // rather than the full cube.
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = user.m_9236_().m_8055_(pos);
            if (!state.m_60812_(user.m_9236_(), pos).m_83281_()
                    && state.m_60812_(user.m_9236_(), pos).m_83215_().m_82338_(pos).m_82381_(sweptBox)) {
                return true;
            }
        }

        return false;
    }

    private static final double CHAKRA_COST = 50.0;
    private static final int BIG_ARM_STRENGTH = 6;

    private EntityHydrification() {
    }

}
