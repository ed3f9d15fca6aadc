/*
 * Holds a giant tailed-beast mob, its short-lived split minions, and the server-wide state and
 * sealing jutsu built around them. One shared manager, created with a tail count of 10, tracks the
 * beast, and Save ties that manager's stored data to the current overworld's server, resetting it
 * whenever the server object changes. The sealing callback checks a global enable flag, the
 * caster's dojutsu item and the entity under the caster's gaze, then weakens the beast and starts
 * sealing it into the caster. refreshCoffinSealJutsuAccess turns that jutsu on or off for each
 * player using the same checks. Each server tick the beast runs its base tick, then prunes and
 * spawns splits, breaks a capped number of nearby blocks and turns its head toward its target,
 * while each split chases the parent's target until the parent is gone or its lifetime ends.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Quavivel;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemYoton;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Static holder only: the private constructor blocks instances, and all shared state lives in
 * static fields.
 */
public final class EntityTenTails {
    /**
     * Returned by the main beast's getModelScale; splits report their own synced scale instead.
     */
    public static final float MODELSCALE = 48.0f;

    /**
     * The single manager for the main beast, shared by Save, the entity's getBijuManager override
     * and the coffin-seal availability checks; Save.load and getInstance reset it before new data
     * is read into it.
     */
    private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();

    private EntityTenTails() {
    }

    public static TailBeastManager getBijuManager() {
        return BIJU_MANAGER;
    }

    /**
     * Manager for the tail-count-10 beast; the private constructor leaves BIJU_MANAGER as the only
     * instance built in this file.
     */
    public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
        private TailBeastManager() {
            super(EntityCustom.class, 10);
        }

