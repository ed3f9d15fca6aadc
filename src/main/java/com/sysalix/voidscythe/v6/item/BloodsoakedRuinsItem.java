/*
 * Polearm-style sword whose five moves draw on a per-stack Lunar Energy value, kept in the item's
 * tag between 0 and 100. Energy starts full and refills by one on every twentieth tick of the
 * holder's tick count. It is spent only after the selected move casts successfully, and each move
 * also has its own cooldown. Hits made by a server player are passed to the system for the
 * lunar-charged effect. The energy is also shown as a bar whose width follows it.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.BloodsoakedRuinsSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class BloodsoakedRuinsItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * These keys are public so other code can use the same tag keys; of them, only ENERGY is read
     * or written in this class.
     */
    public static final String ENERGY = "BloodsoakedLunarEnergy";
    public static final String REQUIEM_UNTIL = "BloodsoakedRequiemUntil";
    public static final String TRIBUTE_UNTIL = "BloodsoakedTributeUntil";
    public static final String ENERGY_RESTORE_AT = "BloodsoakedEnergyRestoreAt";
    private static final String SELECTED = "BloodsoakedMove";
    private static final String[] MOVES = {
            "Manifest Flame", "Northland Spearstorm", "Lunar Thundercloud",
            "Thunderous Symphony", "Ancient Ritual: Cometh the Night"
    };
    /**
     * Parallel to MOVES by index: Manifest Flame costs 15 energy and the final ritual costs 60,
     * more than half the 100 cap.
     */
    private static final int[] COSTS = {15, 20, 25, 30, 60};
    private static final int[] COOLDOWNS = {200, 80, 220, 140, 400};

    public BloodsoakedRuinsItem(Properties properties) {
        super(Tiers.NETHERITE, 7, -2.70F, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Client calls return success without acting; energy and cooldowns change only on the
        // server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer server)) return InteractionResultHolder.m_19098_(stack);
        if (!LegendaryAccess.isAllowed(server)) {
            LegendaryAccess.denyWithMessage(server);
            return InteractionResultHolder.m_19100_(stack);
        }
        boolean result = server.m_6144_() ? useSecondary(server, hand, stack) : usePrimary(server, hand, stack);
        return result ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int selected = getSelectedAbilityIndex(stack);
        String move = MOVES[selected];
        // A move on cooldown fails silently, before energy is even read.
        if (AbilityCooldowns.isOnCooldown(player, stack, move)) return false;

        int energy = getEnergy(stack);
        // With 20 energy and the third move selected (cost 25), the player sees "Not enough Lunar
        // Energy (20/25)" and nothing is spent.
        if (energy < COSTS[selected]) {
            player.m_5661_(Component.m_237113_("Not enough Lunar Energy (" + energy + "/" + COSTS[selected] + ")")
                    .m_130940_(ChatFormatting.AQUA), true);
            return false;
        }
        // Energy is deducted only after this returns true, so a failed cast costs nothing and
        // starts no cooldown.
        if (!BloodsoakedRuinsSystem.cast(player, stack, selected)) return false;

        // Uses the energy value read before the cast; with 40 energy and a cost of 30, the stack
        // is left with 10.
        setEnergy(stack, energy - COSTS[selected]);
        AbilityCooldowns.start(player, stack, move, COOLDOWNS[selected]);
        player.m_5661_(Component.m_237113_(move).m_130944_(ChatFormatting.BLUE, ChatFormatting.BOLD), true);
        return true;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1);
    }

    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length); }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        int selected = Math.floorMod(index, MOVES.length);
        stack.m_41784_().m_128405_(SELECTED, selected);
        player.m_5661_(Component.m_237113_("Bloodsoaked Ruins: " + MOVES[selected]).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Only server-player attackers trigger the lunar-charged hit; the normal sword hit result
        // is still returned.
        if (attacker instanceof ServerPlayer player) BloodsoakedRuinsSystem.lunarChargedHit(player, stack, target);
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Runs only on the server. The check tickCount % 20 == 0 lets it fire once every 20 ticks,
        // so refilling from 0 to 100 takes 100 such ticks, and nothing is added once the cap is
        // reached.
        if (!level.f_46443_ && entity.f_19797_ % 20 == 0 && getEnergy(stack) < 100) {
            setEnergy(stack, getEnergy(stack) + 1);
        }
    }

    /**
     * Reading also writes: a stack with no ENERGY tag is given 100 first, so new stacks start
     * full. The stored value is clamped to 0..100 when read.
     */
    public static int getEnergy(ItemStack stack) {
        if (!stack.m_41784_().m_128441_(ENERGY)) stack.m_41784_().m_128405_(ENERGY, 100);
        return Math.max(0, Math.min(100, stack.m_41784_().m_128451_(ENERGY)));
    }

    /**
     * Clamps on write, so callers may pass values outside the range; -5 is stored as 0 and 120 as
     * 100.
     */
    public static void setEnergy(ItemStack stack, int value) {
        stack.m_41784_().m_128405_(ENERGY, Math.max(0, Math.min(100, value)));
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }
    /**
     * The bar shows only while energy is below the cap.
     */
    @Override public boolean m_142522_(ItemStack stack) { return getEnergy(stack) < 100; }
    /**
     * Scales energy to a width from 0 to 13: 50 energy gives round(6.5) = 7, and 100 gives 13.
     */
    @Override public int m_142158_(ItemStack stack) { return Math.round(13.0F * getEnergy(stack) / 100.0F); }
    @Override public int m_142159_(ItemStack stack) { return 0x36C8FF; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A mournful polearm pulsing with lunar lightning.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("made for Nightowl/Quillby").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.AQUA));
        // Reading energy here can create the ENERGY tag on a stack that is only being displayed.
        tooltip.add(Component.m_237113_("Lunar Energy: " + getEnergy(stack) + "/100").m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237113_("Right-click: cast  |  Sneak + right-click: switch").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Wet targets trigger Lunar-Charged and Requiem of Ruin.").m_130940_(ChatFormatting.GRAY));
    }
}
