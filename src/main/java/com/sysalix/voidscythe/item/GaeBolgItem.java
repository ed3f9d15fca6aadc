/*
 * Implements a spear item with nine moves chosen by an index stored in the stack's tag, each move
 * carrying a display name and a cooldown. Use and usePrimary send the selected index to one of
 * nine static routines. Instant moves deal damage on the spot; timed moves add cast objects to
 * static lists. onServerTick advances those lists and the bleed, mark and protection maps at the
 * end of each server tick, dropping entries that report themselves finished or whose owner or
 * level lookup fails. Marks, rune ticks kept in the player's persistent data, and bleeds raise
 * damage figures across moves, and onLivingHurt cuts ranged damage to players under protection.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GaeBolgItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * MODE_TAG, ACTIVE_TICKS_TAG and THROWING_TICKS_TAG live in the stack's tag; RUNE_TICKS_TAG is
     * written to the player's persistent data instead, so the rune window belongs to the player,
     * not the spear.
     */
    private static final String MODE_TAG = "GaeBolgMode";
    private static final String ACTIVE_TICKS_TAG = "GaeBolgActiveTicks";
    private static final String THROWING_TICKS_TAG = "GaeBolgThrowingTicks";
    private static final String RUNE_TICKS_TAG = "GaeBolgRuneTicks";

    /**
     * Dust colours are bright red, dark red and near-black red; the float after each colour vector
     * is the particle scale.
     */
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.25F);
    private static final DustParticleOptions DARK_RED = new DustParticleOptions(new Vector3f(0.45F, 0.0F, 0.0F), 1.1F);
    private static final DustParticleOptions BLACK_RED = new DustParticleOptions(new Vector3f(0.12F, 0.0F, 0.02F), 1.0F);

    /**
     * The array index is the mode number that usePrimary's switch sends to a routine, so
     * reordering entries changes which routine runs. Index 3 is also special-cased for charging. A
     * name serves both as the cooldown key and as the action-bar text.
     */
    private static final Move[] MOVES = new Move[]{
        new Move("Spear Thrust", 160),
        new Move("Barbed Spear Combo", 320),
        new Move("Gae Bolg: Thrusting Death", 900),
        new Move("Gae Bolg: Soaring Spear", 700),
        new Move("Spear of Certain Death", 360),
        new Move("Anti-Army Spear Rain", 1000),
        new Move("Rune Enhancement", 800),
        new Move("Protection from Arrows", 600),
        new Move("Gae Bolg: Spear That Strikes With Death", 2400)
    };

    /**
     * Pending timed effects shared by every player and every spear instance. Each entry is ticked
     * once per server tick and removed when its tick returns true.
     */
    private static final List<SpearProjectile> PROJECTILES = new ArrayList<>();
    private static final List<DeathThrustCast> DEATH_THRUSTS = new ArrayList<>();
    private static final List<BarbedComboCast> COMBOS = new ArrayList<>();
    private static final List<SpearRainCast> RAINS = new ArrayList<>();
    private static final List<UltimateCast> ULTIMATES = new ArrayList<>();
    /**
     * BLEEDS is keyed by target, so each entity has at most one bleed. MARKS is keyed by owner, so
     * each player has at most one mark. PROTECTION_TICKS maps a player to their remaining
     * protected ticks.
     */
    private static final Map<UUID, Bleed> BLEEDS = new HashMap<>();
    private static final Map<UUID, Mark> MARKS = new HashMap<>();
    private static final Map<UUID, Integer> PROTECTION_TICKS = new HashMap<>();

    /**
     * Passes Tiers.NETHERITE, an attack damage bonus of 12 and a speed modifier of -2.35 to
     * SwordItem, after three chained adjustments to the properties that include Rarity.EPIC.
     */
    public GaeBolgItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 12, -2.35F, properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    /**
     * Checks run in order: return early when level.f_46443_ is set, reject non-ServerPlayer
     * callers, then check access. After that, m_6144_ cycles the move instead of firing. Mode 3
     * starts a charge; every other mode fires at once through usePrimary.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }

        if (serverPlayer.m_6144_()) {
            cycleMove(serverPlayer, stack);
            return InteractionResultHolder.m_19090_(stack);
        }

        int mode = currentMode(stack);
        // This cooldown check only stops the charge from starting; m_5551_ checks the cooldown
        // again before it throws.
        if (mode == 3) {
            Move move = MOVES[3];
            if (AbilityCooldowns.isOnCooldown(serverPlayer, stack, move.name)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // Hold use to charge; releasing throws the soaring spear.
            setThrowingVisual(stack, 12);
            serverPlayer.m_6672_(hand);
            level.m_5594_(null, serverPlayer.m_20183_(), SoundEvents.f_12517_, SoundSource.PLAYERS, 0.7F, 0.65F);
            return InteractionResultHolder.m_19096_(stack);
        }
        // A routine that finds no target returns false, which yields the failing result and starts
        // no cooldown.
        return usePrimary(serverPlayer, hand, stack)
            ? InteractionResultHolder.m_19096_(stack)
            : InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Ticks held equals the fixed 72000 from m_8105_ minus timeLeft; for example, timeLeft 71960
     * gives 40 held ticks, a full charge. Below 10 ticks the charge is cancelled with no cooldown.
     * From 10 to 34 ticks a weak spear is thrown with a flat 280-tick cooldown; at 35 or more, the
     * move's 700 applies. adjustedCooldown's rune reduction is not applied on this path.
     */
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.f_46443_ || !(entity instanceof ServerPlayer player) || currentMode(stack) != 3) {
            return;
        }
        int used = this.m_8105_(stack) - timeLeft;
        if (used < 10) {
            player.m_5661_(Component.m_237113_("Gae Bolg charge cancelled.").m_130940_(ChatFormatting.DARK_RED), true);
            setThrowingVisual(stack, 6);
            return;
        }
        Move move = MOVES[3];
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return;
        }
        boolean fullCharge = used >= 35;
        if (soaringSpear(player.m_284548_(), player, stack, fullCharge, used)) {
            AbilityCooldowns.start(player, stack, move.name, fullCharge ? move.cooldownTicks : 280);
            player.m_5661_(Component.m_237113_(fullCharge ? move.name : "Weak Soaring Spear").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
    }

    /**
     * The fixed 72000 is the baseline that m_5551_ subtracts timeLeft from to count held ticks.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    /**
     * The result of denyWithMessage is passed back as-is when access fails. The cooldown is read
     * per move name, and only a routine returning true starts the cooldown and shows the name.
     * Mode 3 reached here fires a full Soaring Spear at once with 35 as its held ticks, skipping
     * the charge; the use handler never sends mode 3 here.
     */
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

        ServerLevel level = player.m_284548_();
        boolean used = switch (mode) {
            case 0 -> spearThrust(level, player);
            case 1 -> barbedCombo(level, player);
            case 2 -> thrustingDeath(level, player, stack);
            case 3 -> soaringSpear(level, player, stack, true, 35);
            case 4 -> markTarget(level, player);
            case 5 -> spearRain(level, player, stack);
            case 6 -> runeEnhancement(level, player, stack);
            case 7 -> protectionFromArrows(level, player);
            case 8 -> ultimate(level, player, stack);
            default -> false;
        };
        if (used) {
            // With runes active, cooldowns shrink to 82%; for example, Thrusting Death's 900
            // becomes 738.
            AbilityCooldowns.start(player, stack, move.name, adjustedCooldown(player, move.cooldownTicks));
            player.m_5661_(Component.m_237113_(move.name).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
        return used;
    }

    /**
     * Cycles the move whenever access passes and never touches cooldowns.
     */
    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        cycleMove(player, stack);
        return true;
    }

    /**
     * Names for out-of-range indexes come back empty rather than throwing.
     */
    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return index >= 0 && index < MOVES.length ? MOVES[index].name : ""; }
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return currentMode(stack); }
    /**
     * Writes the index straight into the tag after a bounds check, so selection ignores cooldowns
     * and the cycle order.
     */
    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        if (index < 0 || index >= MOVES.length) {
            return false;
        }
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Gae Bolg: " + MOVES[index].name).m_130940_(ChatFormatting.RED), true);
        return true;
    }

    /**
     * Extra work happens only for an allowed ServerPlayer holding this stack, either selected or
     * as the exact object from m_21206_ (reference equality, so a copy does not count). The two
     * 35-tick effects are refreshed on every call, so they last only while the spear is held.
     * Visual tags and the rune counter also count down only here, so the rune window pauses while
     * the spear is not held.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (!(entity instanceof ServerPlayer player) || !LegendaryAccess.isAllowed(player)) {
            return;
        }
        boolean holding = selected || player.m_21206_() == stack;
        if (!holding) {
            return;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 35, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 35, 0, true, false, true));

        tickVisualTags(stack);
        int rune = player.getPersistentData().m_128451_(RUNE_TICKS_TAG);
        if (rune > 0) {
            player.getPersistentData().m_128405_(RUNE_TICKS_TAG, rune - 1);
        }
        // Every 8th tick of f_19797_, particles spawn 0.85 ahead of the eyes and 0.22 to the
        // right, lowered by 0.35: 8 particles during runes, 3 otherwise.
        if (level instanceof ServerLevel serverLevel && player.f_19797_ % 8 == 0) {
            Vec3 center = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(0.85)).m_82549_(stableRight(player.m_20252_(1.0F)).m_82490_(0.22));
            serverLevel.m_8767_(RED, center.f_82479_, center.f_82480_ - 0.35, center.f_82481_, rune > 0 ? 8 : 3, 0.08, 0.08, 0.08, 0.0);
        }
    }

    /**
     * A marked target takes an extra 22 true damage and a 160-tick bleed of 6 per pulse with runes
     * or 4 without. Any other target gets a 100-tick bleed of 2.5 when the draw from
     * level.f_46441_ is below 0.35. The superclass result is returned whatever happens.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer player && player.m_9236_() instanceof ServerLevel level && LegendaryAccess.isAllowed(player)) {
            level.m_8767_(RED, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 18, 0.28, 0.35, 0.28, 0.04);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.65F, 0.65F);
            if (isMarked(player, target)) {
                LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), 22.0F);
                addBleed(player, target, 160, runeActive(player) ? 6.0F : 4.0F);
            } else if (level.f_46441_.m_188501_() < 0.35F) {
                addBleed(player, target, 100, 2.5F);
            }
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }
    /**
     * With isDamageable false, the spear never takes durability damage.
     */
    @Override public boolean isDamageable(ItemStack stack) { return false; }
    @Override public boolean m_142522_(ItemStack stack) { return false; }

    /**
     * The move line reads the tag through currentMode, so a stale or negative index still names a
     * valid move.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltips, TooltipFlag flag) {
        tooltips.add(Component.m_237113_("Blood-red cursed spear of reversed causality.").m_130940_(ChatFormatting.RED));
        tooltips.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name).m_130940_(ChatFormatting.DARK_RED));
        tooltips.add(Component.m_237113_("Secondary or sneak use: switch move. Hold use on Soaring Spear to charge.").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Priority order is active countdown (2), then throwing countdown (1), then a live charge in
     * mode 3 (1), then idle (0). holder may be null, which skips the charge test.
     */
    public static float visualState(ItemStack stack, LivingEntity holder) {
        if (stack.m_41784_().m_128451_(ACTIVE_TICKS_TAG) > 0) {
            return 2.0F;
        }
        if (stack.m_41784_().m_128451_(THROWING_TICKS_TAG) > 0) {
            return 1.0F;
        }
        if (holder != null && holder.m_6117_() && holder.m_21211_() == stack && currentMode(stack) == 3) {
            return 1.0F;
        }
        return 0.0F;
    }

    /**
     * Runs only in the END phase. Projectiles tick first, so spears added by UltimateCast later in
     * the same pass first move on the next tick. Bleeds added by casts this tick are decremented
     * in this same tick's tickBleeds. Each list gets its own iterator pass, so a cast may add to a
     * list other than the one being iterated.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        MinecraftServer server = event.getServer();
        tickList(PROJECTILES, projectile -> projectile.tick(server));
        tickList(DEATH_THRUSTS, cast -> cast.tick(server));
        tickList(COMBOS, cast -> cast.tick(server));
        tickList(RAINS, cast -> cast.tick(server));
        tickList(ULTIMATES, cast -> cast.tick(server));
        tickBleeds(server);
        tickMarks(server);
        tickProtections(server);
    }

    /**
     * Applies only to players with a PROTECTION_TICKS entry. A hit counts as ranged when the
     * direct entity is a Projectile or the source's m_19385_ text contains arrow, trident or
     * fireball. Damage drops to a quarter (8 becomes 2), and m_146870_ is called on the projectile
     * when there is one.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !PROTECTION_TICKS.containsKey(player.m_20148_())) {
            return;
        }
        Entity direct = event.getSource().m_7640_();
        String msg = event.getSource().m_19385_();
        boolean rangedish = direct instanceof Projectile || msg.contains("arrow") || msg.contains("trident") || msg.contains("fireball");
        if (!rangedish) {
            return;
        }
        event.setAmount(event.getAmount() * 0.25F);
        if (direct instanceof Projectile projectile) {
            projectile.m_146870_();
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(RED, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 32, 0.8, 0.8, 0.8, 0.06);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8F, 1.45F);
        }
    }

    private static boolean spearThrust(ServerLevel level, ServerPlayer player) {
        Vec3 dir = player.m_20252_(1.0F).m_82541_();
        player.m_20256_(player.m_20184_().m_82549_(dir.m_82490_(0.75)));
        player.f_19864_ = true;
        attackLine(level, player, player.m_146892_(), dir, 8.5, 0.75, runeActive(player) ? 58.0F : 46.0F, true);
        drawLine(level, player.m_146892_().m_82520_(0, -0.25, 0), dir, 8.5, RED, 0.35);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.45F);
        return true;
    }

    /**
     * Still succeeds with no target; BarbedComboCast then aims along the owner's current view on
     * each strike.
     */
    private static boolean barbedCombo(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findLookTarget(level, player, 11.0, 1.6);
        COMBOS.add(new BarbedComboCast(level.m_46472_(), player.m_20148_(), target == null ? null : target.m_20148_()));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 0.7F);
        return true;
    }

    /**
     * Needs a target within 14, or it returns false and costs no cooldown. The wind-up is
     * shortened to 9 ticks instead of 16 when runes are active or the target is this player's
     * mark.
     */
    private static boolean thrustingDeath(ServerLevel level, ServerPlayer player, ItemStack stack) {
        LivingEntity target = preferredTarget(level, player, 14.0);
        if (target == null) {
            player.m_5661_(Component.m_237113_("No heart is in range.").m_130940_(ChatFormatting.DARK_RED), true);
            return false;
        }
        setActiveVisual(stack, 38);
        DEATH_THRUSTS.add(new DeathThrustCast(level.m_46472_(), player.m_20148_(), target.m_20148_(), runeActive(player) || isMarked(player, target)));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 0.9F, 1.75F);
        return true;
    }

    /**
     * full selects one of two stat sets: range 72/42, speed 2.45/1.75, lifetime 95/52, direct
     * 190/82, area 58/24, radius 5.4/3.2, homing 0.22/0.1. The spear starts 1.2 ahead of the eyes
     * and flies straight when no target is found.
     */
    private static boolean soaringSpear(ServerLevel level, ServerPlayer player, ItemStack stack, boolean full, int usedTicks) {
        Vec3 dir = player.m_20252_(1.0F).m_82541_();
        LivingEntity target = preferredTarget(level, player, full ? 72.0 : 42.0);
        setActiveVisual(stack, full ? 32 : 18);
        setThrowingVisual(stack, full ? 22 : 12);
        double speed = full ? 2.45 : 1.75;
        PROJECTILES.add(new SpearProjectile(level.m_46472_(), player.m_20148_(), player.m_146892_().m_82549_(dir.m_82490_(1.2)), dir.m_82490_(speed), target == null ? null : target.m_20148_(), full ? 95 : 52, full ? 190.0F : 82.0F, full ? 58.0F : 24.0F, full ? 5.4 : 3.2, full ? 0.22 : 0.1));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.35F, full ? 0.55F : 0.9F);
        return true;
    }

    /**
     * Overwrites any earlier mark by this player; the new mark lasts 600 ticks.
     */
    private static boolean markTarget(ServerLevel level, ServerPlayer player) {
        LivingEntity target = preferredTarget(level, player, 36.0);
        if (target == null) {
            player.m_5661_(Component.m_237113_("No target to mark.").m_130940_(ChatFormatting.DARK_RED), true);
            return false;
        }
        MARKS.put(player.m_20148_(), new Mark(target.m_20148_(), 600));
        level.m_8767_(RED, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.65, target.m_20189_(), 64, 0.35, 0.55, 0.35, 0.04);
        drawLink(level, player.m_146892_(), target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), RED);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.0F, 1.8F);
        return true;
    }

    /**
     * Targets the first block hit within 42, or the point 42 ahead in open air, and always
     * succeeds: 12 spears, 55 damage, radius 3.4.
     */
    private static boolean spearRain(ServerLevel level, ServerPlayer player, ItemStack stack) {
        Vec3 center = groundTarget(level, player, 42.0);
        setActiveVisual(stack, 36);
        RAINS.add(new SpearRainCast(level.m_46472_(), player.m_20148_(), center, 12, 55.0F, 3.4));
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 0.65F);
        return true;
    }

    /**
     * 20 * 20 = 400 ticks covers the rune tag, the three effects and the active visual alike, but
     * only the tag gates runeActive and drives the damage and cooldown bonuses.
     */
    private static boolean runeEnhancement(ServerLevel level, ServerPlayer player, ItemStack stack) {
        int ticks = 20 * 20;
        player.getPersistentData().m_128405_(RUNE_TICKS_TAG, ticks);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, ticks, 2, true, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ticks, 2, true, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, 1, true, true, true));
        setActiveVisual(stack, ticks);
        drawRuneCircle(level, player.m_20182_().m_82520_(0.0, 0.1, 0.0), 2.3, 96);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.1F, 0.75F);
        return true;
    }

    /**
     * Recasting resets protection to 160 ticks. Projectiles within 5.5 of the player's box are
     * cleared at once, each with a red burst.
     */
    private static boolean protectionFromArrows(ServerLevel level, ServerPlayer player) {
        PROTECTION_TICKS.put(player.m_20148_(), 8 * 20);
        drawRuneCircle(level, player.m_20182_().m_82520_(0, 1.0, 0), 2.0, 80);
        for (Projectile projectile : level.m_45976_(Projectile.class, player.m_20191_().m_82400_(5.5))) {
            projectile.m_146870_();
            level.m_8767_(RED, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(), 12, 0.18, 0.18, 0.18, 0.05);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.25F);
        return true;
    }

    /**
     * Needs a target within 72; otherwise it returns false and no cooldown starts.
     */
    private static boolean ultimate(ServerLevel level, ServerPlayer player, ItemStack stack) {
        LivingEntity target = preferredTarget(level, player, 72.0);
        if (target == null) {
            player.m_5661_(Component.m_237113_("No target for death to strike.").m_130940_(ChatFormatting.DARK_RED), true);
            return false;
        }
        setActiveVisual(stack, 80);
        ULTIMATES.add(new UltimateCast(level.m_46472_(), player.m_20148_(), target.m_20148_()));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.75F, 1.65F);
        return true;
    }

    /**
     * Samples max(1, (int)(range * 2)) points; for range 8.5 that is 17 points spaced 0.5 apart,
     * from 0.5 to 8.5, none at the start. The hit set records each UUID before canHit runs, so
     * overlapping sample boxes never damage an entity twice in one call. Callers pass a normalised
     * dir, so range is in blocks. A mark multiplies damage by 1.35 (46 becomes 62.1).
     */
    private static void attackLine(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 dir, double range, double radius, float damage, boolean applyBleed) {
        Set<UUID> hit = new HashSet<>();
        DamageSource source = level.m_269111_().m_269075_(owner);
        boolean pvp = level.m_7654_().m_129799_();
        int steps = Math.max(1, (int) (range * 2.0));
        for (int i = 1; i <= steps; i++) {
            Vec3 pos = start.m_82549_(dir.m_82490_(range * i / steps));
            AABB box = new AABB(pos, pos).m_82400_(radius);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
                if (!hit.add(entity.m_20148_()) || !canHit(owner, entity, pvp)) {
                    continue;
                }
                float amount = isMarked(owner, entity) ? damage * 1.35F : damage;
                LegendaryTrueDamageEvents.hurt(owner, entity, source, amount);
                if (applyBleed) {
                    addBleed(owner, entity, 120, runeActive(owner) ? 5.5F : 3.0F);
                }
                level.m_8767_(RED, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 22, 0.28, 0.32, 0.28, 0.05);
            }
        }
    }

    /**
     * Damage falls off with distance: mult = 1 - min(0.75, d / (radius * 1.35)). With radius 5.4
     * the divisor is 7.29, so d = 3 gives about 0.59, and from d of about 5.47 outward, including
     * cube corners beyond the radius, mult stays at 0.25. Each target hit also receives a 160-tick
     * bleed.
     */
    private static void explode(ServerLevel level, ServerPlayer owner, Vec3 pos, float damage, double radius) {
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269104_(owner, owner);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canHit(owner, target, pvp)) {
                continue;
            }
            double distance = target.m_20182_().m_82554_(pos);
            double mult = 1.0 - Math.min(0.75, distance / (radius * 1.35));
            LegendaryTrueDamageEvents.hurt(owner, target, source, (float) (damage * mult));
            addBleed(owner, target, 160, runeActive(owner) ? 6.0F : 4.0F);
        }
        level.m_8767_(RED, pos.f_82479_, pos.f_82480_, pos.f_82481_, 130, radius * 0.25, radius * 0.2, radius * 0.25, 0.16);
        level.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.15F, 0.65F);
    }

    /**
     * Draws count + 1 points including both ends; length 8.5 with step 0.35 gives 24 intervals and
     * 25 particles.
     */
    private static void drawLine(ServerLevel level, Vec3 start, Vec3 dir, double length, DustParticleOptions color, double step) {
        int count = Math.max(2, (int) (length / step));
        for (int i = 0; i <= count; i++) {
            Vec3 pos = start.m_82549_(dir.m_82490_(length * i / count));
            level.m_8767_(color, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.025, 0.025, 0.025, 0.0);
        }
    }

    /**
     * The minimum of 3 intervals keeps the divisor non-zero, so a zero-length link still draws 4
     * particles at one spot.
     */
    private static void drawLink(ServerLevel level, Vec3 from, Vec3 to, DustParticleOptions color) {
        Vec3 delta = to.m_82546_(from);
        int count = Math.max(3, (int) (delta.m_82553_() * 2.5));
        for (int i = 0; i <= count; i++) {
            Vec3 pos = from.m_165921_(to, (double) i / count);
            level.m_8767_(color, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.015, 0.015, 0.015, 0.0);
        }
    }

    /**
     * Points are spread evenly by angle with a small vertical wobble from sin(i * 0.35) * 0.08;
     * every fifth point uses a vanilla particle instead of RED.
     */
    private static void drawRuneCircle(ServerLevel level, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            Vec3 pos = center.m_82520_(Math.cos(angle) * radius, Math.sin(i * 0.35) * 0.08, Math.sin(angle) * radius);
            level.m_8767_(i % 5 == 0 ? ParticleTypes.f_123744_ : RED, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * A live, hittable mark within range, compared as squared distance against range * range,
     * beats whatever the player is looking at. Otherwise a look target is chosen with a 1.8
     * tolerance.
     */
    private static LivingEntity preferredTarget(ServerLevel level, ServerPlayer player, double range) {
        Mark mark = MARKS.get(player.m_20148_());
        if (mark != null) {
            Entity entity = level.m_8791_(mark.targetId);
            if (entity instanceof LivingEntity living && living.m_6084_() && living.m_20280_(player) <= range * range && canHit(player, living, level.m_7654_().m_129799_())) {
                return living;
            }
        }
        return findLookTarget(level, player, range, 1.8);
    }

    /**
     * along is the projection of the eye-to-eye offset onto the view direction. Only candidates
     * with 0 < along < bestAlong are kept, so the closest one down the ray wins, not the most
     * centred. A candidate passes when its offset from the ray is at most radius plus half its
     * width; for example, 1.0 off-axis with width 0.6 and radius 1.6 passes, since 1.0 ≤ 1.9.
     */
    private static LivingEntity findLookTarget(ServerLevel level, ServerPlayer player, double range, double radius) {
        Vec3 eye = player.m_146892_();
        Vec3 dir = player.m_20252_(1.0F).m_82541_();
        LivingEntity best = null;
        double bestAlong = range;
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range), LivingEntity::m_6084_)) {
            if (!canHit(player, entity, pvp)) {
                continue;
            }
            Vec3 to = entity.m_146892_().m_82546_(eye);
            double along = to.m_82526_(dir);
            if (along <= 0.0 || along >= bestAlong) {
                continue;
            }
            Vec3 closest = to.m_82546_(dir.m_82490_(along));
            if (closest.m_82553_() <= radius + entity.m_20205_() * 0.5) {
                best = entity;
                bestAlong = along;
            }
        }
        return best;
    }

    /**
     * The ray clips against block colliders and ignores fluids.
     */
    private static Vec3 groundTarget(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(range));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : end;
    }

    /**
     * Excludes the owner, dead entities, and entities for which owner.m_7307_ is true. Other
     * players are excluded when pvp is off, or when m_7500_ or m_5833_ is true for them.
     */
    private static boolean canHit(ServerPlayer owner, LivingEntity target, boolean pvp) {
        if (target == owner || !target.m_6084_() || owner.m_7307_(target)) {
            return false;
        }
        if (target instanceof Player other && (other.m_7500_() || other.m_5833_() || !pvp)) {
            return false;
        }
        return true;
    }

    /**
     * Matches only the owner's single current mark; tickMarks removes expired marks, so the
     * remaining ticks are not checked here.
     */
    private static boolean isMarked(ServerPlayer player, LivingEntity target) {
        Mark mark = MARKS.get(player.m_20148_());
        return mark != null && mark.targetId.equals(target.m_20148_());
    }

    private static boolean runeActive(ServerPlayer player) {
        return player.getPersistentData().m_128451_(RUNE_TICKS_TAG) > 0;
    }

    /**
     * The floor of 20 applies only to base cooldowns below 25; for example, 160 becomes (int)
     * 131.2, which is 131.
     */
    private static int adjustedCooldown(ServerPlayer player, int ticks) {
        return runeActive(player) ? Math.max(20, (int) (ticks * 0.82F)) : ticks;
    }

    /**
     * put replaces any bleed already on the target, including a stronger one or one from another
     * owner. For example, a 10-per-pulse bleed is overwritten by a 2.5 one from a chance hit.
     */
    private static void addBleed(ServerPlayer owner, LivingEntity target, int ticks, float damage) {
        BLEEDS.put(target.m_20148_(), new Bleed(owner.m_20148_(), target.m_9236_().m_46472_(), ticks, damage));
    }

    /**
     * ticks-- compares the old value and then decrements, and a pulse lands whenever the new value
     * is a multiple of 20. A 160-tick bleed therefore pulses at 140, 120, ... down to 0, for 8
     * pulses, and is removed on the next pass. An entry also ends when its level, its target or
     * its owner cannot be found.
     */
    private static void tickBleeds(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Bleed>> iterator = BLEEDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Bleed> entry = iterator.next();
            Bleed bleed = entry.getValue();
            ServerLevel level = server.m_129880_(bleed.dimension);
            Entity target = level == null ? null : level.m_8791_(entry.getKey());
            ServerPlayer owner = server.m_6846_().m_11259_(bleed.ownerId);
            if (!(target instanceof LivingEntity living) || !living.m_6084_() || owner == null || bleed.ticks-- <= 0) {
                iterator.remove();
                continue;
            }
            if (bleed.ticks % 20 == 0) {
                LegendaryTrueDamageEvents.hurt(owner, living, level.m_269111_().m_269425_(), bleed.damage);
                level.m_8767_(DARK_RED, living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.55, living.m_20189_(), 16, 0.25, 0.32, 0.25, 0.03);
            }
        }
    }

    /**
     * Uses the same post-decrement expiry as bleeds. A mark is also dropped when the target is not
     * found in the owner's current level, is dead, or is more than 64 blocks away (squared
     * distance above 4096). A marker burst shows every 8 ticks.
     */
    private static void tickMarks(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Mark>> iterator = MARKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Mark> entry = iterator.next();
            ServerPlayer owner = server.m_6846_().m_11259_(entry.getKey());
            Mark mark = entry.getValue();
            if (owner == null || mark.ticks-- <= 0) {
                iterator.remove();
                continue;
            }
            Entity entity = owner.m_284548_().m_8791_(mark.targetId);
            if (!(entity instanceof LivingEntity target) || !target.m_6084_() || target.m_20280_(owner) > 64 * 64) {
                iterator.remove();
                continue;
            }
            if (mark.ticks % 8 == 0) {
                owner.m_284548_().m_8767_(RED, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.68, target.m_20189_(), 4, 0.2, 0.25, 0.2, 0.0);
            }
        }
    }

    /**
     * Decrements before checking, so 160 stores 159 down to 1 and the entry is removed when it
     * would reach 0. Protection therefore lasts 159 tick-end passes after the cast.
     */
    private static void tickProtections(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Integer>> iterator = PROTECTION_TICKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            int ticks = entry.getValue() - 1;
            if (player == null || ticks <= 0) {
                iterator.remove();
                continue;
            }
            entry.setValue(ticks);
            if (ticks % 5 == 0) {
                player.m_284548_().m_8767_(RED, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 8, 0.85, 0.85, 0.85, 0.01);
            }
        }
    }

    /**
     * The callback returns true to finish an entry. It must not add to the list being iterated,
     * because the iterator here does the removal.
     */
    private static <T> void tickList(List<T> list, TickFunction<T> function) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (function.tick(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * floorMod maps any stored int into 0..8, so -1 becomes 8 and 20 becomes 2, which keeps MOVES
     * indexing in bounds.
     */
    private static int currentMode(ItemStack stack) {
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    /**
     * Wraps from the last move (8) back to 0.
     */
    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Gae Bolg: " + MOVES[next].name).m_130940_(ChatFormatting.RED), true);
    }

    /**
     * Both setters overwrite the countdown rather than keeping the larger value, so a shorter
     * later cast can cut a longer visual short.
     */
    private static void setActiveVisual(ItemStack stack, int ticks) {
        stack.m_41784_().m_128405_(ACTIVE_TICKS_TAG, ticks);
    }

    private static void setThrowingVisual(ItemStack stack, int ticks) {
        stack.m_41784_().m_128405_(THROWING_TICKS_TAG, ticks);
    }

    /**
     * Called only from the held-item branch of m_6883_, so these countdowns freeze while the spear
     * is not held.
     */
    private static void tickVisualTags(ItemStack stack) {
        int active = stack.m_41784_().m_128451_(ACTIVE_TICKS_TAG);
        if (active > 0) {
            stack.m_41784_().m_128405_(ACTIVE_TICKS_TAG, active - 1);
        }
        int throwing = stack.m_41784_().m_128451_(THROWING_TICKS_TAG);
        if (throwing > 0) {
            stack.m_41784_().m_128405_(THROWING_TICKS_TAG, throwing - 1);
        }
    }

    /**
     * When the m_82537_ result against the up vector has m_82556_ below 0.001, a fixed unit X
     * vector is returned instead of normalising a near-zero vector.
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        return right.m_82556_() < 0.001 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
    }

    /**
     * Two moves with the same name would share one cooldown entry, since AbilityCooldowns is keyed
     * by name.
     */
    private record Move(String name, int cooldownTicks) {}

    private interface TickFunction<T> {
        boolean tick(T value);
    }

    /**
     * A spear simulated without any entity: position advances by velocity each tick, bending
     * toward its target. It damages every hittable living entity within 0.9 of the new point, and
     * it explodes on a heavy or player hit, on a block, or when its lifetime runs out.
     */
    private static final class SpearProjectile {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private Vec3 position;
        private Vec3 velocity;
        private final int lifetime;
        private final float directDamage;
        private final float areaDamage;
        private final double radius;
        /**
         * Fraction of each tick's velocity that is replaced by the direction to the target.
         */
        private final double homing;
        private int age;
        private boolean hitDirect;

        private SpearProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 velocity, UUID targetId, int lifetime, float directDamage, float areaDamage, double radius, double homing) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.targetId = targetId;
            this.lifetime = lifetime;
            this.directDamage = directDamage;
            this.areaDamage = areaDamage;
            this.radius = radius;
            this.homing = homing;
        }

        /**
         * The desired vector points at the target's eyes, scaled to the current speed. Then
         * velocity = velocity * (1 - h) + desired * h, so with h = 0.22 the spear keeps 78% of its
         * old heading. Blending two equal-length vectors never lengthens them, so sharp turns slow
         * the spear.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (level == null || owner == null) {
                return true;
            }
            Entity target = targetId == null ? null : level.m_8791_(targetId);
            if (target instanceof LivingEntity living && living.m_6084_() && canHit(owner, living, level.m_7654_().m_129799_())) {
                Vec3 desired = living.m_146892_().m_82546_(position).m_82541_().m_82490_(velocity.m_82553_());
                velocity = velocity.m_82490_(1.0 - homing).m_82549_(desired.m_82490_(homing));
            }

            Vec3 next = position.m_82549_(velocity);
            drawLink(level, position, next, RED);
            level.m_8767_(ParticleTypes.f_123797_, next.f_82479_, next.f_82480_, next.f_82481_, 3, 0.05, 0.05, 0.05, 0.0);

            boolean pvp = level.m_7654_().m_129799_();
            // Entities that are not Players and whose m_21233_ is 80 or less are passed through,
            // so a mob still inside the 0.9 box on a later tick is hit again. A heavy or player
            // hit stops the spear and explodes at the same point, so that target also takes area
            // damage.
            for (LivingEntity hit : level.m_6443_(LivingEntity.class, new AABB(next, next).m_82400_(0.9), LivingEntity::m_6084_)) {
                if (canHit(owner, hit, pvp)) {
                    LegendaryTrueDamageEvents.hurt(owner, hit, level.m_269111_().m_269104_(owner, owner), isMarked(owner, hit) ? directDamage * 1.25F : directDamage);
                    addBleed(owner, hit, 180, runeActive(owner) ? 7.0F : 5.0F);
                    hitDirect = true;
                    if (hit.m_21233_() > 80.0F || hit instanceof Player) {
                        explode(level, owner, next, areaDamage, radius);
                        return true;
                    }
                }
            }

            // Only the block containing next is tested, not the blocks between position and next.
            if (!level.m_8055_(BlockPos.m_274446_(next)).m_60812_(level, BlockPos.m_274446_(next)).m_83281_()) {
                explode(level, owner, next, areaDamage, radius);
                return true;
            }
            position = next;
            // The post-increment means the spear expires on its (lifetime + 2)th tick: 97 ticks
            // for a lifetime of 95. After an earlier direct hit, the expiry blast is cut to 80%
            // (58 becomes 46.4).
            if (age++ > lifetime) {
                explode(level, owner, position, hitDirect ? areaDamage * 0.8F : areaDamage, radius);
                return true;
            }
            return false;
        }
    }

    /**
     * ticks counts down in tickMarks; targetId is the only entity isMarked compares against.
     */
    private static final class Mark {
        private final UUID targetId;
        private int ticks;

        private Mark(UUID targetId, int ticks) {
            this.targetId = targetId;
            this.ticks = ticks;
        }
    }

    /**
     * dimension records the target's level at the time the bleed was applied, and tickBleeds looks
     * the target up only there.
     */
    private static final class Bleed {
        private final UUID ownerId;
        private final ResourceKey<Level> dimension;
        private int ticks;
        private final float damage;

        private Bleed(UUID ownerId, ResourceKey<Level> dimension, int ticks, float damage) {
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.ticks = ticks;
            this.damage = damage;
        }
    }

    /**
     * Plays a wind-up that links the owner to the target, then delivers one strike that lunges the
     * owner and deals heavy damage with a long bleed.
     */
    private static final class DeathThrustCast {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private final boolean accelerated;
        private int age;

        private DeathThrustCast(ResourceKey<Level> dimension, UUID ownerId, UUID targetId, boolean accelerated) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.accelerated = accelerated;
        }

        /**
         * If the owner, level or target is missing or dead, the cast ends early with no damage;
         * the cooldown was already spent in usePrimary. Ages 0 to 8 (or 0 to 15) only draw
         * effects, so the strike lands on tick 10 (accelerated) or tick 17. Damage is 135 against
         * a Player, 280 when m_21233_ exceeds 120, and 240 otherwise; a mark multiplies it by 1.25
         * (240 becomes 300).
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            Entity entity = level == null ? null : level.m_8791_(targetId);
            if (level == null || owner == null || !(entity instanceof LivingEntity target) || !target.m_6084_()) {
                return true;
            }
            Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() * 0.58, 0);
            if (age == 0) {
                level.m_8767_(DARK_RED, center.f_82479_, center.f_82480_, center.f_82481_, 80, 0.18, 0.18, 0.18, 0.08);
                drawLink(level, center, owner.m_146892_(), RED);
            }
            if (age < (accelerated ? 9 : 16)) {
                drawLink(level, owner.m_146892_(), center, age % 2 == 0 ? RED : BLACK_RED);
                level.m_8767_(RED, owner.m_20185_(), owner.m_20186_() + 1.1, owner.m_20189_(), 8, 0.45, 0.65, 0.45, 0.04);
                age++;
                return false;
            }

            Vec3 dir = center.m_82546_(owner.m_146892_()).m_82541_();
            owner.m_20256_(owner.m_20184_().m_82549_(dir.m_82490_(1.25)).m_82520_(0.0, 0.08, 0.0));
            owner.f_19864_ = true;
            float damage = target instanceof Player ? 135.0F : target.m_21233_() > 120.0F ? 280.0F : 240.0F;
            LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269075_(owner), isMarked(owner, target) ? damage * 1.25F : damage);
            addBleed(owner, target, 280, runeActive(owner) ? 10.0F : 7.0F);
            level.m_8767_(RED, center.f_82479_, center.f_82480_, center.f_82481_, 140, 0.35, 0.35, 0.35, 0.12);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12514_, SoundSource.PLAYERS, 1.45F, 0.5F);
            return true;
        }
    }

    /**
     * Four strikes land at ages 0, 5, 10 and 16, the first on the server tick after the cast, not
     * immediately.
     */
    private static final class BarbedComboCast {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private int age;

        private BarbedComboCast(ResourceKey<Level> dimension, UUID ownerId, UUID targetId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (level == null || owner == null) {
                return true;
            }
            // The aim is taken again every tick toward the target's eyes while it lives, falling
            // back to the owner's view direction otherwise.
            Vec3 dir = owner.m_20252_(1.0F).m_82541_();
            Entity entity = targetId == null ? null : level.m_8791_(targetId);
            if (entity instanceof LivingEntity target && target.m_6084_()) {
                dir = target.m_146892_().m_82546_(owner.m_146892_()).m_82541_();
            }
            // The age 5 strike is wide (range 7, radius 1.7); the others are range 6, radius 0.9.
            // Only the age 16 finisher deals 74 damage and applies bleed; the rest deal 34, and
            // runes multiply by 1.18 (34 becomes 40.12). The drawn line is always 7 long.
            if (age == 0 || age == 5 || age == 10 || age == 16) {
                float damage = age == 16 ? 74.0F : 34.0F;
                attackLine(level, owner, owner.m_146892_(), dir, age == 5 ? 7.0 : 6.0, age == 5 ? 1.7 : 0.9, runeActive(owner) ? damage * 1.18F : damage, age == 16);
                drawLine(level, owner.m_146892_().m_82520_(0, -0.2, 0), dir, 7.0, age == 16 ? DARK_RED : RED, 0.3);
                level.m_5594_(null, owner.m_20183_(), age == 16 ? SoundEvents.f_12313_ : SoundEvents.f_12317_, SoundSource.PLAYERS, 0.85F, 0.7F + age * 0.03F);
            }
            // Post-increment ends the cast when the old age is 19, on its 20th tick.
            return age++ > 18;
        }
    }

    /**
     * Telegraphs a ring of spears around a fixed ground point, then drops them one after another,
     * each exploding where it lands.
     */
    private static final class SpearRainCast {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final int count;
        private final float damage;
        private final double radius;
        private int age;

        private SpearRainCast(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int count, float damage, double radius) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.count = count;
            this.damage = damage;
            this.radius = radius;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (level == null || owner == null) {
                return true;
            }
            // Points sit on three rings of radius 2.5, 3.7 and 4.9, chosen by i % 3. Spear i lands
            // at age 18 + 2i (ages 18 to 40 for 12 spears), and each is a full explode of radius
            // 3.4, so a target near overlapping points can be hit several times.
            for (int i = 0; i < count; i++) {
                double angle = Math.PI * 2.0 * i / count;
                double ring = 2.5 + (i % 3) * 1.2;
                Vec3 point = center.m_82520_(Math.cos(angle) * ring, 0.08, Math.sin(angle) * ring);
                if (age < 18) {
                    level.m_8767_(RED, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.12, 0.02, 0.12, 0.0);
                    level.m_8767_(RED, point.f_82479_, point.f_82480_ + 8.0, point.f_82481_, 2, 0.04, 0.04, 0.04, 0.0);
                }
                if (age == 18 + i * 2) {
                    drawLink(level, point.m_82520_(0, 9.0, 0), point, RED);
                    explode(level, owner, point, damage, radius);
                }
            }
            // The cast finishes once the old age exceeds 18 + 24 + 5 = 47, which leaves time after
            // the last spear at age 40.
            return age++ > 18 + count * 2 + 5;
        }
    }

    /**
     * Channels for 45 ticks on a living target, then launches one large homing spear from the
     * owner and eight smaller ones from a ring around the target.
     */
    private static final class UltimateCast {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private int age;

        private UltimateCast(ResourceKey<Level> dimension, UUID ownerId, UUID targetId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            Entity entity = level == null ? null : level.m_8791_(targetId);
            if (level == null || owner == null || !(entity instanceof LivingEntity target) || !target.m_6084_()) {
                return true;
            }
            // The channel cancels with no effect if the target dies. Rune circles appear at ages
            // 0, 10, ... 40 with a radius growing from 2.5 to 4.1, and the burst grows from 16
            // particles toward 38.
            Vec3 targetEye = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            if (age < 45) {
                level.m_8767_(RED, owner.m_20185_(), owner.m_20186_() + 1.0, owner.m_20189_(), 16 + age / 2, 0.55, 0.8, 0.55, 0.06);
                drawLink(level, owner.m_146892_(), targetEye, age % 2 == 0 ? RED : BLACK_RED);
                if (age % 10 == 0) {
                    drawRuneCircle(level, target.m_20182_().m_82520_(0, 0.1, 0), 2.5 + age * 0.04, 80);
                }
                age++;
                return false;
            }

            // The release happens on the 46th tick. The spears go into PROJECTILES, which was
            // already ticked this pass, so they first move on the next tick. The ring spears start
            // 9 out at heights 5, 6 and 7 above the target's mid-height and are short-lived (28
            // ticks), so they end close to the target.
            Vec3 dir = targetEye.m_82546_(owner.m_146892_()).m_82541_();
            PROJECTILES.add(new SpearProjectile(dimension, ownerId, owner.m_146892_().m_82549_(dir.m_82490_(1.3)), dir.m_82490_(3.25), targetId, 95, 380.0F, 130.0F, 9.0, 0.35));
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI * 2.0 * i / 8.0;
                Vec3 start = targetEye.m_82520_(Math.cos(angle) * 9.0, 5.0 + i % 3, Math.sin(angle) * 9.0);
                Vec3 aimed = targetEye.m_82546_(start).m_82541_();
                PROJECTILES.add(new SpearProjectile(dimension, ownerId, start, aimed.m_82490_(1.85), targetId, 28, 90.0F, 34.0F, 3.2, 0.18));
            }
            level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 1.7F, 0.52F);
            return true;
        }
    }
}