        /**
         * Sends dirty marks to the current Save so that manager changes get written; if
         * getInstance returns null (no overworld and nothing cached), the mark is dropped.
         */
        @Override
        public void markDirty() {
            Save save = Save.getInstance();
            if (save != null) {
                save.m_77762_();
            }
        }
    }

    /**
     * Per-world stored data for the manager, kept under DATA_NAME in the overworld's data storage.
     */
    public static class Save extends EntityTailedBeast.SaveBase {
        private static final String DATA_NAME = "quavivel_tentails";
        private static Save instance;
        /**
         * Remembers which server produced instance, so that a different server object forces a
         * manager reset instead of reusing stale state.
         */
        private static MinecraftServer loadedServer;

        /**
         * Reader handed to the storage lookup: the manager is reset first so that read() fills it
         * from nbt with nothing left over, then the new Save becomes the cached instance.
         */
        public static Save load(CompoundTag nbt) {
            Save instanceIn = new Save();
            BIJU_MANAGER.reset();
            instanceIn.read(nbt);
            instance = instanceIn;
            return instanceIn;
        }

        @Nullable
        public static Save getInstance() {
            // With no overworld available, the last cached instance is returned, which may be
            // null.
            ServerLevel w = EntityBijuManager.overworld();
            if (w == null) {
                return instance;
            }
            MinecraftServer srv = w.m_7654_();
            // A new server object means a different world session, so the old manager state and
            // cached Save are thrown away before the lookup.
            if (loadedServer != srv) {
                BIJU_MANAGER.reset();
                instance = null;
                loadedServer = srv;
            }
            // Asks the overworld's storage for DATA_NAME, with load as the reader for existing
            // data and the no-argument constructor as the factory when none exists; the cache is
            // replaced by the result on every call.
            instance = w.m_8895_().m_164861_(Save::load, Save::new, DATA_NAME);
            return instance;
        }

        /**
         * Clears both cached values, so the next getInstance that has an overworld treats its
         * server as new and resets the manager.
         */
        public static void clearInstance() {
            instance = null;
            loadedServer = null;
        }

        @Override
        protected EntityBijuManager<?> getBijuManager() {
            return BIJU_MANAGER;
        }
    }

    /**
     * Key in the player's persistent data that holds the last access state sent to that player's
     * jutsu list, so unchanged states are not resent every call.
     */
    private static final String COFFIN_SEAL_ACCESS_CACHE_KEY = "QuavivelJubiCoffinSealAccess";

    /**
     * Sealing jutsu entry point: the checks run from cheapest to costliest (global enable,
     * caster's dojutsu, then a look pick up to 20 blocks), and each failure sends its own
     * action-bar message and returns false.
     */
    public static class CoffinSealJutsu implements ItemJutsu.IJutsuCallback {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            if (!EntityGedoStatue.isTenTailsEvolutionEnabled()) {
                notifyCoffinSealFailure(entity, Component.m_237115_("chattext.quavivel.jubi.coffin.disabled"));
                return false;
            }
            if (!hasCoffinSealDojutsu(entity)) {
                notifyCoffinSealFailure(entity, Component.m_237115_("chattext.quavivel.jubi.coffin.requires_dojutsu"));
                return false;
            }
            HitResult target = ProcedureUtils.objectEntityLookingAt(entity, 20.0d);
            if (target instanceof EntityHitResult && ((EntityHitResult) target).m_82443_() instanceof EntityCustom) {
                EntityCustom jubi = (EntityCustom) ((EntityHitResult) target).m_82443_();
                // tryPrepareForCoffinSeal both validates the caster as a vessel and, on success,
                // drops the beast's health and sets canSeal, so it must run before
                // fuuinIntoVessel.
                if (!jubi.tryPrepareForCoffinSeal(entity)) {
                    notifyCoffinSealFailure(entity, Component.m_237115_("chattext.quavivel.jubi.coffin.invalid_target"));
                    return false;
                }
                jubi.fuuinIntoVessel(entity, 300);
                // Sealing can still fail to start inside fuuinIntoVessel, so the progress flag is
                // checked again and, if it is off, cancelFuuin clears the canSeal flag that
                // preparation set.
                if (!jubi.isFuuinInProgress()) {
                    jubi.cancelFuuin();
                    notifyCoffinSealFailure(entity, Component.m_237115_("chattext.quavivel.jubi.coffin.invalid_vessel"));
                    return false;
                }
                return true;
            }
            notifyCoffinSealFailure(entity, Component.m_237115_("chattext.quavivel.jubi.coffin.no_target"));
            return false;
        }
    }

    /**
     * A null entity gives false. A player passes if the active dojutsu slot holds one of the two
     * sealing helmets, and any living entity passes with such a helmet in the head slot or when
     * ItemRinnegan.wearingRinnegan reports true.
     */
    public static boolean hasCoffinSealDojutsu(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        if (entity instanceof Player) {
            ItemStack activeDojutsu = DojutsuSlotInventory.getActiveDojutsu((Player) entity);
            if (isCoffinSealDojutsuStack(activeDojutsu)) {
                return true;
            }
        }
        ItemStack headLoadout = entity.m_6844_(EquipmentSlot.HEAD);
        return isCoffinSealDojutsuStack(headLoadout) || ItemRinnegan.wearingRinnegan(entity);
    }

    /**
     * Null-safe wrapper so callers can pass an absent player and simply get false.
     */
    public static boolean hasActiveRinneSharingan(@Nullable Player player) {
        return player != null && ItemRinnegan.wearingRinnesharingan(player);
    }

    /**
     * Acts only for a manager with tail count 10 that has a host; a host without the active Rinne
     * Sharingan has any raised cloak (level above 0) dropped and gets an action-bar message, and
     * with cloak level 0 nothing happens.
     */
    public static void tickTenTailsJinchuriki(Player player, EntityBijuManager<?> manager) {
        if (player == null || manager == null || manager.getTails() != 10 || !manager.hasJinchuriki()) {
            return;
        }
        if (hasActiveRinneSharingan(player)) {
            return;
        }
        if (manager.getCloakLevel() > 0) {
            manager.deactivateCloakForUnload(player);
            player.m_5661_(Component.m_237115_("chattext.quavivel.jubi.jinchuriki.requires_rinnesharingan"), true);
        }
    }

    /**
     * Null and empty stacks fail; otherwise the stack must be one of the two registered sealing
     * helmets.
     */
    private static boolean isCoffinSealDojutsuStack(ItemStack stack) {
        return stack != null && !stack.m_41619_()
                && (stack.m_150930_(ModItems.RINNEGAN_HELMET.get())
                || stack.m_150930_(ModItems.TENSEIGANHELMET.get()));
    }

    /**
     * Returns early for a null player or when the level's m_5776_ check is true. The jutsu toggle
     * is sent only when no cached value exists, when the value changed, or when f_19797_ % 100
     * equals 7, so a player whose state stays the same is resent at 7, 107, 207 and so on.
     */
    public static void refreshCoffinSealJutsuAccess(ServerPlayer player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        boolean shouldEnable = hasCoffinSealDojutsu(player) && isWildTenTailsAvailableForCoffinSeal(player);
        CompoundTag persistent = player.getPersistentData();
        boolean hasCachedState = persistent.m_128441_(COFFIN_SEAL_ACCESS_CACHE_KEY);
        boolean cachedState = hasCachedState && persistent.m_128471_(COFFIN_SEAL_ACCESS_CACHE_KEY);
        boolean periodicReconcile = player.f_19797_ % 100 == 7;
        if (!hasCachedState || cachedState != shouldEnable || periodicReconcile) {
            // enableJutsu is called only if the registered YOTON item is an ItemJutsu.Base; the
            // state is cached below either way, so a mismatch is not retried until the periodic
            // reconcile.
            if (ModItems.YOTON.get() instanceof ItemJutsu.Base) {
                GuiNinjaScroll.enableJutsu(player,
                        (ItemJutsu.Base) ModItems.YOTON.get(), ItemYoton.SEALING10, shouldEnable);
            }
            persistent.m_128379_(COFFIN_SEAL_ACCESS_CACHE_KEY, shouldEnable);
        }
    }

    /**
     * Availability needs a loaded beast on the player's server that passes m_6084_, is not
     * steerable, fails m_20160_, and a manager that is not sealed, which matches the canBeSealed
     * conditions apart from the canSeal flag.
     */
    private static boolean isWildTenTailsAvailableForCoffinSeal(ServerPlayer player) {
        EntityCustom jubi = BIJU_MANAGER.findLoadedEntity(player.m_20194_());
        return jubi != null && jubi.m_6084_() && !jubi.canSteer()
                && !jubi.m_20160_() && !BIJU_MANAGER.isSealed();
    }

    /**
     * Only players get feedback, and only when their level's m_5776_ check is false, so other
     * casters fail silently.
     */
    private static void notifyCoffinSealFailure(LivingEntity entity, Component message) {
        if (entity instanceof Player && !entity.m_9236_().m_5776_()) {
            ((Player) entity).m_5661_(message, true);
        }
    }

    /**
     * The giant beast: a fixed large hitbox, wild AI that picks targets on a schedule and fights
     * at melee or range, budgeted terrain crushing, and up to two splits; it only becomes sealable
     * after tryPrepareForCoffinSeal succeeds.
     */
    public static class EntityCustom extends EntityTailedBeast.Base implements ItemJutsu.IJutsu {
        /**
         * shouldSpawnSplit compares cloneList against this after pruning, so no more than two live
         * splits exist per beast.
         */
        private static final int MAX_ACTIVE_SPLITS = 2;
        /**
         * Splits spawn only on ticks where f_19797_ is a multiple of 120 and the other spawn
         * conditions hold.
         */
        private static final int SPLIT_SPAWN_INTERVAL = 120;
        /**
         * Terrain crushing runs on every 10th tick, inspects at most 64 positions and breaks at
         * most 6 blocks per run; the stride of 37 spreads those samples across the box instead of
         * scanning it in order.
         */
        private static final int JUBI_TERRAIN_CRUSH_INTERVAL = 10;
        private static final int JUBI_TERRAIN_CRUSH_MAX_BLOCKS = 6;
        private static final int JUBI_TERRAIN_CRUSH_MAX_SAMPLES = 64;
        private static final int JUBI_TERRAIN_CRUSH_STRIDE = 37;
        private static final int JUBI_PERF_REPORT_INTERVAL = 100;
        /**
         * Read once from a JVM system property at class load; when false, the timing sums below
         * are not accumulated and no periodic perf report is logged.
         */
        private static final boolean DEBUG_JUBI_PERF = Boolean.getBoolean("quavivel.debugJubi");
        /**
         * Head yaw may differ from body yaw by at most 35°, and head pitch is held within ±18°;
         * both the renderer-facing getters and stabilizeHeadPose use these limits.
         */
        private static final float VISUAL_HEAD_YAW_LIMIT = 35.0f;
        private static final float VISUAL_HEAD_PITCH_LIMIT = 18.0f;
        /**
         * getPositionMouth puts the mouth 24 blocks above the feet, then 30 blocks along the
         * clamped look direction.
         */
        private static final double MOUTH_HEIGHT = 24.0d;
        private static final double MOUTH_FORWARD_OFFSET = 30.0d;

        private static final double EYE_FORWARD_OFFSET = 19.2d;
        /**
         * Splits spawned by this beast; pruned each server tick, and their removal on the beast's
         * own removal goes through a copy of this list.
         */
        private final List<EntitySplit> cloneList = new ArrayList<>();
        /**
         * Set by tryPrepareForCoffinSeal, cleared by cancelFuuin, and kept on load only while
         * sealing is in progress; canBeSealed requires it.
         */
        private boolean canSeal;
        /**
         * Counts ranged attempts; only every third attempt may fire a tail beast ball, the others
         * fire a beam.
         */
        private int rangedAttackIndex;
        /**
         * Where the next terrain sample run starts; it carries over between calls so that
         * successive runs cover different cells of the box.
         */
        private int terrainCrushCursor;
        /**
         * Debug timing and counters, summed between reports and zeroed by reportJubiPerfIfDue.
         */
        private long jubiPerfLastReportTick;
        private long jubiPerfTickNs;
        private long jubiPerfTerrainNs;
        private long jubiPerfSplitsNs;
        private long jubiPerfHeadNs;
        private int jubiPerfTerrainSamples;
        private int jubiPerfTerrainBroken;
        private int jubiPerfSplitSpawns;
        /**
         * Both cooldowns count down by one in each updateOriginalWildAiState call and gate melee
         * and ranged attacks in tickTenTailsWildCombat.
         */
        private int jubiMeleeCooldown;
        private int jubiRangedCooldown;
        /**
         * f_19797_ value at or after which a new wild target search is allowed; taking damage
         * pushes it 120 ticks ahead to keep the attacker as target.
         */
        private int jubiNextTargetScanTick;
        /**
         * Line-of-sight cache: the last checked target id, the tick of the check and its result;
         * the -1 id makes the first lookup always miss.
         */
        private int jubiLastSightCheckTick = -999;
        private int jubiLastSightTargetId = -1;
        private boolean jubiLastSightResult;
        /**
         * Starts far in the past so that the first slow tick is reported without waiting for the
         * 40-tick gap.
         */
        private int jubiLastSlowTickReportTick = -9999;

        /**
         * World constructor for the wild beast; the player constructor below differs by making the
         * beast steerable.
         */
        public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
            super(type, world);
            this.f_21364_ = 16000;
            this.setAngerLevel(2);
            this.m_274367_(this.m_20206_() / 3.0f);
            this.m_21530_();
            this.m_21153_(this.m_21233_());
        }

        public EntityCustom(Level world) {
            this(ModEntities.TEN_TAILS.get(), world);
        }

        /**
         * The steerable flag set here excludes this beast from coffin-seal preparation and from
         * wild availability.
         */
        public EntityCustom(Player player) {
            super(ModEntities.TEN_TAILS.get(), player);
            this.setCanSteer(true);
            this.setAngerLevel(2);
            this.m_274367_(this.m_20206_() / 3.0f);
            this.m_21530_();
            this.m_21153_(this.m_21233_());
        }

        /**
         * Only a random look-around goal is registered; chasing and attacking are driven by the
         * overridden wild AI methods below.
         */
        @Override
        protected void m_8099_() {
            this.f_21345_.m_25352_(0, new RandomLookAroundGoal(this));
        }

        public static AttributeSupplier.Builder createAttributes() {
            return Monster.m_33035_()
                    .m_22268_(Attributes.f_22284_, 100.0D)
                    .m_22268_(Attributes.f_22276_, 100000.0D)
                    .m_22268_(Attributes.f_22279_, 0.8D)
                    .m_22268_(Attributes.f_22281_, 1000.0D)
                    .m_22268_(Attributes.f_22277_, 128.0D);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.YOTON;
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
        protected boolean shouldUseLegacyBijuBlockCollisionSweep() {
            return false;
        }

        /**
         * Giant body collision is updated only on ticks where f_19797_ is a multiple of 20, which
         * limits that work to once every 20 ticks.
         */
        @Override
        protected boolean shouldUpdateGiantBodyCollision() {
            return this.f_19797_ % 20 == 0;
        }

        @Override
        protected boolean shouldUseLegacyBijuTargetBlockClear() {
            return false;
        }

        @Override
        protected int getWildAwarenessScanInterval() {
            return 60;
        }

        @Override
        protected int getWildNearestTargetScanInterval(Class<? extends LivingEntity> targetClass) {
            // Players are searched for every 40 ticks and other target classes every 80.
            return targetClass == Player.class ? 40 : 80;
        }

        @Override
        protected double getWildAwarenessVerticalRange(double targetRange) {
            // Scales with the target range but stays within 24 to 48 blocks; with the 128-block
            // range here it gives 44.8.
            return Math.min(48.0D, Math.max(24.0D, targetRange * 0.35D));
        }

        @Override
        protected double getWildNearestTargetVerticalRange(double targetRange, Class<? extends LivingEntity> targetClass) {
            return targetClass == Player.class ? 64.0D : 40.0D;
        }

        /**
         * Skipped on the f_46443_ side, while face down, for a null or dead target, or while the
         * previous mouth projectile is still alive. Every third call, beyond 0.6 × the bijudama
         * minimum range (80² × 0.36 = 48², so 48 blocks) with the ball cooldown done, fires a tail
         * beast ball; otherwise, or if the ball comes back null, fires a beam.
         */
        @Override
        public void m_6504_(LivingEntity targetEntity, float distanceFactor) {
            if (this.m_9236_().f_46443_ || this.isFaceDown() || targetEntity == null || !targetEntity.m_6084_()) {
                return;
            }
            // Finished mouth projectiles are cleared first so that a dead one does not block the
            // new shot.
            this.closeFinishedMouthJutsu();
            if (this.mouthShootingJutsu != null && this.mouthShootingJutsu.m_6084_()) {
                return;
            }

            // Incremented before the test, so the third, sixth and ninth calls are the ones that
            // may fire a ball.
            this.rangedAttackIndex++;
            double distanceSq = this.m_20280_(targetEntity);
            if (distanceSq > this.getBijudamaMinRange() * this.getBijudamaMinRange() * 0.36D
                    && this.rangedAttackIndex % 3 == 0
                    && this.getTailBeastBallCooldown() <= 0
                    && this.canShootBijudama()) {
                EntityTailedBeast.EntityTailBeastBall ball = this.fireTailBeastBall(14.0f, 2000.0f, 100);
                if (ball != null) {
                    this.mouthShootingJutsu = ball;
                    return;
                }
            }

            this.setShooting(true);
            this.mouthShootingJutsu = EntityNineTails.EntityBeam.shoot(this, 2.4f, 1.6f);
        }

        /**
         * 9.6 wide, and 34.56 tall standing or 12 tall face down, so the hitbox shrinks when the
         * beast lies down.
         */
        @Override
        public EntityDimensions m_6972_(Pose pose) {
            return EntityDimensions.m_20398_(9.6f, this.isFaceDown() ? 12.0f : 34.56f);
        }

        /**
         * The size depends on the face-down flag, so m_6210_ is called right after the flag
         * changes to bring the hitbox in line.
         */
        @Override
        public void setFaceDown(boolean faceDown) {
            super.setFaceDown(faceDown);
            this.m_6210_();
        }

        @Override
        public double getBijudamaMinRange() {
            return 80.0d;
        }

        @Override
        public double getTargetRange() {
            return 128.0d;
        }

        @Override
        public double m_6048_() {
            return this.isFaceDown() ? 3.0D : 26.0D;
        }

        /**
         * A rider is placed 4.75 blocks along the beast's yaw and at the ride height (26 standing,
         * 3 face down) plus the passenger's own offset.
         */
        @Override
        public void m_19956_(Entity passenger, Entity.MoveFunction callback) {
            if (this.m_20363_(passenger)) {
                Vec3 riderOffset = new Vec3(0.0D, 0.0d, 4.75D).m_82524_(-this.m_146908_() * 0.017453292F);
                callback.m_20372_(passenger, this.m_20185_() + riderOffset.f_82479_, this.m_20186_() + this.m_6048_() + passenger.m_6049_(), this.m_20189_() + riderOffset.f_82481_);
            }
        }

        /**
         * Interpolates body and head yaw for partialTicks and clamps their difference to ±35°, so
         * a head turned 50° past a body at 10° is reported at 45°.
         */
        private float getVisualHeadYaw(float partialTicks) {
            float bodyYaw = Mth.m_14189_(partialTicks, this.f_20884_, this.f_20883_);
            float headYaw = Mth.m_14189_(partialTicks, this.f_20886_, this.f_20885_);
            float yawOffset = Mth.m_14177_(headYaw - bodyYaw);
            return bodyYaw + Mth.m_14036_(yawOffset, -VISUAL_HEAD_YAW_LIMIT, VISUAL_HEAD_YAW_LIMIT);
        }

        private float getVisualHeadPitch(float partialTicks) {
            float headPitch = Mth.m_14179_(partialTicks, this.f_19860_, this.m_146909_());
            return Mth.m_14036_(headPitch, -VISUAL_HEAD_PITCH_LIMIT, VISUAL_HEAD_PITCH_LIMIT);
        }

        /**
         * Builds the look vector from the clamped head angles and falls back to the base vector
         * when the result is near zero length.
         */
        @Override
        public Vec3 getMouthLookVector() {
            Vec3 visualLook = Vec3.m_82498_(this.getVisualHeadPitch(1.0F), this.getVisualHeadYaw(1.0F));
            return visualLook.m_82556_() > 1.0E-6D ? visualLook.m_82541_() : super.getMouthLookVector();
        }

        /**
         * With a level look, the mouth ends up 30 blocks horizontally ahead at a height of 24
         * blocks.
         */
        @Override
        public Vec3 getPositionMouth() {
            Vec3 lookVec = this.getMouthLookVector();
            return this.m_20182_()
                    .m_82520_(0.0D, MOUTH_HEIGHT, 0.0D)
                    .m_82549_(lookVec.m_82490_(MOUTH_FORWARD_OFFSET));
        }

        @Override
        protected float m_6431_(Pose pose, EntityDimensions size) {
            return this.isFaceDown() ? 5.0f : 28.0f;
        }

        /**
         * Line-of-sight checks start 19.2 blocks ahead of the base eye position along the clamped
         * look, near the front of the head instead of inside the body.
         */
        @Override
        protected Vec3 getBijuLineOfSightEye(float partialTicks) {
            Vec3 visualLook = Vec3.m_82498_(this.getVisualHeadPitch(partialTicks), this.getVisualHeadYaw(partialTicks));
            return super.m_20299_(partialTicks).m_82549_(visualLook.m_82490_(EYE_FORWARD_OFFSET));
        }

        @Override
        public float getFuuinBeamHeight() {
            return this.isFaceDown() ? 5.0f : super.getFuuinBeamHeight();
        }

        /**
         * Convenience form that ignores whether preparation succeeded.
         */
        public void prepareForCoffinSeal(LivingEntity vessel) {
            this.tryPrepareForCoffinSeal(vessel);
        }

        /**
         * At or above 10% of max health, health drops to max(1, 10% − 1000), so a 100000 max gives
         * 9000, which also places the beast under the 10% line where updateOriginalWildAiState
         * lays it face down. Target, navigation and motion are then reset so that it stays put for
         * sealing.
         */
        public boolean tryPrepareForCoffinSeal(LivingEntity vessel) {
            if (!this.canPrepareForCoffinSeal(vessel)) {
                return false;
            }
            if (this.m_21223_() >= this.m_21233_() * 0.1f) {
                this.m_21153_(Math.max(1.0f, this.m_21233_() * 0.1f - 1000.0f));
            }
            this.canSeal = true;
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            return true;
        }

        /**
         * The vessel must share this beast's level and be a valid sealing vessel, and the beast
         * must not be steered, ridden by the m_20160_ check, removed, or already sealed by its
         * manager.
         */
        private boolean canPrepareForCoffinSeal(@Nullable LivingEntity vessel) {
            return EntityGedoStatue.isTenTailsEvolutionEnabled()
                    && vessel != null
                    && vessel.m_9236_() == this.m_9236_()
                    && this.isValidFuuinVessel(vessel)
                    && !this.canSteer()
                    && !this.m_20160_()
                    && !this.m_213877_()
                    && !this.getBijuManager().isSealed();
        }

        /**
         * Needs canSeal, so only a beast that went through tryPrepareForCoffinSeal can be sealed.
         */
        @Override
        public boolean canBeSealed() {
            return EntityGedoStatue.isTenTailsEvolutionEnabled()
                    && this.canSeal
                    && !this.canSteer()
                    && !this.m_20160_()
                    && !this.getBijuManager().isSealed();
        }

        /**
         * Returns false for any distance.
         */
        @Override
        public boolean m_6785_(double distanceToClosestPlayer) {
            return false;
        }

        /**
         * Dropping canSeal means a cancelled seal needs a fresh preparation before the beast can
         * be sealed again.
         */
        @Override
        public void cancelFuuin() {
            super.cancelFuuin();
            this.canSeal = false;
        }

        /**
         * True for eight listed damage types, which m_6469_ ignores entirely.
         */
        private boolean isTenTailsEnvironmentalDamage(DamageSource cause) {
            return cause.m_276093_(DamageTypes.f_268612_)
                    || cause.m_276093_(DamageTypes.f_268613_)
                    || cause.m_276093_(DamageTypes.f_268671_)
                    || cause.m_276093_(DamageTypes.f_268722_)
                    || cause.m_276093_(DamageTypes.f_268631_)
                    || cause.m_276093_(DamageTypes.f_268468_)
                    || cause.m_276093_(DamageTypes.f_268546_)
                    || cause.m_276093_(DamageTypes.f_268434_);
        }

        /**
         * Damage from this beast's own splits, whether direct or by their attacks, is ignored. On
         * a successful hit by a targetable living attacker, the beast switches to it and delays
         * the next target search by 120 ticks so that the retaliation target is not replaced right
         * away.
         */
        @Override
        public boolean m_6469_(DamageSource cause, float amount) {
            if (this.isTenTailsEnvironmentalDamage(cause)) {
                return false;
            }
            Entity direct = cause.m_7640_();
            Entity attacker = cause.m_7639_();
            if (direct instanceof EntitySplit && ((EntitySplit) direct).parent == this) {
                return false;
            }
            if (attacker instanceof EntitySplit && ((EntitySplit) attacker).parent == this) {
                return false;
            }
            boolean hurt = super.m_6469_(cause, amount);
            if (hurt && attacker instanceof LivingEntity) {
                LivingEntity living = (LivingEntity) attacker;
                if (this.canTargetEntity(living)) {
                    this.m_6710_(living);
                    this.m_21561_(true);
                    this.jubiNextTargetScanTick = this.f_19797_ + 120;
                }
            }
            return hurt;
        }

        /**
         * The order matters: invalid targets are dropped, the face-down state is set from the 10%
         * health line, health regenerates, anger and cooldowns decay and finished mouth
         * projectiles close, and only then do non-wild beasts return, so the housekeeping runs for
         * them too.
         */
        @Override
        protected void updateOriginalWildAiState() {
            LivingEntity currentTarget = this.m_5448_();
            if (currentTarget != null && (!currentTarget.m_6084_() || !this.canTargetEntity(currentTarget))) {
                this.m_6710_(null);
                this.m_21561_(false);
                currentTarget = null;
            }

            // While sealing is in progress the face-down pose is left alone, so health changes
            // during sealing do not flip it.
            if (!this.isFuuinInProgress()) {
                if (this.m_21223_() > this.m_21233_() * 0.1f && this.isFaceDown()) {
                    this.setFaceDown(false);
                } else if (this.m_21223_() <= this.m_21233_() * 0.1f && !this.isFaceDown()) {
                    this.setFaceDown(true);
                }
            }

            // Every 100 ticks a hurt beast regains 1% of its current health or of 10% of max,
            // whichever is larger; with a 100000 max, 5000 health gains 100 and 50000 gains 500,
            // capped at max.
            if (this.f_19797_ % 100 == 0 && this.m_21223_() > 0.0f && this.m_21223_() < this.m_21233_()) {
                this.m_21153_(Math.min(this.m_21233_(),
                        this.m_21223_() + 0.01f * Math.max(this.m_21223_(), this.m_21233_() * 0.1f)));
            }
            // Anger resets to 0 once more than 6000 ticks have passed since lastAngerTick.
            if (this.angerLevel > 0 && this.f_19797_ - this.lastAngerTick > 6000) {
                this.setAngerLevel(0);
            }
            if (this.tailBeastBallTime > 0) {
                --this.tailBeastBallTime;
            }
            if (this.jubiMeleeCooldown > 0) {
                --this.jubiMeleeCooldown;
            }
            if (this.jubiRangedCooldown > 0) {
                --this.jubiRangedCooldown;
            }
            this.closeFinishedMouthJutsu();

            if (!this.isWildBiju()) {
                return;
            }

            // A search runs when there is no target or the scheduled tick has come; the next one
            // is 80 ticks away for a player target and 140 for anything else, including no target.
            if (currentTarget == null || this.f_19797_ >= this.jubiNextTargetScanTick) {
                currentTarget = this.findTenTailsWildTarget();
                this.jubiNextTargetScanTick = this.f_19797_
                        + (currentTarget instanceof Player ? 80 : 140);
                this.m_6710_(currentTarget);
                this.m_21561_(currentTarget != null);
            }
            if (currentTarget != null) {
                this.tickTenTailsWildCombat(currentTarget);
            }
        }

        /**
         * Looks for the nearest player first: within the 128-block range, within 72 blocks
         * vertically, and either within 32 blocks (1024 = 32²) or in line of sight. Only when no
         * player qualifies and f_19797_ is a multiple of 240 are other living entities in a
         * 48/32/48 expanded box considered, requiring 24 blocks (576 = 24²) or line of sight.
         */
        @Nullable
        private LivingEntity findTenTailsWildTarget() {
            double targetRange = this.getTargetRange();
            // Starts at the squared range, so anything farther than 128 blocks is never picked,
            // and each closer hit tightens the bound.
            double targetDistance = targetRange * targetRange;
            LivingEntity bestTarget = null;

            if (this.m_9236_() instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel) this.m_9236_();
                for (ServerPlayer player : serverLevel.m_6907_()) {
                    if (!this.canDamageTargetEntity(player)) {
                        continue;
                    }
                    if (Math.abs(player.m_20186_() - this.m_20186_()) > 72.0D) {
                        continue;
                    }
                    double distanceToTarget = this.m_20280_(player);
                    if (distanceToTarget < targetDistance && (distanceToTarget <= 1024.0D || this.hasWildLineOfSight(player))) {
                        bestTarget = player;
                        targetDistance = distanceToTarget;
                    }
                }
            }

            if (bestTarget != null || this.f_19797_ % 240 != 0) {
                return bestTarget;
            }

            int checked = 0;
            AABB box = this.m_20191_().m_82377_(48.0D, 32.0D, 48.0D);
            for (LivingEntity livingEntity : this.m_9236_().m_6443_(LivingEntity.class, box, e -> e != null
                    && e != this
                    && this.canDamageTargetEntity(e))) {
                // Caps the fallback scan: the 25th matching entity ends the loop, so at most 24
                // are distance-checked.
                if (++checked > 24) {
                    break;
                }
                double distanceToTarget = this.m_20280_(livingEntity);
                if (distanceToTarget < targetDistance && (distanceToTarget <= 576.0D || this.hasWildLineOfSight(livingEntity))) {
                    bestTarget = livingEntity;
                    targetDistance = distanceToTarget;
                }
            }
            return bestTarget;
        }

        /**
         * Melee reach is the larger of the wild melee range and 1.35 × own width plus the target's
         * width; with width 9.6 and a 0.6-wide target that is 13.56. In reach the beast stops and
         * hits every 70 ticks; otherwise it closes in or holds position, and may fire a ranged
         * attack every 130 ticks.
         */
        private void tickTenTailsWildCombat(LivingEntity target) {
            this.m_21563_().m_24960_(target, 24.0f, 18.0f);
            double distance = this.m_20270_(target);
            double meleeDistance = Math.max(this.getWildMeleeDamageRange(target),
                    this.m_20205_() * 1.35D + target.m_20205_());
            if (distance <= meleeDistance) {
                this.m_21573_().m_26573_();
                if (this.jubiMeleeCooldown <= 0) {
                    this.m_6674_(InteractionHand.MAIN_HAND);
                    this.m_7327_(target);
                    this.jubiMeleeCooldown = 70;
                }
                return;
            }

            double idealRanged = this.getWildRangedIdealDistance(target);
            boolean hasLineOfSight = this.hasCachedTenTailsLineOfSight(target);
            // The beast advances when beyond 82% of the ideal ranged distance or without sight,
            // faster (0.34) past the ideal distance than inside it (0.24); otherwise it stops and
            // bleeds 18% of its horizontal speed per tick.
            if (distance > idealRanged * 0.82D || !hasLineOfSight) {
                this.applyTenTailsDirectPressure(target, distance > idealRanged ? 0.34D : 0.24D);
            } else {
                this.m_21573_().m_26573_();
                Vec3 motion = this.m_20184_();
                this.m_20334_(motion.f_82479_ * 0.82D, motion.f_82480_, motion.f_82481_ * 0.82D);
            }

            if (this.jubiRangedCooldown <= 0
                    && distance >= this.getWildRangedMinDistance(target) * 0.75D
                    && hasLineOfSight) {
                // Passes the distance as a fraction of the 80-block bijudama range, so a target
                // 120 blocks away gives 1.5.
                float distanceFactor = Mth.m_14116_((float) this.m_20280_(target)) / (float) this.getBijudamaMinRange();
                this.m_6504_(target, distanceFactor);
                this.jubiRangedCooldown = 130;
            }
        }

        // Line-of-sight result is reused for up to 10 ticks while the target stays the same.
        private boolean hasCachedTenTailsLineOfSight(LivingEntity target) {
            if (target == null || !target.m_6084_()) {
                return false;
            }
            // A check at tick 100 is reused through tick 109 for the same m_19879_ value and
            // recomputed at 110 or when the target changes.
            if (this.jubiLastSightTargetId == target.m_19879_()
                    && this.f_19797_ - this.jubiLastSightCheckTick < 10) {
                return this.jubiLastSightResult;
            }
            this.jubiLastSightTargetId = target.m_19879_();
            this.jubiLastSightCheckTick = this.f_19797_;
            this.jubiLastSightResult = this.hasWildLineOfSight(target);
            return this.jubiLastSightResult;
        }

        /**
         * Steers on the horizontal plane only: the yaw turns toward the target by at most 28° per
         * call and all yaw fields get the same value, then horizontal motion is blended toward the
         * target direction. With speed 0.34 and the 0.34 blend from a standstill, that is 0.1156
         * per tick; vertical motion is kept.
         */
        private void applyTenTailsDirectPressure(LivingEntity target, double speed) {
            Vec3 direct = target.m_20182_().m_82546_(this.m_20182_());
            Vec3 horizontal = new Vec3(direct.f_82479_, 0.0D, direct.f_82481_);
            // A target straight above or below gives no horizontal direction, so nothing changes
            // rather than normalizing a zero vector.
            if (horizontal.m_82556_() < 1.0E-6D) {
                return;
            }

            Vec3 dir = horizontal.m_82541_();
            float desiredYaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180.0F / (float) Math.PI)) - 90.0F;
            float newYaw = Mth.m_14094_(this.m_146908_(), desiredYaw, 28.0f);
            this.m_146922_(newYaw);
            this.f_20883_ = newYaw;
            this.f_19859_ = newYaw;
            this.f_20884_ = newYaw;

            Vec3 motion = this.m_20184_();
            double blend = this.m_20096_() ? 0.34D : 0.16D;
            this.m_20334_(
                    motion.f_82479_ * (1.0D - blend) + dir.f_82479_ * speed * blend,
                    motion.f_82480_,
                    motion.f_82481_ * (1.0D - blend) + dir.f_82481_ * speed * blend);
            this.f_19812_ = true;
        }

        /**
         * The base tick runs first, so the server-side phases after it see its results, and
         * stabilizeHeadPose runs last so its head angles are the final ones written this tick.
         * Each phase is timed with System.nanoTime for the debug sums and the slow-tick warning.
         */
        @Override
        public void m_8119_() {
            boolean serverSide = !this.m_9236_().f_46443_;
            long tickStart = serverSide ? System.nanoTime() : 0L;
            super.m_8119_();
            long superNs = serverSide ? System.nanoTime() - tickStart : 0L;
            long splitNs = 0L;
            long terrainNs = 0L;
            long headNs = 0L;
            if (serverSide) {
                // Fades the beast as sealing advances: a progress of 0.25 gives a transparency
                // value of 0.75.
                this.setTransparency(this.isFuuinInProgress() ? 1.0f - this.getFuuinProgress() : 1.0f);
                long phaseStart = System.nanoTime();
                this.pruneSplits();
                if (this.shouldSpawnSplit()) {
                    this.spawnSplit();
                    ++this.jubiPerfSplitSpawns;
                }
                splitNs = System.nanoTime() - phaseStart;
                if (DEBUG_JUBI_PERF) {
                    this.jubiPerfSplitsNs += splitNs;
                }
                phaseStart = System.nanoTime();
                this.crushTerrainBudgeted();
                terrainNs = System.nanoTime() - phaseStart;
                if (DEBUG_JUBI_PERF) {
                    this.jubiPerfTerrainNs += terrainNs;
                }
                phaseStart = System.nanoTime();
                this.stabilizeHeadPose();
                headNs = System.nanoTime() - phaseStart;
                long totalNs = System.nanoTime() - tickStart;
                if (DEBUG_JUBI_PERF) {
                    this.jubiPerfHeadNs += headNs;
                    this.jubiPerfTickNs += totalNs;
                    this.reportJubiPerfIfDue();
                }
                this.reportJubiSlowTickIfNeeded(totalNs, superNs, splitNs, terrainNs, headNs);
            }
        }

        /**
         * Logs a breakdown only when the whole tick took at least 50 ms, and at most once every 40
         * ticks.
         */
        private void reportJubiSlowTickIfNeeded(long totalNs, long superNs, long splitNs, long terrainNs, long headNs) {
            if (totalNs < 50_000_000L || this.f_19797_ - this.jubiLastSlowTickReportTick < 40) {
                return;
            }
            this.jubiLastSlowTickReportTick = this.f_19797_;
            LivingEntity target = this.m_5448_();
            Quavivel.LOGGER.warn(
                    "[JubiSlowTick] totalMs={} baseMs={} splitsMs={} terrainMs={} headMs={} target={} activeSplits={} fuuin={} shooting={} canSeal={} pos={} dim={}",
                    String.format(Locale.ROOT, "%.3f", totalNs / 1_000_000.0D),
                    String.format(Locale.ROOT, "%.3f", superNs / 1_000_000.0D),
                    String.format(Locale.ROOT, "%.3f", splitNs / 1_000_000.0D),
                    String.format(Locale.ROOT, "%.3f", terrainNs / 1_000_000.0D),
                    String.format(Locale.ROOT, "%.3f", headNs / 1_000_000.0D),
                    target != null ? target.m_6095_().toString() + "#" + target.m_19879_() : "none",
                    this.cloneList.size(),
                    this.isFuuinInProgress(),
                    this.mouthShootingJutsu != null && this.mouthShootingJutsu.m_6084_(),
                    this.canSeal,
                    this.m_20183_(),
                    this.m_9236_().m_46472_().m_135782_());
        }

        /**
         * Aims at the target's eye height from a point 24 blocks above the feet, falling back to
         * body yaw and level pitch without a live target. The yaw offset is clamped to ±35° of the
         * body and the pitch to ±18°, and the previous head yaw is saved first because
         * getVisualHeadYaw interpolates between the two.
         */
        private void stabilizeHeadPose() {
            LivingEntity target = this.m_5448_();
            float desiredYaw = this.f_20883_;
            float desiredPitch = 0.0f;
            if (target != null && target.m_6084_()) {
                double dx = target.m_20185_() - this.m_20185_();
                double dz = target.m_20189_() - this.m_20189_();
                desiredYaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0f;
                double eyeY = this.m_20186_() + MOUTH_HEIGHT;
                double targetY = target.m_20188_() - eyeY;
                double horizontal = Math.sqrt(dx * dx + dz * dz);
                desiredPitch = (float) (-(Mth.m_14136_(targetY, horizontal) * (180.0D / Math.PI)));
            }

            float relativeYaw = Mth.m_14177_(desiredYaw - this.f_20883_);
            relativeYaw = Mth.m_14036_(relativeYaw, -VISUAL_HEAD_YAW_LIMIT, VISUAL_HEAD_YAW_LIMIT);
            this.f_20886_ = this.f_20885_;
            this.m_5616_(this.f_20883_ + relativeYaw);
            this.m_146926_(Mth.m_14036_(desiredPitch, -VISUAL_HEAD_PITCH_LIMIT, VISUAL_HEAD_PITCH_LIMIT));
        }

        /**
         * Runs on every 10th tick only when couldBreakBlocks is true, and skips a beast that is
         * nearly still (m_165925_ below 1e-4) and has no target.
         */
        private void crushTerrainBudgeted() {
            if (this.f_19797_ % JUBI_TERRAIN_CRUSH_INTERVAL != 0 || !this.couldBreakBlocks()) {
                return;
            }
            Vec3 motion = this.m_20184_();
            if (motion.m_165925_() < 1.0E-4D && this.m_5448_() == null) {
                return;
            }

            // The box is the body grown by 0.75 on each horizontal side with its top capped 9
            // blocks above the feet, so only the lower part of the body clears terrain.
            AABB body = this.m_20191_().m_82377_(0.75d, 0.0D, 0.75d);
            body = new AABB(body.f_82288_, body.f_82289_, body.f_82290_, body.f_82291_,
                    Math.min(body.f_82292_, this.m_20186_() + 9.0D), body.f_82293_);
            this.breakCrushableBlocksBudgeted(body);
        }

        // Visits a strided subset of the box per call, continuing from the saved cursor, so the work stays bounded.
        private void breakCrushableBlocksBudgeted(AABB box) {
            // Cells are indexed layer by layer: y first, then z rows, then x. With spanX and spanZ
            // of 12, index 300 maps to y 2 (300 / 144), remainder 12, so z 1 and x 0.
            int minX = Mth.m_14107_(box.f_82288_);
            int minY = Mth.m_14107_(box.f_82289_);
            int minZ = Mth.m_14107_(box.f_82290_);
            int maxX = Mth.m_14165_(box.f_82291_);
            int maxY = Mth.m_14165_(box.f_82292_);
            int maxZ = Mth.m_14165_(box.f_82293_);
            int spanX = Math.max(1, maxX - minX + 1);
            int spanY = Math.max(1, maxY - minY + 1);
            int spanZ = Math.max(1, maxZ - minZ + 1);
            int total = spanX * spanY * spanZ;
            if (total <= 0) {
                return;
            }

            int samples = Math.min(total, JUBI_TERRAIN_CRUSH_MAX_SAMPLES);
            int start = Math.floorMod(this.terrainCrushCursor, total);
            BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
            int broken = 0;
            int inspected = 0;
            // The loop stops after 64 samples or 6 successful breaks, whichever comes first,
            // bounding the cost per run.
            for (int sample = 0; sample < samples && broken < JUBI_TERRAIN_CRUSH_MAX_BLOCKS; ++sample) {
                int index = Math.floorMod(start + sample * JUBI_TERRAIN_CRUSH_STRIDE, total);
                int y = index / (spanX * spanZ);
                int rem = index - y * spanX * spanZ;
                int z = rem / spanX;
                int x = rem - z * spanX;
                mutablePos.m_122178_(minX + x, minY + y, minZ + z);
                ++inspected;
                BlockState state = this.m_9236_().m_8055_(mutablePos);
                // A sample counts as broken only when canBreakBijuBlock accepts it and m_46953_
                // returns true; the second argument is true for a random 20% of blocks.
                if (this.canBreakBijuBlock(mutablePos, state)
                        && this.m_9236_().m_46953_(mutablePos.m_7949_(), this.f_19796_.m_188501_() < 0.2f, this)) {
                    ++broken;
                }
            }
            // The cursor moves past every planned sample even if the loop stopped early at the
            // break cap, and the extra 1 shifts the next run off the previous sample pattern.
            this.terrainCrushCursor = start + samples * JUBI_TERRAIN_CRUSH_STRIDE + 1;
            if (DEBUG_JUBI_PERF) {
                this.jubiPerfTerrainSamples += inspected;
                this.jubiPerfTerrainBroken += broken;
            }
        }

        /**
         * Reports every 100 ticks and then zeroes the sums; the average divides by the fixed
         * interval rather than by the counted ticks.
         */
        private void reportJubiPerfIfDue() {
            if (this.f_19797_ - this.jubiPerfLastReportTick < JUBI_PERF_REPORT_INTERVAL) {
                return;
            }
            this.jubiPerfLastReportTick = this.f_19797_;
            Quavivel.LOGGER.info(
                    "[JubiPerf] ticks={} avgTickMs={} terrainMs={} splitMs={} headMs={} samples={} broken={} splits={} activeSplits={}",
                    JUBI_PERF_REPORT_INTERVAL,
                    String.format(Locale.ROOT, "%.3f",
                            (this.jubiPerfTickNs / 1_000_000.0D) / JUBI_PERF_REPORT_INTERVAL),
                    String.format(Locale.ROOT, "%.3f", this.jubiPerfTerrainNs / 1_000_000.0D),
                    String.format(Locale.ROOT, "%.3f", this.jubiPerfSplitsNs / 1_000_000.0D),
                    String.format(Locale.ROOT, "%.3f", this.jubiPerfHeadNs / 1_000_000.0D),
                    this.jubiPerfTerrainSamples,
                    this.jubiPerfTerrainBroken,
                    this.jubiPerfSplitSpawns,
                    this.cloneList.size());
            this.jubiPerfTickNs = 0L;
            this.jubiPerfTerrainNs = 0L;
            this.jubiPerfSplitsNs = 0L;
            this.jubiPerfHeadNs = 0L;
            this.jubiPerfTerrainSamples = 0;
            this.jubiPerfTerrainBroken = 0;
            this.jubiPerfSplitSpawns = 0;
        }

        /**
         * Splits only come while the beast is upright, not being sealed, has a live target, is on
         * a 120-tick boundary, and has fewer than two live splits.
         */
        private boolean shouldSpawnSplit() {
            return !this.isFuuinInProgress()
                    && !this.isFaceDown()
                    && this.m_5448_() != null
                    && this.m_5448_().m_6084_()
                    && this.f_19797_ % SPLIT_SPAWN_INTERVAL == 0
                    && this.cloneList.size() < MAX_ACTIVE_SPLITS;
        }

        /**
         * Places the split 4 to 9 blocks away within ±60° of the beast's yaw, at the beast's
         * height, and pushes it outward at 0.18 to 0.34 blocks per tick so that it leaves the
         * body.
         */
        private void spawnSplit() {
            EntitySplit clone = new EntitySplit(this);
            double radius = 4.0d + this.f_19796_.m_188500_() * 5.0d;
            float angle = this.m_146908_() + (this.f_19796_.m_188501_() - 0.5F) * 120.0F;
            Vec3 offset = new Vec3(0.0D, 0.0d, radius).m_82524_(-angle * 0.017453292F);
            clone.m_7678_(this.m_20185_() + offset.f_82479_, this.m_20186_(),
                    this.m_20189_() + offset.f_82481_, angle, 0.0F);
            Vec3 launch = offset.m_82541_().m_82490_(0.18d + this.f_19796_.m_188500_() * 0.16d);
            clone.m_20334_(launch.f_82479_, 0.0D, launch.f_82481_);
            this.m_9236_().m_7967_(clone);
            this.cloneList.add(clone);
        }

        /**
         * Drops entries that are null, removed, or no longer alive, so the cap counts only live
         * splits.
         */
        private void pruneSplits() {
            this.cloneList.removeIf(split -> split == null || split.m_213877_() || !split.m_6084_());
        }

        /**
         * Called by a split's own removal so that the list stops holding it.
         */
        void removeSplit(EntitySplit split) {
            this.cloneList.remove(split);
        }

        /**
         * Iterates over a copy because each split's removal calls removeSplit on this beast, which
         * would otherwise modify cloneList during the loop.
         */
        @Override
        public void m_142687_(Entity.RemovalReason reason) {
            for (EntitySplit split : new ArrayList<>(this.cloneList)) {
                if (split != null && !split.m_213877_()) {
                    split.m_146870_();
                }
            }
            this.cloneList.clear();
            super.m_142687_(reason);
        }

        @Override
        public void m_7380_(CompoundTag compound) {
            super.m_7380_(compound);
            compound.m_128379_("CanSeal", this.canSeal);
        }

        /**
         * A saved canSeal is kept only if sealing is already in progress after the base load, so a
         * beast reloaded outside sealing needs a fresh preparation.
         */
        @Override
        public void m_7378_(CompoundTag compound) {
            super.m_7378_(compound);
            this.canSeal = compound.m_128471_("CanSeal") && this.isFuuinInProgress();
        }
    }

    /**
     * Short-lived minion of the main beast. parent is set only by the EntityCustom constructor and
     * is not written to NBT, so a split loaded from disk has none and removes itself on its first
     * server tick.
     */
    public static class EntitySplit extends EntityTailedBeast.Base {
        /**
         * Splits remove themselves once f_19797_ passes 900.
         */
        private static final int SPLIT_LIFETIME = 900;
        private int manualAttackCooldown;
        /**
         * Synced float so both sides use the same scale for size and model; it defaults to 1.
         */
        private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(EntitySplit.class, EntityDataSerializers.f_135029_);
        /**
         * Placeholder manager with tail count 0 whose hooks do nothing, so splits never touch the
         * main manager or its Save.
         */
        private static final SplitBijuManager SPLIT_MANAGER = new SplitBijuManager();
        @Nullable
        private EntityCustom parent;

        /**
         * Scale is rolled on the server only: a gaussian g gives (0.6667 g)² + 0.65, clamped to
         * 0.65–1.45, so g = 0 gives 0.65, g = 1 about 1.094, and |g| above about 1.34 hits 1.45.
         */
        public EntitySplit(EntityType<? extends EntitySplit> type, Level world) {
            super(type, world);
            this.f_21364_ = 0;
            this.f_19811_ = false;
            this.setAngerLevel(1);
            if (!world.f_46443_) {
                float gaussian = (float) this.f_19796_.m_188583_();
                gaussian *= 0.6667F;
                this.setEntityScale(Mth.m_14036_(gaussian * gaussian + 0.65F, 0.65F, 1.45F));
            }
        }

        public EntitySplit(Level world) {
            this(ModEntities.TEN_TAILS_SPLIT.get(), world);
        }

        public EntitySplit(EntityCustom parent) {
            this(parent.m_9236_());
            this.parent = parent;
        }

        @Override
        protected void m_8099_() {
            this.f_21345_.m_25352_(0, new RandomLookAroundGoal(this));
        }

        public static AttributeSupplier.Builder createAttributes() {
            return Monster.m_33035_()
                    .m_22268_(Attributes.f_22284_, 10.0D)
                    .m_22268_(Attributes.f_22276_, 30.0D)
                    .m_22268_(Attributes.f_22279_, 0.8D)
                    .m_22268_(Attributes.f_22281_, 10.0D);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            this.f_19804_.m_135372_(SCALE, 1.0F);
        }

        public float getEntityScale() {
            return this.f_19804_.m_135370_(SCALE);
        }

        /**
         * Stores the scale, refreshes the size, and scales two attribute base values to 30 and 10
         * times the scale, so 1.2 gives 36 and 12; each attribute is skipped when m_21051_ returns
         * null for it.
         */
        private void setEntityScale(float scale) {
            this.f_19804_.m_135381_(SCALE, scale);
            this.m_6210_();
            if (this.m_21051_(Attributes.f_22276_) != null) {
                this.m_21051_(Attributes.f_22276_).m_22100_(30.0D * scale);
            }
            if (this.m_21051_(Attributes.f_22281_) != null) {
                this.m_21051_(Attributes.f_22281_).m_22100_(10.0D * scale);
            }
        }

        /**
         * Width is 0.66 × scale below 2 and 1.1 × scale otherwise, with height 2.625 × scale;
         * scale 1.0 gives 0.66 by 2.625. Rolled scales stay below 2, so only a loaded value of 2
         * or more takes the wider branch.
         */
        @Override
        public EntityDimensions m_6972_(Pose pose) {
            float scale = this.getEntityScale();
            return EntityDimensions.m_20398_(scale < 2.0f ? 0.66f * scale : 1.1f * scale, 2.625f * scale);
        }

        @Override
        public float getModelScale() {
            return this.getEntityScale();
        }

        @Override
        public EntityBijuManager<?> getBijuManager() {
            return SPLIT_MANAGER;
        }

        /**
         * Splits skip the full beast server tick and the manager lifecycle; their behaviour comes
         * entirely from m_8119_ below.
         */
        @Override
        protected boolean shouldRunFullBijuServerTick() {
            return false;
        }

        @Override
        protected boolean usesBijuManagerLifecycle() {
            return false;
        }

        @Override
        protected boolean shouldUseLegacyBijuBlockCollisionSweep() {
            return false;
        }

        @Override
        protected boolean shouldUpdateGiantBodyCollision() {
            return false;
        }

        public boolean m_8023_() {
            return false;
        }

        @Override
        public boolean m_142391_() {
            return false;
        }

        /**
         * Despawning is allowed once the parent is missing or no longer alive.
         */
        @Override
        public boolean m_6785_(double distanceToClosestPlayer) {
            return this.parent == null || !this.parent.m_6084_();
        }

        @Override
        public boolean canBeSealed() {
            return false;
        }

        /**
         * Prevents friendly fire against other splits, the parent, the parent's m_6688_ entity,
         * and the parent manager's jinchuriki player.
         */
        @Override
        protected boolean canDamageTargetEntity(@Nullable Entity entity) {
            if (entity instanceof EntitySplit) {
                return false;
            }
            if (this.parent != null && (entity == this.parent || entity == this.parent.m_6688_()
                    || entity == this.parent.getBijuManager().getJinchurikiPlayer())) {
                return false;
            }
            return super.canDamageTargetEntity(entity);
        }

        /**
         * Treats the same group as allies, plus anything the base class already counts.
         */
        @Override
        public boolean m_7307_(Entity entity) {
            if (entity instanceof EntitySplit) {
                return true;
            }
            return (this.parent != null && (entity == this.parent || entity == this.parent.m_6688_()
                    || entity == this.parent.getBijuManager().getJinchurikiPlayer())) || super.m_7307_(entity);
        }

        /**
         * Attacks go through ProcedureUtils only after the friendly-fire filter, so a shared
         * target that is also an ally is never hit.
         */
        @Override
        public boolean m_7327_(Entity entityIn) {
            if (!this.canDamageTargetEntity(entityIn)) {
                return false;
            }
            return ProcedureUtils.attackEntityAsMob(this, entityIn);
        }

        /**
         * Damage caused by the parent is ignored, matching the parent's own rule against damage
         * from its splits.
         */
        @Override
        public boolean m_6469_(DamageSource cause, float amount) {
            if (this.parent != null && cause.m_7639_() == this.parent) {
                return false;
            }
            return super.m_6469_(cause, amount);
        }

        @Override
        public boolean couldBreakBlocks() {
            return false;
        }

        @Override
        public double m_6048_() {
            return 1.0d;
        }

        @Override
        protected boolean shouldShowWildBossBar() {
            return false;
        }

        /**
         * Detaches from a live parent's list; a dead parent's own removal already clears that
         * list.
         */
        @Override
        public void m_142687_(Entity.RemovalReason reason) {
            if (this.parent != null && this.parent.m_6084_()) {
                this.parent.removeSplit(this);
            }
            super.m_142687_(reason);
        }

        /**
         * f_19811_ is set to false after the base tick every time, as in the constructor. On the
         * server the split removes itself when the parent is gone or dead, or past its lifetime,
         * before any movement.
         */
        @Override
        public void m_8119_() {
            super.m_8119_();
            this.f_19811_ = false;
            if (this.m_9236_().f_46443_) {
                return;
            }
            if (this.parent == null || !this.parent.m_6084_() || this.f_19797_ > SPLIT_LIFETIME) {
                this.m_146870_();
                return;
            }

            if (this.manualAttackCooldown > 0) {
                --this.manualAttackCooldown;
            }

            // Adopts the parent's target only if it is alive and passes the friendly-fire filter.
            // Attack reach is the larger of 1.6 and both widths plus 0.75, so a 0.66-wide split
            // against a 0.6-wide target gets 2.01, compared in squared form, with a 20-tick
            // cooldown.
            LivingEntity target = this.parent.m_5448_();
            target = target != null && target.m_6084_() && this.canDamageTargetEntity(target) ? target : null;
            this.m_6710_(target);
            if (target != null) {
                this.m_21563_().m_24960_(target, 20.0f, 20.0f);
                this.directMoveToward(target.m_20182_(), 0.24d, 0.18d);
                double attackRange = Math.max(1.6d, this.m_20205_() + target.m_20205_() + 0.75d);
                if (this.m_20280_(target) <= attackRange * attackRange && this.manualAttackCooldown <= 0) {
                    this.m_7327_(target);
                    this.manualAttackCooldown = 20;
                }
            } else if (this.f_19797_ % 20 == 0 && this.m_20280_(this.parent) > 24.0d * 24.0d) {
                this.directMoveToward(this.parent.m_20182_(), 0.28d, 0.16d);
            }
        }

        /**
         * Blends horizontal motion toward a fixed-speed heading while keeping vertical motion;
         * with speed 0.24 and blend 0.18 from a standstill, that is 0.0432 per tick. A target
         * almost directly above or below is ignored to avoid normalizing a near-zero vector.
         */
        private void directMoveToward(Vec3 targetPos, double speed, double blend) {
            Vec3 direction = targetPos.m_82546_(this.m_20182_());
            Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
            if (horizontal.m_82556_() <= 1.0E-4D) {
                return;
            }

            Vec3 desired = horizontal.m_82541_().m_82490_(speed);
            Vec3 motion = this.m_20184_();
            this.m_20334_(
                    motion.f_82479_ * (1.0D - blend) + desired.f_82479_ * blend,
                    motion.f_82480_,
                    motion.f_82481_ * (1.0D - blend) + desired.f_82481_ * blend);
            this.f_19812_ = true;
        }

        @Override
        public void m_7380_(CompoundTag compound) {
            super.m_7380_(compound);
            compound.m_128350_("Scale", this.getEntityScale());
        }

        @Override
        public void m_7378_(CompoundTag compound) {
            super.m_7378_(compound);
            // A missing Scale key falls back to 1.0, and going through setEntityScale re-applies
            // the size and attribute values for the loaded scale.
            this.setEntityScale(compound.m_128441_("Scale") ? compound.m_128457_("Scale") : 1.0f);
        }

        /**
         * Does nothing on add and on dirty marks, so splits are never registered or saved through
         * a manager.
         */
        private static class SplitBijuManager extends EntityBijuManager<EntitySplit> {
            private SplitBijuManager() {
                super(EntitySplit.class, 0);
            }

            @Override
            public void onAddedToWorld(EntitySplit entityIn, boolean fullLoad) {
            }

            @Override
            public void markDirty() {
            }
        }
    }
}
