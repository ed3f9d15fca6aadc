/*
 * Gates cloak upgrades to levels 2 and 3 behind an inner trial that must be won once for each tail
 * count and level. A refused upgrade records a pending trial in the player's persistent data.
 * Sleeping in a bed then sends the player into the mindscape through WorldBijuuMindscape, where a
 * tagged trial Biju fights them. Killing it unlocks the level; death, timeout, logout or staying
 * outside the mindscape fails the trial and starts a cooldown. Repeating the same refused upgrade
 * enough times within a window instead starts a timed rage episode: the player is hidden and
 * mounted on a spawned rage Biju, pays chakra each second, then takes backlash followed by brief
 * invulnerability. Almost all state lives in the player's and Biju's persistent NBT under the key
 * constants below; only the boss bars sit in static maps, and the nested Hooks handlers drive
 * everything from server events and ticks.
 */
package net.quavivel.biju.bond;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Chakra;
import net.quavivel.ModServerConfig;
import net.quavivel.Quavivel;
import net.quavivel.Particles;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.network.BijuBondVisualSyncMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.world.WorldBijuuMindscape;

public final class NYDOBijuBond {
  /**
   * Keys stored on Biju entities rather than on players. They are public so other code can
   * recognise trial, rage and controlled Biju and their owners.
   */
  public static final String TRIAL_BIJU_TAG = "NYDOBijuBondTrialBiju";
  public static final String TRIAL_OWNER_TAG = "NYDOBijuBondTrialOwner";
  public static final String TRIAL_LEVEL_TAG = "NYDOBijuBondTrialLevel";
  public static final String TRIAL_TAILS_TAG = "NYDOBijuBondTrialTails";
  public static final String RAGE_BIJU_TAG = "NYDOBijuBondRageBiju";
  public static final String RAGE_OWNER_TAG = "NYDOBijuBondRageOwner";
  public static final String CONTROLLED_BIJU_TAG = "NYDOBijuBondControlledManifestation";
  public static final String CONTROLLED_OWNER_TAG = "NYDOBijuBondControlledOwner";

  /**
   * Keys stored on the player. PENDING_* describe a trial waiting to be entered, TRIAL_* the
   * running trial, and RAGE_* the rage episode. The *_UNTIL, *_SINCE and *_STARTED values are
   * absolute level-time ticks compared against now(), and a missing key reads as 0.
   */
  private static final String PENDING_LEVEL = "NYDOBijuBondPendingLevel";
  private static final String PENDING_TAILS = "NYDOBijuBondPendingTails";
  private static final String TRIAL_ACTIVE = "NYDOBijuBondTrialActive";
  private static final String TRIAL_LEVEL = "NYDOBijuBondTrialLevel";
  private static final String TRIAL_TAILS = "NYDOBijuBondTrialTails";
  private static final String TRIAL_ENTITY_ID = "NYDOBijuBondTrialEntityId";
  private static final String TRIAL_ENTITY_UUID = "NYDOBijuBondTrialEntityUuid";
  private static final String TRIAL_STARTED = "NYDOBijuBondTrialStarted";
  private static final String TRIAL_RECOVERIES = "NYDOBijuBondTrialRecoveries";
  private static final String TRIAL_LAST_RECOVERY = "NYDOBijuBondTrialLastRecovery";
  private static final String TRIAL_OUTSIDE_SINCE = "NYDOBijuBondTrialOutsideSince";
  private static final String COOLDOWN_UNTIL = "NYDOBijuBondCooldownUntil";
  private static final String LAST_COMBAT_TICK = "NYDOBijuBondLastCombatTick";
  private static final String PENDING_LAST_NOTICE = "NYDOBijuBondPendingLastNotice";
  private static final String RAGE_UNTIL = "NYDOBijuBondRageUntil";
  private static final String RAGE_TAILS = "NYDOBijuBondRageTails";
  private static final String RAGE_LEVEL = "NYDOBijuBondRageLevel";
  private static final String RAGE_FORCE_ATTEMPTS = "NYDOBijuBondRageForceAttempts";
  private static final String RAGE_FORCE_WINDOW_UNTIL = "NYDOBijuBondRageForceWindowUntil";
  private static final String RAGE_COOLDOWN_UNTIL = "NYDOBijuBondRageCooldownUntil";
  private static final String RAGE_INVULN_UNTIL = "NYDOBijuBondRageInvulnerableUntil";
  private static final String RAGE_ENTITY_ID = "NYDOBijuBondRageEntityId";
  private static final String RAGE_ENTITY_UUID = "NYDOBijuBondRageEntityUuid";
  private static final String RAGE_STARTED = "NYDOBijuBondRageStarted";
  private static final String RAGE_PLAYER_WAS_INVISIBLE = "NYDOBijuBondRagePlayerWasInvisible";
  private static final String RAGE_RECOVERY_INVULN_UNTIL = "NYDOBijuBondRageRecoveryInvulnerableUntil";
  /**
   * unlockKey appends the level and tail count to this prefix, giving one boolean flag per pair.
   */
  private static final String UNLOCK_PREFIX = "NYDOBijuBondUnlocked_L";

  /**
   * Boss bars are held only in memory and keyed by player UUID. The update methods rebuild a
   * missing bar, and the finish and logout paths remove it, so each player has at most one bar of
   * each kind.
   */
  private static final Map<UUID, ServerBossEvent> TRIAL_BARS = new HashMap<>();
  private static final Map<UUID, ServerBossEvent> RAGE_BARS = new HashMap<>();
  /**
   * 80 ticks (4 seconds at 20 ticks per second) is how long tickTrial waits for a missing trial
   * entity before failing the trial.
   */
  private static final long TRIAL_ENTITY_GRACE_TICKS = 80L;
  /**
   * Recovery respawns of a lost trial Biju are spaced at least 40 ticks apart, with at most two
   * per trial.
   */
  private static final long TRIAL_ENTITY_RECOVERY_INTERVAL_TICKS = 40L;
  private static final int TRIAL_ENTITY_MAX_RECOVERIES = 2;
  /**
   * A player whose trial is still active may spend up to 40 ticks outside a mindscape level before
   * the trial fails.
   */
  private static final long TRIAL_OUTSIDE_GRACE_TICKS = 40L;
  private static final int RAGE_MIN_DURATION_TICKS = 10 * 12;
  /**
   * Post-rage invulnerability is clamped to 80..160 ticks by postRageInvulnerabilityTicks.
   */
  private static final int RAGE_RECOVERY_INVULN_BASE_TICKS = 80;
  private static final int RAGE_RECOVERY_INVULN_MAX_TICKS = 160;

  private NYDOBijuBond() {
  }

  /**
   * Returns true when the upgrade to targetLevel must be blocked. Only levels 2 and 3 are gated,
   * and null inputs never block. With trials turned off in config, the target is flagged unlocked
   * and allowed straight away.
   */
  public static boolean shouldGateUpgrade(Player player, EntityBijuManager<?> manager, int targetLevel) {
    if (player == null || manager == null || targetLevel <= 1 || targetLevel > 3) {
      return false;
    }

    int tails = manager.getTails();
    // Progress is refreshed before any unlock check below reads the player's data.
    NYDOBijuBondProgress.refresh(player, manager);
    if (!ModServerConfig.BIJU_BOND_TRIALS_REQUIRED.get()) {
      markUnlocked(player, tails, targetLevel);
      return false;
    }

    // Unlock flags for these tails are dropped when no defeated Biju is recorded, so the
    // isUnlocked check below only accepts unlocks backed by a victory.
    repairInvalidCreativeBypassUnlocks(player, tails);
    if (isUnlocked(player, tails, targetLevel)) {
      return false;
    }

    // A second attempt at the same tails and level counts as forcing the power. On a server player
    // it feeds the rage counter; on any other player it only repeats the pending message. Either
    // way the upgrade stays blocked.
    if (isSamePendingTrial(player, tails, targetLevel)) {
      if (player instanceof ServerPlayer serverPlayer) {
        recordForcedPowerAttempt(serverPlayer, manager, targetLevel);
      } else {
        player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.pending_action"), true);
      }
      return true;
    }

    // A different tails or level simply overwrites the pending trial.
    preparePendingTrial(player, tails, targetLevel);
    return true;
  }

  public static boolean isTrialBiju(Entity entity) {
    // The flag reads false when absent, so untagged entities are never trial Biju.
    return entity != null && entity.getPersistentData().m_128471_(TRIAL_BIJU_TAG);
  }

  public static boolean isRageBiju(Entity entity) {
    return entity != null && entity.getPersistentData().m_128471_(RAGE_BIJU_TAG);
  }

  public static boolean isControlledManifestation(Entity entity) {
    return entity != null && entity.getPersistentData().m_128471_(CONTROLLED_BIJU_TAG);
  }

  /**
   * Marks a Biju as a controlled manifestation and stores its owner's UUID, which
   * isControlledManifestationOwner later compares.
   */
  public static void tagControlledManifestation(EntityTailedBeast.Base biju, Player owner) {
    if (biju == null || owner == null) {
      return;
    }
    CompoundTag tag = biju.getPersistentData();
    tag.m_128379_(CONTROLLED_BIJU_TAG, true);
    tag.m_128362_(CONTROLLED_OWNER_TAG, owner.m_20148_());
  }

  public static boolean isControlledManifestationOwner(Entity entity, Entity target) {
    if (entity == null || target == null || !isControlledManifestation(entity)) {
      return false;
    }
    CompoundTag tag = entity.getPersistentData();
    // Ownership needs the owner UUID to be present; a flagged entity with no owner key matches
    // nobody.
    return tag.m_128403_(CONTROLLED_OWNER_TAG)
        && tag.m_128342_(CONTROLLED_OWNER_TAG).equals(target.m_20148_());
  }

