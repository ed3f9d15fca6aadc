/*
 * Keeps a list of named moves selectable on an item stack and turns a player's use of the item
 * into casting, cooldowns or mode switching. The selected index is stored in the stack's tag under
 * SELECTED and is always reduced modulo the move count before use. A primary use casts the
 * selected move through RimuruReleaseSystem and starts its cooldown only when the cast succeeds. A
 * secondary use (taken when m_6144_ is true, the tooltip's sneak right-click) either cycles a mode
 * kept in the same tag or moves the selection on. RimuruReleaseSystem.inventoryTick receives the
 * stack for a ServerPlayer holder.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.RimuruReleaseSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class RimuruReleaseItem extends Item implements LegendaryAbilityItem {
    private static final String SELECTED = "RimuruReleaseMove";
    public static final String[] MOVES = {
        "Raphael: Future Attack Prediction","Raphael: Analytical Appraisal", "Raphael: Analysis", "Raphael: Refining", "Raphael: Integration", "Raphael: Recon", "Raphael: Alteration",
        "Beelzebuth: Soul Devour", "Beelzebuth: Predation", "Beelzebuth: Gluttonous Darkness", "Beelzebuth: Imaginary Space", "Beelzebuth: Mimicry", "Beelzebuth: Corrosion", "Beelzebuth: Soul Steal", "Beelzebuth: Food Chain", "Beelzebuth: Imaginary Space Isolation",
        "Megiddo: Single Target", "Megiddo: Autonomous",
        "Universal Mimicry: Slime Form"
    };
    /**
     * Cooldown per move, matched to MOVES by position: both arrays have 19 entries, and a move
     * added to MOVES without a value here would throw in usePrimary. For example, Megiddo:
     * Autonomous is index 17, so its cooldown is 500.
     */
    private static final int[] COOLDOWNS = {180, 30, 80, 60, 160, 80, 100, 180,100,160, 20,20, 80, 180, 120, 60, 200, 500, 20};

    public RimuruReleaseItem(Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand); if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        // Access is checked before either use, so a denied player gets a message and the fail
        // result without any cooldown or selection change. The boolean from the chosen use decides
        // which of the two result kinds is returned.
        if (player instanceof ServerPlayer sp) { if (!LegendaryAccess.isAllowed(sp)) { LegendaryAccess.denyWithMessage(sp); return InteractionResultHolder.m_19100_(stack); } boolean used = sp.m_6144_() ? useSecondary(sp, hand, stack) : usePrimary(sp, hand, stack); return used ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack); }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // The cooldown check comes first and the cast second. The cooldown and the Ciel message
        // follow only when cast returns true, so a failed cast starts no cooldown and can be
        // retried at once.
        int selected = getSelectedAbilityIndex(stack); String move = MOVES[selected];
        if (AbilityCooldowns.isOnCooldown(player, stack, move)) return false;
        if (!RimuruReleaseSystem.cast(player, stack, selected)) return false;
        AbilityCooldowns.start(player, stack, move, COOLDOWNS[selected]);
        RimuruReleaseSystem.ciel(player, move + " activated.", true); return true;
    }

    @Override public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
      int selected = getSelectedAbilityIndex(stack);

// On Analytical Appraisal (index 1), a secondary use cycles RaphaelAnalysisMode through 0, 1, 2
// and leaves the selection as it is. floorMod keeps any stored value in range: a stored 2 gives
// (2+1) mod 3 = 0, which shows "Both".
if (selected == 1) {
    int mode = Math.floorMod(stack.m_41784_().m_128451_("RaphaelAnalysisMode") + 1, 3);
    stack.m_41784_().m_128405_("RaphaelAnalysisMode", mode);
    player.m_5661_(Component.m_237113_("Analytical Appraisal: " + new String[]{"Both","Entities","Blocks"}[mode]).m_130940_(ChatFormatting.DARK_AQUA),true);
    return true;
}
// On Predation (index 8), a secondary use cycles PredationBlockMode through four modes. A stored 3
// ("Everything") gives (3+1) mod 4 = 0, which shows "Entities".
if (selected == 8) {
    int mode = Math.floorMod(stack.m_41784_().m_128451_("PredationBlockMode")+1,4);
    stack.m_41784_().m_128405_("PredationBlockMode", mode);
    player.m_5661_(Component.m_237113_("Predation target mode: "+new String[]{"Entities","Blocks","Fluids","Everything"}[mode]).m_130940_(ChatFormatting.DARK_AQUA),true);
    return true;
}
if (selected == 9) {
    // Cycles 3..8; anything outside that range restarts at 3
    int size = stack.m_41784_().m_128451_("GluttonousDarknessSize");
    // A stored 0 becomes 3, 7 becomes 8, and 8 wraps back to 3.
    size = size >= 3 && size < 8 ? size + 1 : 3;
    stack.m_41784_().m_128405_("GluttonousDarknessSize", size);
    player.m_5661_(Component.m_237113_("Gluttonous Darkness size: " + size).m_130940_(ChatFormatting.DARK_PURPLE),true);
    return true;
}
// Mimicry (index 11) hands the secondary use to cycleMimicForm only once the tag has
// RimuruMimicCatalog, and returns its result unchanged. Without that entry, control falls through
// and the selection advances like any other move.
if (getSelectedAbilityIndex(stack) == 11 && stack.m_41784_().m_128441_("RimuruMimicCatalog")) {
    return RimuruReleaseSystem.cycleMimicForm(player, stack);
}
// Advances the selection; selectAbility wraps the index, so the last move (18) goes back to 0.
return selectAbility(player, hand,stack, getSelectedAbilityIndex(stack)+1);
    }

    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    /**
     * floorMod maps any stored int, including a negative one, to a valid index: -1 gives 18 and 19
     * gives 0.
     */
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length); }
    /**
     * Stores the wrapped index, announces the move through cielSelection and always reports
     * success.
     */
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) { int selected=Math.floorMod(index, MOVES.length); stack.m_41784_().m_128405_(SELECTED, selected); cielSelection(player, MOVES[selected]); return true; }
    private static void cielSelection(ServerPlayer player, String move) { player.m_5661_(Component.m_237113_("《Ciel》 Selected: " + move).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true); }

    @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
       
super.m_6883_(stack, level, entity, slot, selected);
// The slot argument is never read, so RimuruReleaseSystem.inventoryTick runs whichever slot holds
// the stack, which matches the tooltip's claim about the whole inventory.
if (!level.f_46443_ && entity instanceof ServerPlayer sp) {
    RimuruReleaseSystem.inventoryTick(sp, stack);
}
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {

tooltip.add(Component.m_237113_("The impossible culmination of Rimuru's analyzed authorities.").m_130940_(ChatFormatting.DARK_AQUA));
tooltip.add(Component.m_237113_("Ciel remains active while this item is anywhere in your inventory.").m_130940_(ChatFormatting.AQUA));
tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.LIGHT_PURPLE));
        String form = RimuruReleaseSystem.storedFormName(stack);
// An empty name from storedFormName means no form is stored, and the line is left out.
if (!form.isEmpty()) tooltip.add(Component.m_237113_("Analyzed form: " + form).m_130940_(ChatFormatting.GREEN));
tooltip.add(Component.m_237113_("Right-click: use | Sneak right-click / wheel: select").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
