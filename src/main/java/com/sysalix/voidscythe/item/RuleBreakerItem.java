/*
 * Netherite-tier sword that, in the hands of a player allowed by LegendaryAccess, calls
 * CommandSealContractManager.severByRuleBreaker. Right-click goes through usePrimary: it is
 * blocked by a 480-tick cooldown, passes 16.0F, and starts the cooldown and plays a sound only
 * when severing succeeds. A melee hit passes 18.0F with no cooldown check and ignores the result.
 * The overrides report the item as not damageable.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class RuleBreakerItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * Cooldown key for the right-click ability.
     */
    private static final String SEVER = "Contract Severance";

    public RuleBreakerItem(Item.Properties properties) {
        // Adds 13 attack damage and -1.2 speed on top of the netherite tier values.
        super(Tiers.NETHERITE, 13, -1.2F, properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        // A disallowed player simply fails, without a denial message.
        if (player instanceof ServerPlayer serverPlayer && LegendaryAccess.isAllowed(serverPlayer)) {
            boolean severed = usePrimary(serverPlayer, hand, stack);
            return severed ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Checked first, so no severing is attempted while cooling down.
        if (AbilityCooldowns.isOnCooldown(player, stack, SEVER)) return false;
        boolean severed = CommandSealContractManager.severByRuleBreaker(player, 16.0F);
        if (severed) {
            // Only a successful severing starts the cooldown, so a failed attempt can be retried
            // at once.
            AbilityCooldowns.start(player, stack, SEVER, 480);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 0.55F);
        }
        return severed;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The hit path has no cooldown and ignores the result, so every qualifying hit tries
        // again; the normal sword handling in super still runs.
        if (attacker instanceof ServerPlayer player && LegendaryAccess.isAllowed(player)) {
            CommandSealContractManager.severByRuleBreaker(player, 18.0F);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * Always false, so the stack never takes wear damage.
     */
    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Severs active Servant Contracts and punishes the Master.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Right-click or strike while contracted as a Servant.").m_130940_(ChatFormatting.GRAY));
    }
}
