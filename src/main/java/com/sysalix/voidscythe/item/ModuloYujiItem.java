/*
 * Implements a melee weapon whose server-side abilities come from a fixed move list. The selected
 * index lives in the stack's tag under MODE_TAG and is changed by sneak use, secondary use or
 * selectAbility. usePrimary checks LegendaryAccess and the move's cooldown, dispatches to one
 * private move method, and starts the cooldown only when that method reports success. Many moves
 * do not hit at once: they queue DelayedImpact or CasualDismantleCharge entries in two static
 * lists shared by all players, which onServerTick advances each server tick. Each entry keeps a
 * dimension key and owner UUID and looks them up again while ticking, and most damage goes through
 * LegendaryTrueDamageEvents.hurt scaled by ComboSystem.damageMultiplier.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Registers the class on the Forge bus so the static onServerTick receives server ticks; without
 * it, queued impacts and charges would never advance.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModuloYujiItem extends SwordItem implements LegendaryAbilityItem, ComboSystem.ComboWeapon {
    /**
     * Stack tag key holding the selected move index; it is read through currentMode, which wraps
     * any stored int into range.
     */
    private static final String MODE_TAG = "ModuloYujiMode";
    /**
     * Dust options take an RGB colour in the 0 to 1 range and a particle scale; these four colours
     * are reused by every effect below.
     */
    private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.01F, 0.0F, 0.0F), 1.35F);
    private static final DustParticleOptions CRIMSON = new DustParticleOptions(new Vector3f(0.90F, 0.0F, 0.04F), 1.45F);
    private static final DustParticleOptions DARK_RED = new DustParticleOptions(new Vector3f(0.35F, 0.0F, 0.0F), 1.2F);
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.15F, 0.35F, 1.0F), 1.25F);
    /**
     * Order matters: usePrimary's switch maps each index to a move method, and each name doubles
     * as the AbilityCooldowns key. Cooldowns are in ticks, so 180 is 9 seconds at the usual 20
     * ticks per second. Index 12 is handled by the early DOMAIN_INDEX branch in usePrimary, which
     * starts no cooldown.
     */
    private static final Move[] MOVES = new Move[]{
            new Move("Divergent Fist", 40),
            new Move("Black Flash Rush", 180),
            new Move("Blood Piercing Punch", 160),
            new Move("Shrine Combo", 260),
            new Move("Flowing Red Scale", 700),
            new Move("Manji Kick", 200),
            new Move("Cursed Barrage", 400),
            new Move("Awakened Vessel", 2000),
            new Move("Casual Dismantle", 1900),
            new Move("Black Flash", 180),
            new Move("Shrine", 1400),
            new Move("Rasen-Cleave", 480),
            new Move("This Our Jujutsu Kaisen", 3600)
    };
    /**
     * Must equal the position of the domain move in MOVES; usePrimary routes this index to
     * ModuloYujiDomainManager before any cooldown check.
     */
    private static final int DOMAIN_INDEX = 12;
    /**
     * Holds queued hits from every player and dimension. Only tickImpacts removes entries. Code
     * running inside its iterator loop must not add to this list, or the ArrayList iterator fails
     * on its next step.
     */
    private static final List<DelayedImpact> DELAYED_IMPACTS = new ArrayList<>();
    /**
     * Pending Casual Dismantle charges. casualDismantle adds an entry only after
     * isChargingCasualDismantle finds none for that player, so each player has at most one.
     */
    private static final List<CasualDismantleCharge> CASUAL_DISMANTLE_CHARGES = new ArrayList<>();

    public ModuloYujiItem(Item.Properties properties) {
        // Netherite tier with an extra 18 attack damage and a -1.15 attack speed modifier; the
        // chained property calls run before the super constructor receives the properties.
        super(Tiers.NETHERITE, 18, -1.15F, properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // When level.f_46443_ is set, the method returns at once with the stack untouched; all
        // ability logic below runs only for a ServerPlayer.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // Access is checked before the sneak branch, so a denied player cannot even change
            // moves.
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }

            // Sneak use (as the tooltip describes) switches to the next move and casts nothing.
            if (serverPlayer.m_6144_()) {
                cycleMove(serverPlayer, stack);
                return InteractionResultHolder.m_19090_(stack);
            }

            // The holder returned depends on whether the move actually fired, as usePrimary
            // reports it.
            return usePrimary(serverPlayer, hand, stack)
                    ? InteractionResultHolder.m_19096_(stack)
                    : InteractionResultHolder.m_19100_(stack);
        }

        // Reached only when the user is not a ServerPlayer.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Checked again here because usePrimary is an interface method and can be entered without
        // going through m_7203_.
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        // currentMode wraps the stored value, so MOVES[mode] cannot go out of bounds.
        int mode = currentMode(stack);
        Move move = MOVES[mode];

        // The domain toggle bypasses AbilityCooldowns entirely; its gating lives in toggleDomain,
        // and only a true result refreshes the combo display.
        if (mode == DOMAIN_INDEX) {
            boolean used = ModuloYujiDomainManager.toggleDomain(player);
            if (used) {
                ComboSystem.show(player);
            }
            return used;
        }

        // Cooldowns are looked up by the move's name, so each move keeps its own timer, and
        // switching moves leaves the other timers running.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        // Targeted move methods return false when they find no target. The cooldown is then not
        // started, so a missed cast can be retried at once.
        boolean used = switch (mode) {
            case 0 -> divergentFist(level, player);
            case 1 -> blackFlashRush(level, player);
            case 2 -> bloodPiercingPunch(level, player);
            case 3 -> shrineCombo(level, player);
            case 4 -> flowingRedScale(level, player);
            case 5 -> manjiKick(level, player);
            case 6 -> cursedBarrage(level, player);
            case 7 -> awakenedVessel(level, player);
            case 8 -> casualDismantle(level, player);
            case 9 -> singleBlackFlash(level, player);
            case 10 -> shrineWaffle(level, player);
            case 11 -> rasenCleave(level, player);
            case 12 -> ModuloYujiDomainManager.toggleDomain(player);
            default -> false;
        };

        if (used) {
            // ComboSystem.cooldown adjusts the base tick count for this player before the timer
            // starts; for Shrine Combo the base passed in is 260.
            AbilityCooldowns.start(player, stack, move.name, ComboSystem.cooldown(player, move.cooldownTicks));
            ComboSystem.show(player);
        }

        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        // Secondary use only cycles moves and never casts, so it always reports success once
        // access is granted.
        cycleMove(player, stack);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An out-of-range index yields an empty name rather than throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int abilityIndex) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        // Rejects indices outside MOVES before writing, so this path only ever stores a valid
        // index.
        if (abilityIndex < 0 || abilityIndex >= MOVES.length) {
            return false;
        }
        // Writes the same tag field that cycleMove updates, then messages the player with the new
        // move name.
        stack.m_41784_().m_128405_(MODE_TAG, abilityIndex);
        player.m_5661_(Component.m_237113_("Modulo Yuji: " + MOVES[abilityIndex].name).m_130940_(ChatFormatting.DARK_RED), true);
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Adds a bonus to each melee strike by a ServerPlayer with access: a flat 10 true damage
        // scaled by the combo multiplier, a particle burst at 55 percent of the target's height,
        // and 2 combo points. The super result is returned in every case.
        if (attacker instanceof ServerPlayer player) {
            // A target outside a ServerLevel gets only the vanilla behaviour.
            if (!(target.m_9236_() instanceof ServerLevel level)) {
                return super.m_7579_(stack, target, attacker);
            }
            if (!LegendaryAccess.isAllowed(player)) {
                return super.m_7579_(stack, target, attacker);
            }
            // With a combo multiplier of 1.5, this deals 15 extra damage on top of the normal hit.
            float scaled = 10.0F * ComboSystem.damageMultiplier(player);
            LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), scaled);
            cursedImpact(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), 1.2, 18);
            ComboSystem.add(player, 2);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);

        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // Counts the item as held when it sits in the selected slot or when it is the very stack
        // m_21206_ returns; this is a reference comparison, not an item-type match.
        boolean held = selected || player.m_21206_() == stack;
        if (held && LegendaryAccess.isAllowed(player)) {
            // Awakened players get amplifier 3 instead of 1 for the first two effects and 2
            // instead of 1 for the fourth; the third effect stays at 1.
            int ampStrong = ComboSystem.awakened(player) ? 3 : 1;
            int ampFast = ComboSystem.awakened(player) ? 3 : 1;
            int ampResist = ComboSystem.awakened(player) ? 2 : 1;
            // Each effect lasts 30 ticks and is reapplied every inventory tick while held, so it
            // lapses about 1.5 seconds after the item stops being held.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, ampStrong, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, ampFast, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 1, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, ampResist, true, false, true));
            // Emits aura particles every 2 ticks when awakened, otherwise every 5. With the 2-tick
            // interval every emitting tick count is even, so the colour test picks BLACK each
            // time. With 5 the colour alternates: tick 10 gives BLACK and tick 15 gives CRIMSON.
            if (level instanceof ServerLevel serverLevel && player.f_19797_ % (ComboSystem.awakened(player) ? 2 : 5) == 0) {
                serverLevel.m_8767_(player.f_19797_ % 2 == 0 ? BLACK : CRIMSON, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), ComboSystem.awakened(player) ? 8 : 3, 0.45, 0.72, 0.45, 0.025);
            }
            // Refreshes the combo display once every 20 ticks while held.
            if (player.f_19797_ % 20 == 0) {
                ComboSystem.show(player);
            }
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        // The item never takes durability damage.
        return false;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.modulo_yuji.tooltip").m_130940_(ChatFormatting.DARK_RED));
        // Shows the move that primary use would cast, using the same wrapped index.
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name).m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Primary: use selected combo. Secondary or sneak use: switch. Left Alt: ability wheel.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts only in the END phase, once per server tick.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        // Charges advance before impacts. Each entry is ticked exactly once per server tick,
        // however many players hold the item.
        tickCasualDismantleCharges(event.getServer());
        tickImpacts(event.getServer());
    }

    /**
     * Always succeeds, even with no target, so its cooldown starts on a miss. With a target it
     * deals 22 at once and queues a 34-damage DIVERGENT hit six ticks later at the same point.
     * With no target, the particles and the delayed hit sit 2.7 blocks ahead of the eyes.
     */
    private static boolean divergentFist(ServerLevel level, ServerPlayer player) {
        // Reach and search radius both grow with ComboSystem.hitboxBonus; with a bonus of 1, the
        // search is 5.5 blocks long with radius 3.
        LivingEntity target = findTarget(level, player, 4.5 + ComboSystem.hitboxBonus(player), 2.0 + ComboSystem.hitboxBonus(player));
        Vec3 impact = target == null
                ? player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(2.7))
                : target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        if (target != null) {
            BlackFlashSystem.suppress(player, 12);
            damage(level, player, target, 22.0F);
            knock(target, player.m_20252_(1.0F), 0.45, 0.12);
            ComboSystem.add(player, 3);
        }
        level.m_8767_(BLUE, impact.f_82479_, impact.f_82480_, impact.f_82481_, 26, 0.35, 0.30, 0.35, 0.07);
        level.m_8767_(BLACK, impact.f_82479_, impact.f_82480_, impact.f_82481_, 14, 0.28, 0.25, 0.28, 0.03);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.2F, 0.8F);
        // No preferred target is set, so the delayed burst hits every valid entity in range when
        // it fires. The radius is 2.6 when hasLargeDivergentBurst holds, else 1.7, and
        // DelayedImpact.tick adds the owner's hitbox bonus on top.
        DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), impact, 6, ComboSystem.hasLargeDivergentBurst(player) ? 2.6 : 1.7, 34.0F, ImpactType.DIVERGENT, null));
        return true;
    }

    /**
     * Needs a target within 12 blocks. It relocates the player next to the target and queues five
     * hits aimed at the target's position at cast time.
     */
    private static boolean blackFlashRush(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findTarget(level, player, 12.0, 3.0);
        if (target == null) {
            return false;
        }

        // The new position is 1.2 blocks back from the target along the player's normalised look
        // direction.
        Vec3 behind = target.m_20182_().m_82546_(player.m_20252_(1.0F).m_82541_().m_82490_(1.2));
        // The position is set on the server entity and again through f_8906_, keeping the player's
        // current rotation.
        player.m_6021_(behind.f_82479_, target.m_20186_(), behind.f_82481_);
        player.f_8906_.m_9774_(behind.f_82479_, target.m_20186_(), behind.f_82481_, player.m_146908_(), player.m_146909_());

        // Queues four BLACK_FLASH hits of 30 at delays 0, 3, 6 and 9 ticks. Delay 0 still fires on
        // the first tick because age is incremented before the check.
        for (int i = 0; i < 4; i++) {
            DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), i * 3, 1.5 + ComboSystem.hitboxBonus(player), 30.0F, ImpactType.BLACK_FLASH, target.m_20148_()));
        }
        // Finisher at 15 ticks: a 70-damage UPPERCUT with a wider 2.4 base radius and the
        // strongest lift in DelayedImpact.tick.
        DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), 15, 2.4 + ComboSystem.hitboxBonus(player), 70.0F, ImpactType.UPPERCUT, target.m_20148_()));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 1.8F);
        ComboSystem.add(player, 12);
        return true;
    }

    /**
     * Instant beam along the look direction: 53 sample points 0.85 apart, starting 1.2 blocks
     * ahead of the eyes, so it reaches 1.2 + 52 × 0.85 = 45.4 blocks. It always succeeds.
     */
    private static boolean bloodPiercingPunch(ServerLevel level, ServerPlayer player) {
        Vec3 dir = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(dir.m_82490_(1.2));
        // Records UUIDs already damaged, so an entity inside several overlapping sample boxes
        // takes the 74 damage only once.
        List<UUID> hit = new ArrayList<>();
        // Read once per cast; canHit uses this flag to decide whether players may be struck.
        boolean pvp = level.m_7654_().m_129799_();

        for (int i = 0; i <= 52; i++) {
            Vec3 point = start.m_82549_(dir.m_82490_(i * 0.85));
            level.m_8767_(CRIMSON, point.f_82479_, point.f_82480_, point.f_82481_, 5, 0.12, 0.08, 0.12, 0.01);
            // Adds black dust at every third point, 18 points in all.
            if (i % 3 == 0) {
                level.m_8767_(BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.08, 0.05, 0.08, 0.0);
            }
            // Searches a cube of half-size 1.15 plus the hitbox bonus around each sample point,
            // filtered by m_6084_.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(1.15 + ComboSystem.hitboxBonus(player)), LivingEntity::m_6084_)) {
                if (!hit.contains(target.m_20148_()) && canHit(player, target, pvp)) {
                    hit.add(target.m_20148_());
                    damage(level, player, target, 74.0F);
                    knock(target, dir, 0.65, 0.04);
                    // Five combo points per distinct entity hit, so piercing a crowd builds combo
                    // quickly.
                    ComboSystem.add(player, 5);
                }
            }
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    private static boolean shrineCombo(ServerLevel level, ServerPlayer player) {
        Vec3 dir = player.m_20252_(1.0F).m_82541_();
        Vec3 center = player.m_146892_().m_82549_(dir.m_82490_(2.6));
        // Queues five hits with no preferred target: indices 0 and 1 are PUNCH, 2 and 3
        // SHRINE_SLASH, and 4 BLACK_FLASH. They land at 0, 4, 8, 12 and 16 ticks, stepping 0.45
        // blocks further along the look from a point 2.6 ahead of the eyes. Each deals 34 except
        // the last, which deals 78.
        for (int i = 0; i < 5; i++) {
            ImpactType type = i < 2 ? ImpactType.PUNCH : i < 4 ? ImpactType.SHRINE_SLASH : ImpactType.BLACK_FLASH;
            DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), center.m_82549_(dir.m_82490_(i * 0.45)), i * 4, 2.2 + ComboSystem.hitboxBonus(player), i == 4 ? 78.0F : 34.0F, type, null));
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.25F, 0.75F);
        ComboSystem.add(player, 8);
        return true;
    }

    /**
     * Self-buff with no target check, so it always succeeds and its cooldown always starts. It
     * applies three effects for 400 ticks (20 × 20) with amplifiers 3, 2 and 0.
     */
    private static boolean flowingRedScale(ServerLevel level, ServerPlayer player) {
        int duration = 20 * 20;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration, 3, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, 2, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, 0, true, false, true));
        level.m_8767_(CRIMSON, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 90, 0.65, 1.0, 0.65, 0.1);
        level.m_8767_(ParticleTypes.f_123811_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.45, 0.75, 0.45, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.75F, 1.4F);
        ComboSystem.add(player, 5);
        return true;
    }

    /**
     * Needs a target within 9 blocks. It repositions only through f_8906_, 1.1 blocks short of the
     * target, then deals 42 and launches the target straight up at 1.1 with no horizontal push.
     */
    private static boolean manjiKick(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findTarget(level, player, 9.0, 2.8);
        if (target == null) {
            return false;
        }
        Vec3 near = target.m_20182_().m_82546_(player.m_20252_(1.0F).m_82541_().m_82490_(1.1));
        player.f_8906_.m_9774_(near.f_82479_, target.m_20186_(), near.f_82481_, player.m_146908_(), player.m_146909_());
        damage(level, player, target, 42.0F);
        knock(target, new Vec3(0.0, 1.0, 0.0), 0.0, 1.1);
        // Ten ticks later a SHOCKWAVE fires at the target's cast-time position. The preferred
        // target is recorded, but shockwaves ignore it and hit every valid entity in range.
        DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), target.m_20182_(), 10, 3.2 + ComboSystem.hitboxBonus(player), 48.0F, ImpactType.SHOCKWAVE, target.m_20148_()));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.25F, 0.75F);
        ComboSystem.add(player, 7);
        return true;
    }

    private static boolean cursedBarrage(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findTarget(level, player, 6.5, 2.6);
        if (target == null) {
            return false;
        }
        UUID targetId = target.m_20148_();
        // Queues fourteen hits on the target's cast-time centre at delays 0, 2, …, 26 ticks:
        // thirteen PUNCH hits of 17 and a final BLACK_FLASH of 86. Because targetId is the
        // preferred target, only that entity is damaged, and only while it is still within the
        // radius of this fixed point.
        for (int i = 0; i < 14; i++) {
            DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), i * 2, 1.65 + ComboSystem.hitboxBonus(player), i == 13 ? 86.0F : 17.0F, i == 13 ? ImpactType.BLACK_FLASH : ImpactType.PUNCH, targetId));
        }
        // Applies f_19597_ at amplifier 5 for 35 ticks, long enough to cover the whole 26-tick
        // barrage.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 5, false, false, false));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.25F, 1.6F);
        ComboSystem.add(player, 15);
        return true;
    }

    /**
     * Area move that always succeeds, even with nobody in range, so its cooldown always starts.
     */
    private static boolean awakenedVessel(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_();
        boolean pvp = level.m_7654_().m_129799_();
        // The search box grows the player's box by 18 horizontally and 6 vertically.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(18.0, 6.0, 18.0), LivingEntity::m_6084_);
        for (LivingEntity target : targets) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
            // Per target, queues DIVERGENT 60 at tick 4, BLACK_FLASH 95 at tick 10, SHRINE_SLASH
            // 82 at tick 16 and BLOOD_EXPLOSION 110 at tick 22, all at that target's cast-time
            // centre. The first three hit only that target. The blood explosion hits everyone in
            // its 3.6 radius, so clustered targets take several.
            DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), targetCenter, 4, 2.3, 60.0F, ImpactType.DIVERGENT, target.m_20148_()));
            DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), targetCenter, 10, 2.6, 95.0F, ImpactType.BLACK_FLASH, target.m_20148_()));
            DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), targetCenter, 16, 3.0, 82.0F, ImpactType.SHRINE_SLASH, target.m_20148_()));
            DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), targetCenter, 22, 3.6, 110.0F, ImpactType.BLOOD_EXPLOSION, target.m_20148_()));
        }
        // Then queues five widening SHOCKWAVE rings around the caster's cast position: delays 28,
        // 31, 34, 37 and 40 ticks, radii 5, 8, 11, 14 and 17, damage 80 except 180 for the last.
        // An entity inside every ring is hit by each one.
        for (int i = 0; i < 5; i++) {
            DELAYED_IMPACTS.add(new DelayedImpact(level.m_46472_(), player.m_20148_(), center.m_82520_(0.0, 0.5, 0.0), 28 + i * 3, 5.0 + i * 3.0, i == 4 ? 180.0F : 80.0F, ImpactType.SHOCKWAVE, null));
        }
        // Blocks are removed immediately, before any queued hit lands.
        cutCrater(level, player, center, 5);
        level.m_8767_(BLACK, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 220, 1.2, 1.5, 1.2, 0.18);
        level.m_8767_(CRIMSON, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 260, 1.4, 1.6, 1.4, 0.22);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0F, 1.2F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2F, 0.65F);
        ComboSystem.add(player, 25);
        return true;
    }

    /**
     * Starts a 200-tick charge instead of striking; the slash itself comes from
     * CasualDismantleCharge.tick. Returning true here starts the cooldown at the start of the
     * charge. A second cast while charging returns false and starts nothing.
     */
    private static boolean casualDismantle(ServerLevel level, ServerPlayer player) {
        if (isChargingCasualDismantle(player)) {
            return false;
        }
        // Title timing is fade-in 5, stay 42 and fade-out 10 ticks.
        sendTitle(player, Component.m_237113_("Kai").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), 5, 42, 10);
        level.m_5594_(null, player.m_20183_(), ModSounds.MODULO_YUJI_KAI.get(), SoundSource.PLAYERS, 2.2F, 1.0F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.65F, 0.36F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12554_, SoundSource.PLAYERS, 1.15F, 0.62F);
        // The slash itself fires once the charge has finished ticking.
        CASUAL_DISMANTLE_CHARGES.add(new CasualDismantleCharge(level.m_46472_(), player.m_20148_()));
        return true;
    }

    /**
     * Needs a target within 6.2 blocks. The damage is scaled by the combo multiplier here and
     * handed to BlackFlashSystem.performDirect rather than going through damage().
     */
    private static boolean singleBlackFlash(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findTarget(level, player, 6.2, 2.4);
        if (target == null) {
            return false;
        }

        BlackFlashSystem.performDirect(level, player, target, 112.0F * ComboSystem.damageMultiplier(player));
        Vec3 push = player.m_20252_(1.0F).m_82541_();
        // Adds 1.05 along the look plus 0.24 upward to the target's current motion, then sets
        // f_19864_ as knock does.
        target.m_20256_(target.m_20184_().m_82549_(push.m_82490_(1.05)).m_82520_(0.0, 0.24, 0.0));
        target.f_19864_ = true;
        ComboSystem.add(player, 10);
        return true;
    }

    /**
     * Always succeeds. The grid centres on the nearest target's mid-height within 34 blocks, or 18
     * blocks ahead of the eyes when there is none.
     */
    private static boolean shrineWaffle(ServerLevel level, ServerPlayer player) {
        Vec3 dir = player.m_20252_(1.0F).m_82541_();
        LivingEntity target = findTarget(level, player, 34.0, 5.5);
        Vec3 center = target == null
                ? player.m_146892_().m_82549_(dir.m_82490_(18.0))
                : target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        // stableRight and world up span the grid's plane, which faces along the look.
        Vec3 right = stableRight(dir);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // One list is shared by all 66 lines, so each entity takes the 128 damage at most once per
        // cast. Passing a non-null list also keeps these lines from calling MoveClashSystem.
        List<UUID> hit = new ArrayList<>();
        // With no bonus the grid is 30 blocks wide and 18 tall; a bonus of 2 makes it 34 by 20.
        double halfWidth = 15.0 + ComboSystem.hitboxBonus(player);
        double halfHeight = 9.0 + ComboSystem.hitboxBonus(player) * 0.5;

        for (int layer = -1; layer <= 1; layer++) {
            Vec3 layerCenter = center.m_82549_(dir.m_82490_(layer * 2.5));
            for (int line = -6; line <= 6; line++) {
                Vec3 start = layerCenter.m_82549_(right.m_82490_(line * 2.35)).m_82546_(up.m_82490_(halfHeight));
                // Vertical lines start halfHeight below the layer centre and run twice that
                // length. Marks go on even indices, and Java's remainder also gives 0 for -6, -4
                // and -2.
                fireInvisibleSlashLine(level, player, start, up, halfHeight * 2.0, 128.0F, 1.15, true, hit, line % 2 == 0);
            }
            for (int line = -4; line <= 4; line++) {
                Vec3 start = layerCenter.m_82549_(up.m_82490_(line * 2.1)).m_82546_(right.m_82490_(halfWidth));
                // Horizontal lines start halfWidth to the left and run 2 × halfWidth; here odd
                // indices get the marks, alternating against the vertical set.
                fireInvisibleSlashLine(level, player, start, right, halfWidth * 2.0, 128.0F, 1.15, true, hit, line % 2 != 0);
            }
        }

        // Decorative grid of 18 columns by 10 rows: x runs from -1 at column 0 to 1 at column 17,
        // and y from -1 at row 0 to 0.8 at row 9, both scaled by the half sizes. Every fifth point
        // is one CRIMSON particle; the rest are two BLACK particles.
        for (int i = 0; i < 180; i++) {
            double x = ((i % 18) - 8.5) / 8.5;
            double y = ((i / 18) - 5.0) / 5.0;
            Vec3 point = center.m_82549_(right.m_82490_(x * halfWidth)).m_82549_(up.m_82490_(y * halfHeight));
            level.m_8767_(i % 5 == 0 ? CRIMSON : BLACK, point.f_82479_, point.f_82480_, point.f_82481_, i % 5 == 0 ? 1 : 2, 0.04, 0.04, 0.04, 0.004);
        }
        // One sound plays at the grid centre and another at the caster.
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12557_, SoundSource.PLAYERS, 1.35F, 0.58F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5F, 0.72F);
        ComboSystem.add(player, 18);
        return true;
    }

    /**
     * Needs a target within 26 blocks. forward points from the eyes to the target's centre, so the
     * pattern is aimed at the target even if the look is slightly off.
     */
    private static boolean rasenCleave(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findTarget(level, player, 26.0, 4.0);
        if (target == null) {
            return false;
        }

        Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        Vec3 forward = center.m_82546_(player.m_146892_()).m_82541_();
        Vec3 right = stableRight(forward);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);

        // Golden-angle spiral of short slashes around the target.
        for (int i = 0; i < 32; i++) {
            // Consecutive slashes turn by 2.399963 radians (about 137.5 degrees), spreading 32
            // directions around the target. Vertical spread is flattened to 0.75, and (i % 3 - 1)
            // × 0.18 tilts each slash by -0.18, 0 or 0.18 along forward before normalising.
            double angle = i * 2.399963;
            Vec3 spiral = right.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle) * 0.75)).m_82549_(forward.m_82490_(((i % 3) - 1) * 0.18)).m_82541_();
            // The start sits 3.1 back along the slash direction, so the 6.2-long line crosses the
            // centre, plus a sin(i × 0.73) × 0.45 sideways offset. For i = 1 the angle is about
            // 2.4 radians; cos is negative, so that line starts on the right-hand side.
            Vec3 start = center.m_82546_(spiral.m_82490_(3.1)).m_82549_(right.m_82490_(Math.sin(i * 0.73) * 0.45));
            // Each short slash gets its own hit list (null is passed), so one target can take 18
            // from many of the 32 slashes. Damage below 120 never calls MoveClashSystem.
            fireInvisibleSlashLine(level, player, start, spiral, 6.2, 18.0F, 0.72, false, null, false);
            level.m_8767_(BLACK, start.f_82479_, start.f_82480_, start.f_82481_, 4, 0.12, 0.12, 0.12, 0.01);
        }

        Vec3 heavyLineStart = center.m_82546_(forward.m_82490_(5.0));
        // The heavy line starts 5 blocks before the centre and runs 10 along forward. At 172
        // damage with no shared list, it first calls MoveClashSystem.tryStart. If that returns
        // true the line deals nothing, but the burst below still fires.
        fireInvisibleSlashLine(level, player, heavyLineStart, forward, 10.0, 172.0F, 1.8, true, null, false);
        rasenganBurst(level, player, center);

        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.15F, 0.65F);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.95F, 1.35F);
        ComboSystem.add(player, 12);
        return true;
    }

    /**
     * Removes finished charges through the iterator, the only way to drop elements mid-loop
     * without a ConcurrentModificationException.
     */
    private static void tickCasualDismantleCharges(MinecraftServer server) {
        Iterator<CasualDismantleCharge> it = CASUAL_DISMANTLE_CHARGES.iterator();
        while (it.hasNext()) {
            if (it.next().tick(server)) {
                it.remove();
            }
        }
    }

    /**
     * Linear scan by owner UUID; the list holds at most one entry per charging player.
     */
    private static boolean isChargingCasualDismantle(ServerPlayer player) {
        for (CasualDismantleCharge charge : CASUAL_DISMANTLE_CHARGES) {
            if (charge.ownerId.equals(player.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    private static void tickImpacts(MinecraftServer server) {
        Iterator<DelayedImpact> it = DELAYED_IMPACTS.iterator();
        while (it.hasNext()) {
            if (it.next().tick(server)) {
                it.remove();
            }
        }
    }

    /**
     * Returns the valid living entity nearest along the look ray whose eye point is in front of
     * the player, within distance, and within radius plus its own width of the ray. For example,
     * with distance 12 and radius 3, an eye 5 along and 2 sideways beats one 8 along. bestDistance
     * then drops to 5, so later candidates must be closer. Returns null when nothing qualifies.
     */
    private static LivingEntity findTarget(ServerLevel level, ServerPlayer player, double distance, double radius) {
        Vec3 eye = player.m_146892_();
        Vec3 dir = player.m_20252_(1.0F).m_82541_();
        LivingEntity best = null;
        double bestDistance = distance;
        boolean pvp = level.m_7654_().m_129799_();
        // Broad phase: the player's box is swept along the look vector and grown by radius; the
        // exact ray test below narrows the result.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82369_(dir.m_82490_(distance)).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            Vec3 to = target.m_146892_().m_82546_(eye);
            // The dot product with the unit direction gives the distance along the ray; anything
            // behind the eyes or no closer than the current best is skipped.
            double along = to.m_82526_(dir);
            if (along <= 0.0 || along >= bestDistance) {
                continue;
            }
            // Perpendicular distance from the ray: what remains after removing the along
            // component.
            double side = to.m_82546_(dir.m_82490_(along)).m_82553_();
            if (side <= radius + target.m_20205_()) {
                best = target;
                bestDistance = along;
            }
        }
        return best;
    }

    /**
     * Every base amount is scaled by the caster's combo multiplier here, so callers pass unscaled
     * numbers.
     */
    private static void damage(ServerLevel level, ServerPlayer player, LivingEntity target, float amount) {
        LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), amount * ComboSystem.damageMultiplier(player));
    }

    private static void knock(LivingEntity target, Vec3 direction, double horizontal, double vertical) {
        // A near-zero direction falls back to +Z so normalising never divides by zero. The push is
        // added to existing motion rather than replacing it.
        Vec3 push = direction.m_82556_() < 0.001 ? new Vec3(0.0, 0.0, 1.0) : direction.m_82541_();
        target.m_20256_(target.m_20184_().m_82549_(push.m_82490_(horizontal)).m_82520_(0.0, vertical, 0.0));
        target.f_19864_ = true;
    }

    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        // Excludes the caster and dead entities; players can be hit only when the pvp flag passed
        // in is set.
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    /**
     * Particle spread scales with radius. The third layer uses at least 4 particles; amount 18
     * gives max(4, 6) = 6.
     */
    private static void cursedImpact(ServerLevel level, Vec3 pos, double radius, int amount) {
        level.m_8767_(BLACK, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount, radius * 0.24, radius * 0.18, radius * 0.24, 0.055);
        level.m_8767_(CRIMSON, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount + 8, radius * 0.28, radius * 0.20, radius * 0.28, 0.075);
        level.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_, pos.f_82481_, Math.max(4, amount / 3), radius * 0.15, radius * 0.12, radius * 0.15, 0.04);
    }

    /**
     * Same pattern as cursedImpact with BLUE first and a floor of 8: amount 32 gives max(8, 10) =
     * 10.
     */
    private static void divergentImpact(ServerLevel level, Vec3 pos, double radius, int amount) {
        level.m_8767_(BLUE, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount + 18, radius * 0.28, radius * 0.20, radius * 0.28, 0.095);
        level.m_8767_(BLACK, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount, radius * 0.22, radius * 0.16, radius * 0.22, 0.055);
        level.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_, pos.f_82481_, Math.max(8, amount / 3), radius * 0.16, radius * 0.11, radius * 0.16, 0.045);
    }

    /**
     * Every valid entity in a cube of half-size 3.6 around centre takes 96 true damage, scaled by
     * the combo multiplier, and is pushed outward.
     */
    private static void rasenganBurst(ServerLevel level, ServerPlayer player, Vec3 center) {
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269075_(player);
        level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 130, 1.2, 1.0, 1.2, 0.18);
        level.m_8767_(BLACK, center.f_82479_, center.f_82480_, center.f_82481_, 70, 0.9, 0.8, 0.9, 0.08);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.15, 0.15, 0.15, 0.0);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(3.6), LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            LegendaryTrueDamageEvents.hurt(player, target, source, 96.0F * ComboSystem.damageMultiplier(player));
            Vec3 away = target.m_20182_().m_82546_(center);
            // An entity almost exactly at the centre has no outward direction, so the caster's
            // look is used instead.
            knock(target, away.m_82556_() < 0.01 ? player.m_20252_(1.0F) : away, 0.95, 0.22);
        }
    }

    /**
     * Draws 13 points along the world X axis, not the look, spaced 0.16 × length with a sine
     * wobble in Y. For length 3 the points are 0.48 apart across ±2.88 blocks, and even indices
     * are CRIMSON.
     */
    private static void shrineSlash(ServerLevel level, Vec3 center, double length) {
        for (int i = -6; i <= 6; i++) {
            Vec3 point = center.m_82520_(i * 0.16 * length, Math.sin(i * 0.35) * 0.35, 0.0);
            level.m_8767_(i % 2 == 0 ? CRIMSON : BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.06, 0.04, 0.06, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, 2, length * 0.18, length * 0.08, length * 0.18, 0.0);
    }

    /**
     * Removes blocks in a flattened ball: the loop box spans 2 below to 1 above centre, and only
     * blocks whose point is within radius + 0.35 of centre are cleared. The whole method is
     * skipped under NO_DESTRUCT or when WeaponBlockRules denies the player.
     */
    private static void cutCrater(ServerLevel level, ServerPlayer player, Vec3 center, int radius) {
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT) || !WeaponBlockRules.canBreakBlocks(player)) {
            return;
        }

        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -2, -radius), base.m_7918_(radius, 1, radius))) {
            BlockState state = level.m_8055_(pos);
            // Skips states for which m_60795_ holds, plus the two listed block types.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_)) {
                continue;
            }
            // Leaves in place any state whose m_60800_ value is negative.
            if (state.m_60800_(level, pos) < 0.0F) {
                continue;
            }
            if (Vec3.m_82512_(pos).m_82554_(center) <= radius + 0.35) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Walks points 1/1.45 blocks apart from start along direction, with steps = (int)(length ×
     * 1.45). A 6.2 line therefore has steps 8, and its last point is 8 / 1.45 ≈ 5.5 along. Each
     * valid entity within radius + 0.35 of a point is damaged once, tracked in hit.
     */
    private static void fireInvisibleSlashLine(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 direction, double length, float damage, double radius, boolean cutTerrain, List<UUID> sharedHit, boolean dopeMarks) {
        // Only lines of 120 or more damage with no shared list can start a clash. When tryStart
        // returns true the line deals no damage and cuts nothing.
        if (damage >= 120.0F && sharedHit == null && MoveClashSystem.tryStart(level, player, "Casual Dismantle", start, direction, length, radius + 1.2, damage, 0xD20A0A)) {
            return;
        }

        DamageSource source = level.m_269111_().m_269075_(player);
        boolean pvp = level.m_7654_().m_129799_();
        // With a shared list, exclusions carry across every line of one cast.
        List<UUID> hit = sharedHit == null ? new ArrayList<>() : sharedHit;
        int steps = (int) (length * 1.45);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_82549_(direction.m_82490_(i / 1.45));
            // Terrain is cut at every other point. Radius 1.15 gives floor(0.86) = 0, which is
            // raised to the minimum of 1.
            if (cutTerrain && i % 2 == 0) {
                cutBlocks(level, player, point, Math.max(1, (int) Math.floor(radius * 0.75)));
            }
            // When enabled, marks every 12th point.
            if (dopeMarks && i % 12 == 0) {
                level.m_8767_(BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 3, radius * 0.08, radius * 0.035, radius * 0.08, 0.01);
                level.m_8767_(CRIMSON, point.f_82479_, point.f_82480_, point.f_82481_, 2, radius * 0.06, radius * 0.025, radius * 0.06, 0.006);
            }
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(radius + 0.35), LivingEntity::m_6084_)) {
                if (hit.contains(target.m_20148_()) || !canHit(player, target, pvp)) {
                    continue;
                }
                hit.add(target.m_20148_());
                LegendaryTrueDamageEvents.hurt(player, target, source, damage * ComboSystem.damageMultiplier(player));
                // Pushes 0.65 along the slash and 0.08 up, added to the target's current motion.
                target.m_20256_(target.m_20184_().m_82549_(direction.m_82490_(0.65)).m_82520_(0.0, 0.08, 0.0));
                target.f_19864_ = true;
                // Draws slash particles at the victim's mid-height, with length capped at 3.
                shrineSlash(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), Math.min(radius, 3.0));
            }
        }
    }

    /**
     * Always calls MoveClashSystem first, reporting damage + 120 as its strength, then steps
     * 1/1.25 = 0.8 blocks apart. For the 170-long, radius 8.5 charge call, that is 213 points,
     * block cuts of radius max(2, floor(6.97)) = 6 at every other point, and entity boxes of
     * half-size 9.25.
     */
    private static void fireDistortionSlashLine(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 direction, double length, float damage, double radius, boolean cutTerrain) {
        if (MoveClashSystem.tryStart(level, player, "Casual Dismantle", start, direction, length, radius + 1.6, damage + 120.0F, 0x730000)) {
            return;
        }

        DamageSource source = level.m_269111_().m_269075_(player);
        boolean pvp = level.m_7654_().m_129799_();
        // A fresh list per line means each entity is damaged once per line, however many sample
        // boxes overlap it.
        List<UUID> hit = new ArrayList<>();
        int steps = (int) (length * 1.25);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_82549_(direction.m_82490_(i / 1.25));
            if (cutTerrain && i % 2 == 0) {
                cutBlocks(level, player, point, Math.max(2, (int) Math.floor(radius * 0.82)));
            }
            // Draws particles at every 7th point.
            if (i % 7 == 0) {
                level.m_8767_(BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 7, radius * 0.10, radius * 0.035, radius * 0.10, 0.012);
                level.m_8767_(ParticleTypes.f_123789_, point.f_82479_, point.f_82480_, point.f_82481_, 5, radius * 0.09, radius * 0.025, radius * 0.09, 0.01);
                level.m_8767_(ParticleTypes.f_123762_, point.f_82479_, point.f_82480_, point.f_82481_, 4, radius * 0.08, radius * 0.025, radius * 0.08, 0.004);
            }
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(radius + 0.75), LivingEntity::m_6084_)) {
                if (hit.contains(target.m_20148_()) || !canHit(player, target, pvp)) {
                    continue;
                }
                hit.add(target.m_20148_());
                LegendaryTrueDamageEvents.hurt(player, target, source, damage * ComboSystem.damageMultiplier(player));
                // Pushes 1.05 along the line and 0.12 up, harder than the invisible slash.
                target.m_20256_(target.m_20184_().m_82549_(direction.m_82490_(1.05)).m_82520_(0.0, 0.12, 0.0));
                target.f_19864_ = true;
                level.m_8767_(BLACK, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 48, 0.55, 0.45, 0.55, 0.08);
            }
        }
    }

    /**
     * Applies the same skip rules as cutCrater, but over a full cube of side 2 × radius + 1 with a
     * looser radius + 0.65 cut-off; radius 1 keeps points within 1.65 of centre.
     */
    private static void cutBlocks(ServerLevel level, ServerPlayer player, Vec3 center, int radius) {
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT) || !WeaponBlockRules.canBreakBlocks(player)) {
            return;
        }

        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius), base.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_)) {
                continue;
            }
            if (state.m_60800_(level, pos) < 0.0F) {
                continue;
            }
            if (Vec3.m_82512_(pos).m_82554_(center) <= radius + 0.65) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Sends the timing packet before the text, so the title uses these fade-in, stay and fade-out
     * tick values.
     */
    private static void sendTitle(ServerPlayer player, Component title, int fadeIn, int stay, int fadeOut) {
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    /**
     * Takes the right-hand axis from forward × up. Looking almost straight up or down makes the
     * cross product vanish, so +X is used instead.
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        return right.m_82556_() < 0.001 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
    }

    /**
     * floorMod keeps the index between 0 and 12 for any stored int, including negatives: -1
     * becomes 12 and 13 becomes 0.
     */
    private static int currentMode(ItemStack stack) {
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        // Wraps from the last move back to the first: 12 + 1 = 13, and 13 % 13 = 0.
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Modulo Yuji: " + MOVES[next].name).m_130940_(ChatFormatting.DARK_RED), true);
    }

    /**
     * name is both the display text and the cooldown key; cooldownTicks is the base value before
     * ComboSystem.cooldown adjusts it.
     */
    private record Move(String name, int cooldownTicks) {
    }

    /**
     * The impact kind selects the telegraph colour, combo gain, push and lift, whether
     * preferredTarget limits hits, and the render effect.
     */
    private enum ImpactType {
        PUNCH,
        DIVERGENT,
        BLACK_FLASH,
        UPPERCUT,
        SHRINE_SLASH,
        BLOOD_EXPLOSION,
        SHOCKWAVE
    }

    /**
     * A per-player charge held in CASUAL_DISMANTLE_CHARGES. tick returns true to be removed,
     * either when the owner or level can no longer be found or after the slash fires at age 200.
     */
    private static final class CasualDismantleCharge {
        /**
         * 200 ticks, about 10 seconds at 20 ticks per second.
         */
        private static final int DURATION = 200;

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int age;

        private CasualDismantleCharge(ResourceKey<Level> dimension, UUID ownerId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // If the owner is gone from this dimension, the charge ends without a slash, which
            // also lets the player cast again.
            if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            // age counts only ticks where the owner was found. Intensity climbs linearly to 1; for
            // example, age 100 gives 0.5.
            age++;
            double intensity = Math.min(1.0, age / (double) DURATION);
            Vec3 center = owner.m_20182_().m_82520_(0.0, 1.0, 0.0);
            // Reapplied each tick with an 8-tick duration, so it lasts through the whole charge
            // and ends shortly after.
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 5, false, false, false));

            // At intensity 0.5 this gives 10 + 21 = 31 BLACK and 6 + 13 = 19 CRIMSON particles,
            // and the spread widens as the charge grows.
            int blackCount = 10 + (int) (intensity * 42.0);
            int redCount = 6 + (int) (intensity * 26.0);
            level.m_8767_(BLACK, center.f_82479_, center.f_82480_, center.f_82481_, blackCount, 0.55 + intensity * 1.10, 0.65 + intensity * 0.85, 0.55 + intensity * 1.10, 0.025 + intensity * 0.035);
            level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_, center.f_82481_, redCount, 0.42 + intensity * 0.90, 0.50 + intensity * 0.70, 0.42 + intensity * 0.90, 0.018 + intensity * 0.026);
            // The pulse interval shortens from 12 ticks at the start to 4 at full intensity; at
            // 0.5 it is 12 - 4 = 8.
            int rate = Math.max(2, 12 - (int) (intensity * 8.0));
            if (age % rate == 0) {
                for (int i = 0; i < 7; i++) {
                    // Places seven points evenly around a circle that turns 0.18 radians per tick
                    // and widens from 0.9 to 2.6 blocks, with random height jitter.
                    double angle = age * 0.18 + (i * Math.PI * 2.0 / 7.0);
                    double radius = 0.90 + intensity * 1.70;
                    Vec3 point = center.m_82520_(Math.cos(angle) * radius, (owner.m_217043_().m_188500_() - 0.5) * (1.20 + intensity), Math.sin(angle) * radius);
                    level.m_8767_(i % 3 == 0 ? CRIMSON : BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.08, 0.08, 0.08, 0.0);
                    level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0.01);
                }
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_215750_, SoundSource.PLAYERS, 0.34F + (float) intensity * 0.32F, 0.55F + (float) intensity * 0.18F);
            }

            // Ticks before DURATION only draw; the slash fires on the tick age reaches 200.
            if (age < DURATION) {
                return false;
            }

            // The slash uses the owner's look at release, not at cast, and starts 1.8 blocks ahead
            // of the eyes.
            Vec3 dir = owner.m_20252_(1.0F).m_82541_();
            Vec3 start = owner.m_146892_().m_82549_(dir.m_82490_(1.8));
            sendTitle(owner, Component.m_237113_("Kai").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), 1, 18, 8);
            level.m_5594_(null, owner.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 2.35F, 0.42F);
            level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.65F, 0.55F);
            // The slash is 170 blocks long with 540 base damage and radius 8.5, and it cuts
            // terrain.
            ModuloYujiItem.fireDistortionSlashLine(level, owner, start, dir, 170.0, 540.0F, 8.5, true);
            level.m_8767_(BLACK, start.f_82479_, start.f_82480_, start.f_82481_, 180, 2.2, 1.2, 2.2, 0.16);
            ComboSystem.add(owner, 25);
            return true;
        }
    }

    /**
     * One scheduled hit at a fixed point captured at creation; it does not follow its target. tick
     * returns true when the level is gone, when the owner is missing at firing time, or after the
     * hit fires on the tick age reaches delay.
     */
    private static final class DelayedImpact {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final int delay;
        private final double radius;
        private final float damage;
        private final ImpactType type;
        /**
         * Null means any valid entity in range counts; otherwise only this UUID does, except for
         * SHOCKWAVE and BLOOD_EXPLOSION.
         */
        private final UUID preferredTarget;
        private int age;

        private DelayedImpact(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int delay, double radius, float damage, ImpactType type, UUID preferredTarget) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.delay = delay;
            this.radius = radius;
            this.damage = damage;
            this.type = type;
            this.preferredTarget = preferredTarget;
        }

        private boolean tick(MinecraftServer server) {
            // Incremented before the delay check, so delay 0 or 1 fires on the first tick and
            // delay 6 on the sixth.
            age++;
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }

            // Draws telegraph particles on every tick up to and including the firing tick: blue
            // and black for DIVERGENT, crimson for the rest.
            if (type == ImpactType.DIVERGENT) {
                level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 4, radius * 0.08, radius * 0.06, radius * 0.08, 0.01);
                level.m_8767_(BLACK, center.f_82479_, center.f_82480_, center.f_82481_, 2, radius * 0.06, radius * 0.04, radius * 0.06, 0.004);
            } else {
                level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_, center.f_82481_, 4, radius * 0.08, radius * 0.06, radius * 0.08, 0.01);
            }
            if (age < delay) {
                return false;
            }

            // The owner is looked up only at firing time; if absent, the impact is dropped with no
            // damage and no render.
            if (!(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(owner);
            // The radius grows by the owner's hitbox bonus as it stands at firing time.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius + ComboSystem.hitboxBonus(owner)), LivingEntity::m_6084_)) {
                if (!canHit(owner, target, pvp)) {
                    continue;
                }
                // Shockwaves and blood explosions hit everything in range, other impacts only their target.
                if (preferredTarget != null && !preferredTarget.equals(target.m_20148_()) && type != ImpactType.SHOCKWAVE && type != ImpactType.BLOOD_EXPLOSION) {
                    continue;
                }
                if (type == ImpactType.DIVERGENT) {
                    // DIVERGENT hits call BlackFlashSystem.suppress with 2 before damaging, as
                    // divergentFist does with 12.
                    BlackFlashSystem.suppress(owner, 2);
                }
                LegendaryTrueDamageEvents.hurt(owner, target, source, damage * ComboSystem.damageMultiplier(owner));
                // BLACK_FLASH hits give 4 combo points and all others 2, per entity struck.
                ComboSystem.add(owner, type == ImpactType.BLACK_FLASH ? 4 : 2);
                Vec3 away = target.m_20182_().m_82546_(center);
                // An entity exactly on the centre falls back to the owner's look direction.
                if (away.m_82556_() < 0.01) {
                    away = owner.m_20252_(1.0F);
                }
                // Sets horizontal push by kind: 0.85 for BLACK_FLASH, 0.55 for UPPERCUT, 1.15 for
                // the two area kinds and 0.35 for the rest.
                double push = switch (type) {
                    case BLACK_FLASH -> 0.85;
                    case UPPERCUT -> 0.55;
                    case SHOCKWAVE, BLOOD_EXPLOSION -> 1.15;
                    case DIVERGENT -> 0.35;
                    default -> 0.35;
                };
                double lift = type == ImpactType.UPPERCUT ? 0.95 : type == ImpactType.SHOCKWAVE ? 0.35 : 0.08;
                knock(target, away, push, lift);
            }
            // Rendered once on firing, whether or not anything was hit.
            render(level);
            return true;
        }

        private void render(ServerLevel level) {
            switch (type) {
                case BLOOD_EXPLOSION -> {
                    // The largest burst: 86 DARK_RED particles plus a cursedImpact of amount 42.
                    level.m_8767_(DARK_RED, center.f_82479_, center.f_82480_, center.f_82481_, 86, radius * 0.32, radius * 0.22, radius * 0.32, 0.16);
                    cursedImpact(level, center, radius, 42);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 1.30F);
                }
                case BLACK_FLASH -> {
                    cursedImpact(level, center, radius, 62);
                    level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.10, 0.10, 0.10, 0.0);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_215778_, SoundSource.PLAYERS, 1.2F, 0.55F);
                }
                case DIVERGENT -> {
                    level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 42, radius * 0.24, radius * 0.18, radius * 0.24, 0.12);
                    divergentImpact(level, center, radius, 32);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_215778_, SoundSource.PLAYERS, 0.9F, 1.25F);
                }
                case SHRINE_SLASH -> {
                    shrineSlash(level, center, radius);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 0.75F);
                }
                case UPPERCUT -> {
                    cursedImpact(level, center, radius, 76);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.7F);
                }
                case SHOCKWAVE -> {
                    // Draws a ring of 96 points at the impact radius, 0.15 above centre,
                    // alternating BLACK and CRIMSON.
                    for (int i = 0; i < 96; i++) {
                        double angle = Math.PI * 2.0 * i / 96.0;
                        Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0.15, Math.sin(angle) * radius);
                        level.m_8767_(i % 2 == 0 ? BLACK : CRIMSON, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.02, 0.02, 0.02, 0.0);
                    }
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.75F);
                }
                case PUNCH -> {
                    cursedImpact(level, center, radius, 28);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.9F, 1.15F);
                }
            }
        }
    }
}
