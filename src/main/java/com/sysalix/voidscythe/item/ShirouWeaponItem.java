/*
 * A paired sword item whose use actions run one of seven moves, picked by an index stored in the
 * stack's tag. currentMode reads that index, and useSecondary or selectAbility rewrite it. Plain
 * use checks access, the dual-blade requirement and a per-move cooldown before dispatching to
 * ShirouProjectionSystem or UnlimitedBladeWorksManager. Swap replaces the pair with an Archer's
 * Bow that carries over the blade's tag.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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

/**
 * Paired projection blade with a selectable move set.
 *
 * Use runs the selected move (both blades must be held); sneak-use cycles to the next move.
 * Swap turns the pair into Archer's Bow.
 */
public class ShirouWeaponItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * Tag key for the selected move index. It is always read through currentMode, which wraps the
     * value into range.
     */
    private static final String MODE_TAG = "ShirouBladeMode";

    /**
     * kanshou picks the tooltip color text, and overedge raises base damage from 18 to 27 in the
     * constructor.
     */
    public enum Blade {
        KANSHOU(true, false),
        BAKUYA(false, false),
        KANSHOU_OVEREDGE(true, true),
        BAKUYA_OVEREDGE(false, true);

        public final boolean kanshou;
        public final boolean overedge;

        Blade(boolean kanshou, boolean overedge) {
            this.kanshou = kanshou;
            this.overedge = overedge;
        }
    }

    /**
     * name is both the text shown to the player and the key under which AbilityCooldowns tracks
     * the move. cooldownTicks is its base length.
     */
    private record Move(String name, int cooldownTicks) {
    }

    /**
     * Array order must match the case numbers in usePrimary. Reordering entries alone would run
     * one move under another move's name and cooldown.
     */
    private static final Move[] MOVES = new Move[]{
            new Move("Kanshou and Bakuya Combo", 100),
            new Move("Overedge", 500),
            new Move("Crane Wing Three-Realm", 600),
            new Move("Projected Sword Volley", 240),
            new Move("Rho Aias", 700),
            new Move("Sword Replication", 400),
            new Move("Unlimited Blade Works", 3600)
    };

    public final Blade blade;

    public ShirouWeaponItem(Blade blade, Item.Properties properties) {
        super(Tiers.NETHERITE, blade.overedge ? 27 : 18, -1.70F,
                properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
        this.blade = blade;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client nothing runs, and only the server side decides the outcome.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (player instanceof ServerPlayer serverPlayer) {
            // Sneaking cycles the move instead of using it. Each branch turns its boolean into a
            // different result holder.
            if (serverPlayer.m_6144_()) {
                return useSecondary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
            }
            return usePrimary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        // A non-ServerPlayer on the server side reaches here without any ability running.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        if (!ShirouProjectionSystem.hasDualBlades(player)) {
            ShirouProjectionSystem.requireDualBlades(player);
            return false;
        }

        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // The cooldown is checked before the move runs and is keyed by this move's name on this
        // stack. A move on cooldown fails silently here.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) return false;

        // currentMode always yields 0–6, so default only completes the switch.
        boolean used = switch (mode) {
            case 0 -> ShirouProjectionSystem.dualBladeCombo(player);
            case 1 -> ShirouProjectionSystem.overedge(player);
            case 2 -> ShirouProjectionSystem.craneWing(player);
            case 3 -> ShirouProjectionSystem.projectedVolley(player);
            case 4 -> ShirouProjectionSystem.rhoAias(player);
            case 5 -> ShirouProjectionSystem.swordReplication(player);
            case 6 -> UnlimitedBladeWorksManager.toggle(player);
            default -> false;
        };

        // Unlimited Blade Works is a toggle and starts no cooldown here
        if (used) {
            // The cooldown starts only when the move reports success. The base length passes
            // through adjustCooldown, which may change it.
            if (mode != 6) AbilityCooldowns.start(player, stack, move.name, UnlimitedBladeWorksManager.adjustCooldown(player, move.cooldownTicks));
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        // Wraps from the last move (6) back to 0.
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Shirou: " + MOVES[next].name).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        if (!ShirouProjectionSystem.hasDualBlades(player)) {
            ShirouProjectionSystem.requireDualBlades(player);
            return false;
        }

        ItemStack bow = new ItemStack(ModItems.ARCHERS_BOW.get());
        // Copying the tag keeps the stored mode index and any other stack data with the bow.
        if (stack.m_41782_()) bow.m_41751_(stack.m_41783_().m_6426_());
        // The bow always goes to the main hand and the off hand is emptied, whichever hand
        // triggered the swap. Together these remove both blades checked above.
        player.m_21008_(InteractionHand.MAIN_HAND, bow);
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // Marks the inventory changed after the hand slots were overwritten.
        player.m_150109_().m_6596_();
        player.m_5661_(Component.m_237113_("Archer's Bow").m_130940_(ChatFormatting.AQUA), true);
        ShirouProjectionSystem.formParticles(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D));
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An out-of-range index returns an empty name instead of throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // A bad index fails without touching the tag or sending a message.
        if (index < 0 || index >= MOVES.length) return false;
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Shirou: " + MOVES[index].name).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The extra on-hit effect applies only to allowed server players. The super call below
        // still runs for every attacker.
        if (attacker instanceof ServerPlayer player && LegendaryAccess.isAllowed(player)) {
            ShirouProjectionSystem.onBladeHit(player, target);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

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
        tooltip.add(Component.m_237113_(blade.kanshou ? "Paired black projection blade." : "Paired white projection blade.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Hold Kanshou and Bakuya together. F: Archer's Bow. Left Alt: ability wheel.").m_130940_(ChatFormatting.DARK_AQUA));
        // A stack with no stored mode reads as 0, so it shows the first move.
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name).m_130940_(ChatFormatting.AQUA));
    }

    private static int currentMode(ItemStack stack) {
        // floorMod keeps any stored value in 0–6. For example, -1 becomes 6 and 9 becomes 2, and a
        // missing key reads as 0.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }
}
