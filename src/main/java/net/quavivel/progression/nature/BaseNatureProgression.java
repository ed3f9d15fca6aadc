/*
 * Keeps each player's two starter basic natures and an optional bonus kekkei parent in a compound
 * under DATA_KEY in persistent data, with a separate legacy assigned flag beside it. Entry points
 * read the compound through root(), change the starters or the bonus, and pass the compound back
 * under DATA_KEY. They then hand out affinities through NatureGrant. reconcileAffinityLimit
 * follows most of these changes and clears the affinity flag on owned basic-nature stacks outside
 * the allowed set. Because it rereads the compound from the player, the compound must be stored
 * before reconciling.
 */
package net.quavivel.progression.nature;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.system.clan.ClanBloodlineProgression;
import net.quavivel.system.clan.ClanDefinition;

/** Player-owned starter-nature data, stored in the player's persistent data. */
public final class BaseNatureProgression {
  public static final String DATA_KEY = "quavivel:base_nature_progression";
  public static final String LEGACY_ASSIGNED_KEY = "quavivel:base_natures_assigned";
  private static final String VERSION_KEY = "Version";
  private static final String STARTERS_KEY = "StarterIds";
  private static final String BONUS_KEY = "KekkeiParentId";
  private static final int DATA_VERSION = 1;
  public static final int STARTER_COUNT = 2;
  public static final int MAX_BASIC_AFFINITIES = 3;

  private static final List<String> BASIC_IDS =
      List.of("katon", "suiton", "raiton", "futon", "doton");

  private BaseNatureProgression() {}

  /**
   * Returns false without changes when player or clan is null. Starters are re-chosen only when
   * the stored list does not hold exactly STARTER_COUNT entries. The result is true only if the
   * ninjutsu affinity and every starter affinity were delivered, and only then is the legacy flag
   * set.
   */
  public static boolean ensureForNinja(ServerPlayer player, @Nullable ClanDefinition clan,
      boolean allowAdd) {
    if (player == null || clan == null) return false;
    boolean delivered = NatureGrant.ensureAffinity(player, ModItems.NINJUTSU.get(), allowAdd);

    CompoundTag root = root(player);
    List<String> starters = readStarters(root);
    if (starters.size() != STARTER_COUNT) {
      starters = chooseStarters(player, clan, starters);
      writeStarters(root, starters);
    }
    // Runs after the starters are settled, because starters are excluded when picking the bonus
    // parent.
    inferLegacyKekkeiParent(player, root, starters);
    root.m_128405_(VERSION_KEY, DATA_VERSION);
    player.getPersistentData().m_128365_(DATA_KEY, root);

    for (String id : starters) {
      Item item = item(id);
      if (item != null) delivered &= NatureGrant.ensureAffinity(player, item, allowAdd);
    }
    // Runs after the compound is stored, since it rereads the compound from the player.
    reconcileAffinityLimit(player);
    if (delivered) player.getPersistentData().m_128379_(LEGACY_ASSIGNED_KEY, true);
    return delivered;
  }

  /**
   * Reads only the legacy flag, which stays unset after a partial delivery in ensureForNinja.
   */
  public static boolean isAssigned(ServerPlayer player) {
    return player != null && player.getPersistentData().m_128471_(LEGACY_ASSIGNED_KEY);
  }

  /**
   * Always re-chooses, putting the new clan's basic natures first and letting previous starters
   * fill any remaining slot. A null clan is allowed. Grant results are ignored, and the assigned
   * flag is set regardless of them.
   */
  public static void reconfigureForClanChange(ServerPlayer player, @Nullable ClanDefinition newClan) {
    if (player == null) return;
    CompoundTag root = root(player);
    List<String> previous = readStarters(root);
    List<String> next = chooseStarters(player, newClan, previous);
    writeStarters(root, next);
    root.m_128405_(VERSION_KEY, DATA_VERSION);
    player.getPersistentData().m_128365_(DATA_KEY, root);
    player.getPersistentData().m_128379_(LEGACY_ASSIGNED_KEY, true);

    for (String id : next) {
      Item item = item(id);
      if (item != null) NatureGrant.ensureAffinity(player, item, true);
    }
    NatureGrant.ensureAffinity(player, ModItems.NINJUTSU.get(), true);
    reconcileAffinityLimit(player);
  }

  /**
   * Drops the starters and the assigned flag but keeps the bonus parent. The reconcile call
   * therefore clears every owned basic affinity except the bonus one until starters are chosen
   * again.
   */
  public static void prepareForClanReassignment(ServerPlayer player) {
    if (player == null) return;
    CompoundTag root = root(player);
    root.m_128473_(STARTERS_KEY);
    root.m_128405_(VERSION_KEY, DATA_VERSION);
    player.getPersistentData().m_128365_(DATA_KEY, root);
    player.getPersistentData().m_128473_(LEGACY_ASSIGNED_KEY);
    reconcileAffinityLimit(player);
  }

