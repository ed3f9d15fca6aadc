/*
 * Tracks each server player's progress through a staged tutorial and keeps it in a tag nested
 * inside the player's persistent data. Gameplay code calls the public on… hooks. Each hook moves
 * the stage forward only when the stored stage is the one that hook expects, then skips any stages
 * the player has already satisfied and syncs the client. Hooks refreshes every player on every
 * tenth tick and on login, respawn and dimension change: it sets up the record once the player
 * qualifies, catches up existing progress, sends a one-time introduction and syncs. Hooks also
 * registers the /nydotutorial command. All state goes through read and save, and LAST_SYNC keeps
 * the last snapshot sent to each player so that unchanged state is not sent again.
 */
package net.quavivel.tutorial;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.ModServerConfig;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.air.CombatAirRouteRules;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.init.ModGameRules;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.network.NydoTutorialSyncMessage;
import net.quavivel.network.QuavivelNetwork;

public final class NydoTutorialSystem {
   /**
    * Stamped into Version by ensureInitialized and restart. When a stored value differs it is
    * simply overwritten; no other field is migrated because of it.
    */
   private static final int DATA_VERSION = 3;
   /**
    * The methods below write these key strings as literals rather than through the constants, so
    * renaming a key means changing both the constant and every literal.
    */
   private static final String PERSISTED_TAG = "PlayerPersisted";
   private static final String ROOT_KEY = "QuavivelTutorial";
   private static final String VERSION_KEY = "Version";
   private static final String INITIALIZED_KEY = "Initialized";
   private static final String COMPLETED_KEY = "Completed";
   private static final String SKIPPED_KEY = "Skipped";
   private static final String ANNOUNCED_KEY = "Announced";
   private static final String STAGE_KEY = "Stage";
   private static final String AIR_LAUNCHER_KEY = "AirLauncherDone";
   /**
    * Route states sent to the client as airRouteState and produced only by airRouteContext.
    */
   private static final int AIR_ROUTE_READY = 0;
   private static final int AIR_ROUTE_NEEDS_SKILL = 1;
   private static final int AIR_ROUTE_NEEDS_STYLE = 2;
   /**
    * Weak keys let an entry go once its player object is collected, and logout also removes it
    * explicitly. The synchronized wrapper guards each single map call.
    */
   private static final Map<ServerPlayer, ClientSnapshot> LAST_SYNC = Collections.synchronizedMap(new WeakHashMap<>());

   private NydoTutorialSystem() {
   }

   /**
    * All three must hold: a non-null player, the server config switch, and the game rule for the
    * player's current level.
    */
   public static boolean isGloballyEnabled(ServerPlayer player) {
      return player != null && ModServerConfig.TUTORIAL_ENABLED.get() && ModGameRules.tutorialsEnabled(player.m_9236_());
   }

   /**
    * Missing boolean keys read as false, so an empty record from read counts as inactive. A
    * disabled config or game rule hides the tutorial without changing the stored flags.
    */
   public static boolean isActive(ServerPlayer player) {
      if (player != null && isGloballyEnabled(player)) {
         CompoundTag root = read(player);
         return root.m_128471_("Initialized") && !root.m_128471_("Completed") && !root.m_128471_("Skipped");
      } else {
         return false;
      }
   }

   /**
    * Does not check isActive, so it also returns the stored stage of a skipped or completed
    * record.
    */
   public static NydoTutorialStage getStage(ServerPlayer player) {
      return NydoTutorialStage.fromId(read(player).m_128461_("Stage"));
   }

   /**
    * Initializes first so that a player who has just qualified can leave the first stage on this
    * same call.
    */
   public static void onNinjaCardOpened(ServerPlayer player) {
      ensureInitialized(player);
      advance(player, NydoTutorialStage.NINJA_CARD, true);
   }

   /**
    * Unlike the card and combat-mode hooks, this does not initialize the record, so it does
    * nothing for a player who is not yet set up.
    */
   public static void onJutsuPackViewed(ServerPlayer player) {
      advance(player, NydoTutorialStage.JUTSU_PACK, true);
   }

   public static void onCombatModeEnabled(ServerPlayer player) {
      ensureInitialized(player);
      advance(player, NydoTutorialStage.COMBAT_MODE, true);
   }

