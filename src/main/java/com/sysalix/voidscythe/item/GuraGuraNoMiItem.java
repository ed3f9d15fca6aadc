/*
 * Provides a sword with seven quake moves, one selected at a time by an index stored in the
 * stack's tag under MODE_TAG. A use either advances the index (cycleMove, when sp.m_6144_() is
 * true or through useSecondary) or runs the selected move through usePrimary. usePrimary checks
 * LegendaryAccess and AbilityCooldowns, dispatches to one of the private move methods that call
 * QuakeSystem, and starts that move's cooldown only if it fired. While the item is carried, the
 * inventory tick reapplies two effects, adds a knockback-resistance modifier and emits periodic
 * particles. That modifier is removed by the inventory tick or by the static player-tick handler
 * once the item is no longer carried.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GuraGuraNoMiItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * Tag key for the selected move index, written by cycleMove and selectAbility and read back
     * through currentMode.
     */
    private static final String MODE_TAG = "GuraGuraMode";
    /**
     * A fixed id lets the stance modifier be looked up, kept single and removed across ticks,
     * including from the static handler.
     */
    private static final UUID KNOCKBACK_RESISTANCE_ID = UUID.fromString("80dd1ad2-c035-47db-9d5c-6813ea88e67b");

    /**
     * The array position is the move id and must match the case numbers in usePrimary's switch.
     * The name doubles as the cooldown key, so reordering or renaming changes which method runs or
     * which timer applies. Cooldowns are in ticks: at 20 ticks a second, 160 is 8 seconds and 3000
     * is 150 seconds.
     */
    private static final Move[] MOVES = new Move[] {
            new Move("Quake Punch", 160),
            new Move("Seaquake", 320),
            new Move("Earth Splitter", 400),
            new Move("Air Fracture", 480),
            new Move("Island Breaker", 1040),
            new Move("Heaven and Earth", 840),
            new Move("World Tremor", 3000)
    };

    public GuraGuraNoMiItem(Item.Properties properties) {
        // Stack size is limited to 1, so the mode tag always describes a single item.
        super(Tiers.NETHERITE, 30, -2.15F, properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns at once when level.f_46443_ is set, so mode changes and moves only happen on the
        // ServerPlayer path below.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
        if (!LegendaryAccess.isAllowed(sp)) {
            LegendaryAccess.denyWithMessage(sp);
            return InteractionResultHolder.m_19100_(stack);
        }

        // When sp.m_6144_() is true, the use only advances the move and never fires it.
        if (sp.m_6144_()) {
            cycleMove(sp, stack);
            return InteractionResultHolder.m_19090_(stack);
        }

        boolean used = usePrimary(sp, hand, stack);
        return used ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // Each move name has its own timer, so switching moves does not bypass the cooldown of the
        // one just used. A move still on cooldown returns false before any effect runs.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) return false;

        ServerLevel level = player.m_284548_();
        boolean used = switch (mode) {
            case 0 -> quakePunch(level, player);
            case 1 -> seaquake(level, player);
            case 2 -> earthSplitter(level, player);
            case 3 -> airFracture(level, player);
            case 4 -> islandBreaker(level, player);
            case 5 -> heavenAndEarth(level, player);
            case 6 -> worldTremor(level, player);
            default -> false;
        };

        // The cooldown and the bold action-bar name are applied only after the move reports
        // success.
        if (used) {
            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);
            player.m_5661_(
                    Component.m_237113_(move.name).m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD),
                    true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        cycleMove(player, stack);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An out-of-range index yields an empty name instead of throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // Unlike currentMode, which wraps, an out-of-range index is rejected here and the tag is
        // left unchanged.
        if (index < 0 || index >= MOVES.length) return false;

        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(
                Component.m_237113_("Gura Gura no Mi: " + MOVES[index].name).m_130940_(ChatFormatting.WHITE),
                true);
        return true;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (!(entity instanceof ServerPlayer player)) return;

        // The item counts as carried only in the selected slot or when it is the very same object
        // m_21206_() returns. Anywhere else in the inventory, the modifier is removed and nothing
        // else applies.
        boolean carried = selected || player.m_21206_() == stack;
        AttributeInstance knockbackResistance = player.m_21051_(Attributes.f_22278_);
        if (!carried) {
            if (knockbackResistance != null && knockbackResistance.m_22111_(KNOCKBACK_RESISTANCE_ID) != null) {
                knockbackResistance.m_22120_(KNOCKBACK_RESISTANCE_ID);
            }
            return;
        }

        if (!LegendaryAccess.isAllowed(player)) return;

        // These 35-tick effects are reapplied on every tick the item is carried, so they last
        // while it is held and lapse within 35 ticks after it stops being carried.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 35, 1, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 35, 0, true, false, true));

        // Checking for the UUID first keeps one modifier on the attribute rather than adding
        // another each tick. The modifier adds 0.75 to the value.
        if (knockbackResistance != null && knockbackResistance.m_22111_(KNOCKBACK_RESISTANCE_ID) == null) {
            knockbackResistance.m_22118_(new AttributeModifier(
                    KNOCKBACK_RESISTANCE_ID,
                    "Gura Gura quake stance",
                    0.75,
                    AttributeModifier.Operation.ADDITION));
        }

        // Particles appear on ticks where f_19797_ is a multiple of 12 (for example 0, 12 and 24),
        // centred 1.1 above the player's position.
        if (level instanceof ServerLevel serverLevel && player.f_19797_ % 12 == 0) {
            Vec3 center = player.m_20182_().m_82520_(0, 1.1, 0);
            serverLevel.m_8767_(QuakeSystem.WHITE_CRACK, center.f_82479_, center.f_82480_, center.f_82481_, 7, 0.55, 0.65, 0.55, 0.015);
            serverLevel.m_8767_(QuakeSystem.PALE_DISTORTION, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.45, 0.5, 0.45, 0.01);
        }
    }

    // Removes the knockback modifier once neither hand holds the item, even after it left the inventory.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase and only for a ServerPlayer. It leaves the modifier alone
        // whenever either hand holds any GuraGuraNoMiItem, so it does not undo what the inventory
        // tick adds.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.m_21205_().m_41720_() instanceof GuraGuraNoMiItem || player.m_21206_().m_41720_() instanceof GuraGuraNoMiItem) {
            return;
        }
        AttributeInstance knockbackResistance = player.m_21051_(Attributes.f_22278_);
        if (knockbackResistance != null && knockbackResistance.m_22111_(KNOCKBACK_RESISTANCE_ID) != null) {
            knockbackResistance.m_22120_(KNOCKBACK_RESISTANCE_ID);
        }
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
        tooltip.add(Component.m_237115_("item.voidscythe.gura_gura_no_mi.tooltip")
                .m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name)
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Primary: use quake power. Secondary or sneak use: switch. Left Alt: ability wheel.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Each move method fires its QuakeSystem calls (and a sound for most moves) and returns true,
     * so any move that is off cooldown starts its cooldown.
     */
    private static boolean quakePunch(ServerLevel level, ServerPlayer player) {
        QuakeSystem.fistBubble(level, player, 1.55, 64);
        QuakeSystem.forwardShockwave(level, player, 62, 2.7, 96F, 2.2, 1, 1);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                SoundSource.PLAYERS, 1.3F, 0.75F);
        return true;
    }

    private static boolean seaquake(ServerLevel level, ServerPlayer player) {
        QuakeSystem.fistBubble(level, player, 1.25, 52);
        QuakeSystem.circularShockwave(level, player, player.m_20182_(), 15.5, 125F, 1.75, 2);
        return true;
    }

    private static boolean earthSplitter(ServerLevel level, ServerPlayer player) {
        QuakeSystem.groundFissure(level, player, 72, 3.2, 150F, 2);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_,
                SoundSource.PLAYERS, 1.1F, 0.5F);
        return true;
    }

    private static boolean airFracture(ServerLevel level, ServerPlayer player) {
        QuakeSystem.fistBubble(level, player, 2.10, 90);
        QuakeSystem.forwardShockwave(level, player, 74, 4.0, 175F, 3.4, 1, 2);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11983_,
                SoundSource.PLAYERS, 1.4F, 0.45F);
        return true;
    }

    private static boolean islandBreaker(ServerLevel level, ServerPlayer player) {
        QuakeSystem.fistBubble(level, player, 2.8, 120);
        QuakeSystem.forwardShockwave(level, player, 86, 6.0, 320F, 4.0, 3, 4);
        // The second shockwave is centred 9 blocks out: the m_20252_(1.0F) vector is normalized
        // and scaled to 9. Facing straight along +x, for example, the centre is the player's
        // position plus (9, 0, 0).
        QuakeSystem.circularShockwave(level, player, player.m_20182_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(9)),
                13, 160F, 2.1, 2);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12555_,
                SoundSource.PLAYERS, 1.6F, 0.5F);
        return true;
    }

    private static boolean heavenAndEarth(ServerLevel level, ServerPlayer player) {
        QuakeSystem.fistBubble(level, player, 1.9, 80);
        QuakeSystem.scheduleEruptions(level, player, 12, 20, 210F, 2);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215778_,
                SoundSource.PLAYERS, 1.25F, 0.55F);
        return true;
    }

    private static boolean worldTremor(ServerLevel level, ServerPlayer player) {
        QuakeSystem.startWorldTremor(level, player);
        // World Tremor also gives the user effect f_19597_ at amplifier 4 for 90 ticks.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 4, false, false, false));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_,
                SoundSource.PLAYERS, 1.35F, 0.42F);
        return true;
    }

    private static int currentMode(ItemStack stack) {
        // floorMod maps any stored integer into 0..6, so a stale or edited tag cannot index past
        // MOVES: -1 becomes 6 and 9 becomes 2.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        // Wraps after the last move, so from index 6 (World Tremor) the next move is 0 (Quake
        // Punch).
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(
                Component.m_237113_("Gura Gura no Mi: " + MOVES[next].name).m_130940_(ChatFormatting.WHITE),
                true);
    }

    private record Move(String name, int cooldownTicks) {
    }
}
