/*
 * Kunai with six moves stored in a table, selected by a mode index kept in the stack's tag.
 * Right-click runs the selected move, sneak-right-click steps back one mode, and useSecondary and
 * useSwap step through modes. usePrimary places a marker when sneaking and otherwise returns to
 * the marker. Each move passes LegendaryAccess, then an AbilityCooldowns check keyed by the move's
 * name, and its cooldown starts only when the action returns true. While the kunai is in either
 * hand, inventoryTick applies periodic passive effects.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class FlyingThunderGodKunaiItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * Read through currentMode with floorMod, so any stored integer maps to a valid move index.
     */
    private static final String MODE_TAG = "FlyingThunderGodMode";
    /**
     * Shared by the table entry and usePrimary so both paths start the same cooldown length.
     */
    private static final int RETURN_COOLDOWN_TICKS = 100;
    /**
     * Order matters: usePrimary takes index 1 directly, and the name strings are cooldown keys.
     * "Return to Marker" must match the literal in usePrimary, or that path and this move stop
     * sharing a cooldown.
     */
    private static final Move[] MOVES = {
            new Move("Flying Thunder God Strike", 80, (player, hand, stack, item) -> FlyingThunderGodSystem.strikeBehindTarget(player)),
            new Move("Place Marker", 40, (player, hand, stack, item) -> FlyingThunderGodSystem.placeMarker(player, stack)),
            new Move("Return to Marker", RETURN_COOLDOWN_TICKS, (player, hand, stack, item) -> FlyingThunderGodSystem.returnToMarker(player, stack)),
            new Move("Flying Thunder God Combo", 220, (player, hand, stack, item) -> FlyingThunderGodSystem.startCombo(player)),
            new Move("Flash Step Barrage", 320, (player, hand, stack, item) -> FlyingThunderGodSystem.startBarrage(player)),
            new Move("Flying Thunder God: Yellow Flash", 900, (player, hand, stack, item) -> FlyingThunderGodSystem.startYellowFlash(player))
    };

    public FlyingThunderGodKunaiItem() {
        super(Tiers.NETHERITE, 7, 2.2F,
                new Item.Properties().m_41487_(1).m_41503_(1800).m_41497_(Rarity.EPIC).m_41486_());
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side does nothing here; the server decides the outcome.
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);

        // Sneak-right-click only steps back a mode. Mode stepping here and in useSecondary skips
        // the LegendaryAccess check that moves and selectAbility perform.
        if (sp.m_6144_()) {
            cycleMode(sp, stack, -1);
            return InteractionResultHolder.m_19090_(stack);
        }

        return useSelectedMove(sp, hand, stack)
                ? InteractionResultHolder.m_19096_(stack)
                : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        if (player.m_6144_()) {
            // The sneaking path reuses the Place Marker entry, so it shares that move's cooldown
            // in the cycle.
            Move mark = MOVES[1];
            if (AbilityCooldowns.isOnCooldown(player, stack, mark.name)) return false;
            boolean placed = mark.action.use(player, hand, stack, this);
            if (placed) {
                AbilityCooldowns.start(player, stack, mark.name, mark.cooldownTicks);
                player.m_5661_(Component.m_237113_("Flying Thunder God Seal").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
            }
            return placed;
        }

        // Without sneaking, this returns to the marker whatever mode is selected, sharing its
        // cooldown with MOVES[2] through the same name.
        if (AbilityCooldowns.isOnCooldown(player, stack, "Return to Marker")) return false;
        boolean returned = FlyingThunderGodSystem.returnToMarker(player, stack);
        if (returned) {
            AbilityCooldowns.start(player, stack, "Return to Marker", RETURN_COOLDOWN_TICKS);
            player.m_5661_(Component.m_237113_("Return to Marker").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
        return returned;
    }

    private boolean useSelectedMove(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        Move move = MOVES[currentMode(stack)];
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) return false;

        // A failed action starts no cooldown and shows no name, so it can be tried again at once.
        boolean used = move.action.use(player, hand, stack, this);
        if (used) {
            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Sneaking reverses direction. For example, from mode 0 a step of -1 gives floorMod(-1, 6)
        // = 5, the last move.
        cycleMode(player, stack, player.m_6144_() ? -1 : 1);
        return true;
    }

    @Override
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return useSecondary(player, hand, stack);
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // Out-of-range indexes give an empty name instead of throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // The index is checked before being written, so the tag never receives a value outside the
        // table from here.
        if (index < 0 || index >= MOVES.length) return false;
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Flying Thunder God Kunai: " + MOVES[index].name).m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    @Override
    public boolean m_41465_() {
        return false;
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
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The hit flash runs only for server-player attackers, and the superclass result is still
        // returned.
        if (attacker instanceof ServerPlayer player) FlyingThunderGodSystem.normalHitFlash(player, target);
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // inventoryTick runs for any slot, so the effects below require this item in the main or
        // off hand.
        if (level.m_5776_() || !(entity instanceof ServerPlayer player) || !isHolding(player)) return;

        player.f_19789_ = 0.0F;
        // Timing depends on f_19797_. If it advances once per tick, the 45-tick effect is renewed
        // every 35 ticks, and the 10-tick overlap keeps it continuous.
        if (player.f_19797_ % 35 == 0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 45, 0, true, false, true));
        }
        if (player.f_19797_ % 12 == 0) {
            FlyingThunderGodSystem.passiveFlash(player);
        }
        if (player.f_19797_ % 10 == 0) {
            FlyingThunderGodSystem.showHeldMarker(player, stack);
        }
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.flying_thunder_god_kunai.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("V: return. Sneak+V: place seal. Right-click: use move. B/R: switch move.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    private int currentMode(ItemStack stack) {
        // floorMod wraps both ways. For example a stored 7 becomes 1 and a stored -1 becomes 5.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private void cycleMode(ServerPlayer player, ItemStack stack, int direction) {
        // Steps wrap around the table, so going past the last move returns to the first.
        int next = Math.floorMod(currentMode(stack) + direction, MOVES.length);
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Flying Thunder God Kunai: " + MOVES[next].name).m_130940_(ChatFormatting.GOLD), true);
    }

    private boolean isHolding(ServerPlayer player) {
        return player.m_21205_().m_41720_() == this || player.m_21206_().m_41720_() == this;
    }

    /**
     * cooldownTicks is the length passed to AbilityCooldowns.start after a successful use, and
     * name is also the cooldown key.
     */
    private record Move(String name, int cooldownTicks, MoveAction action) {}

    @FunctionalInterface
    private interface MoveAction {
        /**
         * Returns whether the move happened; only true starts the cooldown and shows the name.
         */
        boolean use(ServerPlayer player, InteractionHand hand, ItemStack stack, FlyingThunderGodKunaiItem item);
    }
}
