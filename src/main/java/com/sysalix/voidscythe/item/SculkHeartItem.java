/*
 * Implements a held item that offers ten selectable Warden-themed moves, each guarded by an access
 * check and a per-move cooldown. The selected move index lives in the stack's tag, and a rage
 * counter lives in the player's persistent data. Instant moves do their damage inside usePrimary.
 * Echo Dash, Sculk Infection and Heart of the Deep Dark instead queue entries in static lists,
 * which the server tick handler advances once per tick and drops when an entry reports it is
 * finished. While the item is held, an inventory tick keeps buffs and a knockback-resistance
 * modifier on the player, and a player tick removes that modifier once the item leaves both hands.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing to the Forge bus is what lets the static onServerTick and onPlayerTick handlers
 * below run without any explicit registration call.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SculkHeartItem extends Item implements LegendaryAbilityItem {
    /**
     * The selected move index is stored per stack, so two stacks can have different selections; it
     * is always read back through currentMode.
     */
    private static final String MODE_TAG = "SculkHeartMode";
    /**
     * The rage counter is kept on the player rather than the stack; wardensRage sets it and
     * isRaging counts it down.
     */
    private static final String RAGE_TAG = "SculkHeartRage";
    /**
     * A fixed id lets the holding tick add the modifier once, and lets both tick handlers find and
     * remove that same modifier later.
     */
    private static final UUID KNOCKBACK_RESISTANCE_ID = UUID.fromString("cf2fdcec-063b-42f0-8e75-c82103649ecd");

    /**
     * Array order matters: each index is both the stored mode and the case number in usePrimary's
     * switch. The number is the cooldown in ticks handed to AbilityCooldowns, so index 8 locks
     * that move for 2400 ticks after a successful use.
     */
    private static final Move[] MOVES = new Move[]{
            new Move("Sonic Boom", 200),
            new Move("Sculk Tendrils", 280),
            new Move("Echo Pulse", 240),
            new Move("Darkness Wave", 320),
            new Move("Sculk Spikes", 360),
            new Move("Echo Dash", 220),
            new Move("Sculk Infection", 480),
            new Move("Deep Dark Roar", 720),
            new Move("Heart of the Deep Dark", 2400),
            new Move("Warden's Rage", 1100)
    };

    /**
     * These lists are static, so they are shared by every player and dimension and held only in
     * memory. Moves append to them, and onServerTick advances and prunes them.
     */
    private static final List<SculkInfection> INFECTIONS = new ArrayList<>();
    private static final List<EchoDash> DASHES = new ArrayList<>();
    private static final List<DeepDarkCharge> CHARGES = new ArrayList<>();

    public SculkHeartItem(Properties properties) {
        super(properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The client side returns at once, so all ability logic, cooldowns and tag writes happen
        // only on the server.
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The access check comes before sneaking and move use, so a denied player can neither
            // switch moves nor fire them.
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Sneak-use switches the move instead of firing it, and this path starts no cooldown.
            if (serverPlayer.m_6144_()) {
                cycleMove(serverPlayer, stack);
                return InteractionResultHolder.m_19090_(stack);
            }
            // A false result from usePrimary (cooldown, denial, or a dash or charge already
            // running) maps to a different holder than a successful use.
            return usePrimary(serverPlayer, hand, stack)
                    ? InteractionResultHolder.m_19096_(stack)
                    : InteractionResultHolder.m_19100_(stack);
        }
        // Reached only when a server-side player is not a ServerPlayer.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // The access check is repeated here because callers of the ability interface can reach
        // this method without going through the use handler above.
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // Cooldowns are keyed by player, stack and move name, so each move keeps its own
        // independent timer.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        // The case numbers mirror the MOVES order; currentMode keeps mode within 0 to 9, so this
        // path never reaches the default branch.
        boolean used = switch (mode) {
            case 0 -> sonicBoom(level, player, stack);
            case 1 -> sculkTendrils(level, player);
            case 2 -> echoPulse(level, player, isRaging(player));
            case 3 -> darknessWave(level, player);
            case 4 -> sculkSpikes(level, player);
            case 5 -> echoDash(level, player);
            case 6 -> sculkInfection(level, player);
            case 7 -> deepDarkRoar(level, player);
            case 8 -> heartOfTheDeepDark(level, player);
            case 9 -> wardensRage(level, player);
            default -> false;
        };

        // The cooldown and action-bar message apply only when the move reports it ran; echoDash
        // and heartOfTheDeepDark return false while one of theirs is still active.
        if (used) {
            // Sonic Boom waits 80 ticks instead of its listed 200 while raging; every other move
            // always uses its table value.
            int cooldown = mode == 0 && isRaging(player) ? 80 : move.cooldownTicks;
            AbilityCooldowns.start(player, stack, move.name, cooldown);
            player.m_5661_(Component.m_237113_(move.name)
                    .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD), true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        cycleMove(player, stack);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An out-of-range index yields an empty name rather than an exception.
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
        // An invalid index is rejected before the tag is touched, so the stored selection stays
        // unchanged.
        if (index < 0 || index >= MOVES.length) {
            return false;
        }
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Sculk Heart: " + MOVES[index].name)
                .m_130940_(ChatFormatting.DARK_AQUA), true);
        return true;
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
        tooltip.add(Component.m_237115_("item.voidscythe.sculk_heart.tooltip")
                .m_130940_(ChatFormatting.DARK_AQUA));
        // The tooltip goes through currentMode, so even an out-of-range stored value shows a valid
        // move name.
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name)
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Primary: use selected Warden power. Secondary or sneak use: switch. Left Alt: ability wheel.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Only server players get effects or modifier changes; every other holder just gets the
        // base behavior.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // The comparison with the stack from m_21206_ is by identity, so only that exact stack
        // instance counts, not an equal copy.
        boolean heldOrSelected = selected || player.m_21206_() == stack;
        AttributeInstance kb = player.m_21051_(Attributes.f_22278_);
        // When the stack is neither selected nor matched, the modifier is removed and no effects
        // are applied.
        if (!heldOrSelected) {
            if (kb != null && kb.m_22111_(KNOCKBACK_RESISTANCE_ID) != null) {
                kb.m_22120_(KNOCKBACK_RESISTANCE_ID);
            }
            return;
        }
        if (!LegendaryAccess.isAllowed(player)) {
            return;
        }

        // The effects are reapplied every tick with short durations (260, 35 and 35 ticks), so
        // they persist while the item is held and run out soon after it is put away.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 35, 1, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 35, 0, true, false, true));
        // Three effects are stripped on every held tick, so they cannot stay on a holder.
        removeEffect(player, MobEffects.f_216964_);
        removeEffect(player, MobEffects.f_19612_);
        removeEffect(player, MobEffects.f_19614_);

        // The presence check stops a second modifier with the same id from being added on later
        // ticks; the modifier adds a flat 0.65.
        if (kb != null && kb.m_22111_(KNOCKBACK_RESISTANCE_ID) == null) {
            kb.m_22118_(new AttributeModifier(
                    KNOCKBACK_RESISTANCE_ID,
                    "Sculk Heart anchor",
                    0.65,
                    AttributeModifier.Operation.ADDITION));
        }

        // Particles spawn every 8th tick of the player's tick count. A heartbeat plays at random
        // with a 1 in 45 chance while raging and 1 in 140 otherwise.
        if (level instanceof ServerLevel serverLevel && player.f_19797_ % 8 == 0) {
            SculkSonicSystem.drawSculkBurst(serverLevel, player.m_20182_().m_82520_(0, 1.0, 0), 0.55, isRaging(player) ? 30 : 14);
            if (player.m_217043_().m_188503_(isRaging(player) ? 45 : 140) == 0) {
                SculkSonicSystem.heartbeat(serverLevel, player, isRaging(player) ? 1.2F : 0.55F);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each list advances exactly once per server tick.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        MinecraftServer server = event.getServer();

        // The lists are ticked in a fixed order each tick: infections, then dashes, then charges.
        tickList(INFECTIONS, infection -> infection.tick(server));
        tickList(DASHES, dash -> dash.tick(server));
        tickList(CHARGES, charge -> charge.tick(server));
    }

    // Removes the knockback modifier once neither hand holds the item, even after it left the inventory.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // While either hand holds the item, the modifier is left alone, because the inventory tick
        // manages it.
        if (player.m_21205_().m_41720_() instanceof SculkHeartItem || player.m_21206_().m_41720_() instanceof SculkHeartItem) {
            return;
        }
        AttributeInstance kb = player.m_21051_(Attributes.f_22278_);
        if (kb != null && kb.m_22111_(KNOCKBACK_RESISTANCE_ID) != null) {
            kb.m_22120_(KNOCKBACK_RESISTANCE_ID);
        }
    }

    // Ticks every entry and drops those that report they are finished.
    private static <T> void tickList(List<T> list, TickAction<T> action) {
        // Removing through the iterator lets finished entries drop out during the same pass
        // without a concurrent-modification error.
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (action.tick(iterator.next())) {
                iterator.remove();
            }
        }
    }

    private static boolean sonicBoom(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // The beam starts one look-vector length ahead of the eye and runs 62 blocks along the
        // normalized look direction.
        Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(1.0));
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 end = start.m_82549_(forward.m_82490_(62.0));
        List<UUID> hit = new ArrayList<>();
        boolean pvp = level.m_7654_().m_129799_();

        // The query box spans the beam grown by 4 blocks on each side; the precise per-target test
        // happens below.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(start, end).m_82400_(4.0), LivingEntity::m_6084_)) {
            // The UUID list keeps a target from being damaged twice in one boom.
            if (!canHit(player, target, pvp) || hit.contains(target.m_20148_())) {
                continue;
            }
            // The dot product gives each target's distance along the beam, and subtracting that
            // projection gives its sideways offset. For example, a target 20 blocks ahead and 2
            // blocks off-axis with width 0.6 is within 2.25 + 0.3 = 2.55, so it is hit.
            Vec3 rel = target.m_20191_().m_82399_().m_82546_(start);
            double distance = rel.m_82526_(forward);
            if (distance < 0 || distance > 62.0) {
                continue;
            }
            if (rel.m_82546_(forward.m_82490_(distance)).m_82553_() > 2.25 + target.m_20205_() * 0.5) {
                continue;
            }
            hit.add(target.m_20148_());
            // Damage is 165 while raging and 125 otherwise, sent through LegendaryTrueDamageEvents
            // by way of trueDamage.
            trueDamage(player, target, level.m_269111_().m_269285_(player), isRaging(player) ? 165.0F : 125.0F);
            // The push is added to the target's current motion: 3.2 along the beam plus 0.45
            // upward.
            target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(3.2)).m_82520_(0, 0.45, 0));
            target.f_19864_ = true;
        }

        // The beam visual and sound play whether or not anything was hit, and the move always
        // reports success, so the cooldown always starts.
        SculkSonicSystem.drawSonicBeam(level, start, end, 2.0, 24);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.55F, 0.78F);
        return true;
    }

    private static boolean sculkTendrils(ServerLevel level, ServerPlayer player) {
        // The horizontal forward and its perpendicular form the ground-plane basis used to lay out
        // the patches.
        Vec3 forward = horizontalForward(player);
        Vec3 right = rightOf(forward);
        DamageSource source = level.m_269111_().m_269104_(player, player);
        boolean pvp = level.m_7654_().m_129799_();

        for (int i = 0; i < 8; i++) {
            // Patches step 1.65 blocks further out, from 3.0 to 14.55, and alternate sides with a
            // growing offset: -1.0, +1.18, -1.36 and so on up to +2.26.
            double distance = 3.0 + i * 1.65;
            double side = (i % 2 == 0 ? -1 : 1) * (1.0 + i * 0.18);
            Vec3 center = groundAt(level, player.m_20182_().m_82549_(forward.m_82490_(distance)).m_82549_(right.m_82490_(side))).m_82520_(0, 0.12, 0);
            SculkSonicSystem.sculkGround(level, center, 1.25, 36);
            SculkSonicSystem.drawSculkBurst(level, center.m_82520_(0, 0.65, 0), 0.9, 38);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_215778_, SoundSource.PLAYERS, 0.85F, 0.85F);

            // Each patch checks an axis-aligned box of 1.7 horizontally and 2.3 vertically, and
            // there is no hit list, so a target inside two patch boxes takes damage from each.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(1.7, 2.3, 1.7), LivingEntity::m_6084_)) {
                if (!canHit(player, target, pvp)) {
                    continue;
                }
                trueDamage(player, target, source, 52.0F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 8, false, true, true));
                // Horizontal motion is cut to 10 percent and vertical motion is multiplied by
                // zero, which holds the target in place.
                target.m_20256_(target.m_20184_().m_82542_(0.1, 0.0, 0.1));
                target.f_19864_ = true;
            }
        }
        return true;
    }

    private static boolean echoPulse(ServerLevel level, ServerPlayer player, boolean raging) {
        Vec3 center = player.m_20182_().m_82520_(0, 1.0, 0);
        // While raging, the reach is 18 and damage is 92; otherwise it is 12 and 64. The outward
        // push is 2.2 or 1.45.
        double radius = raging ? 18.0 : 12.0;
        float damage = raging ? 92.0F : 64.0F;
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269104_(player, player);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(radius, 4.0, radius), LivingEntity::m_6084_)) {
            // The box is only a coarse filter; the squared-distance test then limits hits to a
            // sphere of the chosen radius around the player.
            if (!canHit(player, target, pvp) || target.m_20280_(player) > radius * radius) {
                continue;
            }
            trueDamage(player, target, source, damage);
            // Each hit target also loses one effect, if it has it.
            target.m_21195_(MobEffects.f_19609_);
            Vec3 out = target.m_20182_().m_82546_(player.m_20182_());
            // Targets almost exactly at the player's position get no push, which avoids
            // normalizing a near-zero vector.
            if (out.m_82556_() > 0.01) {
                target.m_20256_(target.m_20184_().m_82549_(out.m_82541_().m_82490_(raging ? 2.2 : 1.45)).m_82520_(0, 0.35, 0));
                target.f_19864_ = true;
            }
        }

        // Rings are spaced 1.4 apart starting at 1.0: eight rings for radius 12 (up to 10.8) and
        // thirteen for radius 18 (up to 17.8).
        for (double r = 1.0; r <= radius; r += 1.4) {
            SculkSonicSystem.drawFlatRing(level, center, r, 38);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 1.25F, 1.1F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, 1.25F);
        return true;
    }

    private static boolean darknessWave(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_();
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269104_(player, player);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(14.0, 4.0, 14.0), LivingEntity::m_6084_)) {
            // 196 is 14 squared, so hits are limited to a 14-block sphere inside the 14-by-4 box.
            if (!canHit(player, target, pvp) || target.m_20280_(player) > 196.0) {
                continue;
            }
            trueDamage(player, target, source, 38.0F);
            // Each target receives three effects, lasting 160, 120 and 120 ticks.
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 160, 0, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, true, true));
        }

        // Seven rings are drawn, at radii 2 through 14.
        for (double r = 2.0; r <= 14.0; r += 2.0) {
            SculkSonicSystem.drawFlatRing(level, center.m_82520_(0, 0.5, 0), r, 46);
        }
        SculkSonicSystem.drawSculkBurst(level, center.m_82520_(0, 1.0, 0), 4.5, 150);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215765_, SoundSource.PLAYERS, 1.1F, 0.62F);
        return true;
    }

    private static boolean sculkSpikes(ServerLevel level, ServerPlayer player) {
        Vec3 forward = horizontalForward(player);
        DamageSource source = level.m_269111_().m_269104_(player, player);
        boolean pvp = level.m_7654_().m_129799_();

        for (int i = 0; i < 10; i++) {
            // The ten spikes sit on the ground along the horizontal facing, from 3.5 to 18.35
            // blocks out in steps of 1.65.
            Vec3 center = groundAt(level, player.m_20182_().m_82549_(forward.m_82490_(3.5 + i * 1.65))).m_82520_(0, 0.18, 0);
            SculkSonicSystem.sculkGround(level, center, 1.45, 42);
            level.m_8767_(SculkSonicSystem.CYAN_ECHO, center.f_82479_, center.f_82480_ + 1.2, center.f_82481_, 40, 0.28, 0.9, 0.28, 0.12);
            // The spikes are 1.65 apart but each checks a box 3.6 wide, so neighboring boxes
            // overlap and a target can be hit by several spikes.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(1.8, 2.8, 1.8), LivingEntity::m_6084_)) {
                if (!canHit(player, target, pvp)) {
                    continue;
                }
                trueDamage(player, target, source, 82.0F);
                // The hit adds 1.55 to vertical motion, launching the target upward.
                target.m_20256_(target.m_20184_().m_82520_(0, 1.55, 0));
                target.f_19864_ = true;
            }
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215750_, SoundSource.PLAYERS, 1.15F, 0.72F);
        return true;
    }

    private static boolean echoDash(ServerLevel level, ServerPlayer player) {
        // Only one dash per player can be active; returning false also means usePrimary starts no
        // cooldown.
        if (isDashing(player)) {
            return false;
        }
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        DASHES.add(new EchoDash(level.m_46472_(), player.m_20148_(), player.m_20182_(), forward));
        // The player's motion is replaced, not added to, so the dash speed does not depend on
        // earlier movement.
        player.m_20256_(forward.m_82490_(3.8).m_82520_(0, 0.08, 0));
        player.f_19864_ = true;
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 1.1F, 1.35F);
        return true;
    }

    private static boolean sculkInfection(ServerLevel level, ServerPlayer player) {
        // The zone is centered 8 blocks ahead horizontally, dropped onto the ground and raised
        // 0.1.
        Vec3 center = groundAt(level, player.m_20182_().m_82549_(horizontalForward(player).m_82490_(8.0))).m_82520_(0, 0.1, 0);
        // All damage from this move happens later, in SculkInfection.tick.
        INFECTIONS.add(new SculkInfection(level.m_46472_(), player.m_20148_(), center));
        SculkSonicSystem.sculkGround(level, center, 7.5, 160);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_215740_, SoundSource.PLAYERS, 1.2F, 0.75F);
        return true;
    }

    private static boolean deepDarkRoar(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_();
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269104_(player, player);

        // The 24-by-8 box is a coarse filter; the cone test below limits hits to 25 blocks along
        // the look direction.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(24.0, 8.0, 24.0), LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            Vec3 rel = target.m_20191_().m_82399_().m_82546_(start);
            double distance = rel.m_82526_(forward);
            if (distance < 0 || distance > 25.0) {
                continue;
            }
            // The cone widens with distance from the player.
            double width = 2.5 + distance * 0.28;
            // The allowed sideways offset is 2.5 + 0.28 × distance, so 5.3 blocks at a distance of
            // 10 and 9.5 at 25.
            if (rel.m_82546_(forward.m_82490_(distance)).m_82553_() > width) {
                continue;
            }
            trueDamage(player, target, source, 118.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 180, 0, false, true, true));
            target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(3.4)).m_82520_(0, 0.5, 0));
            target.f_19864_ = true;
        }

        // Twelve short beam segments are centered every 2 blocks out to 24, their width argument
        // rising from 2.33 to 5.96 to outline the cone.
        for (int i = 1; i <= 12; i++) {
            Vec3 center = start.m_82549_(forward.m_82490_(i * 2.0));
            SculkSonicSystem.drawSonicBeam(level, center.m_82546_(forward.m_82490_(0.8)), center.m_82549_(forward.m_82490_(0.8)), 2.0 + i * 0.33, 2);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 1.45F, 0.62F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.1F, 0.65F);
        return true;
    }

    private static boolean heartOfTheDeepDark(ServerLevel level, ServerPlayer player) {
        // Only one charge per player can be active at a time; while one is, no new one is queued
        // and no cooldown starts.
        if (isCharging(player)) {
            return false;
        }
        CHARGES.add(new DeepDarkCharge(level.m_46472_(), player.m_20148_()));
        // The title timings are 6 ticks of fade in, 34 of stay and 8 of fade out, sent only to the
        // user's connection.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(6, 34, 8));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("Heart")
                .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD)));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("of the Deep Dark")
                .m_130944_(ChatFormatting.DARK_BLUE, ChatFormatting.BOLD)));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, 1.5F, 0.5F);
        return true;
    }

    private static boolean wardensRage(ServerLevel level, ServerPlayer player) {
        // Sets the counter to 400, overwriting any rage left from an earlier use.
        player.getPersistentData().m_128405_(RAGE_TAG, 400);
        // Four effects are applied: three last 400 ticks and one lasts 440.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 2, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 2, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 1, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 440, 0, false, true, true));
        SculkSonicSystem.drawSculkBurst(level, player.m_20182_().m_82520_(0, 1.0, 0), 2.2, 180);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 1.35F, 0.8F);
        return true;
    }

    private static void removeEffect(ServerPlayer player, MobEffect effect) {
        // The effect is removed only when the player has it.
        if (player.m_21023_(effect)) {
            player.m_21195_(effect);
        }
    }

    // Each check consumes one tick of the remaining rage counter.
    private static boolean isRaging(ServerPlayer player) {
        // Returns false without writing when the counter is missing or already at zero.
        int left = player.getPersistentData().m_128451_(RAGE_TAG);
        if (left <= 0) {
            return false;
        }
        player.getPersistentData().m_128405_(RAGE_TAG, left - 1);
        return true;
    }

    private static boolean isDashing(ServerPlayer player) {
        for (EchoDash dash : DASHES) {
            // A linear scan of the shared list by owner UUID; the same pattern is used for
            // charges.
            if (dash.ownerId.equals(player.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCharging(ServerPlayer player) {
        for (DeepDarkCharge charge : CHARGES) {
            if (charge.ownerId.equals(player.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    private static void trueDamage(ServerPlayer owner, LivingEntity target, DamageSource source, float damage) {
        LegendaryTrueDamageEvents.hurt(owner, target, source, damage);
    }

    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        // The user, dead entities, and other players are excluded; players are only hit when the
        // pvp flag read from the server is true.
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    private static Vec3 horizontalForward(ServerPlayer player) {
        Vec3 forward = player.m_20252_(1.0F);
        // Dropping the vertical part can leave almost nothing; looking straight down gives
        // (0,-1,0), which becomes zero and falls back to (0,0,1).
        forward = new Vec3(forward.f_82479_, 0.0, forward.f_82481_);
        return forward.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : forward.m_82541_();
    }

    private static Vec3 rightOf(Vec3 forward) {
        // Rotates the vector a quarter turn in the horizontal plane, mapping (x,z) to (-z,x); for
        // example (0,0,1) becomes (-1,0,0).
        return new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
    }

    // Searches up to 8 blocks down for solid ground; falls back to the original position.
    private static Vec3 groundAt(ServerLevel level, Vec3 pos) {
        // Candidates are the starting block and up to seven blocks below it; each candidate is
        // accepted as soon as the block beneath it is not air.
        BlockPos blockPos = BlockPos.m_274446_(pos);
        for (int i = 0; i < 8; i++) {
            if (!level.m_8055_(blockPos.m_7495_()).m_60795_()) {
                return Vec3.m_82539_(blockPos);
            }
            blockPos = blockPos.m_7495_();
        }
        return Vec3.m_82539_(BlockPos.m_274446_(pos));
    }

    private static int currentMode(ItemStack stack) {
        // floorMod keeps any stored value within 0 to 9, so -1 reads as 9 and 13 reads as 3.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        // Advances to the next move and wraps around, so move 9 goes back to 0.
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Sculk Heart: " + MOVES[next].name)
                .m_130940_(ChatFormatting.DARK_AQUA), true);
    }

    /**
     * A fixed ground zone that affects targets around its center until it expires.
     */
    private static final class SculkInfection {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private int age;

        private SculkInfection(ResourceKey<Level> dimension, UUID ownerId, Vec3 center) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
        }

        /**
         * Returns true when the entry should be removed: when the dimension is unavailable, when
         * the owner is not in that level, or when its lifetime ends.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Player owner = level.m_46003_(ownerId);
            if (!(owner instanceof ServerPlayer player)) {
                return true;
            }

            double radius = 8.0;
            // Visuals run on every third tick. The ring radius grows from 1.0 to 8.02 and restarts
            // every 40 ticks.
            if (age % 3 == 0) {
                SculkSonicSystem.sculkGround(level, center, radius, 90);
                SculkSonicSystem.drawFlatRing(level, center.m_82520_(0, 0.35, 0), 1.0 + (age % 40) * 0.18, 32);
            }

            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269104_(player, player);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, 3.0, radius), LivingEntity::m_6084_)) {
                // Hits are limited to an 8-block sphere around the zone's center, not around the
                // owner.
                if (!canHit(player, target, pvp) || target.m_20238_(center) > radius * radius) {
                    continue;
                }
                // The effect is refreshed on every tick, but damage lands only on ages 0, 12 and
                // so on up to 156, which is 14 hits of 24 for 336 in total.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, true, true));
                if (age % 12 == 0) {
                    trueDamage(player, target, source, 24.0F);
                }
            }

            age++;
            // Ages 0 through 160 each run once, so the zone lasts 161 ticks.
            return age > 160;
        }
    }

    /**
     * Follows a dashing player, striking nearby targets each tick and ending with a burst.
     */
    private static final class EchoDash {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 start;
        private final Vec3 forward;
        /**
         * Each dash keeps its own hit list, so a target takes the contact damage at most once per
         * dash.
         */
        private final List<UUID> hit = new ArrayList<>();
        private int age;

        private EchoDash(ResourceKey<Level> dimension, UUID ownerId, Vec3 start, Vec3 forward) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.start = start;
            this.forward = forward;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Player owner = level.m_46003_(ownerId);
            if (!(owner instanceof ServerPlayer player)) {
                return true;
            }

            Vec3 center = player.m_20182_().m_82520_(0, 1.0, 0);
            SculkSonicSystem.drawSonicBeam(level, center.m_82546_(forward.m_82490_(1.2)), center.m_82549_(forward.m_82490_(1.2)), 0.9, 3);
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269104_(player, player);
            // Contact hits use the player's box grown by 2.2, re-centered wherever the player is
            // on each tick.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(2.2), LivingEntity::m_6084_)) {
                if (hit.contains(target.m_20148_()) || !canHit(player, target, pvp)) {
                    continue;
                }
                hit.add(target.m_20148_());
                trueDamage(player, target, source, 56.0F);
                target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(1.4)).m_82520_(0, 0.25, 0));
                target.f_19864_ = true;
            }

            // The dash ends after 7 ticks or 18 blocks, whichever comes first.
            if (age < 7 && player.m_20182_().m_82557_(start) <= 324.0) {
                // Calls with age 0 to 6 continue the dash, so the burst fires on the eighth call
                // at the latest, or sooner once the player is more than 18 blocks (324 = 18²) from
                // the start.
                age++;
                return false;
            }
            // The burst is centered on this tick's position, one block above the player's feet.
            echoBurst(level, player, center);
            return true;
        }

        private void echoBurst(ServerLevel level, ServerPlayer player, Vec3 center) {
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269104_(player, player);
            // The burst uses a cube of half-size 4 with no hit list, so targets struck during the
            // dash are struck again here.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(4.0), LivingEntity::m_6084_)) {
                if (!canHit(player, target, pvp)) {
                    continue;
                }
                trueDamage(player, target, source, 48.0F);
                Vec3 out = target.m_20182_().m_82546_(player.m_20182_());
                if (out.m_82556_() > 0.01) {
                    target.m_20256_(target.m_20184_().m_82549_(out.m_82541_().m_82490_(1.6)).m_82520_(0, 0.35, 0));
                    target.f_19864_ = true;
                }
            }
            SculkSonicSystem.drawSculkBurst(level, center, 2.4, 120);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, 1.45F);
        }
    }

    /**
     * A timed charge that pins its owner, grows sculk around them and ends in a large release.
     */
    private static final class DeepDarkCharge {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int age;

        private DeepDarkCharge(ResourceKey<Level> dimension, UUID ownerId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Player owner = level.m_46003_(ownerId);
            if (!(owner instanceof ServerPlayer player)) {
                return true;
            }

            // Every tick, an 8-tick effect at amplifier 8 with no particles or icon is reapplied
            // and the owner's motion is zeroed, holding them in place for the whole charge.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 8, false, false, false));
            player.m_20256_(Vec3.f_82478_);
            Vec3 center = player.m_20182_().m_82520_(0, 0.1, 0);

            if (age % 10 == 0 && age < 70) {
                // Heartbeats play at ages 0, 10 and so on up to 60, with the strength argument
                // rising from 0.8 to 1.4.
                SculkSonicSystem.heartbeat(level, player, 0.8F + age * 0.01F);
            }

            // Charge-up phase, then eruption phase, then the final release.
            if (age < 55) {
                // During ages 0 to 54, the ground radius grows from 2.0 to 6.32.
                SculkSonicSystem.sculkGround(level, center, 2.0 + age * 0.08, 70);
                SculkSonicSystem.drawSculkBurst(level, center.m_82520_(0, 1.0, 0), 1.2 + age * 0.02, 55);
            } else if (age < 95) {
                if (age % 5 == 0) {
                    // During the eruption phase, the radius rises from 6.0 at age 55 to 17.2 at
                    // age 90, updated every fifth tick.
                    double radius = 6.0 + (age - 55) * 0.32;
                    SculkSonicSystem.sculkGround(level, center, radius, 180);
                    for (int i = 0; i < 8; i++) {
                        // Eight bursts are spaced 45 degrees apart, and the whole ring rotates by
                        // 0.05 radians per age step.
                        double angle = Math.PI * 2.0 * i / 8.0 + age * 0.05;
                        Vec3 eruption = center.m_82520_(Math.cos(angle) * radius, 1.0, Math.sin(angle) * radius);
                        SculkSonicSystem.drawSculkBurst(level, eruption, 1.7, 75);
                    }
                }
                // During the eruption phase, every eligible target in the 26-by-8 box gets the
                // effect again on each tick.
                for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(26.0, 8.0, 26.0), LivingEntity::m_6084_)) {
                    if (canHit(player, target, level.m_7654_().m_129799_())) {
                        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 120, 0, false, true, true));
                    }
                }
            } else if (age == 105) {
                // Ages 95 to 104 only hold the player in place; the release runs on the 106th
                // call, at age 105.
                release(level, player, center);
                return true;
            }

            age++;
            return age > 115;
        }

        private void release(ServerLevel level, ServerPlayer player, Vec3 center) {
            // The release hits a 28-block sphere around the owner, filtered from a box that is 10
            // blocks tall.
            double radius = 28.0;
            DamageSource source = level.m_269111_().m_269104_(player, player);
            boolean pvp = level.m_7654_().m_129799_();
            for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(radius, 10.0, radius), LivingEntity::m_6084_)) {
                if (!canHit(player, target, pvp) || target.m_20280_(player) > radius * radius) {
                    continue;
                }
                // Each target takes 420 damage, gets a 260-tick effect, and is pushed 5.2 outward
                // and 1.2 up.
                trueDamage(player, target, source, 420.0F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 260, 0, false, true, true));
                Vec3 out = target.m_20182_().m_82546_(player.m_20182_());
                if (out.m_82556_() > 0.01) {
                    target.m_20256_(target.m_20184_().m_82549_(out.m_82541_().m_82490_(5.2)).m_82520_(0, 1.2, 0));
                    target.f_19864_ = true;
                }
            }

            // Fourteen rings are drawn, at radii 2 through 28.
            for (double r = 2.0; r <= radius; r += 2.0) {
                SculkSonicSystem.drawFlatRing(level, center.m_82520_(0, 1.2, 0), r, 72);
            }
            SculkSonicSystem.drawSculkBurst(level, center.m_82520_(0, 1.0, 0), 10.0, 620);
            SculkSonicSystem.vaporizeBlocks(level, player, center, 10.5, 1600);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.8F, 0.45F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.6F, 0.55F);
            // The explosion's strength is 8, credited to the player, with
            // Level.ExplosionInteraction.NONE, so it breaks no blocks.
            level.m_254849_(player, center.f_82479_, center.f_82480_, center.f_82481_, 8.0F, Level.ExplosionInteraction.NONE);
        }
    }

    /**
     * Pairs a move's display name, which also serves as its cooldown key, with its cooldown in
     * ticks.
     */
    private record Move(String name, int cooldownTicks) {
    }

    @FunctionalInterface
    private interface TickAction<T> {
        /**
         * Returns true when the entry is finished and tickList should remove it.
         */
        boolean tick(T entry);
    }
}
