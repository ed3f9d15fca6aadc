package net.quavivel.customnpc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** Immutable NBT-capable item plus independent drop chance between 0 and 1 inclusive. */
public final class NYDOCustomNpcDropEntry {
    private final ItemStack stack;
    private final float chance;

    /** Copies the stack with its count clamped to a valid stack size and clamps the chance to [0, 1]. */
    public NYDOCustomNpcDropEntry(ItemStack stack, float chance) {
        this.stack = sanitize(stack);
        // NaN or infinite chances become 0, which makes the entry count as empty.
        this.chance = Float.isFinite(chance) ? Mth.m_14036_(chance, 0.0F, 1.0F) : 0.0F;
    }

    /** Defensive copy of the stored stack. */
    public ItemStack stack() { return stack.m_41777_(); }

    public float chance() { return chance; }

    /**
     * A zero chance counts as empty even when an item is present.
     */
    public boolean isEmpty() { return stack.m_41619_() || chance <= 0.0F; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        stack.m_41739_(tag);
        tag.m_128350_("Chance", chance);
        return tag;
    }

    /** Malformed or empty tags load as an empty entry. */
    public static NYDOCustomNpcDropEntry load(CompoundTag tag) {
        // The chance is read from the same compound that holds the stack fields; a missing Chance
        // reads as 0.
        return new NYDOCustomNpcDropEntry(ItemStack.m_41712_(tag), tag.m_128457_("Chance"));
    }

    public NYDOCustomNpcDropEntry withStack(ItemStack replacement) {
        return new NYDOCustomNpcDropEntry(replacement, chance);
    }

    public NYDOCustomNpcDropEntry withChance(float replacement) {
        return new NYDOCustomNpcDropEntry(stack, replacement);
    }

    private static ItemStack sanitize(ItemStack value) {
        if (value == null || value.m_41619_()) return ItemStack.f_41583_;
        ItemStack result = value.m_41777_();
        // Count is held between 1 and the item's max stack size, with at least 1 allowed even if
        // that maximum reports below 1.
        result.m_41764_(Mth.m_14045_(result.m_41613_(), 1, Math.max(1, result.m_41741_())));
        return result;
    }

    @Override
    public boolean equals(Object object) {
        // Chance is compared with Float.compare so equals agrees with exact float identity.
        return this == object || object instanceof NYDOCustomNpcDropEntry other
                && Float.compare(chance, other.chance) == 0 && ItemStack.m_41728_(stack, other.stack);
    }

    @Override
    public int hashCode() { return save().hashCode(); }
}
