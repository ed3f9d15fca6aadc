/*
 * Provides a single-stack item that spends itself on one of three wishes, selected by an index
 * stored in the stack's tag under MODE_TAG. A use either advances the selection (cycle, when
 * sp.m_6144_() is true or through useSecondary) or calls usePrimary, which checks LegendaryAccess
 * and runs grantWish. A granted wish removes one item unless player.m_150110_().f_35937_ is set.
 * grantWish dispatches on the index to CommandSealsItem, CommandSealContractManager or the
 * cooldown managers. It shows particles, a sound and a chat message only when the wish succeeds.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class HolyGrailItem extends Item implements LegendaryAbilityItem {
    private static final String MODE_TAG = "HolyGrailWish";

    /**
     * The index must line up with grantWish's switch cases; the name is only used in messages and
     * the tooltip.
     */
    private static final Wish[] WISHES = new Wish[] {
            new Wish("Restore Command Seals"),
            new Wish("Servant Empowerment"),
            new Wish("Reality Marble Recovery")
    };

    public HolyGrailItem(Item.Properties properties) {
        super(properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);

        if (!LegendaryAccess.isAllowed(sp)) return InteractionResultHolder.m_19100_(stack);

        if (sp.m_6144_()) {
            cycle(sp, stack);
            return InteractionResultHolder.m_19090_(stack);
        }

        boolean used = usePrimary(sp, hand, stack);
        return used ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        boolean used = grantWish(player, stack);
        // Shrinks the stack only after a granted wish, so a failed wish (no seals or no contract)
        // keeps the item and can be retried.
        if (used && !player.m_150110_().f_35937_) stack.m_41774_(1);
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        cycle(player, stack);
        return true;
    }

    private static boolean grantWish(ServerPlayer player, ItemStack stack) {
        int mode = currentMode(stack);
        boolean granted = switch (mode) {
            case 0 -> {
                // If no seals are refilled, a red action-bar message is shown and the item is not
                // consumed.
                boolean filled = CommandSealsItem.refillHeldOrInventory(player);
                if (!filled) {
                    player.m_5661_(
                            Component.m_237113_("No Command Seals found.").m_130940_(ChatFormatting.RED),
                            true);
                }
                yield filled;
            }
            // Gives the contracted servant four effects, each lasting 20 * 300 = 6000 ticks (300
            // seconds), at amplifiers 4, 3, 3 and 2. With no servant, a message is shown and the
            // wish returns false.
            case 1 -> CommandSealContractManager.servant(player)
                    .map(servant -> {
                        int duration = 20 * 300;
                        servant.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, 4, true, true, true));
                        servant.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration, 3, true, true, true));
                        servant.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration, 3, true, true, true));
                        servant.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, 2, true, true, true));
                        servant.m_5661_(
                                Component.m_237113_("The Grail empowers your contract.").m_130940_(ChatFormatting.GOLD),
                                false);
                        return true;
                    })
                    .orElseGet(() -> {
                        player.m_5661_(
                                Component.m_237113_("No Servant Contract is active.").m_130940_(ChatFormatting.RED),
                                true);
                        return false;
                    });
            case 2 -> {
                // Calls clearAll on AbilityCooldowns and resetCooldowns on
                // UnlimitedBladeWorksManager for the player. It then yields true whether or not
                // anything was on cooldown, so this wish always consumes the item.
                AbilityCooldowns.clearAll(player);
                UnlimitedBladeWorksManager.resetCooldowns(player);
                player.m_5661_(
                        Component.m_237113_("Reality Marble strain washed away.").m_130940_(ChatFormatting.GOLD),
                        true);
                yield true;
            }
            default -> false;
        };

        // Particles, sound and the bold wish name appear only for a granted wish, using the index
        // read before the switch.
        if (granted) {
            player.m_284548_().m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                    110, 0.85, 1.0, 0.85, 0.12);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11860_,
                    SoundSource.PLAYERS, 1.0F, 1.55F);
            player.m_5661_(
                    Component.m_237113_("Holy Grail Wish: " + WISHES[mode].name).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    false);
        }
        return granted;
    }

    private static void cycle(ServerPlayer player, ItemStack stack) {
        // Wraps from the last wish back to the first, so 2 becomes 0.
        int next = (currentMode(stack) + 1) % WISHES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(
                Component.m_237113_("Holy Grail: " + WISHES[next].name).m_130940_(ChatFormatting.GOLD),
                true);
    }

    private static int currentMode(ItemStack stack) {
        // floorMod keeps any stored value within 0..2: -1 becomes 2 and 5 becomes 2.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), WISHES.length);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A single-use wish vessel.").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Wish: " + WISHES[currentMode(stack)].name).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Sneak right-click: choose wish. Right-click: grant wish.")
                .m_130940_(ChatFormatting.GRAY));
    }

    private record Wish(String name) {
    }
}
