/*
 * Makes a bow that fires projected swords and that also has five selectable moves, each with a
 * cooldown. Use is gated by LegendaryAccess on the server. Charging and releasing fires a sword
 * whose values grow with the draw time, up to one second. usePrimary runs the selected move and
 * starts its cooldown after any adjustment by UnlimitedBladeWorksManager. useSecondary and
 * selectAbility change the move index stored in the stack tag. useSwap replaces the bow in the
 * player's hands with the Kanshou and Bakuya items, copying over the bow's tag.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModItems;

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
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ArcherBowItem extends BowItem implements LegendaryAbilityItem {
    private static final String MODE_TAG = "ArcherBowMode";

    /**
     * The index of each move here must match its case in the usePrimary switch. Cooldowns are in
     * ticks, for example 20 * 12 = 240 ticks, or 12 seconds.
     */
    private static final Move[] MOVES = {
        new Move("Projected Sword Volley", 20 * 12),
        new Move("Broken Phantasm", 20 * 45),
        new Move("Rho Aias", 20 * 35),
        new Move("Caladbolg Spiral Sword", 20 * 38),
        new Move("Unlimited Blade Works", 20 * 180)
    };

    public ArcherBowItem(Item.Properties properties) {
        // The properties set a stack size of 1, durability 2048, fire resistance and epic rarity.
        super(properties.m_41487_(1).m_41503_(2048).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Access is checked only on the server, where a denied player gets a message and a failed
        // result.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && !LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Draw is started in both hands' case; the shot itself happens on release.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof ServerPlayer player) || level.f_46443_ || !LegendaryAccess.isAllowed(player)) {
            return;
        }

        // The use duration is fixed at 72000, so the ticks held are 72000 minus the time left.
        int usedTicks = this.m_8105_(stack) - timeLeft;
        // Releases shorter than 6 ticks fire nothing.
        if (usedTicks < 6) {
            return;
        }

        // power reaches 1 at 20 ticks. At 10 ticks, power 0.5 gives arguments of 55.0, 68.0 and
        // 2.2; at full draw they are 72.0, 78.0 and 2.6.
        float power = Math.min(1.0F, usedTicks / 20.0F);
        ShirouProjectionSystem.fireBowSword(player, 38.0F + power * 34.0F, false, 58.0 + power * 20.0, 1.8 + power * 0.8);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.45F);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        int mode = currentMode(stack);
        Move move = MOVES[mode];
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        boolean used = switch (mode) {
            case 0 -> ShirouProjectionSystem.projectedVolley(player);
            case 1 -> ShirouProjectionSystem.brokenPhantasm(player);
            case 2 -> ShirouProjectionSystem.rhoAias(player);
            case 3 -> ShirouProjectionSystem.caladbolg(player);
            case 4 -> UnlimitedBladeWorksManager.toggle(player);
            default -> false;
        };
        // Unlimited Blade Works (mode 4) is a toggle and gets no cooldown here. Every other move's
        // base cooldown goes through adjustCooldown before it starts.
        if (used && mode != 4) {
            AbilityCooldowns.start(player, stack, move.name, UnlimitedBladeWorksManager.adjustCooldown(player, move.cooldownTicks));
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        // The index wraps, so from Unlimited Blade Works (index 4) the next move is index 0.
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Archer's Bow: " + MOVES[next].name).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        // Both blades get a copy of the bow's whole tag, including its mode entry.
        ItemStack bakuya = new ItemStack(ModItems.BAKUYA.get());
        ItemStack kanshou = new ItemStack(ModItems.KANSHOU.get());
        if (stack.m_41782_()) {
            bakuya.m_41751_(stack.m_41783_().m_6426_());
            kanshou.m_41751_(stack.m_41783_().m_6426_());
        }

        if (hand != InteractionHand.MAIN_HAND && !player.m_21205_().m_41619_()) {
            // Bow is in the off hand and the main hand is occupied: replace the bow, keep the main-hand item
            player.m_21008_(hand, bakuya);
            // If the inventory has no room, Kanshou is dropped into the world.
            if (!player.m_150109_().m_36054_(kanshou)) {
                player.m_36176_(kanshou, false);
            }
        } else {
            // Overwrites both hands; an off-hand item goes to the inventory, or is dropped if that is full.
            ItemStack offhand = hand == InteractionHand.MAIN_HAND ? player.m_21120_(InteractionHand.OFF_HAND).m_41777_() : ItemStack.f_41583_;
            player.m_21008_(InteractionHand.MAIN_HAND, bakuya);
            player.m_21008_(InteractionHand.OFF_HAND, kanshou);
            if (!offhand.m_41619_()) {
                // Adding to the inventory shrinks the copy by what fits, so only the part left
                // over is dropped.
                player.m_150109_().m_36054_(offhand);
                if (!offhand.m_41619_()) {
                    player.m_36176_(offhand, false);
                }
            }
        }

        // The inventory is marked changed after the hands are replaced.
        player.m_150109_().m_6596_();
        player.m_5661_(Component.m_237113_("Kanshou and Bakuya").m_130940_(ChatFormatting.AQUA), true);
        // The particles appear one block above the player's feet.
        ShirouProjectionSystem.formParticles(player.m_284548_(), player.m_20182_().m_82520_(0.0, 1.0, 0.0));
        return true;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // Indices outside 0..4 give an empty name instead of wrapping.
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        // An out-of-range index is refused and the stored mode is left as it was.
        if (index < 0 || index >= MOVES.length) {
            return false;
        }
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Archer's Bow: " + MOVES[index].name).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Projected bow that fires swords instead of arrows.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Right click: projected sword. F: return to Kanshou and Bakuya.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name).m_130940_(ChatFormatting.AQUA));
    }

    private static int currentMode(ItemStack stack) {
        // Reading the mode creates the stack's tag if it is missing. A missing entry reads as 0,
        // and any stored value is wrapped into 0..4.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private record Move(String name, int cooldownTicks) {
    }
}