  public static boolean isTrialOwner(Entity entity, Entity target) {
    if (entity == null || target == null || !isTrialBiju(entity)) {
      return false;
    }

    CompoundTag tag = entity.getPersistentData();
    return tag.m_128403_(TRIAL_OWNER_TAG)
        && tag.m_128342_(TRIAL_OWNER_TAG).equals(target.m_20148_());
  }

  /**
   * Covers every kind of Biju this bond code creates: trial, rage, controlled and mindscape
   * display.
   */
  public static boolean isBondVirtualBiju(Entity entity) {
    return entity != null && (isTrialBiju(entity) || isRageBiju(entity) || isControlledManifestation(entity)
        || entity instanceof EntityTailedBeast.Base tailedBeast && tailedBeast.isMindscapeDisplay());
  }

  /**
   * Same as isBondVirtualBiju but leaves out controlled manifestations, which this class never
   * ticks or discards.
   */
  public static boolean isManagedRuntimeBiju(Entity entity) {
    return entity != null && (isTrialBiju(entity) || isRageBiju(entity)
        || entity instanceof EntityTailedBeast.Base tailedBeast && tailedBeast.isMindscapeDisplay());
  }

  public static boolean isBondBijuOwner(Entity entity, Entity target) {
    return isTrialOwner(entity, target) || isControlledManifestationOwner(entity, target);
  }

  public static boolean isActiveTrial(Player player) {
    return player != null && hasActiveTrial(player);
  }

  public static boolean isRageActiveFor(Player player) {
    return player != null && isRageActive(player);
  }

  public static boolean hasUnlockedForm(Player player, int tails, int targetLevel) {
    // Tails must be positive and the level above 1, so level 1 and a missing Biju never count as
    // unlocked.
    return player != null && tails > 0 && targetLevel > 1 && isUnlocked(player, tails, targetLevel);
  }

  public static boolean blocksJutsu(Player player) {
    return isRageActiveFor(player);
  }

  public static boolean hasPendingTrialFor(Player player) {
    return player != null && hasPendingTrial(player);
  }

  public static int getPendingLevel(Player player) {
    // Returns 0 when nothing is pending, because the key reads as 0 when absent.
    return player == null ? 0 : player.getPersistentData().m_128451_(PENDING_LEVEL);
  }

  public static int getPendingTails(Player player) {
    return player == null ? 0 : player.getPersistentData().m_128451_(PENDING_TAILS);
  }

  /**
   * Only levels 2 and 3 have a configured XP cost. Any other level yields Integer.MAX_VALUE, so an
   * XP comparison against it can never pass.
   */
  public static int requiredCloakXpForLevel(int targetLevel) {
    return switch (targetLevel) {
      case 2 -> ModServerConfig.BIJU_BOND_LEVEL_2_XP.get();
      case 3 -> ModServerConfig.BIJU_BOND_LEVEL_3_XP.get();
      default -> Integer.MAX_VALUE;
    };
  }

