/*
 * Keeps a player's jutsu scroll pack in the player's persistent NBT: quick slots 0..5 and storage
 * slots 6..20, plus row-active, selected-slot and active-width state. Reads go through a
 * per-player cached ItemStack array built from the NBT list. Writes change that array, serialize
 * it back into the list, bump a per-player revision counter and set a dirty flag that syncIfDirty
 * or syncToClient clears once a copy is sent to the client. Every stored scroll carries a UUID
 * pack identity under PACK_STACK_ID_KEY, which keeps stacks matchable after they are copied. Slot
 * capacity comes from ninja level and battle XP reported by PlayerTracker.
 */
package net.quavivel.item;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.PlayerTracker;
import net.quavivel.network.JutsuPackSyncMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.progression.nature.NatureGrant;

/**
 * Static-only holder with a private constructor. All state lives in the player's persistent data
 * and in the two weak maps below.
 */
public final class JutsuScrollInventory {
   public static final String DATA_KEY = "QuavivelJutsuPack";
   public static final String ITEMS_KEY = "JutsuScrolls";
   public static final String SLOT_KEY = "Slot";
   public static final String ROW_ACTIVE_KEY = "JutsuRowActive";
   /**
    * Legacy keys are kept so older pack tags can still be read. normalize falls back to
    * LEGACY_SWAP_COUNT_KEY when ACTIVE_WIDTH_KEY is absent.
    */
   static final String LEGACY_RETURN_SLOT_KEY = "JutsuReturnSlot";
   public static final String SELECTED_QUICK_KEY = "JutsuSelectedQuickSlot";
   public static final String ACTIVE_WIDTH_KEY = "JutsuActiveQuickWidth";
   static final String LEGACY_SWAP_COUNT_KEY = "JutsuSwapCount";
   static final String LEGACY_HAND_SWAP_ACTIVE_KEY = "JutsuHandSwapActive";
   public static final String DIRTY_SYNC_KEY = "QuavivelJutsuPackDirtySync";
   static final String FORMAT_VERSION_KEY = "FormatVersion";
   public static final String PACK_STACK_ID_KEY = "QuavivelJutsuPackStackId";
   /**
    * getData calls normalize whenever the stored FormatVersion differs from this value, then
    * stamps this value back.
    */
   static final int CURRENT_FORMAT_VERSION = 5;
   public static final int QUICK_SLOTS = 6;
   public static final int STORAGE_SLOTS = 15;
   /**
    * Equals QUICK_SLOTS + STORAGE_SLOTS (6 + 15). Slot indices 0..5 are quick slots and 6..20 are
    * storage slots.
    */
   public static final int SLOT_COUNT = 21;
   public static final int NO_SLOT = -1;
   /**
    * Parsed snapshot per player, weakly keyed so dropped Player objects do not pin their arrays.
    * The arrays are shared and mutable: stacks returned by peekStack are the cached instances
    * themselves.
    */
   private static final Map<Player, ItemStack[]> READ_CACHE = Collections.synchronizedMap(new WeakHashMap<>());
   /**
    * Counter raised on every write or cache invalidation. Callers can compare getReadRevision
    * values to detect that the pack changed.
    */
   private static final Map<Player, Long> READ_REVISIONS = Collections.synchronizedMap(new WeakHashMap<>());
   public static final double XP_TIER_1 = 100.0;
   public static final double XP_TIER_2 = 450.0;
   public static final double XP_TIER_3 = 800.0;
   public static final double NINJA_LEVEL_GENIN = 10.0;
   public static final double NINJA_LEVEL_CHUNIN = 25.0;
   public static final double NINJA_LEVEL_JONIN = 45.0;
   public static final double NINJA_LEVEL_ANBU = 70.0;
   public static final double NINJA_LEVEL_KAGE = 100.0;
   /**
    * Same value as NO_SLOT. findNextQuickJutsuSlot treats the position before quick slot 0 as this
    * sentinel.
    */
   public static final int TAIJUTSU_SLOT = -1;
   private static final String CLAIMED_KEY = "QuavivelPackClaimed";

   private JutsuScrollInventory() { }

   public static double getNinjaXp(@Nullable Player player) {
      return player == null ? 0.0 : PlayerTracker.getBattleXp(player);
   }

   /**
    * Quick capacity steps with ninja level: for example, level 30 passes the 25.0 check but not
    * 45.0, so 4 slots are open. A player with the f_35937_ ability flag always gets all 6, and a
    * non-ninja gets 0.
    */
   public static int quickCapacity(@Nullable Player player) {
      if (player == null)
         return 0;

      if (player.m_150110_().f_35937_)
         return QUICK_SLOTS;

      if (!PlayerTracker.isNinja(player))
         return 0;

      double level = PlayerTracker.getNinjaLevel(player);
      if (level >= NINJA_LEVEL_ANBU)
         return QUICK_SLOTS;
      if (level >= NINJA_LEVEL_JONIN)
         return 5;
      if (level >= NINJA_LEVEL_CHUNIN)
         return 4;
      if (level >= NINJA_LEVEL_GENIN)
         return 3;
      return 2;
   }