   /**
    * Only unarmed actions count. The light stage needs a LIGHT intent. The heavy stage also
    * accepts heavy or launcher action kinds whatever the intent. The air stage needs an AIR_CHASE
    * action after a launcher hit.
    */
   public static void onCombatAction(ServerPlayer player, CombatIntentType intent, CombatActionKind kind, boolean unarmed) {
      if (unarmed && isActive(player)) {
         NydoTutorialStage stage = getStage(player);
         if (stage == NydoTutorialStage.LIGHT_ATTACK && intent == CombatIntentType.LIGHT) {
            advance(player, stage, true);
         } else if (stage == NydoTutorialStage.HEAVY_ATTACK && (intent == CombatIntentType.HEAVY || kind == CombatActionKind.HEAVY || kind == CombatActionKind.LAUNCHER)) {
            advance(player, stage, true);
         } else if (stage == NydoTutorialStage.AIR_COMBAT) {
            CompoundTag root = read(player);
            // The air stage needs a confirmed launcher hit before the chase counts
            if (kind == CombatActionKind.AIR_CHASE && root.m_128471_("AirLauncherDone")) {
               advance(player, stage, true);
            }
         }
      }
   }

   /**
    * Records the launcher half of the air stage. It is ignored while the route state is anything
    * but ready, so a player without the style or skill cannot bank it.
    */
   public static void onAirLauncherHit(ServerPlayer player) {
      if (isActive(player) && getStage(player) == NydoTutorialStage.AIR_COMBAT) {
         if (airRouteContext(player, NydoTutorialStage.AIR_COMBAT).state() != AIR_ROUTE_READY) {
            return;
         }

         CompoundTag root = read(player);
         // The early return keeps repeated launcher hits from saving again and repeating the
         // confirmation message.
         if (root.m_128471_("AirLauncherDone")) {
            return;
         }

         root.m_128379_("AirLauncherDone", true);
         save(player, root);
         player.m_5661_(Component.m_237115_("tutorial.quavivel.air_launcher_confirmed").m_130940_(ChatFormatting.AQUA), true);
         // Forced so the client sees airProgress change from 0 to 1 straight away.
         sync(player, true);
      }
   }

   public static void onGuardStarted(ServerPlayer player) {
      advance(player, NydoTutorialStage.GUARD, true);
   }

   public static void onDodge(ServerPlayer player) {
      advance(player, NydoTutorialStage.DODGE, true);
   }

   /**
    * The unlock event alone is not enough; the pouch must actually hold a jutsu this player can
    * use.
    */
   public static void onJutsuUnlocked(ServerPlayer player) {
      if (hasUsableJutsu(player)) {
         advance(player, NydoTutorialStage.OBTAIN_JUTSU, true);
      }
   }

   /**
    * Advances only when the given stack itself counts as mastered; it does not scan the whole
    * pouch.
    */
   public static void onJutsuMastered(ServerPlayer player, ItemStack stack, boolean trainedInOffhand) {
      if (isMasteredJutsu(player, stack)) {
         advance(player, NydoTutorialStage.TRAIN_JUTSU, true);
      }
   }

   public static void onJutsuChanged(ServerPlayer player) {
      advance(player, NydoTutorialStage.CHANGE_JUTSU, true);
   }

   public static void onJutsuCast(ServerPlayer player) {
      advance(player, NydoTutorialStage.CAST_JUTSU, true);
   }

   /**
    * Qualifying for the tutorial needs both the ninja achievement and ninja status.
    */
   private static boolean eligible(ServerPlayer player) {
      return player != null && PlayerTracker.hasNinjaAchievement(player) && PlayerTracker.isNinja(player);
   }

   /**
    * Returns whether anything was written, which refreshPlayer uses to force a sync. A player who
    * does not qualify yet only gets Version written and stays uninitialized until a later refresh.
    */
   private static boolean ensureInitialized(ServerPlayer player) {
      CompoundTag root = read(player);
      boolean changed = false;
      if (root.m_128451_("Version") != DATA_VERSION) {
         root.m_128405_("Version", DATA_VERSION);
         changed = true;
      }

      // The type check makes setup happen once: once Initialized exists, later calls never reset
      // the stage, even if the player stops qualifying.
      if (!root.m_128425_("Initialized", 1) && eligible(player)) {
         root.m_128379_("Initialized", true);
         root.m_128379_("Completed", false);
         root.m_128379_("Skipped", false);
         root.m_128379_("Announced", false);
         root.m_128359_("Stage", NydoTutorialStage.NINJA_CARD.id());
         root.m_128379_("AirLauncherDone", false);
         changed = true;
      }

      // Fills in Announced for initialized records that lack the key, so the introduction is still
      // sent once.
      if (root.m_128471_("Initialized") && !root.m_128425_("Announced", 1)) {
         root.m_128379_("Announced", false);
         changed = true;
      }

      if (root.m_128471_("Initialized")) {
         // Rewrites the stored stage id to whatever fromId resolves it to, so later string
         // comparisons see a canonical id.
         NydoTutorialStage normalized = NydoTutorialStage.fromId(root.m_128461_("Stage"));
         if (!normalized.id().equals(root.m_128461_("Stage"))) {
            root.m_128359_("Stage", normalized.id());
            changed = true;
         }

         // A Completed record is pinned to COMPLETE whatever stage string it held.
         if (root.m_128471_("Completed") && normalized != NydoTutorialStage.COMPLETE) {
            root.m_128359_("Stage", NydoTutorialStage.COMPLETE.id());
            changed = true;
         }
      }

      if (changed) {
         save(player, root);
      }

      return changed;
   }

