/*
 * A netherite-tier sword that, on the server, either starts the Enuma Elish ability or replaces
 * itself with the Key to the Gate of Babylon item. A right-click while sneaking transforms it, and
 * any other right-click runs the primary ability. That ability starts a 700-tick cooldown only
 * when LegendaryAbilities reports that it began. Secondary use always transforms. Every path
 * checks LegendaryAccess first and stops with a denial message when access is refused.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class EaItem extends SwordItem implements LegendaryAbilityItem {
    public EaItem(Properties properties) {
        // Attack damage bonus 28 and speed modifier -2.6 on top of the netherite tier; the rarity
        // on the passed properties is forced to EPIC.
        super(Tiers.NETHERITE, 28, -2.6F, properties.m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }

            if (serverPlayer.m_6144_()) {
                transformToKey(serverPlayer, hand, stack);
            } else {
                usePrimary(serverPlayer, hand, stack);
            }
            // The result carries the stack now in the hand, which after a transform is the new key
            // rather than the sword.
            return InteractionResultHolder.m_19096_(serverPlayer.m_21120_(hand));
        }

        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        // The cooldown is checked under the ability name before the ability is attempted.
        if (AbilityCooldowns.isOnCooldown(player, stack, "Enuma Elish")) {
            return false;
        }

        boolean started = LegendaryAbilities.startEnumaElish((ServerLevel) player.m_9236_(), player);
        // A failed start sets no cooldown, so the player can retry at once.
        if (started) {
            AbilityCooldowns.start(player, stack, "Enuma Elish", 700);
        }
        return started;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        return transformToKey(player, hand, stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Glint is always shown.
        return true;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.ea.tooltip").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        tooltip.add(Component.m_237115_("item.voidscythe.ea.tooltip_2").m_130940_(ChatFormatting.DARK_RED));
    }

    // Swaps the held item for the key, carrying over its tag without "Unbreakable".
    private static boolean transformToKey(ServerPlayer player, InteractionHand hand, ItemStack oldStack) {
        // A sword with no tag produces a bare key; otherwise the key gets a copy of the tag, so
        // the old stack's tag is left unchanged.
        ItemStack newStack = new ItemStack(ModItems.KEY_TO_GATE_OF_BABYLON.get());
        CompoundTag tag = oldStack.m_41783_();
        if (tag != null) {
            CompoundTag copy = tag.m_6426_();
            copy.m_128473_("Unbreakable");
            newStack.m_41751_(copy);
        }

        // The sword in that hand is replaced outright, so it is gone after the swap.
        player.m_21008_(hand, newStack);
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.EA_TRANSFORM.get(), SoundSource.PLAYERS, 1.0F, 0.82F);
        // The transform burst is centred one block above the player's position.
        LegendaryAbilities.spawnTransformBurst(player.m_284548_(), player.m_20182_().m_82520_(0.0, 1.0, 0.0), false);
        return true;
    }
}
