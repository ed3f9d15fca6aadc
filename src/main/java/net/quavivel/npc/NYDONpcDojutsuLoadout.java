/*
 * An immutable set of nine stack slots, with one slot index for each eye and a choice of active
 * eye. Slot 0 (NORMAL_EYE_SLOT) is the no-dojutsu assignment, and slots 1 to 8 are storage. Every
 * with* method builds a new instance through the constructor. The constructor normalizes the slot
 * list and re-checks both eye assignments, so an index that points at an empty or non-storage slot
 * falls back to 0. save and load move the same state to and from NBT, and equals compares slots,
 * assignments and active eye.
 */
package net.quavivel.npc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.DojutsuSlotInventory.Eye;

public final class NYDONpcDojutsuLoadout {
   public static final int NORMAL_EYE_SLOT = 0;
   public static final int SLOT_COUNT = 9;

   private final List<ItemStack> slots;
   private final int leftSlot;
   private final int rightSlot;
   private final Eye activeEye;

   public NYDONpcDojutsuLoadout(List<ItemStack> items, int leftSlot, int rightSlot, Eye activeEye) {
      // Always SLOT_COUNT entries: items past index 8 are ignored, and missing indexes become
      // null.
      List<ItemStack> normalized = new ArrayList<>(SLOT_COUNT);
      for (int i = 0; i < SLOT_COUNT; i++) {
         ItemStack stack = items != null && i < items.size() ? items.get(i) : null;
         // Null or m_41619_ stacks are stored as null, so null is the only empty marker inside
         // slots.
         normalized.add(stack == null || stack.m_41619_() ? null : DojutsuSlotInventory.sanitize(stack));
      }
      this.slots = Collections.unmodifiableList(normalized);
      // Checked against the normalized list. For example, leftSlot 5 with slot 5 null, or leftSlot
      // 12, gives 0.
      this.leftSlot = validAssignment(leftSlot, this.slots);
      this.rightSlot = validAssignment(rightSlot, this.slots);
      this.activeEye = activeEye == null ? Eye.RIGHT : activeEye;
   }

   public static NYDONpcDojutsuLoadout empty() {
      return new NYDONpcDojutsuLoadout(List.of(), NORMAL_EYE_SLOT, NORMAL_EYE_SLOT, Eye.RIGHT);
   }

   /**
    * Puts the sanitized stack in slot 1, with both eyes on slot 1 and the right eye active. If
    * sanitize yields an m_41619_ stack, the result is empty().
    */
   public static NYDONpcDojutsuLoadout single(ItemStack stack) {
      ItemStack clean = DojutsuSlotInventory.sanitize(stack);
      if (clean.m_41619_()) {
         return empty();
      }
      List<ItemStack> items = new ArrayList<>();
      items.add(null);
      items.add(clean);
      return new NYDONpcDojutsuLoadout(items, 1, 1, Eye.RIGHT);
   }

   /**
    * Returns a new mutable list with each non-null stack passed through m_41777_, so callers can
    * edit the list without affecting this instance's slots.
    */
   public List<ItemStack> slots() {
      List<ItemStack> copy = new ArrayList<>(SLOT_COUNT);
      for (ItemStack slot : this.slots) copy.add(slot == null ? null : slot.m_41777_());
      return copy;
   }

   /**
    * Indexes outside 0 to 8, and null slots, give ItemStack.f_41583_.
    */
   public ItemStack stack(int slot) {
      ItemStack stored = isSlot(slot) ? this.slots.get(slot) : null;
      return stored == null ? ItemStack.f_41583_ : stored.m_41777_();
   }

   public int leftSlot() {
      return this.leftSlot;
   }

   public int rightSlot() {
      return this.rightSlot;
   }

   public Eye activeEye() {
      return this.activeEye;
   }

   public ItemStack eye(Eye eye) {
      return stack(eye == Eye.LEFT ? this.leftSlot : this.rightSlot);
   }

   public ItemStack active() {
      return eye(this.activeEye);
   }

   /**
    * Starts at 1, so anything in slot 0 is not counted.
    */
   public boolean hasConfiguredDojutsu() {
      for (int i = 1; i < this.slots.size(); i++) {
         ItemStack stack = this.slots.get(i);
         if (stack != null && !stack.m_41619_()) return true;
      }
      return false;
   }

   /**
    * Traces: if the item matches slot 3 by m_150942_, the eye points at 3 and no slot is written.
    * If it matches nothing and slot 4 is the first empty one, the item is written to 4. If all
    * eight storage slots are full, slot 1 (left) or 2 (right) is overwritten. An m_41619_ item
    * sends the eye back to 0 and leaves the slots as they were.
    */
   public NYDONpcDojutsuLoadout withEye(Eye eye, ItemStack item) {
      ItemStack clean = DojutsuSlotInventory.sanitize(item);
      List<ItemStack> slots = new ArrayList<>(slots());
      int assigned = NORMAL_EYE_SLOT;
      if (!clean.m_41619_()) {
         assigned = findEquivalent(slots, clean);
         if (assigned == NORMAL_EYE_SLOT) {
            // No matching stored stack: use the first free slot, or overwrite a fixed slot per eye when full.
            assigned = firstEmpty(slots);
            if (assigned == NORMAL_EYE_SLOT) assigned = eye == Eye.LEFT ? 1 : 2;
            slots.set(assigned, clean);
         }
      }
      return eye == Eye.LEFT
              ? new NYDONpcDojutsuLoadout(slots, assigned, this.rightSlot, this.activeEye)
              : new NYDONpcDojutsuLoadout(slots, this.leftSlot, assigned, this.activeEye);
   }

   public NYDONpcDojutsuLoadout withActiveEye(Eye eye) {
      return new NYDONpcDojutsuLoadout(this.slots, this.leftSlot, this.rightSlot, eye);
   }