   /**
    * Announced is saved before the messages go out, so the next refresh returns false and never
    * repeats the introduction.
    */
   private static boolean announceIfNeeded(ServerPlayer player) {
      if (!isActive(player)) {
         return false;
      }

      CompoundTag root = read(player);
      if (root.m_128471_("Announced")) {
         return false;
      }

      root.m_128379_("Announced", true);
      save(player, root);
      player.m_5661_(Component.m_237115_("tutorial.quavivel.introduction").m_130940_(ChatFormatting.AQUA), false);
      player.m_5661_(Component.m_237115_("tutorial.quavivel.introduction.controls").m_130940_(ChatFormatting.GRAY), false);
      return true;
   }

   // Skips stages whose goal the player has already reached
   private static boolean reconcileExistingProgress(ServerPlayer player) {
      boolean changed = false;

      boolean again;
      do {
         again = false;
         if (!isActive(player)) {
            return changed;
         }

         NydoTutorialStage stage = getStage(player);
         if (stage == NydoTutorialStage.COMBAT_MODE && NYCombatManager.getState(player).isEnabled()) {
            // notify is false so no step message appears, but advance still announces completion,
            // saves and syncs.
            changed |= advance(player, stage, false);
            again = true;
         } else if (stage == NydoTutorialStage.OBTAIN_JUTSU && hasUsableJutsu(player)) {
            player.m_5661_(Component.m_237115_("tutorial.quavivel.obtain_jutsu.already_owned").m_130940_(ChatFormatting.AQUA), false);
            changed |= advance(player, stage, false);
            again = true;
         } else if (stage == NydoTutorialStage.TRAIN_JUTSU && hasMasteredJutsu(player)) {
            player.m_5661_(Component.m_237115_("tutorial.quavivel.train_jutsu.already_mastered").m_130940_(ChatFormatting.AQUA), false);
            changed |= advance(player, stage, false);
            again = true;
         }
      } while(again);

      return changed;
   }