  /**
   * Only basic natures qualify, and a nature that is already a starter is simply re-granted. At
   * most one bonus parent is kept: a different existing one makes this return false, while the
   * same one is granted again.
   */
  public static boolean grantKekkeiParent(ServerPlayer player, Item item) {
    String id = NatureItems.idForItem(item);
    if (player == null || !isBasicId(id)) return false;
    CompoundTag root = root(player);
    List<String> starters = readStarters(root);
    if (starters.contains(id)) return NatureGrant.ensureAffinity(player, item, true);
    String existing = root.m_128461_(BONUS_KEY);
    if (!existing.isBlank() && !existing.equals(id)) return false;
    root.m_128359_(BONUS_KEY, id);
    root.m_128405_(VERSION_KEY, DATA_VERSION);
    player.getPersistentData().m_128365_(DATA_KEY, root);
    boolean granted = NatureGrant.ensureAffinity(player, item, true);
    reconcileAffinityLimit(player);
    return granted;
  }

  public static boolean isStarter(ServerPlayer player, Item item) {
    String id = NatureItems.idForItem(item);
    return id != null && readStarters(root(player)).contains(id);
  }

  /**
   * Counts natures, not stacks, so several affinity stacks of one nature count once.
   */
  public static int ownedBasicAffinityCount(ServerPlayer player) {
    int count = 0;
    for (String id : BASIC_IDS) {
      if (ownsAffinity(player, item(id))) count++;
    }
    return count;
  }

  public static boolean hasAffinity(ServerPlayer player, Item item) {
    return ownsAffinity(player, item);
  }

  public static boolean isBasicNature(Item item) {
    return isBasicId(NatureItems.idForItem(item));
  }

  /**
   * Removes both keys only; the affinity flags on existing stacks are left as they are.
   */
  public static void clearForNewNinjaLife(ServerPlayer player) {
    if (player == null) return;
    player.getPersistentData().m_128473_(DATA_KEY);
    player.getPersistentData().m_128473_(LEGACY_ASSIGNED_KEY);
  }

  /**
   * Carries over only the compound under DATA_KEY, and only when the source holds one; the legacy
   * assigned flag is not carried over.
   */
  public static void copyIfPresent(Player from, Player to) {
    if (from == null || to == null) return;
    CompoundTag source = from.getPersistentData();
    if (!source.m_128425_(DATA_KEY, 10)) return;
    to.getPersistentData().m_128365_(DATA_KEY, source.m_128469_(DATA_KEY).m_6426_());
  }

  /**
   * Fills up to STARTER_COUNT slots in priority order: basic natures the clan lists, then previous
   * starters, then basic affinities already owned (in BASIC_IDS order), then random picks from
   * what remains. The linked set drops duplicates and keeps that order; for example, a clan
   * listing only katon plus an owned doton affinity gives [katon, doton].
   */
  private static List<String> chooseStarters(ServerPlayer player, @Nullable ClanDefinition clan,
      List<String> previous) {
    LinkedHashSet<String> chosen = new LinkedHashSet<>();
    if (clan != null) {
      for (String id : clan.naturalezas()) {
        if (isBasicId(id) && chosen.size() < STARTER_COUNT) chosen.add(id);
      }
    }
    for (String id : previous) {
      if (isBasicId(id) && chosen.size() < STARTER_COUNT) chosen.add(id);
    }
    for (String id : BASIC_IDS) {
      if (chosen.size() >= STARTER_COUNT) break;
      if (ownsAffinity(player, item(id))) chosen.add(id);
    }
    ArrayList<String> pool = new ArrayList<>(BASIC_IDS);
    pool.removeAll(chosen);
    while (chosen.size() < STARTER_COUNT && !pool.isEmpty()) {
      // Removing the picked entry from the pool keeps the random picks distinct.
      chosen.add(pool.remove(player.m_217043_().m_188503_(pool.size())));
    }
    return new ArrayList<>(chosen);
  }

  /**
   * Does nothing once a bonus exists. Otherwise it takes the first basic parent, in
   * NatureRegistry.all() order, of a naturally held derived nature, provided that parent is owned
   * as an affinity and is not a starter.
   */
  private static void inferLegacyKekkeiParent(ServerPlayer player, CompoundTag root,
      List<String> starters) {
    if (!root.m_128461_(BONUS_KEY).isBlank()) return;
    // Infer the bonus parent for old saves from a held natural-derived affinity.
    for (NatureDefinition definition : NatureRegistry.all()) {
      if (definition.parents().isEmpty() || !ownsNaturalDerived(player, definition.id())) continue;
      for (String parent : definition.parents()) {
        if (isBasicId(parent) && !starters.contains(parent) && ownsAffinity(player, item(parent))) {
          root.m_128359_(BONUS_KEY, parent);
          return;
        }
      }
    }
  }

