/*
 * Sword with five selectable moves that share one item-wide cooldown instead of keeping a cooldown
 * per move. Using it on the server casts the selected move. The selection lives in the stack's tag
 * and is advanced through useSecondary. Each cast hands off to the effect systems or moves the
 * player directly, then puts the whole item on a cooldown chosen by the move's index. Every hit by
 * a server player adds to the Sin Devil Trigger meter.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.DmcExpandedMoves;
import com.sysalix.voidscythe.v6.system.VergilSdtSystem;
import com.sysalix.voidscythe.v6.vfx.JudgementCutEndVfx;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DevilSwordVergilItem extends SwordItem implements LegendaryAbilityItem {
    private static final String TAG = "DevilSwordVergilMove";
    private static final String[] MOVES = {
            "Judgement Cut End", "Mirage Blades", "Void Slash", "Rapid Iaido Combo", "Teleport Strike"
    };

    public DevilSwordVergilItem(Properties p) {
        super(Tiers.NETHERITE, 12, -2.15F, p);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // The cooldown is keyed on the item itself, so after any move every move is blocked until
        // it ends.
        if (player.m_36335_().m_41519_(this)) return false;
        int move = getSelectedAbilityIndex(stack);
        // Case numbers follow the MOVES order; a new move needs a case here and an entry in the
        // cooldown array below.
        switch (move) {
            case 0 -> JudgementCutEndVfx.start(player, 14.0, 34.0F);
            case 1 -> DmcExpandedMoves.mirageFan(player, 8, 34.0F);
            case 2 -> DmcExpandedMoves.worldCut(player);
            case 3 -> {
                DmcExpandedMoves.mirageFan(player, 12, 26.0F);
                // Launches the player along the look direction, scaled by 2.5; the flag set next
                // makes the changed motion take effect for the player.
                player.m_20256_(player.m_20154_().m_82490_(2.5));
                player.f_19864_ = true;
            }
            case 4 -> {
                // The destination is the current position plus 18 times the look vector; looking
                // along +X from (0, 64, 0) lands at (18, 64, 0).
                Vec3 dest = player.m_20182_().m_82549_(player.m_20154_().m_82490_(18.0));
                player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
                // Seventy particles are sent at the arrival point, one block above the feet.
                player.m_284548_().m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 70, 0.6, 1.0, 0.6, 0.2);
            }
        }
        // Indexed by move, so Judgement Cut End locks the item for 420 and Teleport Strike for 55.
        player.m_36335_().m_41524_(this, (new int[]{420, 70, 100, 110, 55})[move]);
        return true;
    }

    @Override public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1);
    }
    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(TAG), MOVES.length); }
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        int move = Math.floorMod(index, MOVES.length);
        stack.m_41784_().m_128405_(TAG, move);
        player.m_5661_(Component.m_237113_(MOVES[move]), true);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        // This path checks neither sneaking nor access, and it returns the same result whether or
        // not the cast happened.
        if (!level.f_46443_ && user instanceof ServerPlayer player) usePrimary(player, hand, stack);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Each hit adds 22 to the meter, however much damage it deals.
        if (attacker instanceof ServerPlayer player) VergilSdtSystem.addMeter(player, 22.0F);
        return super.m_7579_(stack, target, attacker);
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Yamato awakened by a full Sin Devil Trigger gauge.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("V: return to Yamato and leave Sin Devil Trigger").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
