/*
 * Holds one player's symbiote state as public mutable fields and round-trips it through NBT with
 * save and load. Bond changes go through adjustBond, which clamps the value, derives the stage
 * from it and turns the armour off whenever the stage falls below bonded. The arm slots are a
 * fixed array of nine stacks.
 */
package com.solrilor.symbiote.tracker;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** One player's symbiote state: bond, strain, living armour and the arm slots. */
public class SymbioteProfile {
    /** Bond at or above this makes the profile bonded. */
    public static final int BOND_THRESHOLD = 50;
    public static final int ARM_SLOTS = 9;

    public enum Stage {
        DORMANT_SPORE,
        BONDING,
        BONDED;

        public boolean isBonded() {
            return this == BONDED;
        }
    }

    public final UUID owner;
    public Stage stage = Stage.DORMANT_SPORE;
    public SymbioteStrain strain = SymbioteStrain.GUARDIAN;
    public int bond;
    public boolean livingArmorActive;
    public boolean armorCoversGear = true;
    /** Game time until which the symbiote stays dormant. */
    public long dormantUntil;
    public final ItemStack[] armSlots = new ItemStack[ARM_SLOTS];

    public SymbioteProfile(UUID owner) {
        this.owner = owner;
        // Every slot starts as the empty stack, so slots hold a stack even before load fills them.
        java.util.Arrays.fill(armSlots, ItemStack.f_41583_);
    }

    public boolean isDormant(long gameTime) {
        // The symbiote is dormant while gameTime is strictly below dormantUntil, so the default of
        // 0 never counts as dormant for non-negative times.
        return gameTime < dormantUntil;
    }

    /** Changes the bond by {@code amount}, keeping it in 0..100, and moves the stage with it. */
    public void adjustBond(int amount) {
        bond = Math.max(0, Math.min(100, bond + amount));
        // Example: bond 45 plus 10 gives 55, which is at least 50, so BONDED; bond 5 minus 20
        // clamps to 0, so DORMANT_SPORE.
        stage = bond >= BOND_THRESHOLD ? Stage.BONDED : bond > 0 ? Stage.BONDING : Stage.DORMANT_SPORE;
        // The armour can stay deployed only while the profile is bonded.
        if (!stage.isBonded()) livingArmorActive = false;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Owner", owner);
        tag.m_128359_("Stage", stage.name());
        tag.m_128359_("Strain", strain.name());
        tag.m_128405_("Bond", bond);
        tag.m_128379_("LivingArmor", livingArmorActive);
        tag.m_128379_("CoversGear", armorCoversGear);
        tag.m_128356_("DormantUntil", dormantUntil);
        ListTag slots = new ListTag();
        for (ItemStack stack : armSlots) slots.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("ArmSlots", slots);
        return tag;
    }

    public static SymbioteProfile load(CompoundTag tag) {
        SymbioteProfile p = new SymbioteProfile(tag.m_128342_("Owner"));
        // valueOf throws for any name that is not a constant, so an unrecognised Stage or Strain
        // fails the whole load.
        p.stage = Stage.valueOf(tag.m_128461_("Stage"));
        p.strain = SymbioteStrain.valueOf(tag.m_128461_("Strain"));
        p.bond = tag.m_128451_("Bond");
        p.livingArmorActive = tag.m_128471_("LivingArmor");
        p.armorCoversGear = tag.m_128471_("CoversGear");
        p.dormantUntil = tag.m_128454_("DormantUntil");
        // Type 10 selects compound entries. A list longer than nine is cut off, and a shorter one
        // leaves the remaining slots empty.
        ListTag slots = tag.m_128437_("ArmSlots", 10);
        for (int i = 0; i < slots.size() && i < ARM_SLOTS; i++) p.armSlots[i] = ItemStack.m_41712_(slots.m_128728_(i));
        return p;
    }
}