  /**
   * Only affinity stacks owned by this player or by no one count. Stacks carrying the DNA grant
   * tag or marked as clan grants are skipped.
   */
  private static boolean ownsNaturalDerived(ServerPlayer player, String id) {
    NatureItems.Entry entry = NatureItems.of(id);
    if (entry == null) return false;
    for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, entry.item().get())) {
      ItemStack stack = ref.get();
      if (!(stack.m_41720_() instanceof ItemJutsu.Base base) || !base.isAffinityExternal(stack)) continue;
      UUID owner = base.getOwnerId(stack);
      // Stacks owned by another player, DNA grants and clan grants are not natural.
      if (owner != null && !owner.equals(player.m_20148_())) continue;
      if (stack.m_41782_() && (stack.m_41783_().m_128471_("quavivel:dna_progression_grant")
          || ClanBloodlineProgression.isClanGrantedStack(stack))) continue;
      return true;
    }
    return false;
  }

  /**
   * Clears the affinity flag on owned basic natures that are neither starters nor the bonus
   * parent. Returns how many stacks were changed.
   */
  public static int reconcileAffinityLimit(ServerPlayer player) {
    if (player == null) return 0;
    CompoundTag root = root(player);
    // The allowed set is the stored starters plus the bonus, which counts only when it is a basic
    // id.
    Set<String> allowed = new LinkedHashSet<>(readStarters(root));
    String bonus = root.m_128461_(BONUS_KEY);
    if (isBasicId(bonus)) allowed.add(bonus);
    int changed = 0;
    for (String id : BASIC_IDS) {
      if (allowed.contains(id)) continue;
      Item item = item(id);
      for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, item)) {
        ItemStack stack = ref.get();
        if (!(stack.m_41720_() instanceof ItemJutsu.Base base) || !base.isAffinityExternal(stack)) continue;
        UUID owner = base.getOwnerId(stack);
        // Stacks with no owner are treated as the player's own and are cleared too; stacks owned
        // by another player are left untouched.
        if (owner != null && !owner.equals(player.m_20148_())) continue;
        base.setIsAffinity(stack, false);
        ref.set(stack);
        ref.save();
        changed++;
      }
    }
    return changed;
  }

  /**
   * An unowned affinity stack counts as owned, matching how reconcileAffinityLimit treats such
   * stacks.
   */
  private static boolean ownsAffinity(ServerPlayer player, @Nullable Item item) {
    if (player == null || item == null) return false;
    for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, item)) {
      ItemStack stack = ref.get();
      if (!(stack.m_41720_() instanceof ItemJutsu.Base base) || !base.isAffinityExternal(stack)) continue;
      UUID owner = base.getOwnerId(stack);
      if (owner == null || owner.equals(player.m_20148_())) return true;
    }
    return false;
  }

  /**
   * When nothing is stored, returns a new tag that is not linked to the player, so changes take
   * effect only once passed back under DATA_KEY.
   */
  private static CompoundTag root(ServerPlayer player) {
    if (player == null) return new CompoundTag();
    CompoundTag data = player.getPersistentData();
    return data.m_128425_(DATA_KEY, 10) ? data.m_128469_(DATA_KEY) : new CompoundTag();
  }

  /**
   * Drops non-basic ids and duplicates and stops at STARTER_COUNT. A damaged save therefore yields
   * a shorter list, which ensureForNinja then refills.
   */
  private static List<String> readStarters(CompoundTag root) {
    ArrayList<String> out = new ArrayList<>();
    if (root == null || !root.m_128425_(STARTERS_KEY, 9)) return out;
    ListTag list = root.m_128437_(STARTERS_KEY, 8);
    for (int i = 0; i < list.size() && out.size() < STARTER_COUNT; i++) {
      String id = list.m_128778_(i);
      if (isBasicId(id) && !out.contains(id)) out.add(id);
    }
    return out;
  }

  /**
   * Applies the same filter and cap as readStarters and replaces any previous list.
   */
  private static void writeStarters(CompoundTag root, List<String> ids) {
    ListTag list = new ListTag();
    for (String id : ids) {
      if (isBasicId(id) && list.size() < STARTER_COUNT) list.add(StringTag.m_129297_(id));
    }
    root.m_128365_(STARTERS_KEY, list);
  }

  private static boolean isBasicId(@Nullable String id) {
    return id != null && BASIC_IDS.contains(id);
  }

  @Nullable private static Item item(@Nullable String id) {
    NatureItems.Entry entry = id == null ? null : NatureItems.of(id);
    return entry == null ? null : entry.item().get();
  }
}