   /**
    * Storage depends on battle XP, not level: 450 or more opens all 15 storage slots, 100..449
    * opens QUICK_SLOTS (6) of them, and less opens none. The f_35937_ flag bypasses the XP check.
    */
   public static int storageCapacity(@Nullable Player player) {
      if (player != null && player.m_150110_().f_35937_)
         return STORAGE_SLOTS;

      double xp = getNinjaXp(player);
      if (xp >= XP_TIER_2)
         return STORAGE_SLOTS;
      if (xp >= XP_TIER_1)
         return QUICK_SLOTS;
      return 0;
   }

   /**
    * A storage slot is enabled by its offset into storage, so slot 8 is offset 2. With 200 XP the
    * capacity is 6, which enables slots 6..11. Any index outside 0..20 is disabled.
    */
   public static boolean isSlotEnabled(@Nullable Player player, int slot) {
      if (isQuickSlot(slot))
         return slot < quickCapacity(player);
      if (isStorageSlot(slot))
         return slot - QUICK_SLOTS < storageCapacity(player);
      return false;
   }

   /**
    * The pack counts as unlocked exactly when at least one quick slot is open, so null and
    * non-ninja players are locked.
    */
   public static boolean isUnlocked(@Nullable Player player) {
      return quickCapacity(player) > 0;
   }

   public static boolean isSlot(int slot) {
      return slot >= 0 && slot < SLOT_COUNT;
   }

   public static boolean isQuickSlot(int slot) {
      return slot >= 0 && slot < QUICK_SLOTS;
   }

   public static boolean isStorageSlot(int slot) {
      return slot >= QUICK_SLOTS && slot < SLOT_COUNT;
   }

   /**
    * An empty or null stack counts as allowed, which lets the canPlace checks accept clearing a
    * slot.
    */
   public static boolean isAllowedScroll(@Nullable ItemStack stack) {
      return stack == null || stack.m_41619_() || stack.m_41720_() instanceof ItemJutsu.Base;
   }

