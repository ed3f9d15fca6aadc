/*
 * Holds a Custom NPC's equipment per slot with a drop chance for each slot, a capped list of extra
 * drops, and a dojutsu loadout and policy, and converts them to and from a CompoundTag. The with,
 * add, update and remove methods and load all end in the five-argument constructor, which
 * normalizes its input, so its rules hold for every instance. Change methods never alter the
 * receiver: they build a modified copy of the data and return a new config, or return this when
 * the request is rejected. The drop-list and dojutsu getters rebuild their values instead of
 * returning the stored objects.
 */
package net.quavivel.customnpc;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Immutable equipment, extra-drop and dojutsu state for Custom NPCs.
 *
 * <p>Equipment uses a per-slot drop chance, separate from the extra random-roll drops.</p>
 */
public final class NYDOCustomNpcInventoryConfig {
    /** Upper bound on the number of extra drops kept. */
    public static final int MAX_EXTRA_DROPS = 16;

    /**
     * Only these six slots are kept, saved or loaded, and load reads at most this many equipment
     * entries.
     */
    public static final List<EquipmentSlot> EDITABLE_SLOTS =
            List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                    EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);

    /**
     * Holds only editable slots whose stack passed sanitizeEquipment; an absent key means the slot
     * has no stack.
     */
    private final Map<EquipmentSlot, ItemStack> equipment;
    /**
     * Has a finite entry for every editable slot, including slots with no stack, because the
     * constructor fills gaps with 0.
     */
    private final Map<EquipmentSlot, Float> equipmentDropChance;
    private final List<NYDOCustomNpcDropEntry> extraDrops;
    /**
     * Both dojutsu fields hold objects rebuilt through save and load, or the empty and default
     * values, and never the instance passed in.
     */
    private final net.quavivel.npc.NYDONpcDojutsuLoadout dojutsu;
    private final net.quavivel.npc.NYDONpcDojutsuPolicy dojutsuPolicy;

    public NYDOCustomNpcInventoryConfig(Map<EquipmentSlot, ItemStack> equipment,
                                        Map<EquipmentSlot, Float> equipmentDropChance,
                                        List<NYDOCustomNpcDropEntry> extraDrops,
                                        net.quavivel.npc.NYDONpcDojutsuLoadout dojutsu,
                                        net.quavivel.npc.NYDONpcDojutsuPolicy dojutsuPolicy) {
        // Walks EDITABLE_SLOTS instead of the input maps, so entries for other slots are ignored
        // and every editable slot gets a chance. Example: chances {HEAD: NaN, CHEST: 0.5} give
        // HEAD 0, CHEST the result of Mth.m_14036_(0.5, 0, 1), and 0 for the four other slots.
        EnumMap<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
        EnumMap<EquipmentSlot, Float> chances = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EDITABLE_SLOTS) {
            ItemStack stack = equipment == null ? null : equipment.get(slot);
            ItemStack clean = sanitizeEquipment(stack);
            if (clean != null) items.put(slot, clean);
            Float chance = equipmentDropChance == null ? null : equipmentDropChance.get(slot);
            // Null or non-finite chances (NaN, infinity) become 0 before the bounded call, so no
            // NaN is ever stored.
            chances.put(slot, Float.valueOf(chance == null || !Float.isFinite(chance.floatValue())
                    ? 0.0F : Mth.m_14036_(chance.floatValue(), 0.0F, 1.0F)));
        }
        // Map.copyOf makes the stored maps unmodifiable, so the change methods build fresh
        // EnumMaps instead of editing these.
        this.equipment = Map.copyOf(items);
        this.equipmentDropChance = Map.copyOf(chances);
        ArrayList<NYDOCustomNpcDropEntry> drops = new ArrayList<>();
        if (extraDrops != null) {
            for (NYDOCustomNpcDropEntry entry : extraDrops) {
                // Null entries and entries whose isEmpty reports true are skipped, and each kept
                // entry is rebuilt from its stack and chance instead of being stored as given.
                if (entry == null || entry.isEmpty()) continue;
                drops.add(new NYDOCustomNpcDropEntry(entry.stack(), entry.chance()));
                // The size check follows the add, so the list stops at exactly MAX_EXTRA_DROPS
                // entries and any later input entries are discarded.
                if (drops.size() >= MAX_EXTRA_DROPS) break;
            }
        }
        this.extraDrops = List.copyOf(drops);
        this.dojutsu = dojutsu == null ? net.quavivel.npc.NYDONpcDojutsuLoadout.empty()
                : net.quavivel.npc.NYDONpcDojutsuLoadout.load(dojutsu.save());
        this.dojutsuPolicy = dojutsuPolicy == null ? net.quavivel.npc.NYDONpcDojutsuPolicy.combatDefault()
                : net.quavivel.npc.NYDONpcDojutsuPolicy.load(dojutsuPolicy.save());
    }

    /** Uses the combat default dojutsu policy. */
    public NYDOCustomNpcInventoryConfig(Map<EquipmentSlot, ItemStack> equipment,
                                        Map<EquipmentSlot, Float> equipmentDropChance,
                                        List<NYDOCustomNpcDropEntry> extraDrops,
                                        net.quavivel.npc.NYDONpcDojutsuLoadout dojutsu) {
        this(equipment, equipmentDropChance, extraDrops, dojutsu,
                net.quavivel.npc.NYDONpcDojutsuPolicy.combatDefault());
    }

    /**
     * Goes through the main constructor, so all six drop chances are 0 and there are no drops.
     */
    public static NYDOCustomNpcInventoryConfig empty() {
        return new NYDOCustomNpcInventoryConfig(Map.of(), Map.of(), List.of(),
                net.quavivel.npc.NYDONpcDojutsuLoadout.empty(),
                net.quavivel.npc.NYDONpcDojutsuPolicy.combatDefault());
    }

    public ItemStack equipment(EquipmentSlot slot) {
        ItemStack stack = equipment.get(slot);
        // Slots with no stored stack, including non-editable ones, yield ItemStack.f_41583_;
        // otherwise the stored stack passes through m_41777_ before it is returned.
        return stack == null ? ItemStack.f_41583_ : stack.m_41777_();
    }

    /**
     * Non-editable slots have no entry and report 0.
     */
    public float equipmentDropChance(EquipmentSlot slot) { return equipmentDropChance.getOrDefault(slot, 0.0F).floatValue(); }

    public List<NYDOCustomNpcDropEntry> extraDrops() {
        // Each entry is rebuilt, and the list from toList is unmodifiable, so callers must copy it
        // into a new list before editing, as addDrop and updateDrop do.
        return extraDrops.stream().map(entry -> new NYDOCustomNpcDropEntry(entry.stack(), entry.chance())).toList();
    }

    public net.quavivel.npc.NYDONpcDojutsuLoadout dojutsu() {
        return net.quavivel.npc.NYDONpcDojutsuLoadout.load(dojutsu.save());
    }

    public net.quavivel.npc.NYDONpcDojutsuPolicy dojutsuPolicy() {
        return net.quavivel.npc.NYDONpcDojutsuPolicy.load(dojutsuPolicy.save());
    }

    public NYDOCustomNpcInventoryConfig withEquipment(EquipmentSlot slot, ItemStack stack) {
        // copyEquipment fills all six slots from equipment(slot), and the constructor sanitizes
        // them again, so slots without a real stack stay out of the stored map. A non-editable
        // slot leaves everything as it is but still returns a new instance.
        EnumMap<EquipmentSlot, ItemStack> next = copyEquipment();
        if (EDITABLE_SLOTS.contains(slot)) {
            ItemStack clean = sanitizeEquipment(stack);
            if (clean == null) next.remove(slot);
            else next.put(slot, clean);
        }
        return new NYDOCustomNpcInventoryConfig(next, equipmentDropChance, extraDrops, dojutsu, dojutsuPolicy);
    }

    public NYDOCustomNpcInventoryConfig withEquipmentDropChance(EquipmentSlot slot, float chance) {
        EnumMap<EquipmentSlot, Float> next = new EnumMap<>(EquipmentSlot.class);
        next.putAll(equipmentDropChance);
        // The raw chance is stored here and normalized only by the constructor: NaN or infinity
        // becomes 0, and finite values go through the 0-to-1 bounded call.
        if (EDITABLE_SLOTS.contains(slot)) next.put(slot, Float.valueOf(chance));
        return new NYDOCustomNpcInventoryConfig(equipment, next, extraDrops, dojutsu, dojutsuPolicy);
    }

    public NYDOCustomNpcInventoryConfig withDojutsu(net.quavivel.npc.NYDONpcDojutsuLoadout value) {
        return new NYDOCustomNpcInventoryConfig(equipment, equipmentDropChance, extraDrops, value, dojutsuPolicy);
    }

    public NYDOCustomNpcInventoryConfig withDojutsuPolicy(net.quavivel.npc.NYDONpcDojutsuPolicy value) {
        return new NYDOCustomNpcInventoryConfig(equipment, equipmentDropChance, extraDrops, dojutsu, value);
    }

    public NYDOCustomNpcInventoryConfig addDrop(ItemStack stack) {
        // At the cap the same instance is returned and the stack is discarded.
        if (extraDrops.size() >= MAX_EXTRA_DROPS) return this;
        ArrayList<NYDOCustomNpcDropEntry> next = new ArrayList<>(extraDrops());
        // New drops start at chance 1.0; if the new entry's isEmpty reports true, the constructor
        // skips it and the list comes back unchanged.
        next.add(new NYDOCustomNpcDropEntry(stack, 1.0F));
        return new NYDOCustomNpcInventoryConfig(equipment, equipmentDropChance, next, dojutsu, dojutsuPolicy);
    }

    public NYDOCustomNpcInventoryConfig updateDrop(int index, NYDOCustomNpcDropEntry value) {
        // An out-of-range index or a null value returns this unchanged.
        if (index < 0 || index >= extraDrops.size() || value == null) return this;
        ArrayList<NYDOCustomNpcDropEntry> next = new ArrayList<>(extraDrops());
        // Setting an empty entry removes it instead and shifts later drops down by one; e.g.
        // updating index 1 of [a, b, c] with an empty entry gives [a, c].
        if (value.isEmpty()) next.remove(index);
        else next.set(index, value);
        return new NYDOCustomNpcInventoryConfig(equipment, equipmentDropChance, next, dojutsu, dojutsuPolicy);
    }

    public NYDOCustomNpcInventoryConfig removeDrop(int index) {
        // An out-of-range index returns this; removal shifts every later index down by one.
        if (index < 0 || index >= extraDrops.size()) return this;
        ArrayList<NYDOCustomNpcDropEntry> next = new ArrayList<>(extraDrops());
        next.remove(index);
        return new NYDOCustomNpcInventoryConfig(equipment, equipmentDropChance, next, dojutsu, dojutsuPolicy);
    }

    /**
     * Writes equipment as a list in EDITABLE_SLOTS order, one compound per slot that has a stack,
     * holding the item data plus EquipmentSlot and DropChance keys. Drop chances of slots without
     * a stack are not written, so after a save and load they come back as 0.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag equipmentTag = new ListTag();
        for (EquipmentSlot slot : EDITABLE_SLOTS) {
            ItemStack stack = equipment.get(slot);
            if (stack == null || stack.m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            stack.m_41739_(entry);
            entry.m_128359_("EquipmentSlot", slot.m_20751_());
            entry.m_128350_("DropChance", equipmentDropChance(slot));
            equipmentTag.add(entry);
        }
        tag.m_128365_("Equipment", equipmentTag);
        ListTag dropsTag = new ListTag();
        for (NYDOCustomNpcDropEntry entry : extraDrops) dropsTag.add(entry.save());
        tag.m_128365_("ExtraDrops", dropsTag);
        tag.m_128365_("Dojutsu", dojutsu.save());
        tag.m_128365_("DojutsuPolicy", dojutsuPolicy.save());
        return tag;
    }

    /**
     * Reads the keys that save writes; a missing or wrongly typed key falls back to no equipment,
     * no drops, an empty loadout or the combat default policy. Every value then passes through the
     * constructor, which applies the usual bounds and caps.
     */
    public static NYDOCustomNpcInventoryConfig load(CompoundTag tag) {
        if (tag == null) return empty();
        EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
        EnumMap<EquipmentSlot, Float> chances = new EnumMap<>(EquipmentSlot.class);
        if (tag.m_128425_("Equipment", 9)) {
            ListTag list = tag.m_128437_("Equipment", 10);
            // Only the first six list entries are read, and an entry with an unknown slot name
            // still uses up one of those places; a repeated slot name overwrites the earlier
            // entry.
            for (int i = 0; i < Math.min(list.size(), EDITABLE_SLOTS.size()); i++) {
                CompoundTag entry = list.m_128728_(i);
                EquipmentSlot slot = byName(entry.m_128461_("EquipmentSlot"));
                if (slot == null) continue;
                equipment.put(slot, ItemStack.m_41712_(entry));
                // The stored chance goes through the constructor's normalization again, so an
                // edited value that is NaN or outside 0 to 1 is not kept as it is.
                chances.put(slot, Float.valueOf(entry.m_128457_("DropChance")));
            }
        }
        ArrayList<NYDOCustomNpcDropEntry> drops = new ArrayList<>();
        if (tag.m_128425_("ExtraDrops", 9)) {
            ListTag list = tag.m_128437_("ExtraDrops", 10);
            // Entries past MAX_EXTRA_DROPS are never read, and loaded entries whose isEmpty
            // reports true are dropped by the constructor.
            for (int i = 0; i < Math.min(list.size(), MAX_EXTRA_DROPS); i++) drops.add(NYDOCustomNpcDropEntry.load(list.m_128728_(i)));
        }
        net.quavivel.npc.NYDONpcDojutsuLoadout dojutsu = tag.m_128425_("Dojutsu", 10)
                ? net.quavivel.npc.NYDONpcDojutsuLoadout.load(tag.m_128469_("Dojutsu"))
                : net.quavivel.npc.NYDONpcDojutsuLoadout.empty();
        net.quavivel.npc.NYDONpcDojutsuPolicy dojutsuPolicy =
                tag.m_128425_("DojutsuPolicy", 10)
                        ? net.quavivel.npc.NYDONpcDojutsuPolicy.load(tag.m_128469_("DojutsuPolicy"))
                        : net.quavivel.npc.NYDONpcDojutsuPolicy.combatDefault();
        return new NYDOCustomNpcInventoryConfig(equipment, chances, drops, dojutsu, dojutsuPolicy);
    }

    /**
     * Uses equipment(slot), so slots with nothing stored get ItemStack.f_41583_ instead of staying
     * absent.
     */
    private EnumMap<EquipmentSlot, ItemStack> copyEquipment() {
        EnumMap<EquipmentSlot, ItemStack> copy = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EDITABLE_SLOTS) copy.put(slot, equipment(slot));
        return copy;
    }

    /**
     * Returns null, which means the slot has no stack, when the input is null or m_41619_ reports
     * true; otherwise it returns the result of m_41777_ after calling m_41764_(1) on it.
     */
    private static ItemStack sanitizeEquipment(ItemStack value) {
        if (value == null || value.m_41619_()) return null;
        ItemStack copy = value.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    /**
     * Matches only the six editable slots by m_20751_, so the name of any other slot gives null
     * and load skips that entry.
     */
    private static EquipmentSlot byName(String name) {
        for (EquipmentSlot slot : EDITABLE_SLOTS) if (slot.m_20751_().equals(name)) return slot;
        return null;
    }

    /**
     * Chances, drops, loadout and policy use their own equals; stacks are compared slot by slot
     * with ItemStack.m_41728_, where two absent stacks match and one absent stack does not.
     */
    @Override public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof NYDOCustomNpcInventoryConfig other)) return false;
        if (!equipmentDropChance.equals(other.equipmentDropChance) || !extraDrops.equals(other.extraDrops)
                || !dojutsu.equals(other.dojutsu) || !dojutsuPolicy.equals(other.dojutsuPolicy)) return false;
        for (EquipmentSlot slot : EDITABLE_SLOTS) {
            ItemStack a = equipment.get(slot), b = other.equipment.get(slot);
            if (!(a == null && b == null) && !(a != null && b != null && ItemStack.m_41728_(a, b))) return false;
        }
        return true;
    }

    /**
     * The hash comes from the saved tag, which leaves out the drop chances of slots without a
     * stack.
     */
    @Override public int hashCode() { return save().hashCode(); }
}