  public static void syncVisualState(ServerPlayer player) {
    if (player == null) {
      return;
    }
    // Sends the snapshot to the player and to every client tracking them, keeping other players'
    // views of the rage state in step.
    QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), visualSnapshot(player));
  }

  /**
   * Sends one subject's snapshot to a single viewer; onStartTracking uses it when a player comes
   * into view.
   */
  private static void syncVisualStateTo(ServerPlayer subject, ServerPlayer viewer) {
    if (subject == null || viewer == null) {
      return;
    }
    QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer), visualSnapshot(subject));
  }

  /**
   * Bundles the entity id, rage and final-bond flags, tail count (0 without a manager), Kurama
   * aspect and both end ticks into one message, so clients can time the effects themselves.
   */
  private static BijuBondVisualSyncMessage visualSnapshot(ServerPlayer player) {
    EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
    int tails = manager == null ? 0 : manager.getTails();
    CompoundTag data = player.getPersistentData();
    return new BijuBondVisualSyncMessage(
        player.m_19879_(),
        isRageActive(player),
        NYDOBijuFinalBond.isActive(player),
        tails,
        NYDOBijuBondProgress.getKuramaAspect(player),
        data.m_128454_(RAGE_UNTIL),
        NYDOBijuFinalBond.activeUntil(player)
    );
  }

  /**
   * Writes the tags that isTrialBiju, isTrialOwner and isOwnedTrialBiju read, including the owner
   * UUID used to find the player again when the Biju dies.
   */
  public static void tagTrialBiju(EntityTailedBeast.Base biju, ServerPlayer owner, int tails, int targetLevel) {
    CompoundTag tag = biju.getPersistentData();
    tag.m_128379_(TRIAL_BIJU_TAG, true);
    tag.m_128362_(TRIAL_OWNER_TAG, owner.m_20148_());
    tag.m_128405_(TRIAL_TAILS_TAG, tails);
    tag.m_128405_(TRIAL_LEVEL_TAG, targetLevel);
  }

  /**
   * Turns the pending trial into an active one. Entity id and UUID are stored for
   * resolveTrialBiju, and the start tick drives the timeout and the grace period. Recovery
   * counters are reset so each trial gets the full recovery budget. Pending keys are removed so
   * sleeping cannot start the same trial again.
   */
  public static void onTrialBijuSpawned(ServerPlayer player, EntityTailedBeast.Base biju, int tails, int targetLevel) {
    CompoundTag data = player.getPersistentData();
    data.m_128379_(TRIAL_ACTIVE, true);
    data.m_128405_(TRIAL_LEVEL, targetLevel);
    data.m_128405_(TRIAL_TAILS, tails);
    data.m_128405_(TRIAL_ENTITY_ID, biju.m_19879_());
    data.m_128362_(TRIAL_ENTITY_UUID, biju.m_20148_());
    data.m_128356_(TRIAL_STARTED, player.m_9236_().m_46467_());
    data.m_128473_(TRIAL_RECOVERIES);
    data.m_128473_(TRIAL_LAST_RECOVERY);
    data.m_128473_(TRIAL_OUTSIDE_SINCE);
    data.m_128473_(PENDING_LEVEL);
    data.m_128473_(PENDING_TAILS);
    createTrialBar(player, biju, tails, targetLevel);
    NYDOBijuDialogue.say(player, tails, "dialogue.quavivel.biju.trial.start", 100, 5);
    playTrialStartSound(player);
  }

  /**
   * Records the pending trial. Dialogue is throttled to once per 100 ticks, while the action-bar
   * message shows every time. For example, a notice at tick 1000 suppresses dialogue for an
   * attempt at 1050 and allows it again at 1100.
   */
  private static void preparePendingTrial(Player player, int tails, int targetLevel) {
    CompoundTag data = player.getPersistentData();
    data.m_128405_(PENDING_LEVEL, targetLevel);
    data.m_128405_(PENDING_TAILS, tails);
    long now = now(player);
    long lastNotice = data.m_128454_(PENDING_LAST_NOTICE);
    if (now - lastNotice >= 100L) {
      data.m_128356_(PENDING_LAST_NOTICE, now);
      if (player instanceof ServerPlayer serverPlayer) {
        NYDOBijuDialogue.say(serverPlayer, tails, "dialogue.quavivel.biju.pending", 96, 4);
      }
    }
    player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.pending_action"), true);
  }

  private static boolean isUnlocked(Player player, int tails, int targetLevel) {
    return player.getPersistentData().m_128471_(unlockKey(tails, targetLevel));
  }

  private static void markUnlocked(Player player, int tails, int targetLevel) {
    player.getPersistentData().m_128379_(unlockKey(tails, targetLevel), true);
  }

  /**
   * Returns true if any unlock was removed. Tail counts outside 1..9 and tails with a recorded
   * defeated Biju are left untouched.
   */
  private static boolean repairInvalidCreativeBypassUnlocks(Player player, int tails) {
    if (player == null || tails <= 0 || tails >= 10 || NYDOBijuBondProgress.hasDefeatedBiju(player, tails)) {
      return false;
    }

    CompoundTag data = player.getPersistentData();
    boolean repaired = false;
    for (int level = 2; level <= 3; level++) {
      String key = unlockKey(tails, level);
      if (data.m_128471_(key)) {
        data.m_128473_(key);
        repaired = true;
      }
    }

    if (repaired) {
      // Clearing the notice tick lets the next pending notice play dialogue at once instead of
      // waiting out the 100-tick throttle.
      data.m_128473_(PENDING_LAST_NOTICE);
      if (player instanceof ServerPlayer serverPlayer) {
        Quavivel.LOGGER.warn(
            "Repaired invalid Biju bond trial bypass for {} (tails={}). The forms were marked unlocked without a defeated inner Bijuu.",
            serverPlayer.m_36316_().getName(),
            tails);
      }
    }
    return repaired;
  }

  /**
   * Runs once per second from the player tick. If the active cloak level is above 1 without an
   * unlock for the current tails, the cloak is switched off and the level reset to 0.
   */
  private static void enforceTrialGateIntegrity(ServerPlayer player, EntityBijuManager<?> manager) {
    if (player == null || manager == null || !ModServerConfig.BIJU_BOND_TRIALS_REQUIRED.get()) {
      return;
    }

    int tails = manager.getTails();
    if (tails <= 0 || tails >= 10) {
      return;
    }

    repairInvalidCreativeBypassUnlocks(player, tails);
    int level = manager.getCloakLevel();
    if (level <= 1 || isUnlocked(player, tails, level)) {
      return;
    }

    Quavivel.LOGGER.warn(
        "Corrected illegal Biju cloak level for {} (tails={}, level={}) because the inner trial was not unlocked.",
        player.m_36316_().getName(),
        tails,
        level);
    manager.deactivateCloakForUnload(player);
    manager.setCloakLevel(0);
    NYDOBijuDialogue.say(player, tails, "dialogue.quavivel.biju.form_rejected", 86, 4);
    player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.pending_action"), true);
  }

  /**
   * For example, tails 9 and level 2 give UNLOCK_PREFIX + "2_T9".
   */
  private static String unlockKey(int tails, int targetLevel) {
    return UNLOCK_PREFIX + targetLevel + "_T" + tails;
  }

  private static boolean hasPendingTrial(Player player) {
    CompoundTag data = player.getPersistentData();
    // Both keys read 0 once cleared, so a cleared or never-set pending state counts as none.
    return data.m_128451_(PENDING_LEVEL) > 1 && data.m_128451_(PENDING_TAILS) > 0;
  }

  private static boolean isSamePendingTrial(Player player, int tails, int targetLevel) {
    CompoundTag data = player.getPersistentData();
    // Callers pass a targetLevel of at least 2, so an empty pending state, with both keys at 0,
    // never matches.
    return data.m_128451_(PENDING_TAILS) == tails && data.m_128451_(PENDING_LEVEL) == targetLevel;
  }

  private static boolean hasActiveTrial(Player player) {
    return player.getPersistentData().m_128471_(TRIAL_ACTIVE);
  }

  private static boolean isRageActive(Player player) {
    // A missing RAGE_UNTIL reads 0, which is never in the future, so rage is inactive.
    return player.getPersistentData().m_128454_(RAGE_UNTIL) > now(player);
  }

  private static boolean isPostRageInvulnerable(Player player) {
    return player != null && player.getPersistentData().m_128454_(RAGE_RECOVERY_INVULN_UNTIL) > now(player);
  }

  private static boolean hasRageRuntimeState(Player player) {
    // Checks that the key exists, not that it lies in the future. This lets tickRage run once more
    // after expiry and finish the rage properly.
    return player != null && player.getPersistentData().m_128441_(RAGE_UNTIL);
  }

  /**
   * Checks run in order: active rage, rage cooldown, rage disabled in config, then the attempt
   * window. The first attempt, or one after the window has expired, opens a window of the
   * configured length and counts as 1. With a requirement of 3, attempts 1 and 2 warn and the
   * third inside the window starts the conflict. If that start fails for lack of chakra, the count
   * is not cleared, so the next attempt in the window retries at once.
   */
  private static void recordForcedPowerAttempt(ServerPlayer player, EntityBijuManager<?> manager, int targetLevel) {
    CompoundTag data = player.getPersistentData();
    long now = now(player);
    if (isRageActive(player)) {
      player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.rage.active"), true);
      return;
    }

    long cooldown = data.m_128454_(RAGE_COOLDOWN_UNTIL);
    if (cooldown > now) {
      player.m_5661_(Component.m_237110_(
          "chattext.quavivel.biju_bond.rage.cooldown",
          Math.max(1L, (cooldown - now) / 20L)), true);
      return;
    }

    if (!ModServerConfig.BIJU_BOND_RAGE_ENABLED.get()) {
      player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.pending_action"), true);
      return;
    }

    long windowUntil = data.m_128454_(RAGE_FORCE_WINDOW_UNTIL);
    // An expired window makes the stored count read as 0, restarting the sequence.
    int attempts = now <= windowUntil ? data.m_128451_(RAGE_FORCE_ATTEMPTS) : 0;
    if (attempts <= 0) {
      data.m_128356_(RAGE_FORCE_WINDOW_UNTIL, now + ModServerConfig.BIJU_BOND_RAGE_FORCE_WINDOW_TICKS.get());
    }

    attempts++;
    data.m_128405_(RAGE_FORCE_ATTEMPTS, attempts);
    int required = ModServerConfig.BIJU_BOND_RAGE_FORCE_ATTEMPTS.get();
    if (attempts >= required) {
      startControlConflict(player, manager, targetLevel);
      return;
    }

    player.m_5661_(Component.m_237110_("chattext.quavivel.biju_bond.rage.warning", attempts, required), true);
    playTrialFailureSound(player);
  }

  private static long now(Player player) {
    return player.m_9236_().m_46467_();
  }

  /**
   * Returns null when the player may enter the pending trial, otherwise the first blocking reason.
   * Cooldown and combat lock are skipped when the abilities flag f_35937_ is set. The vehicle,
   * raid and enemy checks only run once the grounded condition holds; otherwise the ground message
   * is returned.
   */
  private static Component blockedReason(ServerPlayer player) {
    CompoundTag data = player.getPersistentData();
    long now = now(player);
    long cooldown = data.m_128454_(COOLDOWN_UNTIL);
    if (cooldown > now && !player.m_150110_().f_35937_) {
      return Component.m_237110_("chattext.quavivel.biju_bond.blocked.cooldown", Math.max(1L, (cooldown - now) / 20L));
    }

    long combat = data.m_128454_(LAST_COMBAT_TICK);
    int lock = ModServerConfig.BIJU_BOND_COMBAT_LOCK_TICKS.get();
    // combat > 0 means the player has fought at least once. For example, with a lock of 200,
    // combat at tick 1000 and now at 1150, 150 < 200 blocks sleeping.
    if (lock > 0 && combat > 0 && now - combat < lock && !player.m_150110_().f_35937_) {
      return Component.m_237115_("chattext.quavivel.biju_bond.blocked.combat");
    }

    if (player.m_6060_()) {
      return Component.m_237115_("chattext.quavivel.biju_bond.blocked.fire");
    }

    // The fall distance must be at most 2 together with the other two state checks; failing any of
    // them falls through to the ground message.
    if (!player.m_21255_() && player.m_20096_() && !(player.f_19789_ > 2.0F)) {
      if (player.m_20159_()) {
        return Component.m_237115_("chattext.quavivel.biju_bond.blocked.vehicle");
      }

      if (player.m_9236_() instanceof ServerLevel level && level.m_8832_(player.m_20183_()) != null) {
        return Component.m_237115_("chattext.quavivel.biju_bond.blocked.raid");
      }

      double radius = ModServerConfig.BIJU_BOND_ENEMY_RADIUS.get();
      if (radius > 0 && hasNearbyThreat(player, radius)) {
        return Component.m_237115_("chattext.quavivel.biju_bond.blocked.enemy");
      }

      return null;
    }

    return Component.m_237115_("chattext.quavivel.biju_bond.blocked.ground");
  }

  /**
   * The search box grows by radius horizontally and by max(6, radius / 2) vertically; radius 16
   * gives 16, 8, 16, and radius 8 gives 8, 6, 8. The player's own trial Biju is ignored. Any
   * Enemy, any Mob targeting the player, or an entity with at least 200 max health within the true
   * radius counts as a threat.
   */
  private static boolean hasNearbyThreat(ServerPlayer player, double radius) {
    AABB box = player.m_20191_().m_82377_(radius, Math.max(6.0, radius * 0.5), radius);
    List<LivingEntity> entities = player.m_9236_().m_6443_(LivingEntity.class, box,
        candidate -> candidate.m_6084_() && candidate != player && !candidate.m_5833_());
    for (LivingEntity entity : entities) {
      if (entity instanceof EntityTailedBeast.Base && isTrialBiju(entity)) {
        continue;
      }
      if (entity instanceof Enemy) {
        return true;
      }
      if (entity instanceof Mob mob && mob.m_5448_() == player) {
        return true;
      }
      if (entity.m_21233_() >= 200.0F && entity.m_20280_(player) <= radius * radius) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does nothing when the pending keys are missing or invalid; the mindscape code creates the
   * trial Biju and later calls onTrialBijuSpawned.
   */
  private static void enterPendingTrial(ServerPlayer player) {
    CompoundTag data = player.getPersistentData();
    int tails = data.m_128451_(PENDING_TAILS);
    int targetLevel = data.m_128451_(PENDING_LEVEL);
    if (tails <= 0 || targetLevel <= 1) {
      return;
    }
    WorldBijuuMindscape.enterBondTrial(player, tails, targetLevel);
  }

  /**
   * Any previous bar is removed first, so each player has only one trial bar. Progress is health
   * over max health clamped to 0..1, with max health floored at 1 so it never divides by zero.
   */
  private static void createTrialBar(ServerPlayer player, EntityTailedBeast.Base biju, int tails, int targetLevel) {
    removeTrialBar(player);
    ServerBossEvent bar = new ServerBossEvent(
        Component.m_237110_("chattext.quavivel.biju_bond.bossbar", tails, targetLevel)
            .m_130940_(ChatFormatting.AQUA),
        BossEvent.BossBarColor.BLUE,
        BossEvent.BossBarOverlay.PROGRESS);
    bar.m_6543_(player);
    bar.m_142711_(Math.max(0.0F, Math.min(1.0F, biju.m_21223_() / Math.max(1.0F, biju.m_21233_()))));
    TRIAL_BARS.put(player.m_20148_(), bar);
  }

  /**
   * Recreates a lost bar, for example after a restart has emptied the map. The title is only
   * rewritten on every 20th player tick; a negative ticksLeft, used when the start time is
   * unknown, keeps the old title. For example, 250 ticks left shows 12 seconds.
   */
  private static void updateTrialBar(ServerPlayer player, EntityTailedBeast.Base biju, long ticksLeft) {
    ServerBossEvent bar = TRIAL_BARS.get(player.m_20148_());
    if (bar == null) {
      createTrialBar(player, biju, player.getPersistentData().m_128451_(TRIAL_TAILS), player.getPersistentData().m_128451_(TRIAL_LEVEL));
      bar = TRIAL_BARS.get(player.m_20148_());
    }
    if (bar == null) {
      return;
    }
    bar.m_142711_(Math.max(0.0F, Math.min(1.0F, biju.m_21223_() / Math.max(1.0F, biju.m_21233_()))));
    if (ticksLeft >= 0 && player.f_19797_ % 20 == 0) {
      bar.m_6456_(Component.m_237110_(
          "chattext.quavivel.biju_bond.bossbar_time",
          player.getPersistentData().m_128451_(TRIAL_TAILS),
          player.getPersistentData().m_128451_(TRIAL_LEVEL),
          Math.max(0L, ticksLeft / 20L))
          .m_130940_(ChatFormatting.AQUA));
    }
  }

  private static void removeTrialBar(ServerPlayer player) {
    ServerBossEvent bar = TRIAL_BARS.remove(player.m_20148_());
    if (bar != null) {
      bar.m_7706_();
    }
  }

  /**
   * Red notched bar titled with the Biju's name. The three flag setters are all turned off, and
   * progress uses the same clamped health ratio as the trial bar.
   */
  private static void createRageBar(ServerPlayer player, EntityTailedBeast.Base biju, int tails, int targetLevel) {
    removeRageBar(player);
    ServerBossEvent bar = new ServerBossEvent(
        Component.m_237110_("chattext.quavivel.biju_bond.rage.bossbar", biju.m_5446_(), tails, targetLevel)
            .m_130940_(ChatFormatting.DARK_RED),
        BossEvent.BossBarColor.RED,
        BossEvent.BossBarOverlay.NOTCHED_10);
    bar.m_7003_(false);
    bar.m_7006_(false);
    bar.m_7005_(false);
    addRageBarViewers(player, biju, bar);
    bar.m_142711_(Math.max(0.0F, Math.min(1.0F, biju.m_21223_() / Math.max(1.0F, biju.m_21233_()))));
    RAGE_BARS.put(player.m_20148_(), bar);
  }

  /**
   * Tails and level fall back to 1 and 2 if the keys are gone. Viewers are added again each tick
   * so players who move within range start seeing the bar.
   */
  private static void updateRageBar(ServerPlayer player, EntityTailedBeast.Base biju, long ticksLeft) {
    ServerBossEvent bar = RAGE_BARS.get(player.m_20148_());
    int tails = Math.max(1, player.getPersistentData().m_128451_(RAGE_TAILS));
    int targetLevel = Math.max(2, player.getPersistentData().m_128451_(RAGE_LEVEL));
    if (bar == null) {
      createRageBar(player, biju, tails, targetLevel);
      bar = RAGE_BARS.get(player.m_20148_());
    }
    if (bar == null) {
      return;
    }
    addRageBarViewers(player, biju, bar);
    bar.m_142711_(Math.max(0.0F, Math.min(1.0F, biju.m_21223_() / Math.max(1.0F, biju.m_21233_()))));
    if (player.f_19797_ % 20 == 0) {
      bar.m_6456_(Component.m_237110_(
          "chattext.quavivel.biju_bond.rage.bossbar_time",
          biju.m_5446_(), tails, targetLevel, Math.max(0L, ticksLeft / 20L))
          .m_130940_(ChatFormatting.DARK_RED));
    }
  }

  /**
   * Outside a server level only the owner sees the bar. Otherwise the bar goes to the owner and to
   * every player in the Biju's level within 192 blocks, compared as squared distance to avoid a
   * square root.
   */
  private static void addRageBarViewers(ServerPlayer owner, EntityTailedBeast.Base biju, ServerBossEvent bar) {
    if (!(biju.m_9236_() instanceof ServerLevel level)) {
      bar.m_6543_(owner);
      return;
    }

    for (ServerPlayer viewer : level.m_6907_()) {
      if (viewer == owner || viewer.m_20280_(biju) <= 192.0D * 192.0D) {
        bar.m_6543_(viewer);
      }
    }
  }

  private static void removeRageBar(ServerPlayer player) {
    ServerBossEvent bar = RAGE_BARS.remove(player.m_20148_());
    if (bar != null) {
      bar.m_7706_();
    }
  }

  /**
   * Looks the owner up by stored UUID in the server's player list; returns null if the owner is
   * offline, untagged, or the Biju is not on a server level.
   */
  private static ServerPlayer findTrialOwner(EntityTailedBeast.Base biju) {
    if (!(biju.m_9236_() instanceof ServerLevel level)) {
      return null;
    }
    CompoundTag data = biju.getPersistentData();
    if (!data.m_128403_(TRIAL_OWNER_TAG)) {
      return null;
    }
    return level.m_7654_().m_6846_().m_11259_(data.m_128342_(TRIAL_OWNER_TAG));
  }

  private static ServerPlayer findRageOwner(EntityTailedBeast.Base biju) {
    if (!(biju.m_9236_() instanceof ServerLevel level)) {
      return null;
    }
    CompoundTag data = biju.getPersistentData();
    if (!data.m_128403_(RAGE_OWNER_TAG)) {
      return null;
    }
    return level.m_7654_().m_6846_().m_11259_(data.m_128342_(RAGE_OWNER_TAG));
  }

  /**
   * Tails and level are read before clearTrialState removes them. The victory unlocks the level,
   * records the defeated Biju (which the repair check relies on) and returns the player. With
   * auto-reward on, the cloak only rises when the manager still has the same tails and sits
   * exactly one level below; level 1 with target 2 steps to 2, level 0 does not.
   */
  private static void finishVictory(ServerPlayer player) {
    CompoundTag data = player.getPersistentData();
    int tails = data.m_128451_(TRIAL_TAILS);
    int targetLevel = data.m_128451_(TRIAL_LEVEL);
    clearTrialState(player);
    markUnlocked(player, tails, targetLevel);
    NYDOBijuBondProgress.markDefeatedBiju(player, tails);
    removeTrialBar(player);
    NYDOBijuDialogue.say(player, tails, "dialogue.quavivel.biju.trial.victory", 112, 6);
    playTrialEndSound(player);
    WorldBijuuMindscape.returnFromMindscape(player);

    if (ModServerConfig.BIJU_BOND_AUTO_APPLY_REWARD.get()) {
      EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
      if (manager != null && manager.getTails() == tails && manager.getCloakLevel() + 1 == targetLevel) {
        manager.increaseCloakLevel();
      }
    }
  }

  /**
   * The entity id is read before the state is cleared, then the trial Biju is discarded and the
   * bond cooldown starts. returnPlayer is false when the player died, logged out or is already
   * outside the mindscape.
   */
  private static void finishFailure(ServerPlayer player, boolean returnPlayer, Component message) {
    CompoundTag data = player.getPersistentData();
    int tails = Math.max(1, data.m_128451_(TRIAL_TAILS));
    int entityId = data.m_128451_(TRIAL_ENTITY_ID);
    discardTrialEntity(player, entityId);
    clearTrialState(player);
    removeTrialBar(player);
    data.m_128356_(COOLDOWN_UNTIL, now(player) + ModServerConfig.BIJU_BOND_COOLDOWN_TICKS.get());
    player.m_5661_(message, true);
    NYDOBijuDialogue.say(player, tails, "dialogue.quavivel.biju.trial.failure", 104, 6);
    playTrialFailureSound(player);
    player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.BIJU_BOND_LAUGHTER.get(), SoundSource.HOSTILE, 1.0F, 0.82F);
    if (returnPlayer) {
      WorldBijuuMindscape.returnFromMindscape(player);
    }
  }

  /**
   * Activation charges 1.5 times the per-second rage cost; without enough chakra nothing starts.
   * The first 40 ticks make the player immune in onLivingHurt. The player's prior invisibility is
   * saved before hiding so it can be restored later. Force counters are cleared only on a
   * successful start.
   */
  private static void startControlConflict(ServerPlayer player, EntityBijuManager<?> manager, int targetLevel) {
    CompoundTag data = player.getPersistentData();
    long now = now(player);
    double activationCost = rageChakraCostPerSecond(player, manager, targetLevel) * 1.5D;
    if (activationCost > 0 && !Chakra.pathway(player).consume(activationCost)) {
      player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.rage.no_chakra"), true);
      return;
    }

    int durationTicks = rageDurationTicks(manager, targetLevel);
    data.m_128356_(RAGE_STARTED, now);
    data.m_128356_(RAGE_UNTIL, now + durationTicks);
    data.m_128356_(RAGE_INVULN_UNTIL, now + 40L);
    data.m_128405_(RAGE_TAILS, manager.getTails());
    data.m_128405_(RAGE_LEVEL, targetLevel);
    data.m_128379_(RAGE_PLAYER_WAS_INVISIBLE, player.m_20145_());
    data.m_128473_(RAGE_FORCE_ATTEMPTS);
    data.m_128473_(RAGE_FORCE_WINDOW_UNTIL);
    enforceRageVesselHidden(player);
    NYDOBijuDialogue.say(player, manager.getTails(), "dialogue.quavivel.biju.rage.start", 96, 5);
    playTrialFailureSound(player);
    emitRageBurst(player, manager.getTails(), 80);
    spawnRageBiju(player, manager, targetLevel, durationTicks);
    syncVisualState(player);
  }

  /**
   * Ends the rage once RAGE_UNTIL has passed or the rage Biju is gone. Otherwise it shows aura
   * particles every 5 ticks and a burst plus refocus every 10. Every 20 ticks it charges chakra
   * and renews buffs that last 25 ticks, so they overlap the next refresh but lapse shortly after
   * the rage ends. Target level 2 gives strength amplifier 13 and speed amplifier 3; level 3 gives
   * 17 and 4.
   */
  private static void tickRage(ServerPlayer player) {
    CompoundTag data = player.getPersistentData();
    long now = now(player);
    long until = data.m_128454_(RAGE_UNTIL);
    if (until <= now) {
      finishRage(player, true, Component.m_237115_("chattext.quavivel.biju_bond.rage.ended"));
      return;
    }

    int tails = Math.max(1, data.m_128451_(RAGE_TAILS));
    int targetLevel = Math.max(2, data.m_128451_(RAGE_LEVEL));
    enforceRageVesselHidden(player);
    if (player.f_19797_ % 5 == 0) {
      ItemBijuCloak.spawnCloakAura(player, rageColor(tails));
    }

    Entity rageEntity = findRageBiju(player);
    if (!(rageEntity instanceof EntityTailedBeast.Base rageBiju) || !rageBiju.m_6084_()) {
      finishRage(player, true, Component.m_237115_("chattext.quavivel.biju_bond.rage.collapsed"));
      return;
    }
    keepRageMount(player, rageBiju);
    updateRageBar(player, rageBiju, until - now);

    if (player.f_19797_ % 10 == 0) {
      emitRageBurst(player, tails, 10);
      keepRageBijuFocused(player);
    }

    if (player.f_19797_ % 20 == 0) {
      double cost = rageChakraCostPerSecond(player, EntityBijuManager.getBijuManagerFrom(player), targetLevel);
      if (cost <= 0 || Chakra.pathway(player).consume(cost)) {
        int strength = 5 + targetLevel * 4;
        int speed = 1 + targetLevel;
        player.m_7292_(new MobEffectInstance(ModEffects.CHAKRA_ENHANCED_STRENGTH.get(), 25, strength, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 25, speed, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 25, 1, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false));
      } else {
        // Running out of chakra ends the rage with the same collapse message as losing the Biju.
        finishRage(player, true, Component.m_237115_("chattext.quavivel.biju_bond.rage.collapsed"));
      }
    }
  }

  /**
   * Duration and remaining time are taken before clearRageState removes the keys. For example,
   * started 1000, until 1400 and now 1300 give duration 400 and remaining 100. Backlash comes
   * before clearing and the recovery window after it, so recovery is not wiped with the rage keys.
   * Duration is floored at 20 ticks.
   */
  private static void finishRage(ServerPlayer player, boolean cooldown, Component message) {
    CompoundTag data = player.getPersistentData();
    int tails = Math.max(1, data.m_128451_(RAGE_TAILS));
    int targetLevel = Math.max(2, data.m_128451_(RAGE_LEVEL));
    long started = data.m_128454_(RAGE_STARTED);
    long duration = Math.max(20L, data.m_128454_(RAGE_UNTIL) - Math.max(0L, started));
    long remainingTicks = Math.max(0L, data.m_128454_(RAGE_UNTIL) - now(player));
    forceDeactivateRageCloak(player);
    applyRageBacklash(player, tails, targetLevel, duration, remainingTicks);
    clearRageState(player);
    grantPostRageRecovery(player, tails, targetLevel, duration, remainingTicks);
    if (cooldown) {
      data.m_128356_(RAGE_COOLDOWN_UNTIL, now(player) + ModServerConfig.BIJU_BOND_RAGE_COOLDOWN_TICKS.get());
    }
    player.m_5661_(message, true);
    NYDOBijuDialogue.say(player, tails, "dialogue.quavivel.biju.rage.end", 76, 3);
    playTrialEndSound(player);
    syncVisualState(player);
  }

  /**
   * The Biju is discarded and visibility restored while RAGE_ENTITY_* and
   * RAGE_PLAYER_WAS_INVISIBLE still exist, because both steps read them. RAGE_COOLDOWN_UNTIL and
   * RAGE_RECOVERY_INVULN_UNTIL are kept.
   */
  private static void clearRageState(Player player) {
    if (player instanceof ServerPlayer serverPlayer) {
      removeRageBar(serverPlayer);
    }
    discardRageBiju(player);
    CompoundTag data = player.getPersistentData();
    if (player instanceof ServerPlayer serverPlayer) {
      restoreRageVesselVisibility(serverPlayer);
    }
    data.m_128473_(RAGE_UNTIL);
    data.m_128473_(RAGE_TAILS);
    data.m_128473_(RAGE_LEVEL);
    data.m_128473_(RAGE_FORCE_ATTEMPTS);
    data.m_128473_(RAGE_FORCE_WINDOW_UNTIL);
    data.m_128473_(RAGE_INVULN_UNTIL);
    data.m_128473_(RAGE_ENTITY_ID);
    data.m_128473_(RAGE_ENTITY_UUID);
    data.m_128473_(RAGE_STARTED);
    data.m_128473_(RAGE_PLAYER_WAS_INVISIBLE);
  }

  private static void forceDeactivateRageCloak(ServerPlayer player) {
    EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
    if (manager != null && manager.getCloakLevel() > 0) {
      manager.deactivateCloakForUnload(player);
    }
  }

  /**
   * The player's original invisibility is saved only if not yet saved, so later ticks do not
   * record the forced state. The 30-tick effect is renewed every rage tick and runs out shortly
   * after rage ends.
   */
  private static void enforceRageVesselHidden(ServerPlayer player) {
    if (player == null) {
      return;
    }

    CompoundTag data = player.getPersistentData();
    if (!data.m_128441_(RAGE_PLAYER_WAS_INVISIBLE)) {
      data.m_128379_(RAGE_PLAYER_WAS_INVISIBLE, player.m_20145_());
    }
    player.m_6842_(true);
    player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 30, 0, false, false, false));
  }

  /**
   * A player who was already invisible before the rage is left as is; only players who were
   * visible get visibility back and the effect removed.
   */
  private static void restoreRageVesselVisibility(ServerPlayer player) {
    CompoundTag data = player.getPersistentData();
    boolean wasInvisible = data.m_128471_(RAGE_PLAYER_WAS_INVISIBLE);
    if (!wasInvisible) {
      player.m_6842_(false);
      player.m_21195_(MobEffects.f_19609_);
    }
  }

  /**
   * Skipped for dead players and when the abilities flag f_35937_ is set. For example, tails 9,
   * level 2, duration 400 and remaining 100 give elapsedRatio 0.75 and pressure 1.225. That drains
   * (0.52 + 0.165) × 1.225 ≈ 0.84 of current chakra and deals ≈ 0.478 × max health, capped to
   * leave at least 1 health.
   */
  private static void applyRageBacklash(ServerPlayer player, int tails, int targetLevel, long durationTicks, long remainingTicks) {
    if (player == null || !player.m_6084_() || player.m_150110_().f_35937_) {
      return;
    }

    long safeDuration = Math.max(20L, durationTicks);
    long elapsed = safeDuration - Math.max(0L, remainingTicks);
    double elapsedRatio = Mth.m_14008_((double) elapsed / (double) safeDuration, 0.15D, 1.0D);
    double tailPressure = 1.0D + Math.max(1, tails) * 0.025D + Math.max(0, targetLevel - 2) * 0.12D;
    Chakra.Pathway pathway = Chakra.pathway(player);
    double currentChakra = pathway.getAmount();
    double drainRatio = Mth.m_14008_((0.52D + elapsedRatio * 0.22D) * tailPressure, 0.55D, 0.92D);
    double drain = Math.min(currentChakra, currentChakra * drainRatio);
    if (drain > 0) {
      pathway.consume(drain);
      Chakra.forceSyncToClient(player, 80);
    }

    float damage = (float) (player.m_21233_() * Mth.m_14008_((0.24D + elapsedRatio * 0.20D) * tailPressure, 0.28D, 0.68D));
    float safeDamage = Math.min(damage, Math.max(0.0F, player.m_21223_() - 1.0F));
    if (safeDamage > 0.0F) {
      player.m_6469_(player.m_269291_().m_269425_(), safeDamage);
    }

    player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, Math.max(1, targetLevel - 1), false, false, true));
    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1, false, false, true));
    player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 140, 0, false, false, true));
  }

  /**
   * Stores the invulnerability end tick that onLivingAttack and onLivingHurt check, and gives both
   * effects for the same number of ticks.
   */
  private static void grantPostRageRecovery(ServerPlayer player, int tails, int targetLevel, long durationTicks, long remainingTicks) {
    if (player == null || !player.m_6084_()) {
      return;
    }

    int invulnTicks = postRageInvulnerabilityTicks(tails, targetLevel, durationTicks, remainingTicks);
    long until = now(player) + invulnTicks;
    player.getPersistentData().m_128356_(RAGE_RECOVERY_INVULN_UNTIL, until);
    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, invulnTicks, 4, false, false, true));
    player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, invulnTicks, 0, false, false, true));
  }

  /**
   * Longer and harder rages give more protection. For example, tails 9, level 2 and elapsedRatio
   * 0.75 give 80 + 0 + 27 + 23 = 130 ticks; tails 9, level 3 at full duration give 157. Early
   * endings still count an elapsedRatio of at least 0.2.
   */
  private static int postRageInvulnerabilityTicks(int tails, int targetLevel, long durationTicks, long remainingTicks) {
    long safeDuration = Math.max(20L, durationTicks);
    long elapsed = safeDuration - Math.max(0L, remainingTicks);
    double elapsedRatio = Mth.m_14008_((double) elapsed / (double) safeDuration, 0.20D, 1.0D);
    int scaled = RAGE_RECOVERY_INVULN_BASE_TICKS
        + Math.max(0, targetLevel - 2) * 20
        + Math.max(1, tails) * 3
        + (int) Math.round(elapsedRatio * 30.0D);
    return Mth.m_14045_(scaled, RAGE_RECOVERY_INVULN_BASE_TICKS, RAGE_RECOVERY_INVULN_MAX_TICKS);
  }

  /**
   * Tries a Level constructor, then a Player constructor, on the manager's entity class. The Biju
   * is placed 2 blocks behind the player horizontally. It gets base max health 160 + 45 × tails
   * (565 for nine tails), refilled to full, and attack damage 8 + 2 × tails. Its lifespan exceeds
   * the rage by 80 ticks. Ids, the mount and the bar are only set once the level accepts the
   * entity.
   */
  private static void spawnRageBiju(ServerPlayer player, EntityBijuManager<?> manager, int targetLevel, int durationTicks) {
    if (!(player.m_9236_() instanceof ServerLevel level) || manager == null || manager.getTails() >= 10) {
      return;
    }

    discardRageBiju(player);
    try {
      EntityTailedBeast.Base biju;
      try {
        biju = (EntityTailedBeast.Base) manager.getEntityClass().getConstructor(Level.class).newInstance(level);
      } catch (NoSuchMethodException ignored) {
        biju = (EntityTailedBeast.Base) manager.getEntityClass().getConstructor(Player.class).newInstance(player);
      }

      Vec3 look = player.m_20154_();
      double x = player.m_20185_() - look.f_82479_ * 2.0D;
      double z = player.m_20189_() - look.f_82481_ * 2.0D;
      biju.m_7678_(x, player.m_20186_(), z, player.m_146908_(), 0.0F);
      CompoundTag tag = biju.getPersistentData();
      tag.m_128379_(RAGE_BIJU_TAG, true);
      tag.m_128362_(RAGE_OWNER_TAG, player.m_20148_());
      tag.m_128405_(TRIAL_TAILS_TAG, manager.getTails());
      tag.m_128405_(TRIAL_LEVEL_TAG, targetLevel);
      biju.setCanSteer(false);
      biju.setTargetVessel(player);
      biju.m_6710_(null);
      biju.setLifeSpan(Math.max(20, durationTicks) + 80);
      if (biju.m_21051_(Attributes.f_22276_) != null) {
        biju.m_21051_(Attributes.f_22276_).m_22100_(160.0D + manager.getTails() * 45.0D);
        biju.m_21153_(biju.m_21233_());
      }
      if (biju.m_21051_(Attributes.f_22281_) != null) {
        biju.m_21051_(Attributes.f_22281_).m_22100_(8.0D + manager.getTails() * 2.0D);
      }

      biju.m_6518_(level, level.m_6436_(biju.m_20183_()), MobSpawnType.EVENT, null, null);
      if (level.m_7967_(biju)) {
        player.getPersistentData().m_128405_(RAGE_ENTITY_ID, biju.m_19879_());
        player.getPersistentData().m_128362_(RAGE_ENTITY_UUID, biju.m_20148_());
        player.m_7998_(biju, true);
        createRageBar(player, biju, manager.getTails(), targetLevel);
      }
    } catch (ReflectiveOperationException ignored) {
      // The fallback still records the form state and drains chakra, but no visual entity can be spawned.
    }
  }

  /**
   * Reasserts every 10 ticks that the rage Biju follows the player as vessel and cannot be
   * steered.
   */
  private static void keepRageBijuFocused(ServerPlayer player) {
    Entity entity = findRageBiju(player);
    if (entity instanceof EntityTailedBeast.Base biju && biju.m_6084_()) {
      biju.setCanSteer(false);
      biju.setTargetVessel(player);
      keepRageMount(player, biju);
    }
  }

  /**
   * Remounts the player whenever they are no longer riding the rage Biju.
   */
  private static void keepRageMount(ServerPlayer player, EntityTailedBeast.Base biju) {
    if (player == null || biju == null || !biju.m_6084_()) {
      return;
    }

    if (player.m_20202_() != biju) {
      player.m_7998_(biju, true);
    }
    biju.setCanSteer(false);
  }

  /**
   * Per-second cost is config × form pressure × ninja discount, with the discount capped at 18% at
   * ninja level 5000. For example, config 10, tails 9, level 3 and ninja level 2500 give 10 ×
   * 1.345 × 0.91 ≈ 12.24.
   */
  private static double rageChakraCostPerSecond(Player player, EntityBijuManager<?> manager, int targetLevel) {
    int tails = manager == null ? Math.max(1, player.getPersistentData().m_128451_(RAGE_TAILS)) : Math.max(1, manager.getTails());
    double formPressure = 1.0D + Math.max(0, targetLevel - 2) * 0.12D + tails * 0.025D;
    double ninjaControl = 1.0D - Math.min(0.18D, Math.max(0.0D, PlayerTracker.getNinjaLevel(player)) / 5000.0D * 0.18D);
    return ModServerConfig.BIJU_BOND_RAGE_CHAKRA_COST_PER_SECOND.get() * formPressure * ninjaControl;
  }

  /**
   * For example, base 400 with tails 9 and level 2 gives round(400 × 0.92 × 1.315) = 484, inside
   * the range 156..666. Level 3 gives 589 with a minimum of 186. Tails are capped at 9 in every
   * term.
   */
  private static int rageDurationTicks(EntityBijuManager<?> manager, int targetLevel) {
    int base = Math.max(20, ModServerConfig.BIJU_BOND_RAGE_DURATION_TICKS.get());
    int tails = manager == null ? 1 : Math.max(1, manager.getTails());
    double levelScale = targetLevel <= 2 ? 0.92D : 1.12D;
    double tailScale = 1.0D + Math.min(9, tails) * 0.035D;
    int minimum = 120 + Math.max(0, targetLevel - 2) * 30 + Math.min(9, tails) * 4;
    int maximum = Math.max(minimum + 40, (int) Math.round(base * (1.35D + Math.min(9, tails) * 0.035D)));
    return Mth.m_14045_((int) Math.round(base * levelScale * tailScale), minimum, maximum);
  }

  /**
   * Searches every server level, first by the stored numeric id, which is level-local and so
   * checked for ownership, then by UUID. The match is written back so later lookups stay current
   * after the entity is reloaded.
   */
  private static Entity findRageBiju(Player player) {
    if (player == null || player.m_20194_() == null) {
      return null;
    }

    CompoundTag data = player.getPersistentData();
    int entityId = data.m_128451_(RAGE_ENTITY_ID);
    UUID uuid = data.m_128403_(RAGE_ENTITY_UUID) ? data.m_128342_(RAGE_ENTITY_UUID) : null;
    for (ServerLevel level : player.m_20194_().m_129785_()) {
      Entity entity = entityId > 0 ? level.m_6815_(entityId) : null;
      if (isOwnedRageBiju(entity, player)) {
        rememberRageEntity(player, entity);
        return entity;
      }
      if (uuid != null) {
        Entity byUuid = level.m_8791_(uuid);
        if (isOwnedRageBiju(byUuid, player)) {
          rememberRageEntity(player, byUuid);
          return byUuid;
        }
      }
    }
    return null;
  }

  private static boolean isOwnedRageBiju(Entity entity, Player owner) {
    if (!(entity instanceof EntityTailedBeast.Base biju) || !biju.m_6084_() || !isRageBiju(biju)) {
      return false;
    }
    CompoundTag tag = biju.getPersistentData();
    // A rage Biju without an owner tag, or a null owner, is accepted as owned.
    return owner == null || !tag.m_128403_(RAGE_OWNER_TAG) || tag.m_128342_(RAGE_OWNER_TAG).equals(owner.m_20148_());
  }

  private static void rememberRageEntity(Player player, Entity entity) {
    if (player == null || entity == null) {
      return;
    }
    player.getPersistentData().m_128405_(RAGE_ENTITY_ID, entity.m_19879_());
    player.getPersistentData().m_128362_(RAGE_ENTITY_UUID, entity.m_20148_());
  }

  private static void discardRageBiju(Player player) {
    Entity entity = findRageBiju(player);
    if (entity != null) {
      entity.m_146870_();
    }
  }

  private static int rageColor(int tails) {
    // Two tails get their own aura color; every other tail count shares the second.
    return tails == 2 ? 0xCC2A85FF : 0xDDE84818;
  }

  private static void emitRageBurst(ServerPlayer player, int tails, int count) {
    Particles.spawnParticle(player.m_9236_(), Particles.Types.SMOKE,
        player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(),
        count, 0.32D, 0.55D, 0.32D, 0.0D, 0.04D, 0.0D,
        new int[] {rageColor(tails), 12, 8, 220, player.m_19879_(), 0, -1});
  }

  /**
   * Uses the same id-then-UUID search across levels as findRageBiju and discards only the first
   * owned trial Biju it finds.
   */
  private static void discardTrialEntity(ServerPlayer player, int entityId) {
    if (player == null || player.m_20194_() == null) {
      return;
    }
    CompoundTag data = player.getPersistentData();
    UUID uuid = data.m_128403_(TRIAL_ENTITY_UUID) ? data.m_128342_(TRIAL_ENTITY_UUID) : null;
    for (ServerLevel level : player.m_20194_().m_129785_()) {
      Entity entity = entityId > 0 ? level.m_6815_(entityId) : null;
      if (isOwnedTrialBiju(entity, player)) {
        entity.m_146870_();
        return;
      }
      if (uuid != null) {
        Entity byUuid = level.m_8791_(uuid);
        if (isOwnedTrialBiju(byUuid, player)) {
          byUuid.m_146870_();
          return;
        }
      }
    }
  }

  /**
   * Removes only the running-trial keys; pending, cooldown and unlock flags stay.
   */
  private static void clearTrialState(Player player) {
    CompoundTag data = player.getPersistentData();
    data.m_128473_(TRIAL_ACTIVE);
    data.m_128473_(TRIAL_LEVEL);
    data.m_128473_(TRIAL_TAILS);
    data.m_128473_(TRIAL_ENTITY_ID);
    data.m_128473_(TRIAL_ENTITY_UUID);
    data.m_128473_(TRIAL_STARTED);
    data.m_128473_(TRIAL_RECOVERIES);
    data.m_128473_(TRIAL_LAST_RECOVERY);
    data.m_128473_(TRIAL_OUTSIDE_SINCE);
  }

  /**
   * Carries progress, pending trial, both cooldowns and unlock flags to the cloned player. A trial
   * or rage in progress is not carried over; it becomes a fresh cooldown, keeping whichever end
   * tick is later. Runtime keys are then cleared on the new player.
   */
  private static void copyBondData(Player oldPlayer, Player newPlayer) {
    if (oldPlayer == null || newPlayer == null) {
      return;
    }
    CompoundTag src = oldPlayer.getPersistentData();
    CompoundTag dst = newPlayer.getPersistentData();
    NYDOBijuBondProgress.copy(oldPlayer, newPlayer);
    copyInt(src, dst, PENDING_LEVEL);
    copyInt(src, dst, PENDING_TAILS);
    copyLong(src, dst, COOLDOWN_UNTIL);
    copyLong(src, dst, RAGE_COOLDOWN_UNTIL);
    for (int tails = 1; tails <= 10; tails++) {
      for (int level = 2; level <= 3; level++) {
        String key = unlockKey(tails, level);
        if (src.m_128471_(key)) {
          dst.m_128379_(key, true);
        }
      }
    }

    if (src.m_128471_(TRIAL_ACTIVE)) {
      long failedCooldown = now(newPlayer) + ModServerConfig.BIJU_BOND_COOLDOWN_TICKS.get();
      dst.m_128356_(COOLDOWN_UNTIL, Math.max(dst.m_128454_(COOLDOWN_UNTIL), failedCooldown));
    }
    if (src.m_128454_(RAGE_UNTIL) > now(oldPlayer)) {
      long rageCooldown = now(newPlayer) + ModServerConfig.BIJU_BOND_RAGE_COOLDOWN_TICKS.get();
      dst.m_128356_(RAGE_COOLDOWN_UNTIL, Math.max(dst.m_128454_(RAGE_COOLDOWN_UNTIL), rageCooldown));
    }
    NYDOBijuFinalBond.copy(oldPlayer, newPlayer);
    NYDOBijuTrade.copy(oldPlayer, newPlayer);
    clearTrialState(newPlayer);
    clearRageState(newPlayer);
  }

  /**
   * Copies only present keys, so an absent value stays absent instead of becoming 0.
   */
  private static void copyInt(CompoundTag src, CompoundTag dst, String key) {
    if (src.m_128441_(key)) {
      dst.m_128405_(key, src.m_128451_(key));
    }
  }

  private static void copyLong(CompoundTag src, CompoundTag dst, String key) {
    if (src.m_128441_(key)) {
      dst.m_128356_(key, src.m_128454_(key));
    }
  }

  private static void playTrialStartSound(ServerPlayer player) {
    player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.BIJU_BOND_SPAWN.get(), SoundSource.HOSTILE, 1.15F, 0.92F);
  }

  private static void playTrialEndSound(ServerPlayer player) {
    player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.BIJU_BOND_DESPAWN.get(), SoundSource.PLAYERS, 0.95F, 1.08F);
  }

  private static void playTrialFailureSound(ServerPlayer player) {
    player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.BIJU_BOND_INNER_PRESSURE.get(), SoundSource.HOSTILE, 0.95F, 0.82F);
  }

  /**
   * Not recorded when the level's f_46443_ flag is set; blockedReason compares this tick against
   * the combat lock.
   */
  private static void markCombat(Player player) {
    if (player != null && !player.m_9236_().f_46443_) {
      player.getPersistentData().m_128356_(LAST_COMBAT_TICK, now(player));
    }
  }

  /**
   * Prefers the source's m_7639_ entity, then a projectile's owner, then the direct entity itself,
   * which may be null.
   */
  private static Entity resolveAttacker(DamageSource source) {
    if (source == null) {
      return null;
    }
    Entity attacker = source.m_7639_();
    if (attacker != null) {
      return attacker;
    }
    Entity direct = source.m_7640_();
    if (direct instanceof Projectile projectile && projectile.m_19749_() != null) {
      return projectile.m_19749_();
    }
    return direct;
  }

  /**
   * An untagged owner or a null owner counts as a match, mirroring isOwnedRageBiju.
   */
  private static boolean isOwnedTrialBiju(Entity entity, ServerPlayer owner) {
    if (!(entity instanceof EntityTailedBeast.Base biju) || !biju.m_6084_() || !isTrialBiju(biju)) {
      return false;
    }
    CompoundTag tag = biju.getPersistentData();
    return !tag.m_128403_(TRIAL_OWNER_TAG) || owner == null || tag.m_128342_(TRIAL_OWNER_TAG).equals(owner.m_20148_());
  }

  /**
   * Tries the stored id, then the UUID, then a 128 × 80 × 128 box around the cell entry point for
   * these tails. The first owned candidate is kept and its id remembered.
   */
  private static EntityTailedBeast.Base resolveTrialBiju(ServerLevel level, ServerPlayer player) {
    CompoundTag data = player.getPersistentData();
    int entityId = data.m_128451_(TRIAL_ENTITY_ID);
    Entity entity = entityId > 0 ? level.m_6815_(entityId) : null;
    if (isOwnedTrialBiju(entity, player)) {
      return rememberTrialEntity(player, (EntityTailedBeast.Base) entity);
    }
    if (data.m_128403_(TRIAL_ENTITY_UUID)) {
      Entity byUuid = level.m_8791_(data.m_128342_(TRIAL_ENTITY_UUID));
      if (isOwnedTrialBiju(byUuid, player)) {
        return rememberTrialEntity(player, (EntityTailedBeast.Base) byUuid);
      }
    }

    int tails = data.m_128451_(TRIAL_TAILS);
    AABB search = new AABB(WorldBijuuMindscape.cellEntryPos(Math.max(1, tails))).m_82377_(128.0D, 80.0D, 128.0D);
    List<EntityTailedBeast.Base> candidates = level.m_6443_(EntityTailedBeast.Base.class, search, biju -> isOwnedTrialBiju(biju, player));
    if (!candidates.isEmpty()) {
      return rememberTrialEntity(player, candidates.get(0));
    }
    return null;
  }

  private static EntityTailedBeast.Base rememberTrialEntity(ServerPlayer player, EntityTailedBeast.Base biju) {
    CompoundTag data = player.getPersistentData();
    data.m_128405_(TRIAL_ENTITY_ID, biju.m_19879_());
    data.m_128362_(TRIAL_ENTITY_UUID, biju.m_20148_());
    return biju;
  }

  /**
   * Allows at most TRIAL_ENTITY_MAX_RECOVERIES attempts, spaced at least 40 ticks apart; a
   * recovery at tick 500 blocks the next until 540. The counter rises before the respawn, so a
   * failed attempt still uses up one.
   */
  private static EntityTailedBeast.Base tryRecoverTrialBiju(ServerLevel level, ServerPlayer player) {
    CompoundTag data = player.getPersistentData();
    long now = level.m_46467_();
    long last = data.m_128454_(TRIAL_LAST_RECOVERY);
    if (last > 0 && now - last < TRIAL_ENTITY_RECOVERY_INTERVAL_TICKS) {
      return null;
    }

    int recoveries = data.m_128451_(TRIAL_RECOVERIES);
    if (recoveries >= TRIAL_ENTITY_MAX_RECOVERIES) {
      return null;
    }

    data.m_128356_(TRIAL_LAST_RECOVERY, now);
    data.m_128405_(TRIAL_RECOVERIES, recoveries + 1);
    EntityTailedBeast.Base recovered = WorldBijuuMindscape.recoverBondTrialBiju(
        player,
        data.m_128451_(TRIAL_TAILS),
        data.m_128451_(TRIAL_LEVEL));
    if (recovered != null) {
      rememberTrialEntity(player, recovered);
      createTrialBar(player, recovered, data.m_128451_(TRIAL_TAILS), data.m_128451_(TRIAL_LEVEL));
      Quavivel.LOGGER.warn(
          "Recovered missing Biju bond trial entity for {} (tails={}, level={}, recovery={}).",
          player.m_36316_().getName(),
          data.m_128451_(TRIAL_TAILS),
          data.m_128451_(TRIAL_LEVEL),
          recoveries + 1);
    } else {
      Quavivel.LOGGER.warn(
          "Could not recover missing Biju bond trial entity for {} (tails={}, level={}, recovery={}).",
          player.m_36316_().getName(),
          data.m_128451_(TRIAL_TAILS),
          data.m_128451_(TRIAL_LEVEL),
          recoveries + 1);
    }
    return recovered;
  }

  /**
   * With no Biju even after a recovery attempt, the trial waits while age ≤ 80 ticks and then
   * fails. A missing start tick yields age 0, so that case keeps waiting. A found Biju is forced
   * to target and chase the player at speed 1.08, and duplicates other than it are pruned. The
   * trial times out once age exceeds the configured duration.
   */
  private static void tickTrial(ServerLevel level, ServerPlayer player) {
    CompoundTag data = player.getPersistentData();
    EntityTailedBeast.Base biju = resolveTrialBiju(level, player);
    long started = data.m_128454_(TRIAL_STARTED);
    long age = started > 0 ? level.m_46467_() - started : 0L;
    if (biju == null) {
      biju = tryRecoverTrialBiju(level, player);
    }
    if (biju == null) {
      if (age <= TRIAL_ENTITY_GRACE_TICKS) {
        return;
      }
      Quavivel.LOGGER.warn(
          "Biju bond trial failed: missing trial entity for {} (tails={}, level={}, entityId={}, recoveries={}).",
          player.m_36316_().getName(),
          data.m_128451_(TRIAL_TAILS),
          data.m_128451_(TRIAL_LEVEL),
          data.m_128451_(TRIAL_ENTITY_ID),
          data.m_128451_(TRIAL_RECOVERIES));
      finishFailure(player, true, Component.m_237115_("chattext.quavivel.biju_bond.failure_unstable"));
      return;
    }
    data.m_128473_(TRIAL_OUTSIDE_SINCE);
    WorldBijuuMindscape.pruneTrialBijuDuplicates(level, player, data.m_128451_(TRIAL_TAILS), biju);

    if (biju.m_5448_() != player) {
      biju.m_6710_(player);
    }
    biju.m_21561_(true);
    biju.setAngerLevel(2);
    biju.m_21573_().m_5624_(player, 1.08D);
    long duration = ModServerConfig.BIJU_BOND_TRIAL_DURATION_TICKS.get();

    // ticksLeft is -1 when the start tick is unknown, so the bar title is left unchanged.
    updateTrialBar(player, biju, started > 0 ? duration - age : -1L);
    if (started > 0 && age > ModServerConfig.BIJU_BOND_TRIAL_DURATION_TICKS.get()) {
      finishFailure(player, true, Component.m_237115_("chattext.quavivel.biju_bond.failure_timeout"));
    }
  }

  /**
   * Server event handlers; the methods are instance methods, so an instance of this class is what
   * gets subscribed.
   */
  public static final class Hooks {
    @SubscribeEvent
    public void onPlayerSleep(PlayerSleepInBedEvent event) {
      // Only a server player with a pending and no active trial is handled.
      if (!(event.getEntity() instanceof ServerPlayer player) || !hasPendingTrial(player) || hasActiveTrial(player)) {
        return;
      }
      Component blocked = blockedReason(player);
      if (blocked != null) {
        // The sleep result is set to a problem in both branches, so the bed never lets the player
        // sleep; it only serves as the trial trigger.
        event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
        player.m_5661_(blocked, true);
        return;
      }
      event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
      enterPendingTrial(player);
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
      copyBondData(event.getOriginal(), event.getEntity());
    }

    /**
     * Runs at the END phase on server players only. Order: rage tick, expiry of the recovery key,
     * final-bond tick, once-per-second progress and gate checks, then the active-trial location
     * check.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
      if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
        return;
      }

      if (hasRageRuntimeState(player)) {
        tickRage(player);
      }
      // Removes the recovery key once expired, so the > 0 test stays false from then on.
      if (player.getPersistentData().m_128454_(RAGE_RECOVERY_INVULN_UNTIL) > 0L && !isPostRageInvulnerable(player)) {
        player.getPersistentData().m_128473_(RAGE_RECOVERY_INVULN_UNTIL);
      }
      if (NYDOBijuFinalBond.hasRuntimeState(player)) {
        NYDOBijuFinalBond.tick(player);
      }

      EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
      if (manager != null && player.f_19797_ % 20 == 0) {
        NYDOBijuBondProgress.refresh(player, manager);
        enforceTrialGateIntegrity(player, manager);
        NYDOBijuBondProgress.tickKuramaAspectPrompt(player, manager);
      }

      if (!hasActiveTrial(player)) {
        return;
      }

      // The first tick outside a mindscape records the time and a later tick fails the trial once
      // more than 40 ticks have passed; entering at 2000 fails on 2041. The player is not returned
      // because they are already outside.
      if (!WorldBijuuMindscape.isMindscape(player.m_9236_())) {
        CompoundTag data = player.getPersistentData();
        long outsideSince = data.m_128454_(TRIAL_OUTSIDE_SINCE);
        long time = now(player);
        if (outsideSince <= 0L) {
          data.m_128356_(TRIAL_OUTSIDE_SINCE, time);
        } else if (time - outsideSince > TRIAL_OUTSIDE_GRACE_TICKS) {
          Quavivel.LOGGER.warn(
              "Biju bond trial failed: {} has active trial outside the mindscape in {}.",
              player.m_36316_().getName(),
              player.m_9236_().m_46472_().m_135782_());
          finishFailure(player, false, Component.m_237115_("chattext.quavivel.biju_bond.failure_unstable"));
        }
      } else {
        player.getPersistentData().m_128473_(TRIAL_OUTSIDE_SINCE);
      }
    }

    /**
     * Records combat for both sides and cancels any attack on a player within post-rage
     * invulnerability.
     */
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
      Entity attacker = resolveAttacker(event.getSource());
      if (attacker instanceof Player attackingPlayer) {
        markCombat(attackingPlayer);
      }
      if (event.getEntity() instanceof Player victimPlayer) {
        markCombat(victimPlayer);
      }
      if (event.getEntity() instanceof Player victimPlayer && isPostRageInvulnerable(victimPlayer)) {
        event.setCanceled(true);
      }
    }

    /**
     * Multipliers apply in order: attacker rage ×1.18, attacker final bond, then victim checks.
     * Post-rage invulnerability and the first 40 rage ticks zero the damage; otherwise a raging
     * victim takes ×1.08. For example, 10 damage between two raging players past startup becomes
     * 10 × 1.18 × 1.08 ≈ 12.74.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
      Entity attacker = resolveAttacker(event.getSource());
      if (attacker instanceof Player attackingPlayer) {
        markCombat(attackingPlayer);
      }
      if (event.getEntity() instanceof Player victimPlayer) {
        markCombat(victimPlayer);
      }
      if (attacker instanceof Player attackingPlayer && isRageActive(attackingPlayer)) {
        event.setAmount(event.getAmount() * 1.18F);
      }
      if (attacker instanceof Player attackingPlayer && NYDOBijuFinalBond.isActive(attackingPlayer)) {
        event.setAmount(event.getAmount() * NYDOBijuFinalBond.outgoingDamageMultiplier(attackingPlayer));
      }
      if (event.getEntity() instanceof Player victimPlayer && isPostRageInvulnerable(victimPlayer)) {
        event.setAmount(0.0F);
        return;
      }
      if (event.getEntity() instanceof Player victimPlayer && isRageActive(victimPlayer)) {
        if (now(victimPlayer) <= victimPlayer.getPersistentData().m_128454_(RAGE_INVULN_UNTIL)) {
          event.setAmount(0.0F);
          return;
        }
        event.setAmount(event.getAmount() * 1.08F);
      }
      if (event.getEntity() instanceof Player victimPlayer && NYDOBijuFinalBond.isActive(victimPlayer)) {
        event.setAmount(event.getAmount() * NYDOBijuFinalBond.incomingDamageMultiplier(victimPlayer));
      }
    }

    /**
     * Player deaths are handled first and each returns. An active trial fails without a return
     * trip, and rage is cleared without backlash but with the cooldown. For Biju deaths, a rage
     * Biju ends its owner's rage with backlash and cooldown, and a trial Biju gives its owner the
     * victory.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
      if (event.getEntity() instanceof ServerPlayer dyingPlayer && hasActiveTrial(dyingPlayer)) {
        finishFailure(dyingPlayer, false, Component.m_237115_("chattext.quavivel.biju_bond.failure_death"));
        return;
      }
      if (event.getEntity() instanceof ServerPlayer dyingPlayer && isRageActive(dyingPlayer)) {
        clearRageState(dyingPlayer);
        dyingPlayer.getPersistentData().m_128356_(RAGE_COOLDOWN_UNTIL, now(dyingPlayer) + ModServerConfig.BIJU_BOND_RAGE_COOLDOWN_TICKS.get());
        return;
      }
      if (event.getEntity() instanceof ServerPlayer dyingPlayer && NYDOBijuFinalBond.isActive(dyingPlayer)) {
        NYDOBijuFinalBond.interrupt(dyingPlayer);
        return;
      }
      if (!(event.getEntity() instanceof EntityTailedBeast.Base biju) || !(isTrialBiju(biju) || isRageBiju(biju))) {
        return;
      }
      if (isRageBiju(biju)) {
        ServerPlayer owner = findRageOwner(biju);
        if (owner != null && isRageActive(owner)) {
          finishRage(owner, true, Component.m_237115_("chattext.quavivel.biju_bond.rage.subdued"));
        }
        return;
      }

      ServerPlayer owner = findTrialOwner(biju);
      if (owner != null && hasActiveTrial(owner)) {
        finishVictory(owner);
      }
    }

    /**
     * An active trial fails without a return trip, and rage is cleared with a cooldown but no
     * backlash. Otherwise only the in-memory bars are dropped, since they would not survive the
     * session anyway.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      if (!(event.getEntity() instanceof ServerPlayer player)) {
        return;
      }
      WorldBijuuMindscape.markInterruptedMindscapeLogout(player);
      if (hasActiveTrial(player)) {
        finishFailure(player, false, Component.m_237115_("chattext.quavivel.biju_bond.failure_left"));
      } else if (isRageActive(player)) {
        clearRageState(player);
        player.getPersistentData().m_128356_(RAGE_COOLDOWN_UNTIL, now(player) + ModServerConfig.BIJU_BOND_RAGE_COOLDOWN_TICKS.get());
      } else {
        removeTrialBar(player);
        removeRageBar(player);
      }
    }

    /**
     * The check is queued on the server executor so it runs after login finishes, and it is
     * skipped if the player entity was removed meanwhile. A trial still marked active from an
     * earlier session fails, returning the player only if they logged in inside a mindscape.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (!(event.getEntity() instanceof ServerPlayer player)) {
        return;
      }

      if (player.m_20194_() != null) {
        player.m_20194_().execute(() -> {
          if (player.m_213877_()) {
            return;
          }
          if (hasActiveTrial(player)) {
            finishFailure(player, WorldBijuuMindscape.isMindscape(player.m_9236_()), Component.m_237115_("chattext.quavivel.biju_bond.failure_left"));
          }
          syncVisualState(player);
        });
      } else {
        syncVisualState(player);
      }
    }

    /**
     * Respawn, dimension change and start of tracking all resend the visual snapshot so clients
     * never keep stale rage or final-bond visuals.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
        syncVisualState(player);
      }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
        syncVisualState(player);
      }
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
      if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer subject) {
        syncVisualStateTo(subject, viewer);
      }
    }

    /**
     * Ticks trials only in mindscape levels at END phase. The player list is copied because a
     * failing trial returns the player from the mindscape, which could change the level's list
     * during the loop.
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
      if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || !WorldBijuuMindscape.isMindscape(level)) {
        return;
      }
      for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
        if (hasActiveTrial(player)) {
          tickTrial(level, player);
        }
      }
    }
  }
}