   /**
    * Non-storage indexes return this unchanged. If the sanitized item is m_41619_, the slot
    * becomes null and any eye pointing at it falls back to 0.
    */
   public NYDONpcDojutsuLoadout withStorageSlot(int slot, ItemStack item) {
      if (!isStorageSlot(slot)) return this;
      List<ItemStack> slots = new ArrayList<>(slots());
      slots.set(slot, DojutsuSlotInventory.sanitize(item));
      return new NYDONpcDojutsuLoadout(slots, this.leftSlot, this.rightSlot, this.activeEye);
   }

   /**
    * The target slot must already hold a stack; otherwise the eye moves to NORMAL_EYE_SLOT.
    */
   public NYDONpcDojutsuLoadout withEyeSlot(Eye eye, int slot) {
      int target = slot == NORMAL_EYE_SLOT ? NORMAL_EYE_SLOT : validAssignment(slot, this.slots);
      return eye == Eye.LEFT
              ? new NYDONpcDojutsuLoadout(this.slots, target, this.rightSlot, this.activeEye)
              : new NYDONpcDojutsuLoadout(this.slots, this.leftSlot, target, this.activeEye);
   }

   /**
    * Only non-null slots are written, each carrying its index as a byte Slot. The assignments are
    * written as ints and the active eye as its id().
    */
   public CompoundTag save() {
      CompoundTag tag = new CompoundTag();
      ListTag items = new ListTag();
      for (int i = 0; i < this.slots.size(); i++) {
         ItemStack stack = this.slots.get(i);
         if (stack == null || stack.m_41619_()) continue;
         CompoundTag entryTag = new CompoundTag();
         stack.m_41739_(entryTag);
         entryTag.m_128344_("Slot", (byte)i);
         items.add(entryTag);
      }
      tag.m_128365_("Items", items);
      tag.m_128405_("LeftSlot", this.leftSlot);
      tag.m_128405_("RightSlot", this.rightSlot);
      tag.m_128405_("ActiveEye", this.activeEye.id());
      return tag;
   }

   /**
    * A null tag gives empty(). At most nine entries are read. The Slot byte is masked with 255,
    * entries outside 1 to 8 are dropped, and a later entry for the same slot overwrites an earlier
    * one. ActiveEye goes through Mth.m_14045_ with 0 and 1 before Eye.byId, and the constructor
    * re-checks both eye slots.
    */
   public static NYDONpcDojutsuLoadout load(CompoundTag tag) {
      if (tag == null) return empty();
      List<ItemStack> slots = new ArrayList<>(SLOT_COUNT);
      for (int i = 0; i < SLOT_COUNT; i++) slots.add(null);
      if (tag.m_128425_("Items", 9)) {
         ListTag items = tag.m_128437_("Items", 10);
         for (int i = 0; i < Math.min(items.size(), SLOT_COUNT); i++) {
            CompoundTag entryTag = items.m_128728_(i);
            int slot = entryTag.m_128445_("Slot") & 255;
            if (isStorageSlot(slot)) slots.set(slot, DojutsuSlotInventory.sanitize(ItemStack.m_41712_(entryTag)));
         }
      }
      return new NYDONpcDojutsuLoadout(
              slots,
              tag.m_128451_("LeftSlot"),
              tag.m_128451_("RightSlot"),
              Eye.byId(Mth.m_14045_(tag.m_128451_("ActiveEye"), 0, 1))
      );
   }

   public static boolean isSlot(int slot) {
      return slot >= 0 && slot < SLOT_COUNT;
   }

   public static boolean isStorageSlot(int slot) {
      return slot > NORMAL_EYE_SLOT && slot < SLOT_COUNT;
   }

   /**
    * Keeps a storage index only if that slot holds a stack that fails m_41619_.
    */
   private static int validAssignment(int slot, List<ItemStack> slots) {
      if (slot == NORMAL_EYE_SLOT) return NORMAL_EYE_SLOT;
      return isStorageSlot(slot) && slots.get(slot) != null && !slots.get(slot).m_41619_() ? slot : NORMAL_EYE_SLOT;
   }

   /**
    * Returns the first index whose stack matches by ItemStack.m_150942_, or NORMAL_EYE_SLOT when
    * none does.
    */
   private static int findEquivalent(List<ItemStack> slots, ItemStack target) {
      for (int i = 0; i < slots.size(); i++) {
         ItemStack stored = slots.get(i);
         if (stored != null && ItemStack.m_150942_(stored, target)) return i;
      }
      return NORMAL_EYE_SLOT;
   }

   /**
    * Scans from 1, and returns NORMAL_EYE_SLOT when all eight storage slots are taken.
    */
   private static int firstEmpty(List<ItemStack> slots) {
      for (int i = 1; i < slots.size(); i++) {
         ItemStack stored = slots.get(i);
         if (stored == null || stored.m_41619_()) return i;
      }
      return NORMAL_EYE_SLOT;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof NYDONpcDojutsuLoadout loadout)
              || this.leftSlot != loadout.leftSlot
              || this.rightSlot != loadout.rightSlot
              || this.activeEye != loadout.activeEye) {
         return false;
      }
      // A null slot equals only a null slot; non-null pairs are compared with ItemStack.m_41728_.
      for (int i = 0; i < SLOT_COUNT; i++) {
         ItemStack left = this.slots.get(i);
         ItemStack right = loadout.slots.get(i);
         if (left == null && right == null) continue;
         if (left == null || right == null || !ItemStack.m_41728_(left, right)) return false;
      }
      return true;
   }

   /**
    * Derived from the saved tag, which holds the non-null slots, both assignments and the active
    * eye id.
    */
   @Override
   public int hashCode() {
      return Objects.hash(save());
   }
}
