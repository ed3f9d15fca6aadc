/*
 * Defines a hostile clone built from a summoner: it copies the summoner's equipment, attributes,
 * health and chakra, then picks and fights nearby targets on its own. When the summoner is a
 * server player, the constructor saves the player's game mode on both the clone and the player,
 * switches the player to spectator and points the camera at the clone. Each server tick keeps that
 * lock, re-applies attribute floors scaled by cloak level, re-picks targets and copies the clone's
 * chakra amount onto the player. The removal override undoes the lock using the saved mode,
 * preferring the copy kept on the clone, and hands the clone's health back to the player. After
 * more than 200 ticks without a live target the clone removes itself and toggles the summoner's
 * cloak.
 */
package net.quavivel.entity;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.procedure.ProcedureUtils;

public final class EntityJinchurikiClone {
    private EntityJinchurikiClone() {}

    /** Berserk clone of a jinchuriki. While it lives, the summoning player is kept in spectator
     *  mode with the camera locked to this entity, and the player's chakra mirrors the clone's. */
    public static class EntityCustom extends EntityClone.Base {
        /**
         * Key for the player's original game mode stored on the clone; it is also copied into the
         * clone's save tag so a reloaded clone can still restore the player.
         */
        private static final String ORIGINAL_GAME_MODE = "OriginalGameMode";
        /**
         * Key for the same game mode stored on the player. The removal override reads it as a
         * fallback, and restorePlayerAfterBerserk reads it; both remove it afterwards.
         */
        private static final String PLAYER_ORIGINAL_GAME_MODE = "BerserkOriginalGameMode";
        /**
         * Scales reach, cooldowns, search radius, projectile use and attribute floors. It stays 1
         * when the summoner is not a player.
         */
        private int cloakLevel = 1;
        private Chakra.Pathway chakra;
        /**
         * Consecutive ticks without a live target; reset to 0 whenever the current target is
         * alive.
         */
        private int idleTime;
        /**
         * Both cooldowns count down by one per server tick and stop at 0; an attack or projectile
         * is allowed only at 0.
         */
        private int berserkAttackCooldown;
        private int berserkProjectileCooldown;
        /**
         * Count of 20-tick checks in a row where the clone barely moved; two in a row allow a jump
         * in moveBerserkToward.
         */
        private int stuckTicks;
        private net.minecraft.world.phys.Vec3 lastAiPosition = net.minecraft.world.phys.Vec3.f_82478_;
        /**
         * Set on the first removal so that a repeated removal call does not restore the player
         * twice.
         */
        private boolean restoring;

        public EntityCustom(EntityType<? extends EntityClone._Base> type, Level level) {
            super(type, level);
            this.shouldDefendSummoner = false;
            m_21530_();
        }

        public EntityCustom(LivingEntity summoner) {
            this(ModEntities.JINCHURIKI_CLONE.get(), summoner.m_9236_());
            setSummoner(summoner);
            m_6593_(summoner.m_7755_());
            m_20359_(summoner);
            f_20883_ = summoner.f_20883_; f_20884_ = summoner.f_20884_; f_20885_ = summoner.f_20885_; f_20886_ = summoner.f_20886_;
            m_21559_(summoner.m_5737_() == HumanoidArm.LEFT);
            // Mirror the summoner's current equipment.
            for (EquipmentSlot slot : EquipmentSlot.values()) m_8061_(slot, summoner.m_6844_(slot).m_41777_());
            // Some of these values are replaced by applyBerserkBaseAttributes below: speed is
            // recomputed with a clamp, and attack damage and max health are raised to their
            // floors.
            setAttribute(Attributes.f_22277_, 64); setAttribute(Attributes.f_22279_, ProcedureUtils.getModifiedSpeed(summoner));
            setAttribute(Attributes.f_22281_, ProcedureUtils.getModifiedAttackDamage(summoner));
            // Max health is set before health so that the copied health fits under it.
            setAttribute(Attributes.f_22276_, summoner.m_21233_()); m_21153_(summoner.m_21223_());
            // Cloak level is read from the biju manager only for players; other summoners get
            // level 1.
            cloakLevel = summoner instanceof Player p ? EntityBijuManager.cloakLevel(p) : 1;
            applyBerserkBaseAttributes();
            chakra = Chakra.pathway(this); Chakra.Pathway summonerChakra = Chakra.pathway(summoner);
            // Consuming a negative amount adds chakra, so a summoner at 80 of 100 gives a clone
            // with max 100 and 80 added.
            chakra.setMax(summonerChakra.getMax()); chakra.consume(-summonerChakra.getAmount(), true);
            if (summoner instanceof ServerPlayer player) {
                // The game mode is stored as its integer id, once on the clone and once on the
                // player, so either side can restore it.
                int original = player.f_8941_.m_9290_().m_46392_();
                getPersistentData().m_128405_(ORIGINAL_GAME_MODE, original);
                player.getPersistentData().m_128405_(PLAYER_ORIGINAL_GAME_MODE, original);
                // The player goes to spectator first, then the camera is attached to the clone.
                player.m_143403_(GameType.SPECTATOR); player.m_9213_(this);
            }
        }

