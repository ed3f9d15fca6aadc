/*
 * A netherite-tier sword that fires one of nine selectable moves on use, or advances to the next
 * move when m_6144_ is true. The selected move index lives in the stack's tag under MODE_TAG. It
 * is read through currentMode and written by cycleMove and selectAbility. LegendaryAccess gates
 * the use, ability, hit and inventory-tick paths. Each move's cooldown goes through
 * AbilityCooldowns under the move name. Melee hits queue a VoidScythePower collapse on the target,
 * with its own 80-tick cooldown key.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class VoidScytheItem extends SwordItem implements LegendaryAbilityItem {
    private static final double TARGET_RANGE = 24.0D;
    /**
     * Integer tag key for the selected move index. Reads go through currentMode, which wraps the
     * value into range; cycleMove and selectAbility write it.
     */
    private static final String MODE_TAG = "VoidScytheMode";
    /**
     * Array position is the mode number that usePrimary's switch maps to an ability. Reordering
     * entries without reordering the switch pairs names and cooldowns with the wrong ability.
     * Cooldowns are in ticks, e.g. 1800 for the last move.
     */
    private static final Move[] MOVES = new Move[]{
            new Move("Black Hole", 180),
            new Move("Void Cleave", 100),
            new Move("Call of the Void", 80),
            new Move("Void Rift", 360),
            new Move("Event Horizon", 400),
            new Move("Void Prison", 320),
            new Move("Singularity Dash", 160),
            new Move("Endless Night", 360),
            new Move("Abyssal Judgement", 1800)
    };

    public VoidScytheItem(Item.Properties properties) {
        // Netherite tier with an attack damage modifier of 17 and an attack speed modifier of
        // -2.8.
        super(Tiers.NETHERITE, 17, -2.8F, properties);
    }

    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level instanceof ServerLevel) {
            if (player instanceof ServerPlayer serverPlayer) {
                // Denial returns before either action runs, so a refused player neither fires nor
                // cycles.
                if (!LegendaryAccess.isAllowed(serverPlayer)) {
                    LegendaryAccess.denyWithMessage(serverPlayer);
                    return InteractionResultHolder.m_19100_(stack);
                }

                boolean used = serverPlayer.m_6144_()
                        ? useSecondary(serverPlayer, hand, stack)
                        : usePrimary(serverPlayer, hand, stack);
                // The result holder depends only on whether the chosen action reported success.
                return used ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
            }

            return InteractionResultHolder.m_19098_(stack);
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // A move still cooling down returns false without running. The check is keyed by player,
        // stack and move name.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        // currentMode always yields 0 to 8, so every mode has a case here; default would only be
        // reached by a mode of 9 or more.
        boolean used = switch (mode) {
            case 0 -> LegendaryAbilities.startBlackHole(player.m_284548_(), player);
            case 1 -> LegendaryAbilities.fireVoidCleave(player.m_284548_(), player);
            case 2 -> LegendaryAbilities.startCallOfTheVoid(player.m_284548_(), player);
            case 3 -> LegendaryAbilities.startVoidRift(player.m_284548_(), player);
            case 4 -> LegendaryAbilities.startEventHorizon(player.m_284548_(), player);
            case 5 -> LegendaryAbilities.startVoidPrison(player.m_284548_(), player);
            case 6 -> LegendaryAbilities.fireSingularityDash(player.m_284548_(), player);
            case 7 -> LegendaryAbilities.fireEndlessNight(player.m_284548_(), player);
            case 8 -> LegendaryAbilities.startAbyssalJudgement(player.m_284548_(), player);
            default -> false;
        };

        // The cooldown, the name message and stack damage only follow an ability that reports it
        // started, so a failed start costs nothing.
        if (used) {
            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name)
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
            stack.m_41622_(1, player, (brokenPlayer) -> brokenPlayer.m_21190_(hand));
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        // Always reports success after cycling, even though no ability runs.
        cycleMove(player, stack);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // Out-of-range indexes yield an empty string instead of throwing.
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
        // Rejects out-of-range indexes instead of wrapping them as currentMode does, e.g. 9 or -1
        // returns false.
        if (index < 0 || index >= MOVES.length) {
            return false;
        }

        // The index is already validated, so currentMode's wrap leaves it unchanged when it is
        // read back.
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Void Scythe: " + MOVES[index].name)
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer serverPlayer && !LegendaryAccess.isAllowed(serverPlayer)) {
            return false;
        }

        if (attacker instanceof ServerPlayer player
                && attacker.m_9236_() instanceof ServerLevel serverLevel
                && !AbilityCooldowns.isOnCooldown(player, stack, "basic_attack_void_collapse")) {
            // The break callback always names MAIN_HAND, whichever hand actually held the stack.
            triggerVoidCollapse(serverLevel, player, target, stack, InteractionHand.MAIN_HAND);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.void_scythe.tooltip").m_130940_(ChatFormatting.DARK_PURPLE));
        // Shows the move usePrimary would fire, through the same wrapped index.
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name)
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // The aura spawns each inventory tick, but only on the server, only for an allowed player,
        // and only while the stack is selected or is the m_21206_ stack.
        if (level instanceof ServerLevel serverLevel
                && entity instanceof ServerPlayer player
                && (selected || player.m_21206_() == stack)
                && LegendaryAccess.isAllowed(player)) {
            LegendaryAbilities.spawnVoidAura(serverLevel, player);
        }
    }

    private static int currentMode(ItemStack stack) {
        // floorMod keeps any stored value in 0..8, including negative values: a stored -1 maps to
        // 8 and a stored 11 maps to 2.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        // Wraps past the last move back to the first: from 8, (8 + 1) % 9 = 0.
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Void Scythe: " + MOVES[next].name)
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    private void triggerVoidCollapse(ServerLevel level, ServerPlayer player, LivingEntity target, ItemStack stack, InteractionHand hand) {
        VoidScythePower.start(level, player, target);
        // Starting the cooldown right after queuing stops further hits in the next 80 ticks from
        // queuing more collapses.
        AbilityCooldowns.start(player, stack, "basic_attack_void_collapse", 80);
        stack.m_41622_(2, player, (brokenPlayer) -> brokenPlayer.m_21190_(hand));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.75F, 0.55F);
    }

    private static Optional<LivingEntity> findLookTarget(ServerLevel level, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(TARGET_RANGE));

        double maxDistanceSqr = TARGET_RANGE * TARGET_RANGE;
        BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            maxDistanceSqr = Math.min(maxDistanceSqr, eye.m_82557_(blockHit.m_82450_()));
        }

        LivingEntity bestTarget = null;
        double bestDistanceSqr = maxDistanceSqr;
        AABB searchBox = player.m_20191_()
                .m_82369_(look.m_82490_(TARGET_RANGE))
                .m_82400_(2.0D);

        for (Entity entity : level.m_6249_(player, searchBox, entity -> entity instanceof LivingEntity && entity.m_6084_() && entity.m_6087_())) {
            if (entity == player || player.m_20365_(entity)) {
                continue;
            }

            AABB pickBox = entity.m_20191_().m_82400_(entity.m_6143_() + 0.6D);
            Optional<Vec3> clip = pickBox.m_82371_(eye, end);
            if (clip.isEmpty()) {
                continue;
            }

            double distanceSqr = eye.m_82557_(clip.get());
            if (distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
                bestTarget = (LivingEntity) entity;
            }
        }

        return Optional.ofNullable(bestTarget);
    }
    /**
     * The name doubles as the cooldown key and the displayed text; cooldownTicks is the delay
     * before reuse.
     */
    private record Move(String name, int cooldownTicks) {
    }
}
