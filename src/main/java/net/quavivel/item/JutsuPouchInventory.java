package net.quavivel.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reference registry over every occupied stack the player carries: the normal inventory, the
 * contents of each jutsu pouch, and the jutsu-pack slots.
 *
 * Each stack stays owned by the container it lives in. Normal inventory and jutsu-pack slots are
 * exposed as live references. Pouch contents are exposed as copies; save() writes the copy back
 * into the pouch. Callers persist changes through the returned reference.
 */
public final class JutsuPouchInventory {

    private JutsuPouchInventory() {}

    /**
     * Mutable indirection for a single stack. For inventory-backed items, get/set operate directly on
     * their slot. Pouch-backed items operate on a copy, and save commits that copy to the pouch.
     */
    public interface StackRef {
        ItemStack get();
        void set(ItemStack stack);
        /** Persists the referenced stack into its owning container and marks it changed. */
        void save();
        /**
         * An entry that is null or empty counts as empty, so callers can test before calling
         * get().
         */
        default boolean isEmpty() {
            ItemStack stack = get();
            return stack == null || stack.m_41619_();
        }
    }

    @FunctionalInterface
    public interface StackMutator {
        void accept(ItemStack stack);
    }

    /** Enumerates every occupied relevant stack: inventory, then pouch contents, then pack slots. */
    public static List<StackRef> allRefs(Player player) {
        // A player that is null yields an empty list, not null. Pouches themselves are listed as
        // inventory refs, and their contents are listed again below as pouch refs.
        List<StackRef> refs = new ArrayList<>();
        if (player == null) return refs;
        int invSize = player.m_150109_().m_6643_();
        for (int slot = 0; slot < invSize; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) refs.add(new InventoryRef(player, slot));
        }
        // This is a second pass over the same slots, so every inventory stack is listed before any
        // pouch content, as the class comment promises.
        for (int pouchSlot = 0; pouchSlot < invSize; pouchSlot++) {
            ItemStack pouch = player.m_150109_().m_8020_(pouchSlot);
            if (!(pouch.m_41720_() instanceof ItemJutsuPouch)) continue;
            // Only content slots 0 to 8 of each pouch are read.
            for (int contentSlot = 0; contentSlot < 9; contentSlot++) {
                ItemStack stack = ItemJutsuPouch.getStack(pouch, contentSlot);
                // PouchRef copies the stack here, so later changes made by the caller reach the
                // pouch only through save().
                if (!stack.m_41619_()) refs.add(new PouchRef(player, pouchSlot, contentSlot, stack));
            }
        }
        // Only pack slots 0 to 20 are read.
        for (int packSlot = 0; packSlot < 21; packSlot++) {
            ItemStack stack = JutsuScrollInventory.getStack(player, packSlot);
            if (!stack.m_41619_()) refs.add(new PackRef(player, packSlot));
        }
        return refs;
    }

    /** Returns a live reference for a normal-inventory slot, or null when the slot is out of range. */
    @Nullable
    public static StackRef refForInventorySlot(Player player, int slot) {
        if (player == null || slot < 0 || slot >= player.m_150109_().m_6643_()) return null;
        return new InventoryRef(player, slot);
    }

    /** Returns references for the occupied slots of the pouch held in the given inventory slot. */
    public static List<StackRef> refsInsidePouchSlot(Player player, int pouchSlot) {
        List<StackRef> refs = new ArrayList<>();
        // A slot that is out of range or holds no pouch gives an empty list rather than null.
        if (player == null || pouchSlot < 0 || pouchSlot >= player.m_150109_().m_6643_()) return refs;
        ItemStack pouch = player.m_150109_().m_8020_(pouchSlot);
        if (!(pouch.m_41720_() instanceof ItemJutsuPouch)) return refs;
        for (int contentSlot = 0; contentSlot < 9; contentSlot++) {
            ItemStack stack = ItemJutsuPouch.getStack(pouch, contentSlot);
            if (!stack.m_41619_()) refs.add(new PouchRef(player, pouchSlot, contentSlot, stack));
        }
        return refs;
    }

    /** Returns a live reference for one jutsu-pack slot, or null outside the pack. */
    @Nullable
    public static StackRef refForJutsuPackSlot(Player player, int packSlot) {
        if (player == null || !JutsuScrollInventory.isSlot(packSlot)) return null;
        return new PackRef(player, packSlot);
    }

    public static List<StackRef> findAll(Player player, Item item) {
        return findAll(player, stack -> stack.m_41720_() == item);
    }

    public static List<StackRef> findAll(Player player, Predicate<ItemStack> predicate) {
        List<StackRef> matches = new ArrayList<>();
        for (StackRef ref : allRefs(player)) {
            ItemStack stack = ref.get();
            // The empty check runs before the predicate, so predicates never see empty stacks.
            if (!stack.m_41619_() && predicate.test(stack)) matches.add(ref);
        }
        return matches;
    }

    @Nullable
    public static StackRef findFirst(Player player, Item item) {
        return findFirst(player, stack -> stack.m_41720_() == item);
    }

    @Nullable
    public static StackRef findFirst(Player player, Predicate<ItemStack> predicate) {
        // Order follows allRefs, so the first match is the inventory, then pouches, then the pack.
        // The whole list is still built before the first entry is tested.
        for (StackRef ref : allRefs(player)) {
            ItemStack stack = ref.get();
            if (!stack.m_41619_() && predicate.test(stack)) return ref;
        }
        return null;
    }

    public static boolean hasMatchingItem(Player player, Item item) {
        return findFirst(player, item) != null;
    }

    /** Prefers a stack owned by the player, then the first unclaimed one; items without owners match at once. */
    @Nullable
    public static StackRef findOwnedOrUnclaimed(Player player, Item item) {
        if (player == null) return null;
        StackRef firstUnclaimed = null;
        // A stack owned by the player wins even when an unclaimed one came earlier. Only the first
        // unclaimed stack is remembered as the fallback.
        for (StackRef ref : findAll(player, item)) {
            ItemStack stack = ref.get();
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof ItemJutsu.Base jutsu) {
                UUID owner = jutsu.getOwnerId(stack);
                // A stack owned by another player is neither returned nor kept as a fallback.
                if (owner != null && owner.equals(player.m_20148_())) return ref;
                if (owner == null && firstUnclaimed == null) firstUnclaimed = ref;
            } else if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
                UUID owner = dojutsu.getOwnerId(stack);
                if (owner != null && owner.equals(player.m_20148_())) return ref;
                if (owner == null && firstUnclaimed == null) firstUnclaimed = ref;
            } else {
                // An item type with no owner field counts as a match at once.
                return ref;
            }
        }
        return firstUnclaimed;
    }

    /**
     * Full gate predicate: owned by the player, or an unclaimed item that gets bound to the player here.
     * Searches the whole inventory, every pouch, and every jutsu-pack slot.
     */
    public static boolean hasOwnerMatchingItem(Player player, Item item) {
        if (player == null) return false;
        StackRef firstUnclaimed = null;
        // A match that is owned or has no owner field returns true without writing anything.
        for (StackRef ref : findAll(player, item)) {
            ItemStack stack = ref.get();
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof ItemJutsu.Base jutsu) {
                UUID owner = jutsu.getOwnerId(stack);
                if (owner == null) {
                    if (firstUnclaimed == null) firstUnclaimed = ref;
                    continue;
                }
                if (owner.equals(player.m_20148_())) return true;
                continue;
            }
            if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
                UUID owner = dojutsu.getOwnerId(stack);
                if (owner == null) {
                    if (firstUnclaimed == null) firstUnclaimed = ref;
                    continue;
                }
                if (owner.equals(player.m_20148_())) return true;
                continue;
            }
            return true;
        }
        // Binding happens only when no owned stack exists anywhere. The first unclaimed stack is
        // then given to this player and saved. This predicate has a side effect.
        if (firstUnclaimed != null) {
            ItemStack stack = firstUnclaimed.get();
            if (stack.m_41720_() instanceof ItemJutsu.Base jutsu) jutsu.setOwner(stack, player);
            else if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) dojutsu.setOwner(stack, player);
            // set() comes before save() because a pouch ref holds a copy and must take the edited
            // stack first. For a pack ref, set() returns early when the stack object is the same
            // one.
            firstUnclaimed.set(stack);
            firstUnclaimed.save();
            return true;
        }
        return false;
    }

    /** Mutates one registry item and immediately persists its owning container. */
    public static ItemStack mutateFirst(Player player, Item item, StackMutator mutator) {
        StackRef ref = findFirst(player, item);
        // When nothing matches, the empty stack is returned and the mutator never runs.
        if (ref == null || ref.isEmpty()) return ItemStack.f_41583_;
        ItemStack stack = ref.get();
        // For a pouch ref the mutator edits the copy, so the change reaches the pouch only through
        // the set and save calls that follow.
        mutator.accept(stack);
        ref.set(stack);
        ref.save();
        return stack;
    }

    /** Normal-inventory slot. Mutation is live; save() marks the inventory changed. */
    private static final class InventoryRef implements StackRef {
        private final Player player;
        private final int slot;
        private InventoryRef(Player player, int slot) { this.player = player; this.slot = slot; }
        @Override public ItemStack get() { return player.m_150109_().m_8020_(slot); }
        /**
         * A null argument is stored as the empty stack.
         */
        @Override public void set(ItemStack stack) { player.m_150109_().m_6836_(slot, stack == null ? ItemStack.f_41583_ : stack); }
        @Override public void save() { player.m_150109_().m_6596_(); }
    }

    /**
     * This ref holds a copy of the pouch content. get() returns that copy and set() replaces it
     * with a fresh copy. The pouch changes only on save().
     */
    private static final class PouchRef implements StackRef {
        private final Player player;
        private final int pouchSlot;
        private final int contentSlot;
        private ItemStack stack;
        private PouchRef(Player player, int pouchSlot, int contentSlot, ItemStack stack) {
            this.player = player; this.pouchSlot = pouchSlot; this.contentSlot = contentSlot; this.stack = stack.m_41777_();
        }
        @Override public ItemStack get() { return stack; }
        @Override public void set(ItemStack stack) { this.stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_(); }
        @Override public void save() {
            ItemStack pouch = player.m_150109_().m_8020_(pouchSlot);
            // If the pouch has been moved out of its slot since the ref was made, save() does
            // nothing and the edit is lost.
            if (!(pouch.m_41720_() instanceof ItemJutsuPouch)) return;
            ItemJutsuPouch.setStack(pouch, contentSlot, stack);
            // The pouch stack is put back into its slot so the inventory registers the change.
            player.m_150109_().m_6836_(pouchSlot, pouch);
            player.m_150109_().m_6596_();
        }
    }

    /** Live jutsu-pack slot; set writes through, save persists the pack and syncs it to the client. */
    private static final class PackRef implements StackRef {
        private final Player player;
        private final int packSlot;
        private boolean alreadyPersisted;

        private PackRef(Player player, int packSlot) {
            this.player = player;
            this.packSlot = packSlot;
        }

        @Override public ItemStack get() {
            return JutsuScrollInventory.peekStack(player, packSlot);
        }

        @Override public void set(ItemStack stack) {
            ItemStack current = JutsuScrollInventory.peekStack(player, packSlot);
            // Setting the same stack object back is a no-op, so the pack snapshot below still gets
            // persisted on save().
            if (current == stack) return;
            JutsuScrollInventory.setStack(player, packSlot, stack);
            // The flag means setStack already stored the pack, so save() can skip a second
            // persist. save() resets it.
            alreadyPersisted = true;
        }

        @Override public void save() {
            if (!alreadyPersisted) JutsuScrollInventory.persistCachedSnapshot(player);
            if (player instanceof ServerPlayer serverPlayer) JutsuScrollInventory.syncIfDirty(serverPlayer);
            alreadyPersisted = false;
        }
    }
}
