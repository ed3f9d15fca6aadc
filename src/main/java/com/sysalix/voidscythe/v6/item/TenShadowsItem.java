/*
 * Lets a player pick one of fourteen Ten Shadows moves stored on the item stack, then on use pay
 * chakra to summon the matching shikigami or dismiss summons. NAMES, COSTS and COOLDOWNS line up
 * by index. VARIANTS covers every entry except the last, the dismiss move, which is handled
 * separately. A primary use checks the cooldown, spends chakra and calls TenShadowsSystem,
 * refunding the chakra if that call fails; a secondary use only advances the selection. A format
 * number stored next to the mode lets stacks saved under the older index layout be renumbered the
 * first time their selection is read.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.TenShadowsSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class TenShadowsItem extends Item implements LegendaryAbilityItem {
    private static final String MODE = "TenShadowsMode";
    private static final String MODE_FORMAT = "TenShadowsModeFormat";
    /**
     * Stacks whose MODE_FORMAT is below this value still hold the older numbering and are
     * converted in getSelectedAbilityIndex.
     */
    private static final int CURRENT_MODE_FORMAT = 2;
    private static final String[] NAMES = {
        "Divine Dog: White", "Divine Dog: Black", "Nue", "Toad", "Great Serpent", "Max Elephant",
        "Rabbit Escape", "Round Deer", "Piercing Ox", "Tiger Funeral", "Divine Dog: Totality", "Mahoraga",
        "Merged Beast Agito", "Dismiss Shikigami"
    };
    /**
     * Chakra spent per move, by index. Dismiss Shikigami costs 0 and Mahoraga (index 11) costs 95.
     */
    private static final int[] COSTS = {22, 22, 34, 24, 36, 50, 18, 48, 42, 54, 62, 95, 78, 0};
    private static final int[] COOLDOWNS = {80, 80, 140, 100, 160, 220, 90, 200, 180, 220, 260, 600, 420, 20};
    /**
     * One entry shorter than NAMES: Dismiss Shikigami, the final index, never reaches this array
     * because usePrimary sends it to dismiss.
     */
    private static final TenShadowsSummonEntity.Variant[] VARIANTS = {
        TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE,
        TenShadowsSummonEntity.Variant.DIVINE_DOG_BLACK,
        TenShadowsSummonEntity.Variant.NUE,
        TenShadowsSummonEntity.Variant.TOAD,
        TenShadowsSummonEntity.Variant.GREAT_SERPENT,
        TenShadowsSummonEntity.Variant.MAX_ELEPHANT,
        TenShadowsSummonEntity.Variant.RABBIT_ESCAPE,
        TenShadowsSummonEntity.Variant.ROUND_DEER,
        TenShadowsSummonEntity.Variant.PIERCING_OX,
        TenShadowsSummonEntity.Variant.TIGER_FUNERAL,
        TenShadowsSummonEntity.Variant.DIVINE_DOG_TOTALITY,
        TenShadowsSummonEntity.Variant.MAHORAGA,
        TenShadowsSummonEntity.Variant.MERGED_BEAST_AGITO
    };

    public TenShadowsItem(Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (player instanceof ServerPlayer sp) {
            if (!LegendaryAccess.isAllowed(sp)) { LegendaryAccess.denyWithMessage(sp); return InteractionResultHolder.m_19100_(stack); }
            // As in the other legendary items, m_6144_ picks between selecting and summoning, and
            // the returned boolean picks the result kind.
            boolean used = sp.m_6144_() ? useSecondary(sp, hand, stack) : usePrimary(sp, hand, stack);
            return used ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int mode = getSelectedAbilityIndex(stack); String name = NAMES[mode];
        if (AbilityCooldowns.isOnCooldown(player, stack, name)) return false;
        // Chakra is taken before anything is spawned. When spendExact fails, the method stops here
        // with no cooldown started.
        if (!ChakraSystem.spendExact(player, COSTS[mode])) return false;
        // The last index dismisses; every other index summons VARIANTS[mode].
        boolean used = mode == NAMES.length - 1 ? TenShadowsSystem.dismiss(player) : TenShadowsSystem.summon(player, VARIANTS[mode]);
        // A failed summon or dismiss refunds the exact cost, so a rejected Mahoraga gives back its
        // 95 and starts no cooldown.
        if (!used) { ChakraSystem.restore(player, COSTS[mode]); return false; }
        AbilityCooldowns.start(player, stack, name, COOLDOWNS[mode]);
        player.m_5661_(Component.m_237113_(name).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        return true;
    }

    /**
     * Steps to the next move; selectAbility wraps 13 back to 0.
     */
    @Override public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) { return selectAbility(player, hand,stack, getSelectedAbilityIndex(stack)+1); }
    @Override public int getAbilityCount(ItemStack stack) { return NAMES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return NAMES[Math.floorMod(index, NAMES.length)]; }
    @Override public int getSelectedAbilityIndex(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Older stacks use the previous numbering: keep index 0, shift every other stored mode up by one
        if (tag.m_128451_(MODE_FORMAT) < CURRENT_MODE_FORMAT) {
            // Old values are reduced modulo 13, the older move count, then shifted: a stored 4
            // becomes 5 and 12 becomes 13 (Dismiss Shikigami), while 0 stays 0. Writing the format
            // back makes this happen once per stack, even when the first read comes from the
            // tooltip.
            int legacy = Math.floorMod(tag.m_128451_(MODE), 13);
            tag.m_128405_(MODE, legacy == 0 ? 0 : legacy + 1);
            tag.m_128405_(MODE_FORMAT, CURRENT_MODE_FORMAT);
        }
        return Math.floorMod(tag.m_128451_(MODE), NAMES.length);
    }
    /**
     * MODE_FORMAT is written together with the index so that a freshly chosen value is never
     * treated as old numbering and shifted again.
     */
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) { int selected=Math.floorMod(index, NAMES.length); stack.m_41784_().m_128405_(MODE, selected); stack.m_41784_().m_128405_(MODE_FORMAT, CURRENT_MODE_FORMAT); player.m_5661_(Component.m_237113_("Ten Shadows: " + NAMES[selected]).m_130940_(ChatFormatting.DARK_PURPLE), true); return true; }
    @Override public boolean m_5812_(ItemStack stack) { return true; }
    /**
     * Reads the selection through getSelectedAbilityIndex, so showing the tooltip can also convert
     * an old stack's tag.
     */
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { tooltip.add(Component.m_237113_("Conjure and command all Ten Shadows shikigami.").m_130940_(ChatFormatting.DARK_PURPLE)); tooltip.add(Component.m_237113_("Move: " + NAMES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.LIGHT_PURPLE)); tooltip.add(Component.m_237113_("Right-click: summon | Sneak right-click / wheel: select").m_130940_(ChatFormatting.DARK_GRAY)); }
}