        public static AttributeSupplier.Builder createAttributes() {
            // Adds one attribute at 4.0 on top of the builder from EntityClone.Base.
            return EntityClone.Base.createAttributes().m_22268_(Attributes.f_22283_, 4.0);
        }

        public int getCloakLevel() { return cloakLevel; }

        @Override protected void m_8099_() {
            f_21346_.m_25352_(1, new HurtByTargetGoal(this));
            // The target goal reuses isValidBerserkTarget, so it skips allies, the summoner and
            // creative or spectator players, just like the manual retargeting.
            f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false,
                    this::isValidBerserkTarget));
            f_21345_.m_25352_(0, new FloatGoal(this));
            f_21345_.m_25352_(1, new LeapAtTargetGoal(this, 1.5F));
            f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true) {
                // Melee only starts when the target is within 24 of the clone, so distant targets
                // are left to retargeting and the projectile.
                @Override public boolean m_8036_() { LivingEntity target = EntityCustom.this.m_5448_(); return target != null && EntityCustom.this.m_20270_(target) <= 24.0F && super.m_8036_(); }
                // Reach grows with cloak level and is returned squared: level 1 gives 4 * 4 = 16,
                // level 2 gives 5 * 5 = 25.
                @Override protected double m_6639_(LivingEntity target) { double reach = 3.0 + EntityCustom.this.cloakLevel; return reach * reach; }
            });
            f_21345_.m_25352_(4, new RandomStrollGoal(this, 1.0));
            f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
            f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        }

        @Override public void m_8119_() {
            super.m_8119_();
            // Everything below runs only on the server side.
            if (m_9236_().m_5776_()) return;
            // Removes one effect every tick, so it never lasts on the clone.
            m_21195_(MobEffects.f_19591_);
            // Re-applied every tick so the floors track the current cloak level and the summoner's
            // current speed.
            applyBerserkBaseAttributes();
            if (berserkAttackCooldown > 0) berserkAttackCooldown--;
            if (berserkProjectileCooldown > 0) berserkProjectileCooldown--;
            tickBerserkAI();
            LivingEntity summoner = getSummoner();
            if (summoner instanceof ServerPlayer player) {
                // A dead player gets the camera back on themselves; a living one is re-locked to
                // spectator and to the clone's position.
                if (!player.m_6084_()) player.m_9213_(player); else lockSpectatorCamera(player);
                Chakra.Pathway pathway = Chakra.pathway(player);
                // Consuming the difference leaves the player with the clone's amount: player 100
                // and clone 60 consumes 40, while player 50 and clone 70 consumes -20, which adds
                // 20.
                pathway.consume(pathway.getAmount() - Chakra.pathway(this).getAmount());
            }
            if (m_5448_() != null && m_5448_().m_6084_()) idleTime = 0; else idleTime++;
            // Only fires for player summoners, once idleTime reaches 201, that is after about ten
            // seconds at twenty ticks per second with no live target.
            if (idleTime > 200 && summoner instanceof Player player) { m_146870_(); EntityBijuManager.toggleBijuCloak(player); }
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = m_6844_(slot);
                // Each non-empty equipped stack gets this update call every tick, with slot 0 and
                // false.
                if (!stack.m_41619_()) stack.m_41666_(m_9236_(), this, 0, false);
            }
        }

        public boolean m_142391_() { return false; }

        @Override public void m_142687_(Entity.RemovalReason reason) {
            // Restores the player only on the server, only once, and only when the summoner is a
            // server player.
            if (!m_9236_().m_5776_() && !restoring && getSummoner() instanceof ServerPlayer player) {
                restoring = true;
                player.m_9213_(player);
                // The clone's own saved mode wins; the copy on the player is used when the clone
                // has none.
                int mode = getPersistentData().m_128441_(ORIGINAL_GAME_MODE)
                        ? getPersistentData().m_128451_(ORIGINAL_GAME_MODE)
                        : player.getPersistentData().m_128451_(PLAYER_ORIGINAL_GAME_MODE);
                player.m_143403_(GameType.m_46393_(mode));
                // The player's copy is removed so that a later restorePlayerAfterBerserk does not
                // switch the mode again.
                player.getPersistentData().m_128473_(PLAYER_ORIGINAL_GAME_MODE);
                // A 2-tick effect at amplifier 0, with both boolean flags false.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 2, 0, false, false));
                if (player.m_6084_()) { 
                    // The clone's health is clamped to between 1 and the player's max: a clone at
                    // 150 gives a player with max 20 a health of 20, and a dead clone at 0 gives
                    // 1.
                    player.m_21153_(Math.max(1, Math.min(player.m_21233_(), m_21223_())));
                }
                // If the clone died, toggle the summoner's biju cloak after restoring the player.
                if (m_21223_() <= 0) EntityBijuManager.toggleBijuCloak(player);
            }
            // The parent removal always runs, including on the client and on repeated calls.
            super.m_142687_(reason);
        }

        private void applyBerserkBaseAttributes() {
            // Cloak levels of 0 or below count as level 1 for the floors below.
            int level = Math.max(1, cloakLevel);

            setAttribute(Attributes.f_22277_, 64);

            double baseSpeed = 0.1D;
            LivingEntity summoner = getSummoner();
            if (summoner != null) {
                double summonerSpeed = ProcedureUtils.getModifiedSpeed(summoner);
                // The summoner's speed is clamped to 0.08–0.35; for example 0.5 becomes 0.35. A
                // zero or negative speed keeps the 0.1 default, and so does a missing summoner.
                if (summonerSpeed > 0.0D) baseSpeed = Mth.m_14008_(summonerSpeed, 0.08D, 0.35D);
            }
            setAttribute(Attributes.f_22279_, baseSpeed);

            double attackFloor = level >= 2 ? 24.0D : 16.0D;
            var attack = m_21051_(Attributes.f_22281_);
            // Attack damage is only raised, never lowered: a value of 30 stays 30, and 10 becomes
            // 16 or 24.
            if (attack != null && attack.m_22115_() < attackFloor) attack.m_22100_(attackFloor);
            // Max health is at least 120, or 180 from level 2 upward, so a summoner with max 20
            // yields a clone with max 120. Current health is not raised to match.
            setAttribute(Attributes.f_22276_, Math.max(m_21233_(), level >= 2 ? 180.0D : 120.0D));
            setAttribute(Attributes.f_22278_, 0.85D);

            // Step height
            m_274367_(1F);
            // Clamps health after any max-health change.
            if (m_21223_() > m_21233_()) m_21153_(m_21233_());
        }

        private void tickBerserkAI() {
            handleBerserkWaterSurface();
            // Re-pick the target when the current one is invalid, and every 20 ticks.
            LivingEntity current = m_5448_();
            // A still-valid target is also replaced every 20 ticks, so a closer or hostile entity
            // can take over.
            if (!isValidBerserkTarget(current) || f_19797_ % 20 == 0)
                m_6710_(findBerserkTarget());

            LivingEntity target = m_5448_();
            if (!isValidBerserkTarget(target)) return;

            m_21563_().m_24960_(target, 60.0F, 60.0F);
            // The squared distance is square-rooted here, so the 24 and 80 limits are in blocks.
            double distance = Math.sqrt(m_20280_(target));

            // Level 2 cloak: fire a tailed-beast ball at distant targets in line of sight.
            if (cloakLevel >= 2 && berserkProjectileCooldown <= 0 && distance > 24.0 && distance < 80.0
                    && m_142582_(target)) {
                EntityTailedBeast.EntityTailBeastBall.spawn(this, 2.0F, 150.0F);
                // In this path the projectile waits 40 ticks between shots.
                berserkProjectileCooldown = 40;
            }
        }

        // Living, attackable, not allied, not the summoner, and not a creative or spectator player.
        private boolean isValidBerserkTarget(LivingEntity entity) {
            // The alliance and attackability checks come from the entity's own methods.
            if (entity == null || entity == this || !entity.m_6084_() || m_7307_(entity) || !m_6779_(entity))
                return false;
            if (entity instanceof net.minecraft.world.entity.player.Player player) {
                if (player.m_7500_() || player.m_5833_()) return false;
            }
            LivingEntity summoner = getSummoner();
            // Because a null entity was rejected above, this just excludes the summoner when there
            // is one.
            return summoner == null || entity != summoner;
        }

        // priority: own attacker, summoner's attacker, summoner's last target, best-scored hostile, best-scored other entity nearby.
        private LivingEntity findBerserkTarget() {
            LivingEntity explicit = null;
            LivingEntity summoner = getSummoner();
            // The clone's own last attacker comes first, then the summoner's attacker, then the
            // summoner's last target. The first valid one is returned without any scoring.
            if (isValidBerserkTarget(m_21188_())) explicit = m_21188_();
            else if (summoner != null && isValidBerserkTarget(summoner.m_21188_())) explicit = summoner.m_21188_();
            else if (summoner != null && isValidBerserkTarget(summoner.m_21214_())) explicit = summoner.m_21214_();
            if (explicit != null) return explicit;

            LivingEntity fallback = null, aggressive = null; double fallbackScore = Double.MAX_VALUE, aggressiveScore = Double.MAX_VALUE;
            // The search box grows by 56 or 72 horizontally and by 24 vertically.
            double radius = cloakLevel >= 2 ? 72.0 : 56.0;
            for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(radius, 24.0, radius), this::isValidBerserkTarget)) {
                // Score starts as the squared distance, so 256 means 16 blocks and 576 means 24
                // blocks.
                double distance = candidate.m_20280_(this);
                boolean hostile = candidate instanceof Enemy
                        || candidate instanceof Mob mob && (mob.m_5448_() == this || mob.m_5448_() == summoner)
                        || candidate.m_21188_() == summoner || candidate.m_21214_() == summoner;
                // Prefer visible candidates; penalise distant unseen ones.
                double score = distance;
                // Example: a hostile 20 blocks away that is not visible scores 400 * 1.75 * 0.25 =
                // 175, and a visible one scores 400 * 0.65 * 0.25 = 65.
                if (m_142582_(candidate)) score *= 0.65; else if (distance > 256.0) score *= 1.75;
                if (hostile) {
                    // Hostiles are strongly preferred.
                    score *= 0.25;
                    if (score < aggressiveScore) { aggressiveScore = score; aggressive = candidate; }
                }
                else if (score < fallbackScore && distance < 576.0) { fallbackScore = score; fallback = candidate; }
            }
            return aggressive != null ? aggressive : fallback;
        }

        // Turn toward the given direction by at most a fixed step per call.
        private void smoothFace(net.minecraft.world.phys.Vec3 toTarget, double horizontal) {
            // A near-zero horizontal distance gives no usable direction, so the facing is left
            // unchanged.
            if (horizontal <= 0.001) return;
            // The turn step per call is 14 degrees, or 18 from cloak level 2 upward.
            float desired = ProcedureUtils.getYawFromVec(toTarget), step = cloakLevel >= 2 ? 18.0F : 14.0F;
            float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(desired - m_146908_()), -step, step);
            m_146922_(yaw); f_20883_ = yaw; f_20885_ = yaw; f_19859_ = yaw; f_20886_ = yaw;
            m_21563_().m_24960_(m_5448_(), 45.0F, 45.0F);
        }

        private void moveBerserkToward(LivingEntity target, net.minecraft.world.phys.Vec3 toTarget, double horizontal) {
            if (horizontal <= 1.8) {
                // In attack range: damp horizontal motion and don't re-path.
                Vec3 damp = m_20184_(); m_20334_(damp.f_82479_ * 0.45, damp.f_82480_, damp.f_82481_ * 0.45);
                return;
            }
            m_21573_().m_5624_(target, cloakLevel >= 2 ? 1.15 : 1.0);
            Vec3 direction = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_).m_82541_();
            double speed = cloakLevel >= 2 ? 0.50 : 0.40;
            if (horizontal < 7.0) speed *= 0.58;  // slow down near the target
            else if (horizontal > 24.0) speed *= 1.12; // close quickly when the target opens range
            Vec3 motion = m_20184_();
            double inertia = m_20096_() || isBerserkOnWaterSurface() ? 0.30 : 0.14;
            // Horizontal velocity blends toward the target direction. With inertia 0.30, speed
            // 0.50, current x 0.2 and direction x 1, the new x is 0.2 * 0.7 + 0.5 * 0.3 = 0.29.
            m_20334_(motion.f_82479_ * (1.0 - inertia) + direction.f_82479_ * speed * inertia,
                    motion.f_82480_,
                    motion.f_82481_ * (1.0 - inertia) + direction.f_82481_ * speed * inertia );
            f_19812_ = true;
            // Every 20 ticks, a squared move under 0.35 since the last check counts as stuck; any
            // larger move resets the count.
            if (f_19797_ % 20 == 0) { if (m_20182_().m_82557_(lastAiPosition) < 0.35) stuckTicks++; else stuckTicks = 0; lastAiPosition = m_20182_(); }
            int jumpInterval = 12;
            // A jump needs a horizontal collision or two stuck checks, footing on ground or the
            // fluid surface, and a tick count divisible by 12.
            if ((f_19862_ || stuckTicks >= 2) && (m_20096_() || isBerserkOnWaterSurface()) && f_19797_ % jumpInterval == 0) {
                m_20334_(direction.f_82479_ * (speed + 0.18), 0.48, direction.f_82481_ * (speed + 0.18));
                stuckTicks = 0; f_19812_ = true;
            }
        }

        private void tryBerserkAttack(LivingEntity target, double horizontal) {
            double reach = 3.25 + cloakLevel;
            if (berserkAttackCooldown <= 0 && m_20280_(target) <= reach * reach) {
                m_6674_(InteractionHand.MAIN_HAND);
                m_7327_(target);
                // The cooldown in ticks is shorter from cloak level 2 upward.
                berserkAttackCooldown = cloakLevel >= 2 ? 12 : 16;
            }

            if (cloakLevel >= 2 && berserkProjectileCooldown <= 0 && horizontal > 24.0 && horizontal < 80.0
                    && m_142582_(target)) {
                EntityTailedBeast.EntityTailBeastBall.spawn(this, 2.0F, 150.0F);
                // In this path the projectile waits 70 ticks between shots.
                berserkProjectileCooldown = 70;
            }
        }

        private boolean isBerserkOnWaterSurface() {
            BlockPos below = m_20183_().m_7495_();
            BlockPos feet = m_20183_();
            // Checks both the block below and the block at the feet for the fluid tag.
            return m_9236_().m_6425_(below).m_205070_(FluidTags.f_13131_)
                    || m_9236_().m_6425_(feet).m_205070_(FluidTags.f_13131_);
        }

        private void handleBerserkWaterSurface() {
            if (!isBerserkOnWaterSurface()) return;
            Vec3 motion = m_20184_();
            // Vertical motion is raised to at least 0.03, so the clone does not sink while on the
            // fluid.
            if (motion.f_82480_ < 0.03) m_20334_(motion.f_82479_, 0.03, motion.f_82481_);
            // Keep the clone at the water line: treat it as ground and reset fall distance.
            m_6853_(true); f_19789_ = 0.0F;
        }

        private void lockSpectatorCamera(ServerPlayer player) {
            if (player.f_8941_.m_9290_() != GameType.SPECTATOR) player.m_143403_(GameType.SPECTATOR);
            // The player is moved to the clone only when both are in the same level. Otherwise
            // only the camera and game mode are set.
            if (player.m_9236_() instanceof ServerLevel level && player.m_9236_() == m_9236_())
                player.m_8999_(level, m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
            player.m_9213_(this);
            // Velocity and fall distance are cleared every tick so the locked player does not
            // drift or build up fall distance.
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            player.f_19864_ = true;
        }

        public static void restorePlayerAfterBerserk(ServerPlayer player) {
            if (player == null) return;
            player.m_9213_(player);
            // Without the saved key only the camera is reset. Because the key is removed after
            // use, a second call leaves the game mode alone.
            if (player.getPersistentData().m_128441_(PLAYER_ORIGINAL_GAME_MODE)) {
                player.m_143403_(GameType.m_46393_(player.getPersistentData().m_128451_(PLAYER_ORIGINAL_GAME_MODE)));
                player.getPersistentData().m_128473_(PLAYER_ORIGINAL_GAME_MODE);
            }
        }

        public static void discardBerserkClonesFor(Player player) {
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            // With no server available, only the player's current level is searched, and only if
            // it is a server level.
            if (server == null) {
                if (player.m_9236_() instanceof ServerLevel level) discardBerserkClonesFor(player, level);
                return;
            }
            for (ServerLevel level : server.m_129785_()) discardBerserkClonesFor(player, level);
        }

        private static void discardBerserkClonesFor(Player player, ServerLevel level) {
            ArrayList<EntityCustom> clones = new ArrayList<>();
            for (Entity entity : level.m_8583_())
                if (entity instanceof EntityCustom clone && clone.getSummonerUuid().map(player.m_20148_()::equals).orElse(false))
                    clones.add(clone);
            // Matches are collected first and discarded in a second pass, so nothing is removed
            // while the level's entities are being iterated.
            for (EntityCustom clone : clones) clone.m_146870_();
        }

        @Override public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // The saved game mode is copied back into persistent data so the removal override can
            // restore the player after a reload.
            cloakLevel = tag.m_128451_("CloakLevel");
            if (tag.m_128441_(ORIGINAL_GAME_MODE)) getPersistentData().m_128405_(ORIGINAL_GAME_MODE, tag.m_128451_(ORIGINAL_GAME_MODE));
        }

        @Override public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            // Written alongside the parent data, and read back in the load override above.
            tag.m_128405_("CloakLevel", cloakLevel);
            if (getPersistentData().m_128441_(ORIGINAL_GAME_MODE)) tag.m_128405_(ORIGINAL_GAME_MODE, getPersistentData().m_128451_(ORIGINAL_GAME_MODE));
        }

        private void setAttribute(Attribute attribute, double value) {
            // Attributes the entity does not have are skipped without error.
            AttributeInstance instance = m_21051_(attribute); if (instance != null) instance.m_22100_(value);
        }
    }
}
