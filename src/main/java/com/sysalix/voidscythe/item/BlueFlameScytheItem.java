/*
 * Runs one of nine named moves with its own cooldown in ticks, on an item built on SwordItem at
 * the netherite tier that reports itself as not damageable. The selected move is an integer index
 * kept in the stack's tag under the "BlueFlameScytheMode" key and read back through currentMode,
 * which wraps any stored value into range. Use, secondary use and selectAbility each pass
 * LegendaryAccess first. usePrimary then checks the move's cooldown, dispatches by index to a
 * LegendaryAbilities call scaled by the BlueFlameAwakening stage, and on success adds intensity
 * and starts that move's cooldown. Hits and inventory ticks also read the awakening stage and feed
 * it intensity.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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

import org.joml.Vector3f;

public class BlueFlameScytheItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * Tag key that matches the literal string used for every read and write of the selected move
     * index.
     */
    private static final String MODE_TAG = "BlueFlameScytheMode";
    /**
     * Blue dust for hit effects, with colour (0, 0.65, 1.0) and scale 1.35.
     */
    private static final DustParticleOptions BLUE_HIT_DUST = new DustParticleOptions(new Vector3f(0.0f, 0.65f, 1.0f), 1.35f);
    /**
     * Array position is the move index, and the switch in usePrimary maps each index to its
     * ability, so reordering entries here must be mirrored there. The second value is the cooldown
     * in ticks, e.g. 120 for the first entry and 1600 for the last.
     */
    private static final Move[] MOVES = new Move[]{
            new Move("Blue Flame Slash", 120),
            new Move("Cremation Burst", 260),
            new Move("Scorched Ground", 200),
            new Move("Infernal Dash", 160),
            new Move("Cremation Cyclone", 360),
            new Move("Azure Rain", 480),
            new Move("Hellfire Eruption", 560),
            new Move("Azure Hell", 900),
            new Move("Blue Hell", 1600)
    };

    public BlueFlameScytheItem(Item.Properties props) {
        // Passes 22 and -2.7 to SwordItem as the damage bonus and speed modifier on the netherite
        // tier.
        super(Tiers.NETHERITE, 22, -2.7f, props.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns before any access check or ability when the level's f_46443_ flag is set, so
        // everything below runs only on the other side.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }
            // When m_6144_ holds, the move is cycled instead of fired, so this branch never
            // consumes a cooldown.
            if (serverPlayer.m_6144_()) {
                BlueFlameScytheItem.cycleMove(serverPlayer, stack);
                return InteractionResultHolder.m_19090_(stack);
            }
            // The result holder depends on whether usePrimary actually fired the move.
            return this.usePrimary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // The check is repeated because usePrimary is also a public interface entry point that can
        // be reached without going through m_7203_. The denial's return value is passed back
        // unchanged.
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        // currentMode always yields 0 to 8, so MOVES[mode] stays in bounds and the default branch
        // below cannot be reached.
        int mode = BlueFlameScytheItem.currentMode(stack);
        Move move = MOVES[mode];
        // Cooldowns are keyed by move name, so each move keeps its own timer and switching moves
        // is never blocked by another move's cooldown.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }
        if (!(player.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        ServerLevel level = (ServerLevel)player.m_9236_();
        boolean used = switch (mode) {
            case 0 -> LegendaryAbilities.fireBlueFlameSlash(level, player, BlueFlameAwakening.stage(stack));
            case 1 -> LegendaryAbilities.fireCremationBurst(level, player, BlueFlameAwakening.stage(stack));
            case 2 -> LegendaryAbilities.startScorchedGround(level, player, BlueFlameAwakening.stage(stack));
            case 3 -> LegendaryAbilities.fireInfernalDash(level, player, BlueFlameAwakening.stage(stack));
            case 4 -> LegendaryAbilities.startCremationCyclone(level, player, BlueFlameAwakening.stage(stack));
            case 5 -> LegendaryAbilities.startAzureRain(level, player, BlueFlameAwakening.stage(stack));
            case 6 -> LegendaryAbilities.fireHellfireEruption(level, player, BlueFlameAwakening.stage(stack));
            case 7 -> LegendaryAbilities.startAzureHell(level, player, BlueFlameAwakening.stage(stack));
            case 8 -> LegendaryAbilities.startBlueHell(level, player, BlueFlameAwakening.stage(stack));
            default -> false;
        };
        // Only a successful use costs anything: it adds 12 intensity, starts the move's cooldown
        // (e.g. 1600 ticks for index 8) and shows the move name in bold aqua.
        if (used) {
            BlueFlameAwakening.addIntensity(stack, 12);
            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name).m_130944_(new ChatFormatting[]{ChatFormatting.AQUA, ChatFormatting.BOLD}), true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        BlueFlameScytheItem.cycleMove(player, stack);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An out-of-range index returns an empty name rather than throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return BlueFlameScytheItem.currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        // Rejects indices outside 0 to 8 before storing, so an explicit selection cannot write a
        // value that currentMode would have to wrap.
        if (index < 0 || index >= MOVES.length) {
            return false;
        }
        stack.m_41784_().m_128405_("BlueFlameScytheMode", index);
        player.m_5661_(Component.m_237113_("Blue Flame Scythe: " + MOVES[index].name).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The stage is read before this hit adds intensity, so every value below uses the stage
        // the item had before the swing.
        int stage = BlueFlameAwakening.stage(stack);
        target.m_20254_(8);
        if (target.m_9236_() instanceof ServerLevel) {
            ServerLevel level = (ServerLevel)target.m_9236_();
            // Particles are centred at half the target's m_20206_ height. Counts grow with stage,
            // e.g. stage 2 gives 18+16=34 and 12+12=24.
            double y = target.m_20186_() + target.m_20206_() * 0.5;
            level.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), y, target.m_20189_(), 18 + stage * 8, 0.42, 0.55, 0.42, 0.06);
            level.m_8767_(BLUE_HIT_DUST, target.m_20185_(), y, target.m_20189_(), 12 + stage * 6, 0.36, 0.48, 0.36, 0.04);
            level.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), y, target.m_20189_(), 10, 0.28, 0.35, 0.28, 0.035);
            if (attacker instanceof ServerPlayer) {
                ServerPlayer player = (ServerPlayer)attacker;
                target.f_19802_ = 0;
                // Extra damage on top of the normal hit is 2 + 2 × stage, e.g. 8 at stage 3, and
                // it is attributed to the player.
                target.m_6469_(level.m_269111_().m_269075_(player), 2.0f + stage * 2.0f);
                // Adds 24 intensity when m_21224_ reports true for the target after the extra
                // damage, otherwise 5.
                BlueFlameAwakening.addIntensity(stack, target.m_21224_() ? 24 : 5);
                // From stage 5 upward, each hit also starts burning ground at the target's
                // position with the fixed arguments 55, 3.6 and 7.0.
                if (stage >= 5) {
                    LegendaryAbilities.startBlueFlameBurningGround(level, player, target.m_20182_(), 55, 3.6, 7.0f);
                }
            }
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (level instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)level;
            if (entity instanceof ServerPlayer) {
                ServerPlayer player = (ServerPlayer)entity;
                // The passive runs when the stack is selected or is the same object that m_21206_
                // returns (a reference comparison), and only for players who pass the access
                // check.
                if ((selected || player.m_21206_() == stack) && LegendaryAccess.isAllowed(player)) {
                    BlueFlameAwakening.applyPassive(serverLevel, player, stack);
                }
            }
        }
    }

    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.blue_flame_scythe.tooltip").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Flame Intensity: Stage " + BlueFlameAwakening.stage(stack) + " (" + BlueFlameAwakening.intensity(stack) + ")").m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237113_("Move: " + MOVES[BlueFlameScytheItem.currentMode(stack)].name).m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237113_("Secondary or sneak use: switch move").m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static int currentMode(ItemStack stack) {
        // floorMod maps any stored integer into 0 to 8, including negatives, e.g. -1 becomes 8 and
        // 10 becomes 1.
        return Math.floorMod(stack.m_41784_().m_128451_("BlueFlameScytheMode"), MOVES.length);
    }

    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        // Wraps from the last move back to the first, e.g. 8 becomes 0. A plain % is enough here
        // because currentMode is already non-negative.
        int next = (BlueFlameScytheItem.currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_("BlueFlameScytheMode", next);
        player.m_5661_(Component.m_237113_("Blue Flame Scythe: " + MOVES[next].name).m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * Pairs a move's display name, which also serves as its cooldown key, with its cooldown in
     * ticks.
     */
    private record Move(String name, int cooldownTicks) {
    }
}
