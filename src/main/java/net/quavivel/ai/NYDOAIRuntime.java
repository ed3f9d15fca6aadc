/*
 * Holds one mob's AI sub-states and decides when costly work such as decisions, target scans, path
 * refreshes and line-of-sight checks may run. Most gates compare the current tick with a stored
 * deadline or a salted NYDOAITickGate and then ask NYDOAILevelBudget for a unit, so work runs only
 * when both the schedule and the shared budget allow it. Intervals are stretched by a cached
 * activity tier that depends on how near players are. The sub-states are created once and handed
 * out through accessors. loadState clears all volatile state before reading what saveState wrote
 * under one child key.
 */
package net.quavivel.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class NYDOAIRuntime {
   /**
    * Key of the child compound that saveState writes and loadState reads.
    */
   private static final String STATE_KEY = "NYDOAIState";
   private static final int DECISION_SALT = 0x11;
   private static final int IDLE_SALT = 0x71;

   private final NYDOAIProfile profile;
   private final NYDOAIActionController actions = new NYDOAIActionController();
   private final NYDOAIThreatMemory threats = new NYDOAIThreatMemory();
   private final NYDOAIMovementState movement = new NYDOAIMovementState();
   private final NYDOAIBlackboard blackboard = new NYDOAIBlackboard();
   private final NYDOAITerrainScheduler terrain = new NYDOAITerrainScheduler();
   private final NYDOAIHitScheduler hits = new NYDOAIHitScheduler();
   private final NYDOAITaijutsuState taijutsu = new NYDOAITaijutsuState();
   private final NYDOAICombatPhaseState combatPhase = new NYDOAICombatPhaseState();
   /**
    * Reusable lists sized from the profile limits; the begin and end methods below lease each list
    * to one user at a time.
    */
   private final List<LivingEntity> targetScanScratch;
   private final List<LivingEntity> areaQueryScratch;

   /**
    * Single-entry line-of-sight cache for one target UUID, valid through cachedSightUntil
    * inclusive; Long.MIN_VALUE means nothing is cached.
    */
   private UUID cachedSightTarget;
   private boolean cachedSightResult;
   private long cachedSightUntil = Long.MIN_VALUE;
   /**
    * The tier is reused while now <= activityTierValidUntil; the MIN_VALUE start forces a
    * computation on the first call.
    */
   private NYDOAIActivityTier cachedActivityTier = NYDOAIActivityTier.DORMANT;
   private long activityTierValidUntil = Long.MIN_VALUE;
   /**
    * Tick deadlines where Long.MIN_VALUE means due at once, or, for lastThreatMaintenance, never
    * run yet.
    */
   private long lastThreatMaintenance = Long.MIN_VALUE;
   private long nextTargetScanAt = Long.MIN_VALUE;
   private long nextPathRefreshAt = Long.MIN_VALUE;
   private long staggeredUntil = Long.MIN_VALUE;
   /**
    * Cleared only when a decision actually gets budget, so a request outlives budget refusals.
    */
   private boolean immediateDecisionRequested;
   private boolean targetScanInUse;
   private boolean areaQueryInUse;

   /**
    * A null profile is rejected, and the scratch capacities come from profile limits, which
    * ArrayList refuses if negative.
    */
   public NYDOAIRuntime(NYDOAIProfile profile) {
      this.profile = Objects.requireNonNull(profile, "profile");
      this.targetScanScratch = new ArrayList<>(profile.maxTargetEvaluations());
      this.areaQueryScratch = new ArrayList<>(profile.maxAreaEvaluations());
   }

   /**
    * A running action or a non-null m_5448_ forces FULL without touching the cache. Otherwise a
    * refresh finds the squared distance to the closest player that passes the m_6084_ and m_5833_
    * filter. Example: full range 1024 (32²) and reduced range 4096 (64²) with the nearest player
    * 40 blocks away (1600) gives REDUCED. No qualifying player, or a level that is not a
    * ServerLevel, gives DORMANT.
    */
   public NYDOAIActivityTier activityTier(Mob actor) {
      Objects.requireNonNull(actor, "actor");
      if (this.actions.isRunning() || actor.m_5448_() != null) {
         return NYDOAIActivityTier.FULL;
      }
      long now = actor.m_9236_().m_46467_();
      if (now <= this.activityTierValidUntil) {
         return this.cachedActivityTier;
      }
      NYDOAIActivityTier next = NYDOAIActivityTier.DORMANT;
      if (actor.m_9236_() instanceof ServerLevel level) {
         double nearestSqr = Double.POSITIVE_INFINITY;
         for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_()) {
               continue;
            }
            nearestSqr = Math.min(nearestSqr, actor.m_20280_(player));
            // Once one player is inside full range the tier cannot rise further, so the remaining
            // players are skipped.
            if (nearestSqr <= profile.fullActivityRangeSqr()) {
               break;
            }
         }
         if (nearestSqr <= profile.fullActivityRangeSqr()) {
            next = NYDOAIActivityTier.FULL;
         } else if (nearestSqr <= profile.reducedActivityRangeSqr()) {
            next = NYDOAIActivityTier.REDUCED;
         }
      }
      // Player movement is only noticed when this cache expires, after activityRefreshInterval
      // ticks.
      this.cachedActivityTier = next;
      this.activityTierValidUntil = now + profile.activityRefreshInterval();
      return next;
   }

   /**
    * A decision is due on request or when the salted gate fires at the tier-scaled interval. It
    * runs only if a DECISION unit is granted, and the request is cleared only on success, so a
    * refused request is retried on the next call.
    */
   public boolean shouldRunDecision(Mob actor) {
      int interval = scaledInterval(profile.decisionInterval(), activityTier(actor));
      boolean due = immediateDecisionRequested || NYDOAITickGate.isDue(actor, interval, DECISION_SALT);
      if (due && NYDOAILevelBudget.tryAcquire(actor, NYDOAIWorkType.DECISION)) {
         immediateDecisionRequested = false;
         return true;
      }
      return false;
   }

   public void requestImmediateDecision() {
      immediateDecisionRequested = true;
   }

   public boolean shouldScanTargets(Mob actor) {
      return shouldScanTargets(actor, 1);
   }

   /**
    * The deadline is checked first, so no budget is spent before a scan is due. The deadline moves
    * only when workUnits are granted. Example: interval 10 at FULL, granted at tick 100, means the
    * next scan may run from tick 110. A refusal leaves the scan due on the next tick.
    */
   public boolean shouldScanTargets(Mob actor, int workUnits) {
      int interval = scaledInterval(profile.targetScanInterval(), activityTier(actor));
      long now = actor.m_9236_().m_46467_();
      if (now < nextTargetScanAt
              || !NYDOAILevelBudget.tryAcquire(actor, NYDOAIWorkType.TARGET_SCAN, workUnits)) {
         return false;
      }
      nextTargetScanAt = now + interval;
      return true;
   }

   /**
    * Same deadline pattern as target scans, except that the path interval is not scaled by
    * activity tier.
    */
   public boolean shouldRefreshPath(Mob actor) {
      long now = actor.m_9236_().m_46467_();
      if (now < nextPathRefreshAt
              || !NYDOAILevelBudget.tryAcquire(actor, NYDOAIWorkType.PATHFINDING)) {
         return false;
      }
      nextPathRefreshAt = now + profile.pathRefreshInterval();
      return true;
   }

   /**
    * The stagger window is extended but never shortened, and non-positive ticks are ignored.
    * Example: with staggeredUntil at 120, stagger(100, 10) keeps 120 and stagger(100, 30) moves it
    * to 130.
    */
   public void stagger(long now, int ticks) {
      if (ticks <= 0) {
         return;
      }
      staggeredUntil = Math.max(staggeredUntil, now + ticks);
   }

   /**
    * The end is exclusive, so at now == staggeredUntil the actor is no longer staggered.
    */
   public boolean isStaggered(long now) {
      return now < staggeredUntil;
   }

   /**
    * Idle logic uses only the salted gate and spends no level budget.
    */
   public boolean shouldRunIdleLogic(Mob actor) {
      int interval = scaledInterval(profile.idleInterval(), activityTier(actor));
      return NYDOAITickGate.isDue(actor, interval, IDLE_SALT);
   }

   /**
    * The product is computed in long and capped at Integer.MAX_VALUE so large multipliers cannot
    * wrap. Example: base 20 with a reduced multiplier of 3 gives 60.
    */
   private int scaledInterval(int base, NYDOAIActivityTier tier) {
      int multiplier = switch (tier) {
         case FULL -> 1;
         case REDUCED -> profile.reducedIntervalMultiplier();
         case DORMANT -> profile.dormantIntervalMultiplier();
      };
      return (int) Math.min(Integer.MAX_VALUE, (long) base * multiplier);
   }

   /**
    * Within the fresh window a cached result for the same target is returned as is. If the budget
    * refuses new work, a cached true for the same target is kept for one extra cache period, and
    * anything else yields false. Example: 10-tick cache computed at tick 100 is fresh through 110;
    * refused at tick 115 a cached true still counts, at 121 it becomes false.
    */
   public boolean hasLineOfSight(Mob actor, LivingEntity target, BooleanSupplier calculation) {
      long now = actor.m_9236_().m_46467_();
      UUID targetId = target.m_20148_();
      if (targetId.equals(cachedSightTarget) && now <= cachedSightUntil) {
         return cachedSightResult;
      }
      if (!NYDOAILevelBudget.tryAcquire(actor, NYDOAIWorkType.LINE_OF_SIGHT)) {
         long maximumStaleTime = cachedSightUntil + profile.lineOfSightCacheTicks();
         return targetId.equals(cachedSightTarget)
                 && now <= maximumStaleTime
                 && cachedSightResult;
      }
      cachedSightTarget = targetId;
      cachedSightResult = calculation.getAsBoolean();
      cachedSightUntil = now + profile.lineOfSightCacheTicks();
      return cachedSightResult;
   }

   public boolean tryAcquire(Mob actor, NYDOAIWorkType type, int units) {
      return NYDOAILevelBudget.tryAcquire(actor, type, units);
   }

   /**
    * Forces the next hasLineOfSight call to recompute, budget allowing.
    */
   public void onTargetChanged() {
      cachedSightTarget = null;
      cachedSightResult = false;
      cachedSightUntil = Long.MIN_VALUE;
   }

   /**
    * The sight cache is dropped only when the blackboard reports a change of target.
    */
   public boolean observeTarget(Mob actor, @Nullable LivingEntity target) {
      boolean changed = blackboard.observeTarget(target, actor.m_9236_().m_46467_());
      if (changed) {
         onTargetChanged();
      }
      return changed;
   }

   /**
    * Threats are decayed before the new amount is added, and this also counts as maintenance. The
    * blackboard sees every hit, even one with a null attacker. Only another entity dealing
    * positive finite damage adds threat, forces FULL for one refresh interval and raises an IDLE
    * brain to ALERT.
    */
   public void recordDamage(Mob actor, DamageSource source, float amount) {
      LivingEntity attacker = NYDOAIThreatSources.resolve(source);
      long now = actor.m_9236_().m_46467_();
      threats.decay(now, profile.threatForgetTicks(), profile.threatDecayPerSecond());
      lastThreatMaintenance = now;
      blackboard.recordDamage(attacker, now);
      if (attacker != null && attacker != actor && amount > 0.0F && Float.isFinite(amount)) {
         threats.add(attacker, amount, now);
         cachedActivityTier = NYDOAIActivityTier.FULL;
         activityTierValidUntil = now + profile.activityRefreshInterval();
         if (blackboard.state() == NYDOAIBrainState.IDLE) {
            blackboard.transitionTo(NYDOAIBrainState.ALERT, now);
         }
      }
   }

   /**
    * Runs at most once per 20 ticks. The sentinel is tested first because now - Long.MIN_VALUE
    * would overflow. A recent recordDamage postpones this call.
    */
   public void maintainThreats(Mob actor) {
      long now = actor.m_9236_().m_46467_();
      if (lastThreatMaintenance != Long.MIN_VALUE && now - lastThreatMaintenance < 20L) {
         return;
      }
      threats.decay(now, profile.threatForgetTicks(), profile.threatDecayPerSecond());
      lastThreatMaintenance = now;
   }

   /**
    * actions.saveCooldowns creates the child compound, and home and taijutsu data are added to it
    * before it is stored.
    */
   public void saveState(CompoundTag parent, long now) {
      CompoundTag state = actions.saveCooldowns(now);
      blackboard.saveHome(state);
      taijutsu.saveState(state, now);
      parent.m_128365_(STATE_KEY, state);
   }

   /**
    * The reset runs first because running it afterwards would call taijutsu.reset and
    * blackboard.resetTransient on freshly loaded data.
    */
   public void loadState(CompoundTag parent, long now) {
      CompoundTag state = parent.m_128469_(STATE_KEY);
      resetVolatileState();
      actions.loadCooldowns(state, now);
      blackboard.loadHome(state);
      taijutsu.loadState(state, now);
   }

   /**
    * Both scratch leases are also released here, so a scan that never called its end method cannot
    * lock the lists for good.
    */
   public void resetVolatileState() {
      actions.resetTransientState();
      resetVolatileCaches();
      threats.clear();
      movement.reset();
      blackboard.resetTransient();
      targetScanScratch.clear();
      areaQueryScratch.clear();
      targetScanInUse = false;
      areaQueryInUse = false;
      terrain.clear();
      hits.clear();
      taijutsu.reset();
      combatPhase.reset();
   }

   /**
    * Returning every deadline to MIN_VALUE makes scans, path refresh, threat maintenance and the
    * tier refresh due on the next call.
    */
   private void resetVolatileCaches() {
      onTargetChanged();
      cachedActivityTier = NYDOAIActivityTier.DORMANT;
      activityTierValidUntil = Long.MIN_VALUE;
      lastThreatMaintenance = Long.MIN_VALUE;
      nextTargetScanAt = Long.MIN_VALUE;
      nextPathRefreshAt = Long.MIN_VALUE;
      staggeredUntil = Long.MIN_VALUE;
      immediateDecisionRequested = false;
   }

   /**
    * activityTier may refresh and cache the tier as a side effect.
    */
   public NYDOAIRuntimeSnapshot snapshot(Mob actor) {
      NYDOAIActionDefinition action = actions.currentDefinition();
      return new NYDOAIRuntimeSnapshot(profile.id(), activityTier(actor),
              blackboard.state(), action == null ? null : action.id(), actions.phase(),
              blackboard.currentTargetId(), movement.consecutiveFailures(),
              terrain.queuedJobs(), hits.queuedJobs());
   }

   public NYDOAIProfile profile() {
      return profile;
   }

   public NYDOAIActionController actions() {
      return actions;
   }

   public NYDOAIThreatMemory threats() {
      return threats;
   }

   public NYDOAIMovementState movement() {
      return movement;
   }

   public NYDOAIBlackboard blackboard() {
      return blackboard;
   }

   public NYDOAITerrainScheduler terrain() {
      return terrain;
   }

   public NYDOAIHitScheduler hits() {
      return hits;
   }

   public NYDOAITaijutsuState taijutsu() {
      return taijutsu;
   }

   public NYDOAICombatPhaseState combatPhase() {
      return combatPhase;
   }

   /**
    * Returns false while the list is leased; otherwise leases and empties it. Each true result
    * must be followed by endTargetScan, or later scans are refused until resetVolatileState.
    */
   boolean beginTargetScan() {
      if (targetScanInUse) {
         return false;
      }
      targetScanInUse = true;
      targetScanScratch.clear();
      return true;
   }

   void endTargetScan() {
      targetScanInUse = false;
   }

   /**
    * Contents stay in place after endTargetScan and are cleared only on the next begin.
    */
   List<LivingEntity> targetScanScratch() {
      return targetScanScratch;
   }

   /**
    * Same lease rule as beginTargetScan, paired with endAreaQuery.
    */
   boolean beginAreaQuery() {
      if (areaQueryInUse) {
         return false;
      }
      areaQueryInUse = true;
      areaQueryScratch.clear();
      return true;
   }

   void endAreaQuery() {
      areaQueryInUse = false;
   }

   List<LivingEntity> areaQueryScratch() {
      return areaQueryScratch;
   }
}