   /**
    * Does nothing and returns false unless the tutorial is active and the stored stage equals
    * expected. That is why hooks can fire at any time and only the matching one takes effect. On
    * success it saves, messages, recursively catches up satisfied stages, and force-syncs.
    */
   private static boolean advance(ServerPlayer player, NydoTutorialStage expected, boolean notify) {
      if (isActive(player) && getStage(player) == expected) {
         CompoundTag root = read(player);
         NydoTutorialStage next = expected.next();
         root.m_128359_("Stage", next.id());
         // Clears the launcher flag when leaving the air stage, so a later restart never starts
         // with it already set.
         if (expected == NydoTutorialStage.AIR_COMBAT) {
            root.m_128379_("AirLauncherDone", false);
         }

         // Reaching COMPLETE sets Completed and clears Skipped, so isActive turns false and
         // further hooks become no-ops.
         if (next == NydoTutorialStage.COMPLETE) {
            root.m_128379_("Completed", true);
            root.m_128379_("Skipped", false);
         }

         save(player, root);
         if (next == NydoTutorialStage.COMPLETE) {
            player.m_5661_(Component.m_237115_("tutorial.quavivel.complete").m_130940_(ChatFormatting.GOLD), false);
         } else if (notify) {
            // Shown on the action bar with the finished and next stage titles; for example,
            // leaving LIGHT_ATTACK shows its title with the title of LIGHT_ATTACK.next().
            player.m_5661_(Component.m_237110_("tutorial.quavivel.step_complete", new Object[]{Component.m_237115_("tutorial.quavivel.stage." + expected.id() + ".title"), Component.m_237115_("tutorial.quavivel.stage." + next.id() + ".title")}).m_130940_(ChatFormatting.GREEN), true);
         }

         // Runs after the save so that it reads the new stage.
         reconcileExistingProgress(player);
         sync(player, true);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Scans every pouch slot. A stack counts if it is a jutsu item that has no owner or is owned by
    * this player, and can use at least one jutsu.
    */
   private static boolean hasUsableJutsu(ServerPlayer player) {
      if (player == null) {
         return false;
      } else {
         UUID playerId = player.m_20148_();

         for(JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            if (stack.m_41720_() instanceof ItemJutsu.Base base) {
               UUID owner = base.getOwnerId(stack);
               if ((owner == null || owner.equals(playerId)) && base.canUseAnyJutsu(stack)) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * True if any pouch stack passes isMasteredJutsu.
    */
   private static boolean hasMasteredJutsu(ServerPlayer player) {
      if (player == null) {
         return false;
      } else {
         for(JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
            if (isMasteredJutsu(player, ref.get())) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * A jutsu counts as mastered when it is enabled and its experience has reached the requirement;
    * for example 100 against a requirement of 100 qualifies, 99 does not. A stack owned by another
    * player never counts.
    */
   private static boolean isMasteredJutsu(ServerPlayer player, ItemStack stack) {
      if (player != null && stack.m_41720_() instanceof ItemJutsu.Base base) {
         UUID owner = base.getOwnerId(stack);
         if (owner != null && !owner.equals(player.m_20148_())) {
            return false;
         } else {
            for(ItemJutsu.JutsuEnum jutsu : base.getJutsuList()) {
               if (base.isJutsuEnabled(stack, jutsu) && base.getJutsuXpExternal(stack, jutsu) >= base.getJutsuRequiredXpExternal(stack, jutsu)) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Only sets Skipped. Stage and Completed are left alone, so resume continues from the same
    * stage.
    */
   private static void skip(ServerPlayer player) {
      if (ensureReadyForCommand(player)) {
         CompoundTag root = read(player);
         root.m_128379_("Skipped", true);
         save(player, root);
         player.m_5661_(Component.m_237115_("tutorial.quavivel.command.skipped").m_130940_(ChatFormatting.YELLOW), false);
         sync(player, true);
      }
   }

   /**
    * A completed record cannot be resumed; the player is pointed to restart instead. Clearing
    * Skipped comes before the catch-up pass because that pass stops at once while the tutorial is
    * inactive.
    */
   private static void resume(ServerPlayer player) {
      if (ensureReadyForCommand(player)) {
         CompoundTag root = read(player);
         if (root.m_128471_("Completed")) {
            player.m_5661_(Component.m_237115_("tutorial.quavivel.command.use_restart"), false);
         } else {
            root.m_128379_("Skipped", false);
            save(player, root);
            reconcileExistingProgress(player);
            player.m_5661_(Component.m_237115_("tutorial.quavivel.command.resumed").m_130940_(ChatFormatting.GREEN), false);
            sync(player, true);
         }
      }
   }

   /**
    * Requires only that the player qualifies, not an existing record, so it can also create one.
    * Announced is set true so the introduction is not sent again.
    */
   private static void restart(ServerPlayer player) {
      if (!eligible(player)) {
         player.m_5661_(Component.m_237115_("tutorial.quavivel.command.not_ninja").m_130940_(ChatFormatting.RED), false);
      } else {
         CompoundTag root = read(player);
         root.m_128405_("Version", DATA_VERSION);
         root.m_128379_("Initialized", true);
         root.m_128379_("Completed", false);
         root.m_128379_("Skipped", false);
         root.m_128379_("Announced", true);
         root.m_128359_("Stage", NydoTutorialStage.NINJA_CARD.id());
         root.m_128379_("AirLauncherDone", false);
         save(player, root);
         reconcileExistingProgress(player);
         player.m_5661_(Component.m_237115_("tutorial.quavivel.command.restarted").m_130940_(ChatFormatting.GREEN), false);
         sync(player, true);
      }
   }

   /**
    * Checks run in order and only the first match replies: completed, then skipped, then globally
    * disabled. Only an active tutorial sends a sync with the explanation focus flag set.
    */
   private static void explain(ServerPlayer player) {
      if (ensureReadyForCommand(player)) {
         CompoundTag root = read(player);
         if (root.m_128471_("Completed")) {
            player.m_5661_(Component.m_237115_("tutorial.quavivel.command.use_restart"), false);
         } else if (root.m_128471_("Skipped")) {
            player.m_5661_(Component.m_237115_("tutorial.quavivel.command.use_resume"), false);
         } else if (!isGloballyEnabled(player)) {
            player.m_5661_(Component.m_237115_("tutorial.quavivel.command.status.disabled"), false);
         } else {
            player.m_5661_(Component.m_237115_("tutorial.quavivel.command.explained").m_130940_(ChatFormatting.AQUA), true);
            sync(player, true, true);
         }
      }
   }

   /**
    * Initializes first so a player who has just qualified is reported as active rather than
    * waiting.
    */
   private static void status(ServerPlayer player) {
      ensureInitialized(player);
      CompoundTag root = read(player);

      Component state;
      if (!root.m_128471_("Initialized")) {
         state = Component.m_237115_("tutorial.quavivel.command.status.waiting");
      } else if (root.m_128471_("Completed")) {
         state = Component.m_237115_("tutorial.quavivel.command.status.complete");
      } else if (root.m_128471_("Skipped")) {
         state = Component.m_237115_("tutorial.quavivel.command.status.skipped");
      } else if (!isGloballyEnabled(player)) {
         state = Component.m_237115_("tutorial.quavivel.command.status.disabled");
      } else {
         NydoTutorialStage stage = getStage(player);
         state = Component.m_237110_("tutorial.quavivel.command.status.active", new Object[]{Component.m_237115_("tutorial.quavivel.stage." + stage.id() + ".title")});
      }

      player.m_5661_(state, false);
   }

   /**
    * Returns false, after telling the player, when the record is still uninitialized after an
    * initialization attempt.
    */
   private static boolean ensureReadyForCommand(ServerPlayer player) {
      ensureInitialized(player);
      if (!read(player).m_128471_("Initialized")) {
         player.m_5661_(Component.m_237115_("tutorial.quavivel.command.not_ninja").m_130940_(ChatFormatting.RED), false);
         return false;
      } else {
         return true;
      }
   }

   /**
    * Public entry point that never asks the client to focus the explanation.
    */
   public static void sync(ServerPlayer player, boolean force) {
      sync(player, force, false);
   }

   /**
    * Builds the client snapshot from stored state and the current air route. It is sent when
    * forced, or when it differs from the last snapshot recorded for this player.
    */
   private static void sync(ServerPlayer player, boolean force, boolean focusExplanation) {
      if (player != null) {
         CompoundTag root = read(player);
         NydoTutorialStage stage = NydoTutorialStage.fromId(root.m_128461_("Stage"));
         AirRouteContext airRoute = airRouteContext(player, stage);
         // airProgress is 1 only while in the air stage with the launcher flag set; any other
         // stage reports 0, even if the flag is stored.
         ClientSnapshot snapshot = new ClientSnapshot(isGloballyEnabled(player), isActive(player), root.m_128471_("Completed"), root.m_128471_("Skipped"), stage, stage == NydoTutorialStage.AIR_COMBAT && root.m_128471_("AirLauncherDone") ? 1 : 0, airRoute.state(), airRoute.requiredSkillId());
         // The first call for a player gets null back, which never equals the snapshot, so the
         // first sync is always sent.
         ClientSnapshot previous = LAST_SYNC.put(player, snapshot);
         // Only send when forced or when the client-visible state changed
         if (force || !snapshot.equals(previous)) {
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> {
               return player;
            }), new NydoTutorialSyncMessage(snapshot.globallyEnabled(), snapshot.active(), snapshot.completed(), snapshot.skipped(), snapshot.stage().id(), snapshot.airProgress(), snapshot.airRouteState(), snapshot.airRequirementId(), focusExplanation));
         }
      }
   }

   // State: 0 = ready, 1 = required skill not unlocked, 2 = style has no air route
   private static AirRouteContext airRouteContext(ServerPlayer player, NydoTutorialStage stage) {
      if (stage != NydoTutorialStage.AIR_COMBAT) {
         return new AirRouteContext(AIR_ROUTE_READY, "");
      }

      String styleId = NYCombatProgression.selectedStyle(player);
      TaijutsuSkill required = CombatAirRouteRules.requiredSkill(styleId);
      if (required == null) {
         return new AirRouteContext(AIR_ROUTE_NEEDS_STYLE, "");
      }

      return !CombatAirRouteRules.isUnlocked(player, styleId) ? new AirRouteContext(AIR_ROUTE_NEEDS_SKILL, required.id()) : new AirRouteContext(AIR_ROUTE_READY, required.id());
   }

   /**
    * Returns a new detached tag when either level is missing, so changes to it only stick once
    * they are passed to save. When both levels exist, the stored tag is returned.
    */
   private static CompoundTag read(Player player) {
      CompoundTag persistent = player.getPersistentData();
      if (!persistent.m_128425_("PlayerPersisted", 10)) {
         return new CompoundTag();
      } else {
         CompoundTag persisted = persistent.m_128469_("PlayerPersisted");
         return persisted.m_128425_("QuavivelTutorial", 10) ? persisted.m_128469_("QuavivelTutorial") : new CompoundTag();
      }
   }

   /**
    * Creates the outer compound when it is absent, then puts the tutorial tag back under both
    * keys.
    */
   private static void save(Player player, CompoundTag root) {
      CompoundTag persistent = player.getPersistentData();
      CompoundTag persisted = persistent.m_128425_("PlayerPersisted", 10) ? persistent.m_128469_("PlayerPersisted") : new CompoundTag();
      persisted.m_128365_("QuavivelTutorial", root);
      persistent.m_128365_("PlayerPersisted", persisted);
   }

   /**
    * A sync is forced when anything was written, so the client sees the change even if the
    * snapshot comparison alone would miss it.
    */
   private static void refreshPlayer(ServerPlayer player, boolean force) {
      boolean changed = ensureInitialized(player);
      if (isActive(player)) {
         changed |= reconcileExistingProgress(player);
         changed |= announceIfNeeded(player);
      }

      sync(player, force || changed);
   }

   /**
    * state holds one of the AIR_ROUTE constants; requiredSkillId is empty when no skill applies.
    */
   private record AirRouteContext(int state, String requiredSkillId) {
   }

   /**
    * Record equality across all components decides whether sync resends unforced.
    */
   private record ClientSnapshot(boolean globallyEnabled, boolean active, boolean completed, boolean skipped, NydoTutorialStage stage, int airProgress, int airRouteState, String airRequirementId) {
   }

   /**
    * The handlers are instance methods, so an instance of this class has to be registered on the
    * event bus.
    */
   public static final class Hooks {
      @SubscribeEvent
      public void onPlayerTick(TickEvent.PlayerTickEvent event) {
         // Only the END phase on server players, and only when the player's tick count is a
         // multiple of 10, keeps the refresh cost low.
         if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && player.f_19797_ % 10 == 0) {
            NydoTutorialSystem.refreshPlayer(player, false);
         }

      }

      @SubscribeEvent
      public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
         if (event.getEntity() instanceof ServerPlayer player) {
            NydoTutorialSystem.refreshPlayer(player, true);
         }

      }

      @SubscribeEvent
      public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
         if (event.getEntity() instanceof ServerPlayer player) {
            NydoTutorialSystem.refreshPlayer(player, true);
         }

      }

      @SubscribeEvent
      public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
         if (event.getEntity() instanceof ServerPlayer player) {
            NydoTutorialSystem.refreshPlayer(player, true);
         }

      }

      @SubscribeEvent
      public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
         if (event.getEntity() instanceof ServerPlayer player) {
            // Drops the stored snapshot so the next session's first sync is always sent.
            NydoTutorialSystem.LAST_SYNC.remove(player);
         }

      }

      @SubscribeEvent
      public void onRegisterCommands(RegisterCommandsEvent event) {
         // The bare command and status do the same thing. Each handler returns 1 whatever the
         // outcome, and any refusal is reported through a chat message instead.
         event.getDispatcher().register(Commands.m_82127_("nydotutorial").executes((command) -> {
            NydoTutorialSystem.status(command.getSource().m_81375_());
            return 1;
         }).then(Commands.m_82127_("status").executes((command) -> {
            NydoTutorialSystem.status(command.getSource().m_81375_());
            return 1;
         })).then(Commands.m_82127_("explain").executes((command) -> {
            NydoTutorialSystem.explain(command.getSource().m_81375_());
            return 1;
         })).then(Commands.m_82127_("skip").executes((command) -> {
            NydoTutorialSystem.skip(command.getSource().m_81375_());
            return 1;
         })).then(Commands.m_82127_("resume").executes((command) -> {
            NydoTutorialSystem.resume(command.getSource().m_81375_());
            return 1;
         })).then(Commands.m_82127_("restart").executes((command) -> {
            NydoTutorialSystem.restart(command.getSource().m_81375_());
            return 1;
         })));
      }
   }
}
