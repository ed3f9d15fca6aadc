/*
 * Implements a legendary sword whose use action runs one of sixteen selectable moves, kept as an
 * index in the stack's tag; sneak-use or the secondary action steps to the next move. Instant
 * moves damage targets directly through LegendaryTrueDamageEvents.hurt. Timed moves queue
 * DelayedSlash, WorldSlashCharge or ShrineDomain objects in static lists, which the Forge
 * server-tick handler advances once per tick and drops when their tick returns true. Several moves
 * are handed to ShikigamiSystem, and heavy slash lines are first offered to MoveClashSystem, which
 * can take over the attack. Holding the item grants effects and a knockback-resistance modifier,
 * which a player-tick handler removes once no hand holds it.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModGameRules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(
        modid = "voidscythe",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class KingOfCursesItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * Tag key for the selected move, stored as an index into MOVES; currentMode writes 0 back over
     * any value outside 0..MOVES.length-1.
     */
    private static final String MODE_TAG = "KingOfCursesMode";
    /**
     * A fixed modifier id lets later ticks look up, test for and remove the knockback bonus, so
     * each player's attribute carries it at most once.
     */
    private static final UUID KNOCKBACK_RESISTANCE_ID = UUID.fromString("3d2c6a5e-7b3f-427d-9b40-0fc3a822e63d");

    /**
     * Dust colours shared by every effect here; each takes an RGB vector in the 0..1 range plus a
     * particle scale.
     */
    private static final DustParticleOptions CRIMSON =
            new DustParticleOptions(new Vector3f(0.82F, 0.02F, 0.02F), 1.35F);
    private static final DustParticleOptions DARK_RED =
            new DustParticleOptions(new Vector3f(0.35F, 0.0F, 0.0F), 1.15F);
    private static final DustParticleOptions BLACK =
            new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.0F), 1.05F);

    /**
     * Array order is the mode index, and usePrimary's switch maps 0 (Dismantle) through 15
     * (Dismiss Shikigami) by position, so any reorder or insert here must be mirrored there. The
     * number is the cooldown in ticks that starts on success, e.g. 2200 for Malevolent Shrine is
     * 110 seconds at 20 ticks per second.
     */
    private static final Move[] MOVES = new Move[]{
            new Move("Dismantle", 35),
            new Move("Cleave", 160),
            new Move("Cleave Combo", 220),
            new Move("Spiderweb", 300),
            new Move("World Cutting Slash", 760),
            new Move("Malevolent Shrine", 2200),
            new Move("Divine Punishment", 560),
            new Move("Piercing Water", 280),
            new Move("Divine Dogs", 480),
            new Move("Divine Dog Totality", 1100),
            new Move("Mahoraga", 2400),
            new Move("Merged Beast Agito", 1400),
            new Move("RCT Output", 700),
            new Move("Giant Nue", 1600),
            new Move("Shadow Storage", 60),
            new Move("Dismiss Shikigami", 160)
    };

    /**
     * Pending timed effects shared by all players and dimensions; onServerTick advances each entry
     * once per tick and removes it when its tick returns true.
     */
    private static final List<DelayedSlash> DELAYED_SLASHES = new ArrayList<>();
    private static final List<WorldSlashCharge> WORLD_SLASH_CHARGES = new ArrayList<>();
    private static final List<ShrineDomain> SHRINES = new ArrayList<>();

    /**
     * Netherite-tier sword with attack damage bonus 24 and speed modifier -1.8; the chained
     * property calls cap the stack size at 1 and set EPIC rarity before passing the properties on.
     */
    public KingOfCursesItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 24, -1.8F, properties
                .m_41487_(1)
                .m_41486_()
                .m_41497_(Rarity.EPIC));
    }

    /**
     * Use handler: the client copy returns at once, and all ability work happens on the server.
     * Access is checked first, then sneaking switches the move instead of using it, and only
     * otherwise does usePrimary run, with its boolean choosing the result sent back.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }

            // Sneaking turns the use into a move switch, matching the tooltip hint, so no ability
            // runs and no cooldown starts.
            if (serverPlayer.m_6144_()) {
                cycleMove(serverPlayer, stack);
                return InteractionResultHolder.m_19090_(stack);
            }

            boolean used = usePrimary(serverPlayer, hand, stack);
            return used ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
        }

        // Reached only on the server for a player that is not a ServerPlayer.
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Resolves the selected move, refuses while that move's cooldown is running, and dispatches by
     * index. The cooldown and the action-bar name appear only when the handler reports success, so
     * a move that does nothing, such as the default branch, costs no cooldown.
     */
    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // Cooldowns are keyed by move name, so each move has its own timer; World Cutting Slash
        // can also start a second timer under a different name.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        boolean used;
        switch (mode) {
            // Plain Dismantle: a 46-block line, 34 damage, width 0.55 (hit radius 1.05), with no
            // block cutting.
            case 0 -> used = fireDismantle(level, player, 46.0D, 34.0F, 0.55D, false);
            case 1 -> used = cleave(level, player);
            case 2 -> used = cleaveCombo(level, player);
            case 3 -> used = spiderweb(level, player);
            case 4 -> used = worldCuttingSlash(level, player, stack);
            case 5 -> used = malevolentShrine(level, player);
            case 6 -> used = divinePunishment(level, player);
            case 7 -> used = ShikigamiSystem.piercingWater(level, player);
            case 8 -> used = ShikigamiSystem.summonDivineDogs(level, player);
            case 9 -> used = ShikigamiSystem.summonDivineDogTotality(level, player);
            case 10 -> used = ShikigamiSystem.startMahoragaRitual(level, player);
            case 11 -> used = ShikigamiSystem.summonAgito(level, player);
            case 12 -> used = ShikigamiSystem.rctOutput(level, player);
            case 13 -> used = ShikigamiSystem.summonGiantNue(level, player);
            case 14 -> used = ShikigamiSystem.shadowStorage(player);
            case 15 -> used = ShikigamiSystem.dismiss(level, player, player.m_6144_());
            default -> used = false;
        }

        if (used) {
            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name)
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
        return used;
    }

    /**
     * The secondary action only switches moves and reports success after the access check,
     * including the wrap from the last move back to the first.
     */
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
        // An index out of range gives an empty name instead of throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    /**
     * Writes the index straight into the tag after the bounds check, unlike cycleMove, which steps
     * by one; an invalid index returns false and leaves the current move as it was.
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
        player.m_5661_(Component.m_237113_("King of Curses: " + MOVES[index].name)
                .m_130940_(ChatFormatting.DARK_RED), true);
        return true;
    }

    /**
     * On a melee hit by an allowed server player, adds 8 damage through
     * LegendaryTrueDamageEvents.hurt on top of the normal sword hit and bursts particles at 55% of
     * the target's height. The super call runs in every case, so vanilla hit handling still
     * happens.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer player
                && target.m_9236_() instanceof ServerLevel level
                && LegendaryAccess.isAllowed(player)) {
            LegendaryTrueDamageEvents.hurt(
                    player,
                    target,
                    level.m_269111_().m_269075_(player),
                    8.0F
            );
            slashBurst(level, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D), 1.6D, 20);
            target.m_20254_(2);
        }

        return super.m_7579_(stack, target, attacker);
    }

    /**
     * Runs each tick while the stack sits in a player's inventory. The item counts as held when
     * its slot is selected or when the offhand stack is this exact object (a reference
     * comparison). If it is not held, the modifier is removed; if it is held by an allowed player,
     * the effects are refreshed and the modifier is added if missing.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        boolean holding = selected || player.m_21206_() == stack;
        AttributeInstance knockback = player.m_21051_(Attributes.f_22278_);
        if (!holding) {
            if (knockback != null && knockback.m_22111_(KNOCKBACK_RESISTANCE_ID) != null) {
                knockback.m_22120_(KNOCKBACK_RESISTANCE_ID);
            }
            return;
        }

        if (!LegendaryAccess.isAllowed(player)) {
            return;
        }

        // Three ambient, particle-free effects of 30 ticks at amplifier 0, reapplied every tick,
        // so they stay active while the item is held and run out about 1.5 seconds after it is put
        // away.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 0, true, false, true));
        // Adds +0.35 knockback resistance by ADDITION only when the fixed id is absent, because
        // the attribute rejects a second modifier with the same id.
        if (knockback != null && knockback.m_22111_(KNOCKBACK_RESISTANCE_ID) == null) {
            knockback.m_22118_(new AttributeModifier(
                    KNOCKBACK_RESISTANCE_ID,
                    "King of Curses grip",
                    0.35D,
                    AttributeModifier.Operation.ADDITION
            ));
        }

        // Trail particles every 4th player tick: ticks divisible by 8 use BLACK and the others
        // CRIMSON, e.g. tick 8 is black and tick 12 is crimson.
        if (level instanceof ServerLevel serverLevel && player.f_19797_ % 4 == 0) {
            serverLevel.m_8767_(
                    player.f_19797_ % 8 == 0 ? BLACK : CRIMSON,
                    player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                    4,
                    0.45D, 0.75D, 0.45D,
                    0.025D
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123762_,
                    player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(),
                    2,
                    0.28D, 0.35D, 0.28D,
                    0.01D
            );
        }
    }

    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * Reporting the stack as not damageable keeps it from losing durability.
     */
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    /**
     * Shows the translated description, the selected move and a fixed controls hint; because
     * currentMode runs, building the tooltip can rewrite a bad mode tag.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.king_of_curses.tooltip")
                .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name)
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Primary: use selected curse/shikigami. Secondary or sneak use: switch. Left Alt: ability wheel.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    // Removes the knockback modifier once neither hand holds the item, even after it left the inventory.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase on a server player when neither hand holds any King of Curses
        // item; while one does, m_6883_ manages the modifier.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.m_21205_().m_41720_() instanceof KingOfCursesItem || player.m_21206_().m_41720_() instanceof KingOfCursesItem) {
            return;
        }
        AttributeInstance knockback = player.m_21051_(Attributes.f_22278_);
        if (knockback != null && knockback.m_22111_(KNOCKBACK_RESISTANCE_ID) != null) {
            knockback.m_22120_(KNOCKBACK_RESISTANCE_ID);
        }
    }

    /**
     * Advances the three effect lists once per server tick after the tick's main work (END phase),
     * in the order delayed slashes, charges, shrines.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }

        MinecraftServer server = event.getServer();
        tickDelayedSlashes(server);
        tickWorldSlashCharges(server);
        tickShrines(server);
    }

    /**
     * Iterator removal lets finished entries drop out during the walk; no entry's tick may add to
     * the list being walked, or the ArrayList iterator throws ConcurrentModificationException.
     */
    private static void tickDelayedSlashes(MinecraftServer server) {
        Iterator<DelayedSlash> iterator = DELAYED_SLASHES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    private static void tickWorldSlashCharges(MinecraftServer server) {
        Iterator<WorldSlashCharge> iterator = WORLD_SLASH_CHARGES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    private static void tickShrines(MinecraftServer server) {
        Iterator<ShrineDomain> iterator = SHRINES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * Ends every shrine of every player and plays each one's collapse effects when its dimension
     * is loaded; the count still includes shrines whose level could not be found. It loops over a
     * copy, then clears the live list, and returns 0 for a null server or an empty list.
     */
    public static int collapseAllShrines(MinecraftServer server) {
        if (server == null || SHRINES.isEmpty()) {
            return 0;
        }

        int collapsed = 0;
        for (ShrineDomain shrine : new ArrayList<>(SHRINES)) {
            ServerLevel level = server.m_129880_(shrine.dimension);
            if (level != null) {
                shrine.collapse(level);
            }
            collapsed++;
        }
        SHRINES.clear();
        return collapsed;
    }

    /**
     * Sweeps a straight line that starts 1.2 blocks ahead of the eyes. Damage of 80 or more is
     * first offered to MoveClashSystem (named Casual Dismantle at 180 or more), and the method
     * stops if the clash takes it. Otherwise it samples 1.6 points per block: range 46 gives
     * points 73, so 74 samples 0.625 apart, ending at 45.625. Each sample hits targets within
     * width+0.5.
     */
    private static boolean fireDismantle(
            ServerLevel level,
            ServerPlayer player,
            double range,
            float damage,
            double width,
            boolean breakBlocks
    ) {
        Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(1.2D));
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        if (damage >= 80.0F && MoveClashSystem.tryStart(
                level,
                player,
                damage >= 180.0F ? "Casual Dismantle" : "Dismantle",
                start,
                forward,
                range,
                width + 0.85D,
                damage,
                0xD20A0A
        )) {
            return true;
        }

        DamageSource source = level.m_269111_().m_269075_(player);
        boolean pvp = level.m_7654_().m_129799_();
        // UUIDs already struck on this line, so overlapping sample boxes damage each target only
        // once.
        List<UUID> hit = new ArrayList<>();

        int points = (int) (range * 1.6D);
        for (int i = 0; i <= points; i++) {
            Vec3 center = start.m_82549_(forward.m_82490_(i / 1.6D));
            // Particles and block cutting run on every other sample only; i/points runs 0..1 and
            // shapes the segment's width.
            if (i % 2 == 0) {
                drawDismantleSlashSegment(level, center, forward, width, (double) i / (double) points);
            }
            if (breakBlocks && i % 2 == 0) {
                cutBlocks(level, player, center, 1);
            }

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(width + 0.5D),
                    LivingEntity::m_6084_
            )) {
                if (hit.contains(target.m_20148_()) || !canHit(player, target, pvp)) {
                    continue;
                }

                hit.add(target.m_20148_());
                LegendaryTrueDamageEvents.hurt(player, target, source, damage);
                // Knockback adds 0.45 along the slash to the target's current motion; setting the
                // flag after it makes the server send the new velocity to clients.
                target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(0.45D)));
                target.f_19864_ = true;
            }
        }

        // One arc with 39 points drawn across the full range once the sweep ends.
        Vec3 end = start.m_82549_(forward.m_82490_(range));
        drawSlashArc(level, start, end, width * 2.2D, 38);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.25F, 1.55F);
        return true;
    }

    /**
     * Draws a sideways chevron of 11 points across the line. Each offset runs -1..1 and is scaled
     * by width plus arc = sin(progress*pi)*width*1.35, which is 0 at both ends and widest
     * mid-line; height (0.55-|offset|*0.25)*width lifts the middle. Example: width 0.55 at
     * progress 0.5 gives arc 0.7425, tips 1.2925 to the side at height 0.165, middle 0.3025.
     */
    private static void drawDismantleSlashSegment(ServerLevel level, Vec3 center, Vec3 forward, double width, double progress) {
        Vec3 right = stableRight(forward);
        // up is right crossed with forward, so it is perpendicular to both and the pattern stays
        // square to the look even when the player aims up or down.
        Vec3 up = right.m_82537_(forward).m_82541_();
        double arc = Math.sin(progress * Math.PI) * width * 1.35D;

        for (int slash = -5; slash <= 5; slash++) {
            double offset = slash / 5.0D;
            Vec3 point = center
                    .m_82549_(right.m_82490_(offset * (width + arc)))
                    .m_82549_(up.m_82490_((0.55D - Math.abs(offset) * 0.25D) * width));
            level.m_8767_(
                    slash % 2 == 0 ? CRIMSON : BLACK,
                    point.f_82479_, point.f_82480_, point.f_82481_,
                    1,
                    width * 0.04D, width * 0.025D, width * 0.04D,
                    0.0D
            );
            if (slash % 3 == 0) {
                level.m_8767_(
                        ParticleTypes.f_123766_,
                        point.f_82479_, point.f_82480_, point.f_82481_,
                        1,
                        width * 0.03D, width * 0.02D, width * 0.03D,
                        0.0D
                );
            }
        }

        level.m_8767_(
                ParticleTypes.f_123762_,
                center.f_82479_, center.f_82480_, center.f_82481_,
                1,
                width * 0.12D, width * 0.05D, width * 0.12D,
                0.004D
        );
    }

    /**
     * Aims at the nearest target within 5.2 blocks and 2.2 of the look ray, or at a point 3.2
     * blocks ahead of the eyes if none is found. It queues five hits there with delays 0, 3, 6, 9
     * and 12 ticks: four deal 24 with launch 0.45, and the fifth deals 72, launches 1.6 and counts
     * as an impact. The point is fixed at cast time, so a target that moves away escapes the later
     * hits.
     */
    private static boolean cleave(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findTarget(level, player, 5.2D, 2.2D);
        Vec3 center = target == null
                ? player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(3.2D))
                : target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);

        for (int i = 0; i < 5; i++) {
            DELAYED_SLASHES.add(new DelayedSlash(
                    level.m_46472_(),
                    player.m_20148_(),
                    center,
                    3.2D,
                    i * 3,
                    i == 4 ? 72.0F : 24.0F,
                    i == 4 ? 1.6D : 0.45D,
                    i == 4
            ));
        }
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.35F, 0.8F);
        return true;
    }

    /**
     * Queues four slashes that step 0.65 blocks further along the look from a point 3.2 ahead of
     * the eyes, with delays 0, 5, 10 and 15; only the last is the 86-damage impact, and the others
     * deal 30. No target search is done.
     */
    private static boolean cleaveCombo(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 base = player.m_146892_().m_82549_(forward.m_82490_(3.2D));
        for (int i = 0; i < 4; i++) {
            Vec3 center = base.m_82549_(forward.m_82490_(i * 0.65D));
            DELAYED_SLASHES.add(new DelayedSlash(
                    level.m_46472_(),
                    player.m_20148_(),
                    center,
                    3.7D,
                    i * 5,
                    i == 3 ? 86.0F : 30.0F,
                    i == 3 ? 2.2D : 0.65D,
                    i == 3
            ));
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5F, 1.25F);
        return true;
    }

    /**
     * Hits every valid target in the player's box, grown 9 horizontally and 3.5 vertically, for 58
     * and throws it outward at 0.8 plus 1.0 upward. It then draws 18 rays 20 degrees apart, each
     * with nine one-block steps, and cuts blocks at steps 3, 6 and 9.
     */
    private static boolean spiderweb(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_();
        DamageSource source = level.m_269111_().m_269075_(player);
        boolean pvp = level.m_7654_().m_129799_();

        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(9.0D, 3.5D, 9.0D),
                LivingEntity::m_6084_
        )) {
            if (!canHit(player, target, pvp)) {
                continue;
            }

            LegendaryTrueDamageEvents.hurt(player, target, source, 58.0F);
            Vec3 away = target.m_20182_().m_82546_(center);
            // A target standing at the player's own position would give a zero vector to
            // normalize, so the look direction is used instead.
            if (away.m_82556_() < 0.01D) {
                away = player.m_20252_(1.0F);
            }
            target.m_20256_(away.m_82541_().m_82490_(0.8D).m_82520_(0.0D, 1.0D, 0.0D));
            target.f_19864_ = true;
        }

        for (int ray = 0; ray < 18; ray++) {
            double angle = Math.PI * 2.0D * ray / 18.0D;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            for (int step = 1; step <= 9; step++) {
                Vec3 point = center.m_82549_(direction.m_82490_(step));
                level.m_8767_(step % 2 == 0 ? BLACK : CRIMSON, point.f_82479_, point.f_82480_ + 0.08D, point.f_82481_, 3, 0.08D, 0.02D, 0.08D, 0.0D);
                // Block particles take the state of the block under each point, so the spray
                // matches the floor.
                level.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(BlockPos.m_274446_(point).m_7495_())),
                        point.f_82479_, point.f_82480_ + 0.1D, point.f_82481_,
                        2,
                        0.08D, 0.06D, 0.08D,
                        0.03D
                );
                if (step % 3 == 0) {
                    cutBlocks(level, player, point, 1);
                }
            }
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 1.45F);
        return true;
    }

    /**
     * If the caster's own shrine is active in this dimension, seven lines fire at once in a fan
     * from -0.72 to +0.72 radians in steps of 0.24 (about 41 degrees each side), each 108 long
     * with 240 damage and width 2.8. This also starts an extra 1160-tick cooldown under its own
     * name, on top of the 760 that usePrimary starts. Otherwise the move only queues a 22-tick
     * charge and reports success at once.
     */
    private static boolean worldCuttingSlash(ServerLevel level, ServerPlayer player, ItemStack stack) {
        boolean shrineActive = hasActiveShrine(level, player);
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.6D));
        if (shrineActive) {
            for (int i = 0; i < 7; i++) {
                double angle = -0.72D + i * 0.24D;
                Vec3 direction = rotateY(forward, angle).m_82541_();
                fireWorldSlashLine(level, player, start, direction, 108.0D, 240.0F, 2.8D);
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12556_, SoundSource.PLAYERS, 1.5F, 0.72F);
            AbilityCooldowns.start(player, stack, "World Cutting Slash: Shrine", 20 * 58);
            return true;
        }

        WORLD_SLASH_CHARGES.add(new WorldSlashCharge(level.m_46472_(), player.m_20148_(), 22));
        // This 30-tick effect at amplifier 4 starts at cast; WorldSlashCharge then reapplies a
        // 4-tick copy each tick while charging.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4, false, false, false));
        level.m_8767_(CRIMSON, player.m_20185_(), player.m_20186_() + 1.2D, player.m_20189_(), 42, 0.7D, 0.85D, 0.7D, 0.05D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 1.25F, 0.6F);
        return true;
    }

    /**
     * A heavier line than fireDismantle: it always offers a clash first, at damage+85 and
     * width+1.4, and returns if the clash takes it. It samples 1.2 points per block (range 108
     * gives 129, so 130 samples 0.833 apart), hits within width+1 and cuts a sphere of radius
     * ceil(width) on every other sample, which is 3 for both 2.8 and 2.3. Each target is hit once
     * and pushed 1.6 along the line.
     */
    private static void fireWorldSlashLine(
            ServerLevel level,
            ServerPlayer player,
            Vec3 start,
            Vec3 forward,
            double range,
            float damage,
            double width
    ) {
        if (MoveClashSystem.tryStart(
                level,
                player,
                "World Cutting Slash",
                start,
                forward,
                range,
                width + 1.4D,
                damage + 85.0F,
                0x9B0000
        )) {
            return;
        }

        DamageSource source = level.m_269111_().m_269075_(player);
        boolean pvp = level.m_7654_().m_129799_();
        List<UUID> hit = new ArrayList<>();
        int points = (int) (range * 1.2D);

        for (int i = 0; i <= points; i++) {
            Vec3 center = start.m_82549_(forward.m_82490_(i / 1.2D));
            if (i % 2 == 0) {
                level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_, center.f_82481_, 5, width * 0.2D, width * 0.08D, width * 0.2D, 0.015D);
                level.m_8767_(BLACK, center.f_82479_, center.f_82480_, center.f_82481_, 3, width * 0.16D, width * 0.06D, width * 0.16D, 0.012D);
                level.m_8767_(
                        ParticleTypes.f_123789_,
                        center.f_82479_, center.f_82480_, center.f_82481_,
                        2,
                        width * 0.08D, width * 0.04D, width * 0.08D,
                        0.02D
                );
                cutBlocks(level, player, center, (int) Math.ceil(width));
            }

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(width + 1.0D),
                    LivingEntity::m_6084_
            )) {
                if (hit.contains(target.m_20148_()) || !canHit(player, target, pvp)) {
                    continue;
                }

                hit.add(target.m_20148_());
                LegendaryTrueDamageEvents.hurt(player, target, source, damage);
                target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(1.6D)));
                target.f_19864_ = true;
            }
        }

        drawSlashArc(level, start, start.m_82549_(forward.m_82490_(range)), width, 80);
    }

    /**
     * Works as a toggle. It calls three other systems' collapse methods plus collapseAllShrines,
     * which covers any player's shrines, and sums their counts. If the sum is above 0, it reports
     * the count and succeeds without opening anything, so the cooldown still starts. Only when the
     * sum is 0 does it open a 500-tick ShrineDomain 0.1 above the feet.
     */
    private static boolean malevolentShrine(ServerLevel level, ServerPlayer player) {
        int collapsed = ModuloYujiDomainManager.collapseAllToOverworld(player.m_20194_())
                + UnlimitedBladeWorksManager.collapseAllToOverworld(player.m_20194_())
                + AngelTechniqueSystem.collapseAllDomains(player.m_20194_())
                + collapseAllShrines(player.m_20194_());
        if (collapsed > 0) {
            player.m_5661_(Component.m_237113_("Collapsed " + collapsed + " active barrier technique" + (collapsed == 1 ? "" : "s") + ".")
                    .m_130940_(ChatFormatting.DARK_RED), true);
            return true;
        }

        SHRINES.add(new ShrineDomain(level.m_46472_(), player.m_20148_(), player.m_20182_().m_82520_(0.0D, 0.1D, 0.0D), 500));
        drawShrine(level, player.m_20182_());
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 1.45F, 0.48F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.95F, 0.7F);
        return true;
    }

    /**
     * Lays eight 78-damage impact slashes of radius 5 in a 4x2 grid starting 8 blocks ahead of the
     * feet. ((i%4)-1.5)*4 gives side offsets -6, -2, 2 and 6, and integer i/4 gives rows 0 and 6
     * blocks further on. Delays 18+7i run from 18 to 67 ticks, so the hits land one by one after a
     * crimson warning column 7 blocks up.
     */
    private static boolean divinePunishment(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 base = player.m_20182_().m_82549_(forward.m_82490_(8.0D));
        for (int i = 0; i < 8; i++) {
            double side = ((i % 4) - 1.5D) * 4.0D;
            double front = (i / 4) * 6.0D;
            Vec3 right = stableRight(forward);
            Vec3 center = base.m_82549_(right.m_82490_(side)).m_82549_(forward.m_82490_(front));
            DELAYED_SLASHES.add(new DelayedSlash(
                    level.m_46472_(),
                    player.m_20148_(),
                    center,
                    5.0D,
                    18 + i * 7,
                    78.0F,
                    1.8D,
                    true
            ));
            level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_ + 7.0D, center.f_82481_, 20, 0.6D, 1.6D, 0.6D, 0.04D);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.2F, 1.4F);
        return true;
    }

    /**
     * Shows this player a title (4 ticks fade-in, 18 stay, 6 fade-out) and fires one 92-block,
     * 240-damage, width-4.2 invisible line that cuts blocks; with no shared hit list and 240
     * damage, it may first be taken by a clash.
     */
    private static boolean casualDismantle(ServerLevel level, ServerPlayer player) {
        sendTitle(player, Component.m_237113_("Kai")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                4, 18, 6);
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.4D));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.45F, 0.52F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.1F, 0.55F);
        fireInvisibleSlashLine(level, player, start, forward, 92.0D, 240.0F, 4.2D, true, null, true);
        return true;
    }

    /**
     * Needs a target within 6.2 blocks and 2.4 of the look ray and fails without one;
     * BlackFlashSystem.performDirect is given 112 damage, then the target is shoved 1.05 along the
     * look and 0.24 up.
     */
    private static boolean singleBlackFlash(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findTarget(level, player, 6.2D, 2.4D);
        if (target == null) {
            return false;
        }

        BlackFlashSystem.performDirect(level, player, target, 112.0F);
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(1.05D)).m_82520_(0.0D, 0.24D, 0.0D));
        target.f_19864_ = true;
        return true;
    }

    private static boolean shrineWaffle(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        Vec3 diagonalA = forward.m_82549_(right).m_82541_();
        Vec3 diagonalB = forward.m_82546_(right).m_82541_();
        Vec3 sideA = stableRight(diagonalA);
        Vec3 sideB = stableRight(diagonalB);
        List<UUID> hit = new ArrayList<>();

        double radius = 18.0D;
        for (int line = -6; line <= 6; line++) {
            Vec3 startA = center.m_82549_(sideA.m_82490_(line * 2.35D)).m_82546_(diagonalA.m_82490_(radius));
            Vec3 startB = center.m_82549_(sideB.m_82490_(line * 2.35D)).m_82546_(diagonalB.m_82490_(radius));
            // For each line index exactly one of the two diagonal lines is accented, since one
            // takes even indices and the other odd.
            fireInvisibleSlashLine(level, player, startA, diagonalA, radius * 2.0D, 92.0F, 1.4D, true, hit, line % 2 == 0);
            fireInvisibleSlashLine(level, player, startB, diagonalB, radius * 2.0D, 92.0F, 1.4D, true, hit, line % 2 != 0);
        }

        // A ring of 128 particles at the 18-block radius, 0.15 above the feet, outlines the cut
        // area.
        for (int ring = 0; ring < 128; ring++) {
            double angle = Math.PI * 2.0D * ring / 128.0D;
            Vec3 point = player.m_20182_().m_82520_(Math.cos(angle) * radius, 0.15D, Math.sin(angle) * radius);
            level.m_8767_(ring % 2 == 0 ? BLACK : CRIMSON, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12557_, SoundSource.PLAYERS, 1.35F, 0.58F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5F, 0.72F);
        return true;
    }

    /**
     * Draws a 72-point helix with 0.85-block steps (about 60 blocks long), turning 0.58 radians
     * per step, whose radius wobbles around 0.35 by up to 0.18. Only the following Dismantle deals
     * damage: range 62, damage 76, width 1.15, breaking blocks.
     */
    private static boolean rasenCleave(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.2D));
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();

        for (int i = 0; i < 72; i++) {
            double distance = i * 0.85D;
            double spin = i * 0.58D;
            double radius = 0.35D + Math.sin(i * 0.12D) * 0.18D;
            Vec3 point = start
                    .m_82549_(forward.m_82490_(distance))
                    .m_82549_(right.m_82490_(Math.cos(spin) * radius))
                    .m_82549_(up.m_82490_(Math.sin(spin) * radius));
            level.m_8767_(i % 2 == 0 ? CRIMSON : BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.08D, 0.08D, 0.08D, 0.006D);
            if (i % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123766_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.04D, 0.04D, 0.04D, 0.0D);
            }
        }

        return fireDismantle(level, player, 62.0D, 76.0F, 1.15D, true);
    }

    /**
     * A damage line with almost no trail. The clash is offered only for standalone lines
     * (sharedHit null) of 120 damage or more. It samples 1.45 points per block (92 gives 133),
     * hits within width+0.35 and cuts blocks on every other sample with radius max(1,
     * floor(width*0.75)), so 4.2 gives 3 and 1.4 gives 1. A list passed in is filled in place,
     * which is how several lines share one set of struck targets.
     */
    private static void fireInvisibleSlashLine(
            ServerLevel level,
            ServerPlayer player,
            Vec3 start,
            Vec3 forward,
            double range,
            float damage,
            double width,
            boolean breakBlocks,
            List<UUID> sharedHit,
            boolean accent
    ) {
        if (damage >= 120.0F && sharedHit == null && MoveClashSystem.tryStart(
                level,
                player,
                "Casual Dismantle",
                start,
                forward,
                range,
                width + 1.2D,
                damage,
                0xD20A0A
        )) {
            return;
        }

        DamageSource source = level.m_269111_().m_269075_(player);
        boolean pvp = level.m_7654_().m_129799_();
        List<UUID> hit = sharedHit == null ? new ArrayList<>() : sharedHit;
        int points = (int) (range * 1.45D);

        for (int i = 0; i <= points; i++) {
            Vec3 center = start.m_82549_(forward.m_82490_(i / 1.45D));
            if (breakBlocks && i % 2 == 0) {
                cutBlocks(level, player, center, Math.max(1, (int) Math.floor(width * 0.75D)));
            }
            // Accent particles on every 12th sample, about every 8.3 blocks.
            if (accent && i % 12 == 0) {
                level.m_8767_(BLACK, center.f_82479_, center.f_82480_, center.f_82481_, 3, width * 0.08D, width * 0.035D, width * 0.08D, 0.01D);
                level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_, center.f_82481_, 2, width * 0.06D, width * 0.025D, width * 0.06D, 0.006D);
            }

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(width + 0.35D),
                    LivingEntity::m_6084_
            )) {
                if (hit.contains(target.m_20148_()) || !canHit(player, target, pvp)) {
                    continue;
                }
                hit.add(target.m_20148_());
                LegendaryTrueDamageEvents.hurt(player, target, source, damage);
                target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(0.65D)).m_82520_(0.0D, 0.08D, 0.0D));
                target.f_19864_ = true;
                slashBurst(level, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D), Math.min(width, 3.0D), 22);
            }
        }
    }

    /**
     * Sends the timing packet before the text so the title appears with these fade-in, stay and
     * fade-out tick counts; only this player receives it.
     */
    private static void sendTitle(ServerPlayer player, Component title, int fadeIn, int stay, int fadeOut) {
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    /**
     * Places points+1 samples from start to end, each pushed sideways by sin(t*pi)*width*0.35, so
     * the line bows most at the middle and meets both ends; every third sample adds a black
     * particle. Example: width 1.21 (0.55*2.2) bows about 0.42 at the midpoint.
     */
    private static void drawSlashArc(ServerLevel level, Vec3 start, Vec3 end, double width, int points) {
        Vec3 forward = end.m_82546_(start).m_82541_();
        Vec3 right = stableRight(forward);

        for (int i = 0; i <= points; i++) {
            Vec3 base = start.m_165921_(end, (double) i / (double) points);
            double curve = Math.sin((double) i / (double) points * Math.PI) * width;
            Vec3 pos = base.m_82549_(right.m_82490_(curve * 0.35D));
            level.m_8767_(CRIMSON, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, width * 0.04D, width * 0.03D, width * 0.04D, 0.0D);
            if (i % 3 == 0) {
                level.m_8767_(BLACK, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, width * 0.03D, width * 0.02D, width * 0.03D, 0.0D);
            }
        }
    }

    /**
     * Three particle layers scaled by radius; the black count is a third of count but at least 2,
     * e.g. count 20 gives 6.
     */
    private static void slashBurst(ServerLevel level, Vec3 center, double radius, int count) {
        level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_, center.f_82481_, count, radius * 0.25D, radius * 0.2D, radius * 0.25D, 0.08D);
        level.m_8767_(BLACK, center.f_82479_, center.f_82480_, center.f_82481_, Math.max(2, count / 3), radius * 0.2D, radius * 0.18D, radius * 0.2D, 0.035D);
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, 2, radius * 0.15D, radius * 0.1D, radius * 0.15D, 0.0D);
    }

    /**
     * Four rings of 96 points at radii 4.5, 7.5, 10.5 and 13.5, each raised 0.2 more than the
     * last, plus eight pillars at radius 6 made of seven puffs 0.7 apart, reaching 4.2 above the
     * centre. Visual only; ShrineDomain redraws it every 5 ticks.
     */
    private static void drawShrine(ServerLevel level, Vec3 center) {
        for (int ring = 0; ring < 4; ring++) {
            double radius = 4.5D + ring * 3.0D;
            for (int i = 0; i < 96; i++) {
                double angle = Math.PI * 2.0D * i / 96.0D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, ring * 0.2D, Math.sin(angle) * radius);
                level.m_8767_(i % 3 == 0 ? BLACK : CRIMSON, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        for (int pillar = 0; pillar < 8; pillar++) {
            double angle = Math.PI * 2.0D * pillar / 8.0D;
            Vec3 base = center.m_82520_(Math.cos(angle) * 6.0D, 0.0D, Math.sin(angle) * 6.0D);
            for (int y = 0; y < 7; y++) {
                level.m_8767_(DARK_RED, base.f_82479_, base.f_82480_ + y * 0.7D, base.f_82481_, 5, 0.18D, 0.12D, 0.18D, 0.0D);
            }
        }
    }

    /**
     * Returns the valid target closest along the look ray, or null. Candidates come from the
     * player's box swept range blocks ahead and grown by radius. Each must lie in front, nearer
     * than the best so far (which starts at range), and within radius plus its own width of the
     * ray. Example: range 5.2, radius 2.2; a mob 3 ahead, 2 to the side, width 0.6 passes, since 2
     * <= 2.8.
     */
    private static LivingEntity findTarget(ServerLevel level, ServerPlayer player, double range, double radius) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        LivingEntity best = null;
        double bestAlong = range;
        boolean pvp = level.m_7654_().m_129799_();

        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82369_(forward.m_82490_(range)).m_82400_(radius),
                LivingEntity::m_6084_
        )) {
            if (!canHit(player, target, pvp)) {
                continue;
            }

            Vec3 offset = target.m_146892_().m_82546_(eye);
            double along = offset.m_82526_(forward);
            if (along <= 0.0D || along >= bestAlong) {
                continue;
            }
            if (offset.m_82546_(forward.m_82490_(along)).m_82553_() <= radius + target.m_20205_()) {
                best = target;
                bestAlong = along;
            }
        }

        return best;
    }

    /**
     * True only for a shrine owned by this player in this same dimension; a shrine in another
     * dimension does not enable the fan version.
     */
    private static boolean hasActiveShrine(ServerLevel level, ServerPlayer player) {
        for (ShrineDomain shrine : SHRINES) {
            if (shrine.dimension.equals(level.m_46472_()) && shrine.ownerId.equals(player.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes blocks in a rough sphere: it scans the cube of side 2r+1 (27 positions for r=1) and
     * clears positions whose block centre lies within r+0.65. Nothing happens when the NO_DESTRUCT
     * rule is on or WeaponBlockRules refuses the player. Empty positions, two listed block types
     * and states with negative hardness (unbreakable) are kept. Cleared positions use flag 3, so
     * neighbours update and clients see the change.
     */
    private static void cutBlocks(ServerLevel level, ServerPlayer player, Vec3 center, int radius) {
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT) || !WeaponBlockRules.canBreakBlocks(player)) {
            return;
        }

        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(
                base.m_7918_(-radius, -radius, -radius),
                base.m_7918_(radius, radius, radius)
        )) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_)) {
                continue;
            }
            if (state.m_60800_(level, pos) < 0.0F) {
                continue;
            }
            if (Vec3.m_82512_(pos).m_82554_(center) <= radius + 0.65D) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Leaves out the caster, dead entities, and other players unless the server allows PvP; the
     * ranged and area hits in this file all pass through it.
     */
    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    /**
     * Horizontal side vector from forward crossed with up, e.g. forward (0,0,1) gives (-1,0,0).
     * Looking straight up or down makes that product near zero, so (1,0,0) is used instead of
     * normalizing it.
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        return right.m_82556_() < 0.001D ? new Vec3(1.0D, 0.0D, 0.0D) : right.m_82541_();
    }

    /**
     * Rotates about the vertical axis by angle radians and keeps y, e.g. (1,0,0) rotated by pi/2
     * gives (0,0,1).
     */
    private static Vec3 rotateY(Vec3 vector, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(
                vector.f_82479_ * cos - vector.f_82481_ * sin,
                vector.f_82480_,
                vector.f_82479_ * sin + vector.f_82481_ * cos
        );
    }

    /**
     * Reads the mode from the stack tag, creating the tag if needed; a missing key reads as 0. A
     * value out of range, such as 16 or -1, is overwritten with 0 so later reads agree.
     */
    private static int currentMode(ItemStack stack) {
        int raw = stack.m_41784_().m_128451_(MODE_TAG);
        if (raw >= 0 && raw < MOVES.length) {
            return raw;
        }
        stack.m_41784_().m_128405_(MODE_TAG, 0);
        return 0;
    }

    /**
     * Steps to the next move and wraps: from 15, (15+1)%16 gives 0. It reads through currentMode,
     * so a bad tag is reset before stepping.
     */
    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("King of Curses: " + MOVES[next].name)
                .m_130940_(ChatFormatting.DARK_RED), true);
    }

    /**
     * The name is both the display text and the cooldown key; cooldownTicks is the length
     * usePrimary starts on success.
     */
    private record Move(String name, int cooldownTicks) {
    }

    /**
     * One queued area hit at a fixed point. It draws a warning every tick and, once age reaches
     * delay, hits every valid target in a cube of half-size radius around center, then removes
     * itself. Age rises before the test, so delays 0 and 1 both fire on the first tick and delay
     * 12 fires on the twelfth.
     */
    private static final class DelayedSlash {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final double radius;
        private final int delay;
        private final float damage;
        /**
         * A launch of 0 or less skips knockback; impact picks the stronger lift (0.45 against
         * 0.1), the larger burst (70 against 36) and a different sound.
         */
        private final double launch;
        private final boolean impact;
        private int age;

        private DelayedSlash(
                ResourceKey<Level> dimension,
                UUID ownerId,
                Vec3 center,
                double radius,
                int delay,
                float damage,
                double launch,
                boolean impact
        ) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.radius = radius;
            this.delay = delay;
            this.damage = damage;
            this.launch = launch;
            this.impact = impact;
        }

        private boolean tick(MinecraftServer server) {
            age++;
            ServerLevel level = server.m_129880_(dimension);
            // If the dimension is not loaded, the slash is dropped with no effect.
            if (level == null) {
                return true;
            }

            level.m_8767_(
                    age % 2 == 0 ? CRIMSON : BLACK,
                    center.f_82479_, center.f_82480_ + 0.15D, center.f_82481_,
                    4,
                    radius * 0.18D, 0.12D, radius * 0.18D,
                    0.015D
            );
            if (age < delay) {
                return false;
            }

            // The owner must be a player in this same level when the slash lands; if they logged
            // out or changed dimension, the slash is dropped with no damage.
            if (!(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            DamageSource source = level.m_269111_().m_269075_(owner);
            boolean pvp = level.m_7654_().m_129799_();
            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    LivingEntity::m_6084_
            )) {
                if (!canHit(owner, target, pvp)) {
                    continue;
                }

                LegendaryTrueDamageEvents.hurt(owner, target, source, damage);
                if (launch > 0.0D) {
                    Vec3 away = target.m_20182_().m_82546_(center);
                    // A target exactly at the centre would give a zero vector to normalize, so the
                    // owner's look direction is used.
                    if (away.m_82556_() < 0.01D) {
                        away = owner.m_20252_(1.0F);
                    }
                    target.m_20256_(away.m_82541_().m_82490_(launch).m_82520_(0.0D, impact ? 0.45D : 0.1D, 0.0D));
                    target.f_19864_ = true;
                }
            }

            slashBurst(level, center, radius, impact ? 70 : 36);
            if (impact) {
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.85F, 1.85F);
            } else {
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 1.35F);
            }
            return true;
        }
    }

    /**
     * Charge-up for the World Cutting Slash without a shrine. Each tick it re-reads the owner's
     * look, draws particles 2 blocks ahead and reapplies a 4-tick effect at amplifier 4. With
     * chargeTicks 22, the post-increment test charges through ages 0..21 and fires on the 23rd
     * tick, facing the look at that moment: 96 blocks, 190 damage, width 2.3. A missing owner or
     * level ends it with no slash.
     */
    private static final class WorldSlashCharge {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final int chargeTicks;
        private int age;

        private WorldSlashCharge(ResourceKey<Level> dimension, UUID ownerId, int chargeTicks) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.chargeTicks = chargeTicks;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            Vec3 forward = owner.m_20252_(1.0F).m_82541_();
            Vec3 focus = owner.m_146892_().m_82549_(forward.m_82490_(2.0D));
            level.m_8767_(age % 2 == 0 ? CRIMSON : BLACK, focus.f_82479_, focus.f_82480_, focus.f_82481_, 12, 0.25D, 0.25D, 0.25D, 0.025D);
            level.m_8767_(ParticleTypes.f_123789_, focus.f_82479_, focus.f_82480_, focus.f_82481_, 6, 0.16D, 0.16D, 0.16D, 0.035D);
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4, 4, false, false, false));

            if (age++ < chargeTicks) {
                return false;
            }

            Vec3 start = owner.m_146892_().m_82549_(forward.m_82490_(1.6D));
            fireWorldSlashLine(level, owner, start, forward, 96.0D, 190.0F, 2.3D);
            level.m_5594_(null, owner.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.35F, 0.62F);
            return true;
        }
    }

    /**
     * An active shrine around a fixed point. Every 5th tick it redraws and hits every valid target
     * in a box reaching 17.5 each way horizontally and 6 vertically; pulses at multiples of 10
     * deal 32 and lift 0.15, and those between deal 18. Age rises after the work, so lifetime 500
     * gives ages 0..500, which is 501 ticks and 101 pulses. It ends without collapse effects if
     * the owner leaves the level or the level unloads.
     */
    private static final class ShrineDomain {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final int lifetime;
        private int age;

        private ShrineDomain(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int lifetime) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.lifetime = lifetime;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            boolean pvp = level.m_7654_().m_129799_();
            if (age % 5 == 0) {
                drawShrine(level, center);
                for (LivingEntity target : level.m_6443_(
                        LivingEntity.class,
                        new AABB(center, center).m_82377_(17.5D, 6.0D, 17.5D),
                        LivingEntity::m_6084_
                )) {
                    if (!canHit(owner, target, pvp)) {
                        continue;
                    }

                    Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
                    LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269075_(owner), age % 10 == 0 ? 32.0F : 18.0F);
                    slashBurst(level, targetCenter, 2.4D, 34);
                    if (age % 10 == 0) {
                        target.m_20256_(target.m_20184_().m_82520_(0.0D, 0.15D, 0.0D));
                        target.f_19864_ = true;
                    }
                }
            }

            if (age % 2 == 0) {
                level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_ + 4.2D, center.f_82481_, 24, 11.0D, 2.8D, 11.0D, 0.03D);
                level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_ + 1.2D, center.f_82481_, 18, 9.0D, 1.6D, 9.0D, 0.02D);
            }

            age++;
            return age > lifetime;
        }

        /**
         * Plays effects only; removing the shrine from SHRINES is left to the caller, as
         * collapseAllShrines does by clearing the list.
         */
        private void collapse(ServerLevel level) {
            level.m_6263_(
                    null,
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    SoundEvents.f_12556_,
                    SoundSource.PLAYERS,
                    0.8F,
                    0.62F
            );
            level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_ + 2.0D, center.f_82481_, 120, 9.0D, 2.2D, 9.0D, 0.08D);
            level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 80, 8.0D, 1.4D, 8.0D, 0.06D);
        }
    }
}