   /**
    * A scroll is trained once its current jutsu XP reaches the required XP. Null, empty and
    * non-jutsu stacks are never trained.
    */
   public static boolean isTrained(@Nullable ItemStack stack) {
      if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base base))
         return false;
      return base.getCurrentJutsuXp(stack) >= base.getCurrentJutsuRequiredXp(stack);
   }

   public static boolean canPlaceInQuick(@Nullable Player player, int slot, @Nullable ItemStack stack) {
      return isQuickSlot(slot) && isSlotEnabled(player, slot) && isAllowedScroll(stack);
   }

   public static boolean canPlaceInStorage(@Nullable Player player, int slot, @Nullable ItemStack stack) {
      return isStorageSlot(slot) && isSlotEnabled(player, slot) && isAllowedScroll(stack);
   }

   /**
    * Collapses null and empty input to the shared f_41583_ stack. Any other stack is stored as a
    * copy, so the caller's instance does not become the cached one.
    */
   public static ItemStack sanitize(@Nullable ItemStack stack) {
      return stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
   }

   /**
    * Creates the pack compound lazily with default values on first access, and repairs it through
    * normalize when its format version differs. The returned tag is the live one inside the
    * player's data, so writing to it changes the saved pack.
    */
   public static CompoundTag getData(@Nullable Player player) {
      if (player == null)
         return new CompoundTag();

      CompoundTag root = player.getPersistentData();
      // 10 is the compound tag type id
      if (!root.m_128425_(DATA_KEY, 10)) {
         CompoundTag fresh = new CompoundTag();
         fresh.m_128365_(ITEMS_KEY, new ListTag());
         fresh.m_128379_(ROW_ACTIVE_KEY, false);
         fresh.m_128405_(SELECTED_QUICK_KEY, NO_SLOT);
         fresh.m_128405_(ACTIVE_WIDTH_KEY, 0);
         fresh.m_128405_(FORMAT_VERSION_KEY, CURRENT_FORMAT_VERSION);
         root.m_128365_(DATA_KEY, fresh);
      }

      CompoundTag data = root.m_128469_(DATA_KEY);
      if (data.m_128451_(FORMAT_VERSION_KEY) != CURRENT_FORMAT_VERSION)
         normalize(data);
      return data;
   }

   /**
    * Installs a normalized copy of the given tag, or of an empty tag for null. The read cache is
    * dropped so the next read reparses the new item list, and the main-hand view is refreshed to
    * match.
    */
   public static void replaceData(@Nullable Player player, @Nullable CompoundTag data) {
      if (player == null)
         return;

      CompoundTag copy = data == null ? new CompoundTag() : data.m_6426_();
      normalize(copy);
      player.getPersistentData().m_128365_(DATA_KEY, copy);
      invalidateReadCache(player);
      JutsuRowSwap.refreshMainHandView(player);
   }

   public static CompoundTag copyData(@Nullable Player player) {
      return getData(player).m_6426_();
   }

   /**
    * Fills in missing keys and clamps out-of-range state. For example, a selected slot of 3 with
    * an active width of 0 is reset to NO_SLOT, and a width of 9 becomes 0. The items list is left
    * untouched.
    */
   private static void normalize(CompoundTag data) {
      // 9 is the list tag type id
      if (!data.m_128425_(ITEMS_KEY, 9))
         data.m_128365_(ITEMS_KEY, new ListTag());
      if (!data.m_128441_(ROW_ACTIVE_KEY))
         data.m_128379_(ROW_ACTIVE_KEY, false);

      int selected = data.m_128441_(SELECTED_QUICK_KEY)
         ? data.m_128451_(SELECTED_QUICK_KEY)
         : NO_SLOT;
      if (selected < 0 || selected >= QUICK_SLOTS)
         selected = NO_SLOT;
      data.m_128405_(SELECTED_QUICK_KEY, selected);

      int activeWidth = data.m_128441_(ACTIVE_WIDTH_KEY)
         ? data.m_128451_(ACTIVE_WIDTH_KEY)
         : data.m_128451_(LEGACY_SWAP_COUNT_KEY);
      if (activeWidth < 0 || activeWidth > QUICK_SLOTS)
         activeWidth = 0;
      if (activeWidth == 0 && selected != NO_SLOT)
         data.m_128405_(SELECTED_QUICK_KEY, NO_SLOT);
      data.m_128405_(ACTIVE_WIDTH_KEY, activeWidth);
      data.m_128405_(FORMAT_VERSION_KEY, CURRENT_FORMAT_VERSION);
   }

   /**
    * Only compound entries are read from the list. Without a list under ITEMS_KEY, an empty list
    * is used.
    */
   private static ListTag readItems(CompoundTag data) {
      return data.m_128425_(ITEMS_KEY, 9)
         ? data.m_128437_(ITEMS_KEY, 10)
         : new ListTag();
   }

   /**
    * Returns a detached copy, so callers may change it freely without touching the pack.
    */
   public static ItemStack getStack(@Nullable Player player, int slot) {
      ItemStack stack = peekStack(player, slot);
      return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
   }

   /**
    * Returns the cached instance itself. Any change to it alters the snapshot but reaches the NBT
    * only after persistCachedSnapshot or a commit. Out-of-range slots, including NO_SLOT, yield
    * the empty stack.
    */
   public static ItemStack peekStack(@Nullable Player player, int slot) {
      if (player == null || !isSlot(slot))
         return ItemStack.f_41583_;

      ItemStack[] cached = READ_CACHE.get(player);
      if (cached == null) {
         cached = parseReadSnapshot(player);
         READ_CACHE.put(player, cached);
      }
      return cached[slot];
   }

   /**
    * Identity-based membership test: true only if this exact stack instance
    * is held in the pack snapshot. A matching pack id alone does not count.
    */
   public static boolean containsReference(@Nullable Player player, @Nullable ItemStack stack) {
      if (player == null || stack == null || stack.m_41619_()) {
         return false;
      }
      // When nothing is cached, the snapshot is parsed fresh from NBT into new stacks and cached,
      // so only stacks later handed out by peekStack can match by identity.
      ItemStack[] snapshot = READ_CACHE.get(player);
      if (snapshot == null) {
         snapshot = mutableSnapshot(player);
      }
      for (ItemStack candidate : snapshot) {
         if (candidate == stack) {
            return true;
         }
      }
      return false;
   }

   /** Durable membership test that accepts an equivalent pack copy. */
   public static boolean isStoredStack(@Nullable Player player, @Nullable ItemStack stack) {
      // A stack with no pack identity is rejected before any lookup. Otherwise findStoredSlot
      // accepts either the same instance or a stack of the same item carrying the same identity.
      return player != null && stack != null && !stack.m_41619_()
         && getStablePackStackId(stack) != null
         && findStoredSlot(mutableSnapshot(player), stack) != NO_SLOT;
   }

   private static ItemStack[] parseReadSnapshot(Player player) {
      ItemStack[] snapshot = new ItemStack[SLOT_COUNT];
      Arrays.fill(snapshot, ItemStack.f_41583_);
      ListTag items = readItems(getData(player));
      for (int i = 0; i < items.size(); i++) {
         CompoundTag entry = items.m_128728_(i);
         // The slot byte is masked to 0..255, so a negative byte is read as a large index and
         // skipped by the isSlot check. If two entries share a slot, the later one wins.
         int slot = entry.m_128445_(SLOT_KEY) & 255;
         if (!isSlot(slot))
            continue;
         ItemStack stack = ItemStack.m_41712_(entry);
         snapshot[slot] = stack.m_41619_() ? ItemStack.f_41583_ : stack;
      }
      // Parsing can mint or reassign identities. Those changes are written back and flagged dirty
      // at once, so the NBT and the client agree on each scroll's UUID.
      boolean migratedIdentity = ensureUniquePackStackIdentities(snapshot);
      if (migratedIdentity) {
         /* Persist newly minted identities straight back to the data tag. */
         writeSnapshotToData(player, snapshot);
         markDirty(player);
      }
      return snapshot;
   }

   /**
    * Mints a random identity only for an allowed, non-empty stack that has none, and reports
    * whether it did. An existing identity is never overwritten here.
    */
   private static boolean ensurePackStackIdentity(@Nullable ItemStack stack) {
      if (stack == null || stack.m_41619_() || !isAllowedScroll(stack)) {
         return false;
      }
      if (stack.m_41784_().m_128403_(PACK_STACK_ID_KEY)) {
         return false;
      }
      stack.m_41784_().m_128362_(PACK_STACK_ID_KEY, UUID.randomUUID());
      return true;
   }

   /**
    * Gives every scroll in the snapshot a stable identity and makes sure no
    * identity appears in more than one slot. When duplicates are found, the
    * first occurrence keeps the identity and later duplicates mint a new one.
    */
   private static boolean ensureUniquePackStackIdentities(ItemStack[] snapshot) {
      return ensureUniquePackStackIdentities(snapshot, null);
   }

   /**
    * Like the single-argument form, but a slot whose identity still equals its
    * entry in preferredIdsBySlot keeps that identity; any other slot carrying
    * the same identity gets a new one.
    */
    private static boolean ensureUniquePackStackIdentities(
            ItemStack[] snapshot,
            @Nullable UUID[] preferredIdsBySlot) {
       // preferred marks slots whose identity survived unchanged from the captured ids. reserved
       // holds those identities so that no other slot may keep them.
       boolean[] preferred = new boolean[SLOT_COUNT];
       java.util.Set<UUID> reserved = new java.util.HashSet<>(SLOT_COUNT);
       if (preferredIdsBySlot != null) {
          for (int slot = 0; slot < Math.min(snapshot.length, preferredIdsBySlot.length); ++slot) {
             UUID current = getStablePackStackId(snapshot[slot]);
             UUID previous = preferredIdsBySlot[slot];
             if (current != null && current.equals(previous)) {
                /* The original slot keeps this identity; other slots may not
                 * reuse it. */
                preferred[slot] = true;
                reserved.add(current);
             }
          }
       }
       java.util.Set<UUID> seen = new java.util.HashSet<>(SLOT_COUNT);
       boolean changed = false;
      for (int slot = 0; slot < snapshot.length; ++slot) {
         ItemStack stack = snapshot[slot];
         if (stack == null || stack.m_41619_() || !isAllowedScroll(stack)) {
            continue;
         }
         changed |= ensurePackStackIdentity(stack);
         CompoundTag tag = stack.m_41784_();
          UUID id = tag.m_128342_(PACK_STACK_ID_KEY);
          // Preferred slots keep their id unless it was already seen. Other slots also give it up
          // when a preferred slot reserved it. Example: slot 2 kept id A and a copy with A lands
          // in slot 5; slot 5 fails the reserved check and gets a fresh id.
          boolean keep = preferred[slot] ? seen.add(id) : !reserved.contains(id) && seen.add(id);
          if (!keep) {
             // Redraws until the new id is neither reserved nor already used in this pass.
             // seen.add both tests and records it.
             do {
                id = UUID.randomUUID();
             } while (reserved.contains(id) || !seen.add(id));
            tag.m_128362_(PACK_STACK_ID_KEY, id);
            changed = true;
         }
      }
      return changed;
   }

   /**
    * Records each slot's identity before a change so the two-argument
    * ensureUniquePackStackIdentities can tell which slots kept theirs.
    */
   private static UUID[] capturePackStackIds(ItemStack[] snapshot) {
      UUID[] ids = new UUID[snapshot.length];
      for (int slot = 0; slot < snapshot.length; ++slot) {
         ids[slot] = getStablePackStackId(snapshot[slot]);
      }
      return ids;
   }

   @Nullable
   public static UUID getStablePackStackId(@Nullable ItemStack stack) {
      CompoundTag tag = stack == null ? null : stack.m_41783_();
      return tag != null && tag.m_128403_(PACK_STACK_ID_KEY)
             ? tag.m_128342_(PACK_STACK_ID_KEY)
             : null;
   }

   /**
    * Drops the cached array and bumps the revision, forcing the next read to reparse NBT. This is
    * used when the NBT is replaced wholesale.
    */
   private static void invalidateReadCache(@Nullable Player player) {
      if (player != null) {
         READ_CACHE.remove(player);
         READ_REVISIONS.put(player, READ_REVISIONS.getOrDefault(player, 0L) + 1L);
      }
   }

   public static long getReadRevision(@Nullable Player player) {
      return player == null ? 0L : READ_REVISIONS.getOrDefault(player, 0L);
   }

   /**
    * Scrolls are marked claimed and prepared before being stored, so they are not routed again
    * later. Ids are captured before the slot is overwritten, so any other slot still holding its
    * old id keeps priority over the incoming stack. The cache is changed in place and kept, which
    * is why only the revision is bumped.
    */
   public static void setStack(@Nullable Player player, int slot, @Nullable ItemStack stack) {
      if (player == null || !isSlot(slot))
         return;

      if (stack != null && stack.m_41720_() instanceof ItemJutsu.Base base) {
         markClaimed(stack);
         base.prepareForStorage(stack, player);
      }
      ItemStack[] snapshot = mutableSnapshot(player);
      UUID[] previousIds = capturePackStackIds(snapshot);
      snapshot[slot] = sanitize(stack);
      ensureUniquePackStackIdentities(snapshot, previousIds);
      writeSnapshotToData(player, snapshot);
      bumpReadRevision(player);
      JutsuRowSwap.refreshMainHandView(player);
      markDirty(player);
   }

   /**
    * Rebuilds all 21 slots from the list by index. Missing tail entries become empty, and entries
    * past slot 20 are ignored. Claim, preparation and identity handling match setStack.
    */
   public static void replaceStacks(@Nullable Player player, List<ItemStack> stacks) {
      if (player == null || stacks == null)
         return;

      ItemStack[] snapshot = mutableSnapshot(player);
      UUID[] previousIds = capturePackStackIds(snapshot);
      for (int slot = 0; slot < SLOT_COUNT; slot++) {
         ItemStack stack = slot < stacks.size() ? stacks.get(slot) : ItemStack.f_41583_;
         if (stack != null && stack.m_41720_() instanceof ItemJutsu.Base base) {
            markClaimed(stack);
            base.prepareForStorage(stack, player);
         }
         snapshot[slot] = sanitize(stack);
      }
      ensureUniquePackStackIdentities(snapshot, previousIds);
      writeSnapshotToData(player, snapshot);
      bumpReadRevision(player);
      JutsuRowSwap.refreshMainHandView(player);
      markDirty(player);
   }

   /** Writes a batch of cache mutations back to the durable list once. */
   public static void persistCachedSnapshot(@Nullable Player player) {
      if (player == null) {
         return;
      }
      ItemStack[] snapshot = READ_CACHE.get(player);
      if (snapshot == null) {
         return;
      }
      writeSnapshotToData(player, snapshot);
      bumpReadRevision(player);
      markDirty(player);
   }

    /**
     * Writes a scroll mutation that already happens to be stored in the pack.
     */
   public static boolean persistIfStored(@Nullable Player player, @Nullable ItemStack stack) {
      return commitStoredStack(player, stack);
   }

   /**
    * Commits a mutation of a stack that must already belong to the player's pack.
    */
    public static boolean commitStoredStack(@Nullable Player player, @Nullable ItemStack mutated) {
       if (player == null || mutated == null || mutated.m_41619_()) {
          return false;
       }
       ItemStack[] snapshot = mutableSnapshot(player);
       int slot = findStoredSlot(snapshot, mutated);
       if (slot == NO_SLOT) {
          return false;
       }
       ItemStack backing = snapshot[slot];
       boolean replaced = backing != mutated;
       if (replaced) {
          /* A distinct instance is stored as a copy in the matched slot. */
          snapshot[slot] = mutated.m_41777_();
       }
       writeSnapshotToData(player, snapshot);
       bumpReadRevision(player);
       if (replaced && isRowActive(player) && getSelectedQuickSlot(player) == slot) {
          JutsuRowSwap.refreshMainHandView(player);
       }
       markDirty(player);
       if (player instanceof ServerPlayer serverPlayer) {
          syncToClient(serverPlayer);
       }
       return true;
    }

   /**
    * An identity match is tried first. The fallback also requires the same item, so a stack of a
    * different scroll type that carries a copied UUID is not matched.
    */
   private static int findStoredSlot(ItemStack[] snapshot, ItemStack target) {
      for (int slot = 0; slot < snapshot.length; slot++) {
         if (snapshot[slot] == target) {
            return slot;
         }
      }
      UUID targetId = getStablePackStackId(target);
      if (targetId == null) {
         return NO_SLOT;
      }
      for (int slot = 0; slot < snapshot.length; slot++) {
         ItemStack candidate = snapshot[slot];
         if (!candidate.m_41619_()
            && candidate.m_41720_() == target.m_41720_()
            && targetId.equals(getStablePackStackId(candidate))) {
            return slot;
         }
      }
      return NO_SLOT;
   }

   private static ItemStack[] mutableSnapshot(Player player) {
      ItemStack[] snapshot = READ_CACHE.get(player);
      if (snapshot == null) {
         snapshot = parseReadSnapshot(player);
         READ_CACHE.put(player, snapshot);
      }
      return snapshot;
   }

   /**
    * Identities are re-checked first, so the serialized list never holds duplicate UUIDs. Empty
    * slots are omitted, and each entry records its slot as a byte, which fits since indices stop
    * at 20.
    */
   private static void writeSnapshotToData(Player player, ItemStack[] snapshot) {
      ensureUniquePackStackIdentities(snapshot);
      ListTag list = new ListTag();
      for (int slot = 0; slot < SLOT_COUNT; slot++) {
         ItemStack stack = snapshot[slot];
         if (stack == null || stack.m_41619_()) {
            continue;
         }
         CompoundTag saved = new CompoundTag();
         stack.m_41739_(saved);
         saved.m_128344_(SLOT_KEY, (byte) slot);
         list.add(saved);
      }
      getData(player).m_128365_(ITEMS_KEY, list);
   }

   private static void bumpReadRevision(Player player) {
      READ_REVISIONS.put(player, READ_REVISIONS.getOrDefault(player, 0L) + 1L);
   }

   /**
    * Scans storage slots from 6 up to 6 plus the storage capacity. With 500 XP that is 6..20. With
    * no storage capacity the loop is empty and NO_SLOT comes back.
    */
   public static int firstEmptyStorageSlot(@Nullable Player player) {
      int firstSlot = QUICK_SLOTS;
      int limit = QUICK_SLOTS + storageCapacity(player);
      for (int slot = firstSlot; slot < limit; slot++) {
         if (peekStack(player, slot).m_41619_()) {
            return slot;
         }
      }
      return NO_SLOT;
   }

   /**
    * Returns the slot used, or NO_SLOT when the stack is invalid or storage is full. The caller's
    * stack is not emptied here.
    */
   public static int insertIntoStorage(@Nullable Player player, ItemStack stack) {
      if (player == null || stack == null || stack.m_41619_() || !isAllowedScroll(stack)) {
         return NO_SLOT;
      }

      int slot = firstEmptyStorageSlot(player);
      if (slot != NO_SLOT) {
         setStack(player, slot, stack);
      }
      return slot;
   }

   /**
    * Walks the player's f_35974_ list and moves each unclaimed jutsu scroll into storage. It stops
    * early only when a move fails and no free storage slot remains.
    */
   public static void absorbNewScrolls(@Nullable ServerPlayer player) {
      if (player == null || storageCapacity(player) <= 0)
         return;

      for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
         ItemStack stack = player.m_150109_().f_35974_.get(i);
         if (!(stack.m_41720_() instanceof ItemJutsu.Base) || isClaimed(stack))
            continue;

         if (!absorbNewScroll(player, i, stack) && firstEmptyStorageSlot(player) == NO_SLOT) {
            return;
         }
      }
   }

   /**
    * The stack must still be the exact instance at inventorySlot, so a stale reference cannot
    * clear a different item. The inventory slot is cleared only after setStack has stored a
    * claimed copy.
    */
   public static boolean absorbNewScroll(@Nullable ServerPlayer player, int inventorySlot, @Nullable ItemStack stack) {
      if (player == null || stack == null || !(stack.m_41720_() instanceof ItemJutsu.Base) || isClaimed(stack)
         || storageCapacity(player) <= 0 || inventorySlot < 0 || inventorySlot >= player.m_150109_().f_35974_.size()
         || player.m_150109_().f_35974_.get(inventorySlot) != stack) {
         return false;
      }

      int packSlot = firstEmptyStorageSlot(player);
      if (packSlot == NO_SLOT) {
         return false;
      }

      setStack(player, packSlot, stack);
      player.m_150109_().f_35974_.set(inventorySlot, ItemStack.f_41583_);
      player.m_150109_().m_6596_();
      player.f_36095_.m_38946_();
      return true;
   }

   /**
    * Routes a newly inserted, unclaimed Jutsu stack into pack storage, or lets
    * the nature grant absorb it as an affinity duplicate. On a successful
    * storage insert the incoming stack is emptied.
    */
   public static boolean routeNewScrollOnInsert(@Nullable ServerPlayer player, @Nullable ItemStack stack) {
      // needsInitialRouting already rejects null and claimed stacks, so the extra check only
      // filters empty ones. The affinity duplicate path takes priority over storage.
      if (player == null || !needsInitialRouting(stack) || stack.m_41619_()) {
         return false;
      }
      if (NatureGrant.absorbIncomingAffinityDuplicate(player, stack)) {
         syncToClient(player);
         return true;
      }
      int packSlot = insertIntoStorage(player, stack);
      if (packSlot == NO_SLOT) {
         return false;
      }
      // The pack holds its own copy through sanitize, so the incoming instance is set to zero to
      // avoid leaving a duplicate with the caller.
      stack.m_41764_(0);
      syncToClient(player);
      return true;
   }

   /**
    * Claim state lives in the stack's own tag under CLAIMED_KEY. A stack with no tag is unclaimed.
    */
   private static boolean isClaimed(ItemStack stack) {
      return stack.m_41782_() && stack.m_41783_().m_128471_(CLAIMED_KEY);
   }

   public static boolean needsInitialRouting(@Nullable ItemStack stack) {
      return stack != null && stack.m_41720_() instanceof ItemJutsu.Base && !isClaimed(stack);
   }

   private static void markClaimed(ItemStack stack) {
      stack.m_41784_().m_128379_(CLAIMED_KEY, true);
   }

   /**
    * Matches by item type only, so any scroll of the same kind counts, whatever its tag or pack
    * identity.
    */
   public static boolean containsItem(@Nullable Player player, ItemStack stack) {
      if (player == null || stack == null || stack.m_41619_())
         return false;

      for (int slot = 0; slot < SLOT_COUNT; slot++) {
         if (peekStack(player, slot).m_41720_() == stack.m_41720_())
            return true;
      }
      return false;
   }

   public static boolean isRowActive(@Nullable Player player) {
      return player != null && getData(player).m_128471_(ROW_ACTIVE_KEY);
   }

   /**
    * Only the flag is written. Width and selection are not adjusted here.
    */
   public static void setRowActive(@Nullable Player player, boolean active) {
      if (player == null)
         return;

      getData(player).m_128379_(ROW_ACTIVE_KEY, active);
      markDirty(player);
   }

   /**
    * Guards against a stored value outside 0..5, returning NO_SLOT.
    */
   public static int getSelectedQuickSlot(@Nullable Player player) {
      if (player == null)
         return NO_SLOT;

      int slot = getData(player).m_128451_(SELECTED_QUICK_KEY);
      return slot >= 0 && slot < QUICK_SLOTS ? slot : NO_SLOT;
   }

   /**
    * Any value at or below NO_SLOT clears the selection. Otherwise the slot is clamped to the open
    * row's width, or to quick capacity when the row is closed: slot 5 with width 3 becomes 2, and
    * width 0 clears it.
    */
   public static void setSelectedQuickSlot(@Nullable Player player, int slot) {
      if (player == null)
         return;
      if (slot <= NO_SLOT) {
         getData(player).m_128405_(SELECTED_QUICK_KEY, NO_SLOT);
         markDirty(player);
         return;
      }

      int width = isRowActive(player) ? getActiveQuickWidth(player) : quickCapacity(player);
      if (width <= 0) {
         getData(player).m_128405_(SELECTED_QUICK_KEY, NO_SLOT);
         markDirty(player);
         return;
      }

      getData(player).m_128405_(SELECTED_QUICK_KEY, Math.min(width - 1, slot));
      markDirty(player);
   }

   public static ItemStack getSelectedQuickStack(@Nullable Player player) {
      ItemStack stack = peekSelectedQuickStack(player);
      return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
   }

   public static ItemStack peekSelectedQuickStack(@Nullable Player player) {
      return peekStack(player, getSelectedQuickSlot(player));
   }

   /**
    * Returns a stack only when the row is open and the selection lies inside the active width.
    * Otherwise it returns the empty stack.
    */
   public static ItemStack peekActiveQuickStack(@Nullable Player player) {
      if (player == null || !isRowActive(player)) {
         return ItemStack.f_41583_;
      }
      int slot = getSelectedQuickSlot(player);
      int width = getActiveQuickWidth(player);
      return slot >= 0 && slot < width ? peekStack(player, slot) : ItemStack.f_41583_;
   }

   /**
    * Accepts a change only for the active selected slot and the same item. A different instance
    * must carry the same pack UUID as the stored stack before commitStoredStack writes it.
    */
   public static boolean commitActiveQuickStack(@Nullable Player player, @Nullable ItemStack mutated) {
      if (player == null || mutated == null || mutated.m_41619_() || !isRowActive(player)) {
         return false;
      }
      int slot = getSelectedQuickSlot(player);
      int width = getActiveQuickWidth(player);
      if (slot < 0 || slot >= width) {
         return false;
      }
      ItemStack backing = peekStack(player, slot);
       if (backing == null || backing.m_41619_() || backing.m_41720_() != mutated.m_41720_()) {
          return false;
       }
       if (backing != mutated) {
          /* A different instance is only accepted if it carries the same
           * pack identity as the stored stack. */
          CompoundTag backingTag = backing.m_41783_();
          CompoundTag mutatedTag = mutated.m_41783_();
          if (backingTag == null
             || mutatedTag == null
             || !backingTag.m_128403_(PACK_STACK_ID_KEY)
             || !mutatedTag.m_128403_(PACK_STACK_ID_KEY)
             || !backingTag.m_128342_(PACK_STACK_ID_KEY)
                .equals(mutatedTag.m_128342_(PACK_STACK_ID_KEY))) {
             return false;
          }
       }
       return commitStoredStack(player, mutated);
   }

   /**
    * Uses the active width while the row is open and quick capacity otherwise, clamped to 0..6.
    * Returns the lowest slot holding a jutsu.
    */
   public static int firstQuickJutsuSlot(@Nullable Player player) {
      int width = Math.max(0, Math.min(QUICK_SLOTS,
         isRowActive(player) ? getActiveQuickWidth(player) : quickCapacity(player)));
      for (int slot = 0; slot < width; slot++) {
         if (peekStack(player, slot).m_41720_() instanceof ItemJutsu.Base)
            return slot;
      }
      return NO_SLOT;
   }

   /**
    * Steps through a cycle made of a Taijutsu sentinel and the active quick
    * slots, skipping quick slots that hold no Jutsu.
    *
    * <p>{@link #TAIJUTSU_SLOT} represents the position before the first quick
    * slot; reaching it returns {@link #NO_SLOT}.</p>
    */
   static int findNextQuickJutsuSlot(@Nullable Player player, int direction) {
      if (player == null) {
         return NO_SLOT;
      }
      int width = getActiveQuickWidth(player);
      int current = getSelectedQuickSlot(player);
      if (width <= 0) {
         return NO_SLOT;
      }

      /* Logical value 0 is the Taijutsu sentinel. Quick index N is N+1. */
      int wheel = width + 1;
      // Example with width 3, slot 1 selected and stepping forward: the start index is 2 on a
      // wheel of 4. Step 1 gives index 3, candidate slot 2. If that slot is empty, step 2 wraps to
      // index 0 and returns NO_SLOT. Stepping backward from NO_SLOT reaches index 3 first.
      int currentIndex = current == NO_SLOT ? 0 : current + 1;
      int stepDirection = direction < 0 ? -1 : 1;
      for (int step = 1; step <= wheel; ++step) {
         int candidateIndex = Math.floorMod(currentIndex + (stepDirection * step), wheel);
         if (candidateIndex == 0) {
            return NO_SLOT;
         }
         int candidate = candidateIndex - 1;
         if (peekStack(player, candidate).m_41720_() instanceof ItemJutsu.Base) {
            return candidate;
         }
      }
      return current;
   }

   /**
    * Clamps whatever is stored to 0..6, so malformed data cannot widen the row.
    */
   public static int getActiveQuickWidth(@Nullable Player player) {
      if (player == null)
         return 0;

      int count = getData(player).m_128451_(ACTIVE_WIDTH_KEY);
      return Math.max(0, Math.min(QUICK_SLOTS, count));
   }

   public static void setActiveQuickWidth(@Nullable Player player, int count) {
      if (player == null)
         return;

      getData(player).m_128405_(ACTIVE_WIDTH_KEY, Math.max(0, Math.min(QUICK_SLOTS, count)));
      markDirty(player);
   }

   /**
    * Runs only when the m_5776_ check on the player's level passes and the row is open. It closes
    * the row locally without marking dirty or syncing, leaving the authoritative state to the next
    * sync message.
    */
   public static void predictRowClosed(@Nullable Player player) {
      if (player == null || !player.m_9236_().m_5776_() || !isRowActive(player)) {
         return;
      }

      CompoundTag data = getData(player);
      data.m_128379_(ROW_ACTIVE_KEY, false);
      data.m_128405_(ACTIVE_WIDTH_KEY, 0);
      JutsuRowSwap.refreshMainHandView(player);
   }

   /**
    * The dirty flag lives in the player's persistent data next to the pack, so it follows the same
    * storage as the pack data.
    */
   public static void markDirty(@Nullable Player player) {
      if (player != null)
         player.getPersistentData().m_128379_(DIRTY_SYNC_KEY, true);
   }

   /**
    * Sends a copy of the pack so later local edits do not alter the queued message, then clears
    * the dirty flag.
    */
   public static void syncToClient(@Nullable ServerPlayer player) {
      if (player == null)
         return;

      QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new JutsuPackSyncMessage(copyData(player)));
      player.getPersistentData().m_128379_(DIRTY_SYNC_KEY, false);
   }

   /**
    * Sends only when some write since the last sync has set the dirty flag.
    */
   public static void syncIfDirty(@Nullable ServerPlayer player) {
      if (player != null && player.getPersistentData().m_128471_(DIRTY_SYNC_KEY))
         syncToClient(player);
   }
}
