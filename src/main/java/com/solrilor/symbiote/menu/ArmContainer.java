/*
 * Exposes the profile's armSlots array directly as a Container, so every read and write lands in
 * the shared profile rather than a copy. Of the mutators, only the split path calls m_6596_, which
 * calls m_77762_ on the level's tracker and syncs the owning player.
 */
package com.solrilor.symbiote.menu;

import com.solrilor.symbiote.network.ModNetwork;
import com.solrilor.symbiote.tracker.SymbioteProfile;
import com.solrilor.symbiote.tracker.SymbioteTracker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Server-side container that reads/writes {@link SymbioteProfile#armSlots}. */
public class ArmContainer implements Container {
    /**
     * Held by reference; every slot method indexes this profile's armSlots, so that array's length
     * fixes the slot count.
     */
    private final SymbioteProfile profile;
    private final ServerLevel level;
    private final ServerPlayer player;

    public ArmContainer(SymbioteProfile profile, ServerLevel level, ServerPlayer player) {
        this.profile = profile;
        this.level = level;
        this.player = player;
    }

    @Override public int m_6643_() { return profile.armSlots.length; }

    @Override public boolean m_7983_() {
        for (ItemStack s : profile.armSlots) if (!s.m_41619_()) return false;
        return true;
    }

    @Override public ItemStack m_8020_(int slot) {
        // Out-of-range indexes return ItemStack.f_41583_ instead of throwing; m_8016_ follows the
        // same rule.
        if (slot < 0 || slot >= profile.armSlots.length) return ItemStack.f_41583_;
        return profile.armSlots[slot];
    }

    @Override public ItemStack m_7407_(int slot, int amount) {
        // A bad index, a slot whose stack reports m_41619_, or a non-positive amount all return
        // f_41583_ without touching the slot.
        if (slot < 0 || slot >= profile.armSlots.length || profile.armSlots[slot].m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack split = profile.armSlots[slot].m_41620_(amount);
        // When the split takes the whole stack, say 5 from a stack of 5, the slot is reset to
        // f_41583_.
        if (profile.armSlots[slot].m_41619_()) profile.armSlots[slot] = ItemStack.f_41583_;
        if (!split.m_41619_()) m_6596_();
        return split;
    }

    @Override public ItemStack m_8016_(int slot) {
        if (slot < 0 || slot >= profile.armSlots.length) return ItemStack.f_41583_;
        ItemStack removed = profile.armSlots[slot];
        profile.armSlots[slot] = ItemStack.f_41583_;
        return removed;
    }

    @Override public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < profile.armSlots.length) {
            profile.armSlots[slot] = stack;
            // The stack is stored first and then trimmed in place, so the slot and the caller's
            // reference both see the capped count; with a limit of 64, a count of 80 becomes 64.
            if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        }
    }

    @Override public void m_6596_() {
        SymbioteTracker.get(level).m_77762_();
        ModNetwork.syncToPlayer(level, player);
    }

    /**
     * Only the player this container was built for, and only while m_213877_ is false for it.
     */
    @Override public boolean m_6542_(Player player) { return player == this.player && !this.player.m_213877_(); }

    @Override public void m_6211_() {
        for (int i = 0; i < profile.armSlots.length; i++) profile.armSlots[i] = ItemStack.f_41583_;
    }
}
