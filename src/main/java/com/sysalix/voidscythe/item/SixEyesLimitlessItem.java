/*
 * Implements one item that offers eleven selectable techniques. Each technique has a name and a
 * cooldown in ticks, and the selected index is stored on the stack under MODE_TAG. Casting runs
 * through usePrimary, which checks access and cooldown and then switches on the index to a static
 * technique method. Instant techniques act at once, while lasting ones add an entry to one of six
 * static lists that onServerTick advances every server tick through tickList, removing each entry
 * whose tick returns true. Entries keep a dimension key and an owner UUID, resolve both on every
 * tick and end when either is gone; some hand off to another list, such as a charge that starts a
 * purple merge, which then launches a projectile or a clash.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModGameRules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * The Forge bus annotation registers the static onServerTick handler, which is what advances every
 * lasting technique; without it entries would be added to the lists but never ticked or removed.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SixEyesLimitlessItem extends Item implements LegendaryAbilityItem {
    /**
     * Holds the selected technique index; currentMode wraps whatever int is stored into
     * 0..MOVES.length-1, so a stale or negative value still selects a valid move.
     */
    private static final String MODE_TAG = "SixEyesLimitlessMode";
    /**
     * Must equal the position of the Maximum Output Blue entry in MOVES, because usePrimary defers
     * that move's cooldown by this index and startMaximumBlueCooldown reads its name and ticks
     * through it.
     */
    public static final int MAXIMUM_BLUE_INDEX = 5;

    /**
     * Shared by every draw call below; the vector is the dust colour and the float is the scale
     * passed to DustParticleOptions.
     */
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.08F, 0.45F, 1.0F), 1.35F);
    private static final DustParticleOptions PALE_BLUE = new DustParticleOptions(new Vector3f(0.55F, 0.86F, 1.0F), 1.05F);
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0F, 0.05F, 0.04F), 1.4F);
    private static final DustParticleOptions PURPLE = new DustParticleOptions(new Vector3f(0.68F, 0.0F, 1.0F), 1.7F);
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(0.95F, 1.0F, 1.0F), 1.0F);
    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.35F, 1.0F, 0.55F), 1.1F);

    /**
     * Array position is the mode index that usePrimary's switch dispatches on, so reordering
     * entries changes which method each name runs. Each name is both the action-bar text and the
     * AbilityCooldowns key, so two entries with one name would share a cooldown; useSwap and
     * startMaximumBlueCooldown read fixed indexes.
     */
    private static final Move[] MOVES = new Move[] {
            new Move("Lapse Blue", 240),
            new Move("Reversal Red", 200),
            new Move("Imaginary Technique: Hollow Purple", 700),
            new Move("Hollow Purple", 1000),
            new Move("200% Hollow Purple", 2500),
            new Move("Maximum Output Blue", 680),
            new Move("Maximum Output Red", 600),
            new Move("Reverse Cursed Technique", 100),
            new Move("0.2 Second Domain", 1100),
            new Move("Scope Him Like JFK", 280),
            new Move("Shoot Up The Class Room", 520)
    };

    /**
     * These static lists hold lasting effects for all players at once. Entries are appended by
     * technique methods and by other entries' ticks, and only tickList removes them.
     */
    private static final List<BlueField> BLUE_FIELDS = new ArrayList<>();
    private static final List<ControlledBlueField> CONTROLLED_BLUE_FIELDS = new ArrayList<>();
    private static final List<LimitlessProjectile> PROJECTILES = new ArrayList<>();
    private static final List<PurpleMergeCast> PURPLE_MERGES = new ArrayList<>();
    private static final List<LimitlessCharge> CHARGES = new ArrayList<>();
    private static final List<RedVolley> RED_VOLLEYS = new ArrayList<>();

    public SixEyesLimitlessItem(Properties properties) {
        super(properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    /**
     * Checks run in a fixed order: the f_46443_ return, the ServerPlayer cast, the access gate,
     * then sneak-cycling before casting, so a denied player can neither cycle nor cast on this
     * path.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set the stack is returned at once, so nothing below, including
        // the access check and any list change, runs in that case.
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

        // While m_6144_ is true, use cycles the selection instead of casting, the same as
        // useSecondary.
        if (serverPlayer.m_6144_()) {
            cycleMove(serverPlayer, stack);
            return InteractionResultHolder.m_19090_(stack);
        }

        // The boolean from usePrimary picks between the two holder results, so a cast refused by
        // cooldown or by an already active field reports the failing outcome.
        return usePrimary(serverPlayer, hand, stack)
                ? InteractionResultHolder.m_19096_(stack)
                : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Repeats the access check so this public entry point refuses denied players on its own,
        // returning whatever denyWithMessage returns.
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // The key is the move name, so the same AbilityCooldowns entry guards this move however it
        // is reached; a cooling move returns false with no side effects.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        // currentMode keeps mode within 0..10, matching the eleven cases. Only maximumBlue and
        // startTwoHundredPercentPurple can return false here, when that player already has an
        // active controlled field or charge.
        boolean used = switch (mode) {
            case 0 -> lapseBlue(level, player);
            case 1 -> reversalRed(level, player);
            case 2 -> imaginaryPurple(level, player);
            case 3 -> hollowPurple(level, player, false);
            case 4 -> startTwoHundredPercentPurple(level, player);
            case 5 -> maximumBlue(level, player);
            case 6 -> maximumRed(level, player, stack);
            case 7 -> reverseCursedTechnique(level, player);
            case 8 -> shortDomain(level, player);
            case 9 -> sniperBlue(level, player);
            case 10 -> redVolley(level, player);
            default -> false;
        };

        // Maximum Output Blue starts its cooldown only once the field is released
        if (used && mode != MAXIMUM_BLUE_INDEX) {
            // maximumRed may also have started a separate "Hollow Purple Nuke" cooldown of 2400
            // ticks; that key is independent of this one, so both run together.
            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name).m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
        } else if (used) {
            // For Maximum Output Blue the name is still shown, in aqua, but its cooldown waits for
            // releaseMaximumBlue, the hold limit or the implosion.
            player.m_5661_(Component.m_237113_(move.name).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        cycleMove(player, stack);
        return true;
    }

    /**
     * Casts Reverse Cursed Technique whatever mode is selected, reading MOVES[7] for its name and
     * ticks, so this path and mode 7 through usePrimary block each other through the shared
     * cooldown key.
     */
    @Override
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        Move move = MOVES[7];
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        boolean used = reverseCursedTechnique(player.m_284548_(), player);
        if (used) {
            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name).m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD), true);
        }
        return used;
    }

    /**
     * Reports all eleven entries, in the same order usePrimary dispatches on.
     */
    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // Out-of-range indexes yield an empty name rather than throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // Rejects indexes outside MOVES before writing, so this path only ever stores a valid
        // index in the tag.
        if (index < 0 || index >= MOVES.length) return false;
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Six Eyes / Limitless: " + MOVES[index].name).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * Always false, so this check never lets the stack take durability damage.
     */
    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    /**
     * The second line follows the selection through currentMode, so it names the move that primary
     * use would cast.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.six_eyes_limitless.tooltip").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name).m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Primary: use selected technique. Secondary or sneak use: switch technique. R: Reverse Cursed Technique.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Acts only in the END phase, and the null check skips events without a server. The lists are
     * ticked in a fixed order, which decides when handed-off entries first run.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }

        MinecraftServer server = event.getServer();
        // Order matters for hand-offs: a LimitlessCharge that finishes adds to PURPLE_MERGES,
        // which was already ticked this pass, so the merge first ticks on the next server tick; a
        // PurpleMergeCast likewise adds to PROJECTILES after projectiles have ticked. Each
        // hand-off therefore costs one tick of delay.
        tickList(BLUE_FIELDS, field -> field.tick(server));
        tickList(CONTROLLED_BLUE_FIELDS, field -> field.tick(server));
        tickList(PROJECTILES, projectile -> projectile.tick(server));
        tickList(PURPLE_MERGES, merge -> merge.tick(server));
        tickList(CHARGES, charge -> charge.tick(server));
        tickList(RED_VOLLEYS, volley -> volley.tick(server));
    }

    /**
     * Uses the iterator's remove so finished entries are dropped during the same pass without a
     * ConcurrentModificationException; an element whose action returns true is removed at once and
     * the loop goes on to the next one.
     */
    private static <T> void tickList(List<T> list, TickAction<T> action) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (action.tick(iterator.next())) {
                iterator.remove();
            }
        }
    }

    private static boolean lapseBlue(ServerLevel level, ServerPlayer player) {
        // The field centre is fixed at cast time, 7.0 out along the normalized m_20252_ vector
        // from m_146892_, and does not follow the caster afterwards.
        Vec3 center = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(7.0D));
        // Lifetime 100, radius 6.0, damage 5.5, pull 0.45, not maximum. BlueField damages on every
        // tenth age from 0 and ends once age passes 100, so while its owner stays present it lives
        // 101 ticks and damages up to 11 times.
        BLUE_FIELDS.add(new BlueField(level.m_46472_(), player.m_20148_(), center, 100, 6.0D, 5.5F, 0.45D, false));
        drawBlueOrb(level, center, 2.6D);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 1.65F);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.75F, 1.45F);
        return true;
    }

    private static boolean maximumBlue(ServerLevel level, ServerPlayer player) {
        // Allows one controlled field per owner per dimension; returning false here makes
        // usePrimary show nothing and start no cooldown.
        if (isMaximumBlueActive(player)) {
            return false;
        }
        // Starts 9.0 out, matching ControlledBlueField's initial distance, so the first tick's
        // lerp target lies close to the spawn point.
        Vec3 center = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(9.0D));
        CONTROLLED_BLUE_FIELDS.add(new ControlledBlueField(level.m_46472_(), player.m_20148_(), center));
        drawBlueOrb(level, center, 5.2D);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.4F, 0.65F);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.75F, 1.35F);
        return true;
    }

    /**
     * Only the first field owned by this player in their current dimension is adjusted;
     * adjustDistance itself ignores fields that are no longer held.
     */
    public static void adjustMaximumBlueDistance(ServerPlayer player, double scrollAmount) {
        for (ControlledBlueField field : CONTROLLED_BLUE_FIELDS) {
            if (field.ownerId.equals(player.m_20148_()) && field.dimension.equals(player.m_9236_().m_46472_())) {
                field.adjustDistance(scrollAmount);
                return;
            }
        }
    }

    public static void releaseMaximumBlue(ServerPlayer player) {
        for (ControlledBlueField field : CONTROLLED_BLUE_FIELDS) {
            if (field.ownerId.equals(player.m_20148_()) && field.dimension.equals(player.m_9236_().m_46472_())) {
                field.release();
                // Setting cooldownStarted stops implode from starting the cooldown a second time
                // when this field collapses.
                field.cooldownStarted = true;
                startMaximumBlueCooldown(player);
                return;
            }
        }
    }

    private static boolean reversalRed(ServerLevel level, ServerPlayer player) {
        Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(1.4D));
        // aimPoint stops at the first block collider within 42.0, so the blast lands on a wall
        // rather than behind it.
        Vec3 end = aimPoint(level, player, 42.0D);
        // Radius 6.2, damage 48, knockback 2.4; redBlast's explosion power works out to min(7, 6.2
        // * 0.55) = 3.41.
        redBlast(level, player, end, 6.2D, 48.0F, 2.4D);
        drawBeam(level, start, end, RED, 1.3D, 34);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.1F, 0.82F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.6F, 1.6F);
        return true;
    }

    private static boolean maximumRed(ServerLevel level, ServerPlayer player, ItemStack stack) {
        Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(1.4D));
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        // The combo is tried before the ordinary blast: a field owned by this player whose centre
        // lies within 48.0 ahead of start and close enough to the ray turns this cast into
        // hollowPurpleNuke at that field's centre.
        BlueField comboTarget = findMaxBlueOnPath(level, player, start, forward, 48.0D);
        if (comboTarget != null) {
            // Setting expired makes the field's next tick return true, so it is removed without
            // further pulling or drawing.
            comboTarget.expired = true;
            Vec3 center = comboTarget.center;
            hollowPurpleNuke(level, player, center);
            // This cooldown is keyed apart from Maximum Output Red, whose own 600-tick cooldown
            // usePrimary still starts because this returns true.
            AbilityCooldowns.start(player, stack, "Hollow Purple Nuke", 2400);
            return true;
        }
        // BlueField entries are checked first, and only when none matches are controlled fields
        // tested with the same ray rule.
        ControlledBlueField controlledTarget = findControlledMaxBlueOnPath(level, player, start, forward, 48.0D);
        if (controlledTarget != null) {
            controlledTarget.expired = true;
            hollowPurpleNuke(level, player, controlledTarget.center);
            AbilityCooldowns.start(player, stack, "Hollow Purple Nuke", 2400);
            return true;
        }

        // With no combo target this is a larger red: range 52, radius 10, damage 86, knockback 4.2
        // and explosion power min(7, 10 * 0.55) = 5.5.
        Vec3 end = aimPoint(level, player, 52.0D);
        redBlast(level, player, end, 10.0D, 86.0F, 4.2D);
        drawBeam(level, start, end, RED, 2.0D, 48);
        level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_11892_, SoundSource.PLAYERS, 1.4F, 0.72F);
        return true;
    }

    private static boolean imaginaryPurple(ServerLevel level, ServerPlayer player) {
        return startPurpleMerge(level, player, 70.0D, 2.7D, 125.0F, false, true, 18);
    }

    /**
     * Three profiles share startPurpleMerge: the small imaginary one (range 70, radius 2.7, damage
     * 125, 18 merge ticks), the normal one (92, 3.45, 185, 24) and the ultimate one (120, 5.0,
     * 420, 28), which only LimitlessCharge reaches.
     */
    private static boolean hollowPurple(ServerLevel level, ServerPlayer player, boolean ultimate) {
        if (ultimate) {
            return startPurpleMerge(level, player, 120.0D, 5.0D, 420.0F, true, false, 28);
        }
        return startPurpleMerge(level, player, 92.0D, 3.45D, 185.0F, false, false, 24);
    }

    /**
     * Only queues a PurpleMergeCast and draws its first frame. Damage comes later from
     * LimitlessProjectile or the clash system, which use the owner's aim when the merge completes
     * rather than the start and forward computed here for drawing.
     */
    private static boolean startPurpleMerge(ServerLevel level, ServerPlayer player, double range, double radius, float damage, boolean ultimate, boolean smallMerge, int mergeTicks) {
        Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(1.8D));
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        PURPLE_MERGES.add(new PurpleMergeCast(level.m_46472_(), player.m_20148_(), start, forward, range, radius, damage, ultimate, smallMerge, mergeTicks));
        // At progress 0 each orb is drawn sideStart from start: 1.15 for the small merge, 2.3
        // otherwise.
        drawPurpleMerge(level, start, forward, 0.0D, smallMerge ? 1.15D : 2.3D, smallMerge);
        level.m_5594_(null, player.m_20183_(), ultimate ? SoundEvents.f_12563_ : SoundEvents.f_11860_, SoundSource.PLAYERS, ultimate ? 1.25F : 1.0F, ultimate ? 0.55F : 1.35F);
        return true;
    }

    private static boolean startTwoHundredPercentPurple(ServerLevel level, ServerPlayer player) {
        // One charge per owner; isCharging compares only the owner UUID, so a charge in another
        // dimension also blocks a new one.
        if (isCharging(player)) {
            return false;
        }
        // The charge ticks until age 96 and then calls hollowPurple with ultimate true, so the
        // beam follows 97 charge ticks, one hand-off tick and the 29 ticks of the 28-tick merge.
        CHARGES.add(new LimitlessCharge(level.m_46472_(), player.m_20148_()));
        player.m_213846_(Component.m_237113_("Nine ropes.").m_130940_(ChatFormatting.DARK_PURPLE));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 0.6F);
        return true;
    }

    /**
     * Passes 18.0 to m_5634_, removes each effect whose m_19486_ is false, and adds two timed
     * effects; it never returns false, so the cooldown always starts.
     */
    private static boolean reverseCursedTechnique(ServerLevel level, ServerPlayer player) {
        player.m_5634_(18.0F);
        // Iterates over List.copyOf so the m_21195_ calls inside the loop cannot change the
        // collection being read.
        for (var effect : List.copyOf(player.m_21220_())) {
            var mobEffect = effect.m_19544_();
            if (!mobEffect.m_19486_()) {
                player.m_21195_(mobEffect);
            }
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, 2, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 220, 1, false, true, true));
        level.m_8767_(GREEN, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 42, 0.55D, 0.9D, 0.55D, 0.04D);
        level.m_8767_(WHITE, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 28, 0.45D, 0.75D, 0.45D, 0.03D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 1.8F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 1.35F);
        return true;
    }

    private static boolean shortDomain(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        boolean pvp = level.m_7654_().m_129799_();
        // Acts on living entities found in the m_20191_ box passed through m_82377_(13, 4, 13) and
        // filtered by canHit; the caster's own effects after the loop apply whether or not
        // anything was hit.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(13.0D, 4.0D, 13.0D), LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) continue;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 44, 255, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 44, 6, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 2, false, true, true));
            target.m_20256_(Vec3.f_82478_);
            target.f_19864_ = true;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 130, 3, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 130, 3, false, true, true));
        drawDomain(level, center, 13.0D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.9F, 0.7F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2F, 0.45F);
        return true;
    }

    /**
     * A hitscan: firstTarget picks the nearest hittable entity within 0.85 of the 95.0 ray, which
     * takes 145 damage and a push of 1.5 along forward added to its m_20184_ vector.
     */
    private static boolean sniperBlue(ServerLevel level, ServerPlayer player) {
        Vec3 start = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 end = start.m_82549_(forward.m_82490_(95.0D));
        LivingEntity target = firstTarget(level, player, start, forward, 95.0D, 0.85D);
        if (target != null) {
            // The beam end snaps to the hit target so the drawn line stops there; on a miss it
            // runs the full 95.0 with no block check.
            end = target.m_146892_();
            target.m_6469_(level.m_269111_().m_269075_(player), 145.0F);
            target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(1.5D)));
            target.f_19864_ = true;
        }
        drawBeam(level, start, end, PALE_BLUE, 0.42D, 70);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0F, 2.0F);
        level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_12514_, SoundSource.PLAYERS, 1.0F, 1.65F);
        return true;
    }

    private static boolean redVolley(ServerLevel level, ServerPlayer player) {
        // Eye position and direction are captured once, so the volley keeps firing from there even
        // if the caster moves or turns.
        RED_VOLLEYS.add(new RedVolley(level.m_46472_(), player.m_20148_(), player.m_146892_(), player.m_20252_(1.0F).m_82541_()));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.3F, 0.8F);
        return true;
    }

    /**
     * Damages and pushes each hittable entity in the query box built from center and radius, then
     * draws particles and calls m_254849_ with Level.ExplosionInteraction.NONE and power min(7,
     * radius * 0.55).
     */
    private static void redBlast(ServerLevel level, ServerPlayer player, Vec3 center, double radius, float damage, double knockback) {
        DamageSource source = level.m_269111_().m_269104_(player, player);
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) continue;
            target.m_6469_(source, damage);
            // The direction runs from center to a point 0.45 of the target's m_20206_ above
            // m_20182_; 0.5 is then added upward regardless.
            Vec3 away = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D).m_82546_(center);
            // If m_82556_ of that vector is below 0.01 it is too short to use as a direction, so
            // the caster's m_20252_ vector is used instead.
            if (away.m_82556_() < 0.01D) away = player.m_20252_(1.0F);
            target.m_20256_(away.m_82541_().m_82490_(knockback).m_82520_(0.0D, 0.5D, 0.0D));
            target.f_19864_ = true;
        }
        level.m_8767_(RED, center.f_82479_, center.f_82480_, center.f_82481_, 180, radius * 0.38D, radius * 0.28D, radius * 0.38D, 0.24D);
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // Example: a RedVolley blast of radius 3.2 gives power 1.76, and any radius above about
        // 12.7 is capped at 7.
        level.m_254849_(player, center.f_82479_, center.f_82480_, center.f_82481_, (float) Math.min(7.0D, radius * 0.55D), Level.ExplosionInteraction.NONE);
    }

    /**
     * Fixed-size burst: every hittable entity in the 18.0 query box around center takes 999 damage
     * and is thrown 3.8 outward plus 1.4 upward.
     */
    private static void hollowPurpleNuke(ServerLevel level, ServerPlayer player, Vec3 center) {
        DamageSource source = level.m_269111_().m_269104_(player, player);
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(18.0D), LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) continue;
            target.m_6469_(source, 999.0F);
            Vec3 away = target.m_20182_().m_82546_(center);
            if (away.m_82556_() < 0.01D) away = player.m_20252_(1.0F);
            target.m_20256_(away.m_82541_().m_82490_(3.8D).m_82520_(0.0D, 1.4D, 0.0D));
            target.f_19864_ = true;
        }
        // Five rings of 96 points each, with radii 4.0, 7.2, 10.4, 13.6 and 16.8, each lifted 0.12
        // above the one before.
        for (int ring = 0; ring < 5; ring++) {
            double radius = 4.0D + ring * 3.2D;
            for (int i = 0; i < 96; i++) {
                double angle = Math.PI * 2.0D * i / 96.0D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, 0.2D + ring * 0.12D, Math.sin(angle) * radius);
                level.m_8767_(PURPLE, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, Math.cos(angle) * 0.12D, 0.02D, Math.sin(angle) * 0.12D, 0.0D);
            }
        }
        level.m_8767_(PURPLE, center.f_82479_, center.f_82480_, center.f_82481_, 900, 7.0D, 5.5D, 7.0D, 0.42D);
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_254849_(player, center.f_82479_, center.f_82480_, center.f_82481_, 12.0F, Level.ExplosionInteraction.NONE);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.55F);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0F, 1.25F);
    }

    /**
     * Accepts only fields that are maximum, not expired, in this level and owned by this player.
     * along comes from m_82526_ of offset with forward and must lie in (0, range]; subtracting
     * forward scaled by along leaves the off-line part of offset, whose m_82553_ must be at most
     * field.radius + 2.5. Returns the first match in list order, not the nearest.
     */
    private static BlueField findMaxBlueOnPath(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 forward, double range) {
        for (BlueField field : BLUE_FIELDS) {
            if (!field.maximum || field.expired || !field.dimension.equals(level.m_46472_()) || !field.ownerId.equals(player.m_20148_())) continue;
            Vec3 offset = field.center.m_82546_(start);
            double along = offset.m_82526_(forward);
            if (along <= 0.0D || along > range) continue;
            if (offset.m_82546_(forward.m_82490_(along)).m_82553_() <= field.radius + 2.5D) return field;
        }
        return null;
    }

    /**
     * Same ray test as findMaxBlueOnPath but without the maximum flag; with radius 11.5 a
     * controlled field counts when its centre comes within 14.0 of the line, whether it is held or
     * released.
     */
    private static ControlledBlueField findControlledMaxBlueOnPath(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 forward, double range) {
        for (ControlledBlueField field : CONTROLLED_BLUE_FIELDS) {
            if (field.expired || !field.dimension.equals(level.m_46472_()) || !field.ownerId.equals(player.m_20148_())) continue;
            Vec3 offset = field.center.m_82546_(start);
            double along = offset.m_82526_(forward);
            if (along <= 0.0D || along > range) continue;
            if (offset.m_82546_(forward.m_82490_(along)).m_82553_() <= field.radius + 2.5D) return field;
        }
        return null;
    }

    /**
     * Draws 90 loose particles plus 72 points on a ring whose height swings twice per turn at 0.3
     * of the radius. The ring particles use count 0, so their velocity arguments act as a
     * direction toward the centre with speed 1.0.
     */
    private static void drawBlueOrb(ServerLevel level, Vec3 center, double radius) {
        level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 90, radius * 0.35D, radius * 0.35D, radius * 0.35D, 0.08D);
        for (int i = 0; i < 72; i++) {
            double angle = Math.PI * 2.0D * i / 72.0D;
            Vec3 pos = center.m_82520_(Math.cos(angle) * radius, Math.sin(angle * 2.0D) * radius * 0.3D, Math.sin(angle) * radius);
            Vec3 velocity = center.m_82546_(pos).m_82541_().m_82490_(0.11D);
            // Every fourth ring point is pale blue.
            level.m_8767_(i % 4 == 0 ? PALE_BLUE : BLUE, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
        }
    }

    /**
     * expired is checked so that a field marked by the nuke combo stops blocking a new cast before
     * it is removed.
     */
    private static boolean isMaximumBlueActive(ServerPlayer player) {
        for (ControlledBlueField field : CONTROLLED_BLUE_FIELDS) {
            if (!field.expired && field.ownerId.equals(player.m_20148_()) && field.dimension.equals(player.m_9236_().m_46472_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the Maximum Output Blue cooldown on the first hand, in InteractionHand.values()
     * order, that holds this item.
     */
    private static void startMaximumBlueCooldown(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof SixEyesLimitlessItem) {
                AbilityCooldowns.start(player, stack, MOVES[MAXIMUM_BLUE_INDEX].name, MOVES[MAXIMUM_BLUE_INDEX].cooldownTicks);
                return;
            }
        }
        // When neither hand holds a SixEyesLimitlessItem, the cooldown still starts under the same
        // move name through this call.
        AbilityCooldowns.start(player, player.m_21205_().m_41720_(), MOVES[MAXIMUM_BLUE_INDEX].name, MOVES[MAXIMUM_BLUE_INDEX].cooldownTicks);
    }

    /**
     * Draws the two orbs closing in on center from opposite sides; progress in [0, 1] sets how far
     * apart they are and how fast their particles stream inward.
     */
    private static void drawPurpleMerge(ServerLevel level, Vec3 center, Vec3 forward, double progress, double sideStart, boolean small) {
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // If the m_82537_ result has m_82556_ under 0.01, the later m_82541_ would have no usable
        // direction, so (1, 0, 0) becomes the side axis.
        if (right.m_82556_() < 0.01D) right = new Vec3(1.0D, 0.0D, 0.0D);
        right = right.m_82541_();
        // Separation shrinks linearly: sideStart 2.2 at progress 0.5 leaves each orb 1.1 from
        // center, and at progress 1 both sit on it.
        double side = sideStart * (1.0D - progress);
        double orbSpread = small ? 0.12D : 0.26D;
        int orbCount = small ? 20 : 44;
        Vec3 bluePos = center.m_82546_(right.m_82490_(side));
        Vec3 redPos = center.m_82549_(right.m_82490_(side));
        Vec3 blueVelocity = center.m_82546_(bluePos).m_82541_().m_82490_(0.18D + progress * 0.08D);
        Vec3 redVelocity = center.m_82546_(redPos).m_82541_().m_82490_(0.18D + progress * 0.08D);
        level.m_8767_(BLUE, bluePos.f_82479_, bluePos.f_82480_, bluePos.f_82481_, orbCount, orbSpread, orbSpread, orbSpread, 0.025D);
        level.m_8767_(PALE_BLUE, bluePos.f_82479_, bluePos.f_82480_, bluePos.f_82481_, small ? 5 : 12, 0.05D, 0.05D, 0.05D, 0.01D);
        level.m_8767_(RED, redPos.f_82479_, redPos.f_82480_, redPos.f_82481_, orbCount, orbSpread, orbSpread, orbSpread, 0.025D);
        level.m_8767_(BLUE, bluePos.f_82479_, bluePos.f_82480_, bluePos.f_82481_, 0, blueVelocity.f_82479_, blueVelocity.f_82480_, blueVelocity.f_82481_, 1.0D);
        level.m_8767_(RED, redPos.f_82479_, redPos.f_82480_, redPos.f_82481_, 0, redVelocity.f_82479_, redVelocity.f_82480_, redVelocity.f_82481_, 1.0D);
        // Purple shows only near the end of the merge; with 24 merge ticks that is from age 16
        // onward (16/24 ≈ 0.67).
        if (progress > 0.65D) {
            level.m_8767_(PURPLE, center.f_82479_, center.f_82480_, center.f_82481_, small ? 16 : 42, 0.22D + progress * 0.25D, 0.22D, 0.22D + progress * 0.25D, 0.06D);
        }
    }

    /**
     * Samples points + 1 positions from start to end inclusive, each with max(1, (int)(width * 3))
     * particles, so width 0.42 gives 1, 1.3 gives 3 and 2.0 gives 6, with spread width * 0.14.
     */
    private static void drawBeam(ServerLevel level, Vec3 start, Vec3 end, DustParticleOptions dust, double width, int points) {
        for (int i = 0; i <= points; i++) {
            Vec3 pos = start.m_165921_(end, (double) i / (double) points);
            level.m_8767_(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, Math.max(1, (int) (width * 3.0D)), width * 0.14D, width * 0.14D, width * 0.14D, 0.02D);
        }
    }

    /**
     * Five stacked rings 0.9 apart, starting 0.2 below center and each 8% narrower; for radius 13
     * they are 13, 11.96, 10.92, 9.88 and 8.84, with every third of 112 points purple.
     */
    private static void drawDomain(ServerLevel level, Vec3 center, double radius) {
        for (int ring = 0; ring < 5; ring++) {
            double y = center.f_82480_ - 0.2D + ring * 0.9D;
            double r = radius * (1.0D - ring * 0.08D);
            for (int i = 0; i < 112; i++) {
                double angle = Math.PI * 2.0D * i / 112.0D;
                Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * r, y, center.f_82481_ + Math.sin(angle) * r);
                level.m_8767_(i % 3 == 0 ? PURPLE : BLUE, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 160, radius * 0.45D, 2.2D, radius * 0.45D, 0.08D);
    }

    /**
     * Returns end when the ClipContext clip misses and the hit location otherwise; only block
     * colliders stop it, since fluids use Fluid.NONE, and entities are not tested.
     */
    private static Vec3 aimPoint(ServerLevel level, ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(range));
        HitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Returns the hittable entity nearest along the ray, or null. Each candidate is taken at 0.55
     * of its m_20206_ above m_20182_, relative to start.
     */
    private static LivingEntity firstTarget(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 forward, double range, double radius) {
        LivingEntity nearest = null;
        // Starting at range makes along >= nearestAlong reject anything past range, and as it
        // shrinks only nearer candidates can replace the current one.
        double nearestAlong = range;
        boolean pvp = level.m_7654_().m_129799_();
        // A broad query box spanning the whole segment, grown by radius + 1.5, limits which
        // entities reach the exact ray test.
        AABB area = new AABB(start, start.m_82549_(forward.m_82490_(range))).m_82400_(radius + 1.5D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) continue;
            Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D).m_82546_(start);
            double along = center.m_82526_(forward);
            if (along <= 0.0D || along >= nearestAlong) continue;
            // The tolerance widens with half the target's m_20205_: with radius 0.85 and an
            // m_20205_ of 0.6, a point up to 1.15 off the line counts.
            if (center.m_82546_(forward.m_82490_(along)).m_82553_() <= radius + target.m_20205_() * 0.5D) {
                nearest = target;
                nearestAlong = along;
            }
        }
        return nearest;
    }

    /**
     * Clears blocks within radius of center unless WeaponBlockRules.canBreakBlocks refuses the
     * player or the NO_DESTRUCT game rule is set.
     */
    private static void vaporizeNearbyBlocks(ServerLevel level, ServerPlayer player, Vec3 center, double radius) {
        if (!WeaponBlockRules.canBreakBlocks(player) || level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT)) return;

        // Scans a cube of half-size ceil(radius) and then drops positions whose m_82512_ point
        // lies farther than radius, which leaves a sphere; radius 3.45 scans a 9x9x9 cube.
        int blockRadius = (int) Math.ceil(radius);
        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-blockRadius, -blockRadius, -blockRadius), base.m_7918_(blockRadius, blockRadius, blockRadius))) {
            if (Vec3.m_82512_(pos).m_82554_(center) > radius) continue;
            BlockState state = level.m_8055_(pos);
            // Skips states where m_60795_ is true and five specific block types; the next check
            // also skips any state whose m_60800_ value is negative.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_) || state.m_60713_(Blocks.f_50272_) || state.m_60713_(Blocks.f_50448_) || state.m_60713_(Blocks.f_50447_)) continue;
            if (state.m_60800_(level, pos) < 0.0F) continue;
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Never hits the caster; other Player targets need pvp to be true, other living entities need
     * only m_6084_ to hold.
     */
    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    private static boolean isCharging(ServerPlayer player) {
        for (LimitlessCharge charge : CHARGES) {
            if (charge.ownerId.equals(player.m_20148_())) return true;
        }
        return false;
    }

    /**
     * floorMod keeps negatives in range: a stored -1 becomes 10 and 11 becomes 0.
     */
    private static int currentMode(ItemStack stack) {
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    /**
     * Advances by one and wraps from 10 back to 0, writing the tag before showing the new name.
     */
    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Six Eyes / Limitless: " + MOVES[next].name).m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * Immutable name and cooldown pair; cooldownTicks is passed straight to
     * AbilityCooldowns.start.
     */
    private record Move(String name, int cooldownTicks) {
    }

    /**
     * Returning true tells tickList to remove the element.
     */
    @FunctionalInterface
    private interface TickAction<T> {
        boolean tick(T element);
    }

    /**
     * A fixed-position pull field: each tick it draws hittable entities near center toward it and
     * damages them on a cycle until lifetime passes, its owner is no longer found or it is marked
     * expired.
     */
    private static final class BlueField {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final int lifetime;
        private final double radius;
        private final float damage;
        private final double pull;
        private final boolean maximum;
        /**
         * Set from outside by maximumRed's combo; the next tick then returns true.
         */
        private boolean expired;
        private int age;

        private BlueField(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int lifetime, double radius, float damage, double pull, boolean maximum) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.lifetime = lifetime;
            this.radius = radius;
            this.damage = damage;
            this.pull = pull;
            this.maximum = maximum;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // Resolves the level from the stored key each tick; a missing level or the expired
            // flag removes the field at once with no effects.
            if (level == null || expired) return true;
            Player player = level.m_46003_(ownerId);
            // The owner must be found as a ServerPlayer in that same level; if they are not, the
            // field ends.
            if (!(player instanceof ServerPlayer owner)) return true;
            boolean pvp = level.m_7654_().m_129799_();
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
                if (!canHit(owner, target, pvp)) continue;
                Vec3 pullVector = center.m_82546_(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D));
                if (pullVector.m_82556_() > 0.01D) {
                    Vec3 velocity = pullVector.m_82541_().m_82490_(pull);
                    // Scales the target's m_20184_ vector by 0.45 and adds the fixed pull, so a
                    // still target gets a speed of pull, 0.45, toward the centre.
                    target.m_20256_(target.m_20184_().m_82490_(0.45D).m_82549_(velocity));
                    target.f_19864_ = true;
                }
                // Damage lands on ages 0, 10, 20 and so on, independent of the pull.
                if (age % 10 == 0) target.m_6469_(level.m_269111_().m_269104_(owner, owner), damage);
            }
            if (age % 4 == 0) {
                drawBlueOrb(level, center, maximum ? 4.8D : 2.4D);
                level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, maximum ? 28 : 12, radius * 0.15D, radius * 0.11D, radius * 0.15D, 0.07D);
            }
            age++;
            // Age rises before the check, so with lifetime 100 the last tick processed is the one
            // at age 100.
            return age > lifetime;
        }
    }

    /**
     * The steerable Maximum Output Blue field: while held it follows the owner's aim at an
     * adjustable distance, and once released, by the owner or at HELD_LIMIT, it lingers for
     * LINGER_TICKS and then implodes.
     */
    private static final class ControlledBlueField {
        /**
         * Cap on held time in ticks; on the tick at age 200 the field releases itself and starts
         * the cooldown.
         */
        private static final int HELD_LIMIT = 200;
        /**
         * Ticks after release before implode; lingerAge only counts from the tick after release,
         * so an automatic release at age 200 implodes on the tick at age 280.
         */
        private static final int LINGER_TICKS = 80;
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private Vec3 center;
        /**
         * Distance from m_146892_ while held, kept within 4..34 by adjustDistance.
         */
        private double distance = 9.0D;
        private final double radius = 11.5D;
        private boolean held = true;
        /**
         * Guards against starting the Maximum Output Blue cooldown twice; set by
         * releaseMaximumBlue and by the hold limit, read by implode.
         */
        private boolean cooldownStarted;
        private boolean expired;
        private int age;
        private int lingerAge;

        private ControlledBlueField(ResourceKey<Level> dimension, UUID ownerId, Vec3 center) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
        }

        private void adjustDistance(double scrollAmount) {
            if (!held) return;
            // Each scroll unit moves the field 1.6: from 9.0, +2 gives 12.2, while -4 would give
            // 2.6 and is clamped to 4.0.
            distance = Math.max(4.0D, Math.min(34.0D, distance + scrollAmount * 1.6D));
        }

        private void release() {
            held = false;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null || expired) return true;
            Player player = level.m_46003_(ownerId);
            if (!(player instanceof ServerPlayer owner)) return true;

            if (held) {
                Vec3 forward = owner.m_20252_(1.0F).m_82541_();
                Vec3 target = owner.m_146892_().m_82549_(forward.m_82490_(distance));
                // Closes 28% of the remaining gap to the aim point each tick, so the field trails
                // the aim; after 5 ticks about 19% of a gap remains (0.72^5).
                center = center.m_165921_(target, 0.28D);
                owner.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 2, false, false, false));
                // The check comes after the move, so on the tick at age 200 the field still moves
                // once before release, and lingerAge is not raised on that tick.
                if (age >= HELD_LIMIT) {
                    release();
                    startMaximumBlueCooldown(owner);
                    cooldownStarted = true;
                }
            } else {
                // The field stays where it was when released, since center only moves while held.
                lingerAge++;
            }

            pullAndDamage(level, owner);
            if (age % 2 == 0) {
                drawBlueOrb(level, center, 5.4D);
                level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 36, 1.6D, 1.2D, 1.6D, 0.08D);
                level.m_8767_(PALE_BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 24, 1.2D, 1.0D, 1.2D, 0.05D);
            }
            // Pulling and drawing still run on the implosion tick before it returns true, and age
            // is not advanced after that.
            if (!held && lingerAge >= LINGER_TICKS) {
                implode(level, owner);
                return true;
            }
            age++;
            return false;
        }

        /**
         * Each hittable entity in the query box is pulled toward the centre every tick and takes
         * 18 damage whenever age is a multiple of 8.
         */
        private void pullAndDamage(ServerLevel level, ServerPlayer owner) {
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269104_(owner, owner);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
                if (!canHit(owner, target, pvp)) continue;
                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D);
                Vec3 pullVector = center.m_82546_(targetCenter);
                if (pullVector.m_82556_() > 0.01D) {
                    // Pull speed grows toward the centre: 0.85 at the edge, almost 1.17 at the
                    // centre, and 1.01 at d = 5.75, where the scale is 0.5; the target keeps 0.35
                    // of its m_20184_ vector.
                    double distanceScale = 1.0D - Math.min(1.0D, pullVector.m_82553_() / radius);
                    target.m_20256_(target.m_20184_().m_82490_(0.35D).m_82549_(pullVector.m_82541_().m_82490_(0.85D + distanceScale * 0.32D)));
                    target.f_19864_ = true;
                }
                if (age % 8 == 0) target.m_6469_(source, 18.0F);
            }
        }

        /**
         * Final burst: 135 damage to each hittable entity in the 14.0 query box, snapping it 2.1
         * toward the centre plus 0.45 up while keeping 0.1 of its m_20184_ vector.
         */
        private void implode(ServerLevel level, ServerPlayer owner) {
            DamageSource source = level.m_269111_().m_269104_(owner, owner);
            boolean pvp = level.m_7654_().m_129799_();
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(14.0D), LivingEntity::m_6084_)) {
                if (!canHit(owner, target, pvp)) continue;
                target.m_6469_(source, 135.0F);
                Vec3 toward = center.m_82546_(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D));
                Vec3 snap = toward.m_82556_() < 0.01D ? Vec3.f_82478_ : toward.m_82541_().m_82490_(2.1D);
                target.m_20256_(target.m_20184_().m_82490_(0.1D).m_82549_(snap).m_82520_(0.0D, 0.45D, 0.0D));
                target.f_19864_ = true;
            }
            level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 420, 4.8D, 3.8D, 4.8D, 0.34D);
            level.m_8767_(PALE_BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 260, 3.2D, 2.6D, 3.2D, 0.28D);
            level.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.45F, 0.62F);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.35F, 0.8F);
            // Starts the cooldown only if neither release path has already done so.
            if (!cooldownStarted) startMaximumBlueCooldown(owner);
        }
    }

    /**
     * The merge phase before a purple beam: for mergeTicks + 1 ticks it redraws the two orbs in
     * front of the owner and slows them, then reads the owner's current aim to start a clash or a
     * LimitlessProjectile.
     */
    private static final class PurpleMergeCast {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final double range;
        private final double radius;
        private final float damage;
        private final boolean ultimate;
        private final boolean small;
        private final int mergeTicks;
        private int age;

        /**
         * start and forward are not stored; the launch uses the owner's m_146892_ and m_20252_ at
         * the moment the merge completes.
         */
        private PurpleMergeCast(ResourceKey<Level> dimension, UUID ownerId, Vec3 start, Vec3 forward, double range, double radius, float damage, boolean ultimate, boolean small, int mergeTicks) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.range = range;
            this.radius = radius;
            this.damage = damage;
            this.ultimate = ultimate;
            this.small = small;
            this.mergeTicks = mergeTicks;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Player player = level.m_46003_(ownerId);
            if (!(player instanceof ServerPlayer owner)) return true;

            Vec3 forward = owner.m_20252_(1.0F).m_82541_();
            Vec3 center = owner.m_146892_().m_82549_(forward.m_82490_(small ? 2.4D : 3.25D));
            // Math.max(1, ...) avoids dividing by zero if mergeTicks is 0, and progress is capped
            // at 1.
            double progress = Math.min(1.0D, (double) age / Math.max(1, mergeTicks));
            drawPurpleMerge(level, center, forward, progress, small ? 1.15D : (ultimate ? 3.0D : 2.2D), small);
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4, ultimate ? 5 : 2, false, false, false));

            // Fires on the tick where age reaches mergeTicks, so a 24-tick merge runs 25 ticks,
            // ages 0 through 24.
            if (age >= mergeTicks) {
                level.m_8767_(PURPLE, center.f_82479_, center.f_82480_, center.f_82481_, ultimate ? 150 : 80, radius * 0.22D, radius * 0.18D, radius * 0.22D, 0.12D);
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, ultimate ? 1.3F : 0.9F, ultimate ? 0.65F : 1.15F);
                Vec3 start = owner.m_146892_().m_82549_(forward.m_82490_(1.8D));
                // The clash attempt gets a radius 1.6 larger than the beam's and, for the
                // ultimate, 180 extra damage.
                if (!MoveClashSystem.tryStart(level, owner, ultimate ? "200% Hollow Purple" : "Hollow Purple", start, forward, range, radius + 1.6D, damage + (ultimate ? 180.0F : 0.0F), 0xAA00FF)) {
                    // A normal projectile launches only when tryStart returns false, so a clash
                    // that starts replaces the beam entirely.
                    PROJECTILES.add(new LimitlessProjectile(dimension, ownerId, start, forward, range, radius, damage, ultimate));
                }
                // Returns true on both branches, so the merge is removed once it has fired.
                return true;
            }
            age++;
            return false;
        }
    }

    /**
     * A straight beam that moves along a fixed line from start, drawing, clearing blocks and
     * damaging each entity at most once per tick cycle, then ending in an explosion at range.
     */
    private static final class LimitlessProjectile {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 start;
        private final Vec3 forward;
        private final double range;
        private final double radius;
        private final float damage;
        private final boolean ultimate;
        /**
         * Each entity's UUID is recorded on its first hit so later ticks skip it, even though the
         * search regions of consecutive ticks overlap.
         */
        private final List<UUID> hit = new ArrayList<>();
        private int age;

        private LimitlessProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 start, Vec3 forward, double range, double radius, float damage, boolean ultimate) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.start = start;
            this.forward = forward;
            this.range = range;
            this.radius = radius;
            this.damage = damage;
            this.ultimate = ultimate;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Player player = level.m_46003_(ownerId);
            if (!(player instanceof ServerPlayer owner)) return true;

            // Distance is computed from age, not accumulated: the normal beam steps 3.2 per tick,
            // so with range 92 it reaches 92.8 at age 29 and ends after 30 ticks; the ultimate at
            // 3.8 over 120 ends at age 32.
            double distance = age * (ultimate ? 3.8D : 3.2D);
            Vec3 center = start.m_82549_(forward.m_82490_(distance));
            drawBeam(level, center.m_82546_(forward.m_82490_(2.2D)), center, PURPLE, radius, 5);
            level.m_8767_(PURPLE, center.f_82479_, center.f_82480_, center.f_82481_, ultimate ? 42 : 22, radius * 0.28D, radius * 0.22D, radius * 0.28D, 0.06D);
            // The ultimate clears blocks within 1.25 times its radius, 6.25 for radius 5.0.
            vaporizeNearbyBlocks(level, owner, center, ultimate ? radius * 1.25D : radius);

            DamageSource source = level.m_269111_().m_269104_(owner, owner);
            boolean pvp = level.m_7654_().m_129799_();
            // The query box grows with radius + 1.5, giving 4.2, 4.95 and 6.5 for the three
            // profiles against steps of 3.2 or 3.8, so the regions searched on consecutive ticks
            // overlap along the line.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius + 1.5D), LivingEntity::m_6084_)) {
                // Entities already in hit, and any that canHit rejects, are skipped before the
                // UUID is recorded.
                if (hit.contains(target.m_20148_()) || !canHit(owner, target, pvp)) continue;
                hit.add(target.m_20148_());
                target.m_6469_(source, damage);
                target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(1.2D)));
                target.f_19864_ = true;
            }

            // The end check runs after damage, so the last position still hits before the
            // explosion of power 4.0, or 8.5 for the ultimate.
            if (distance >= range) {
                level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, ultimate ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, ultimate ? 1.7F : 1.1F, ultimate ? 0.55F : 0.9F);
                level.m_254849_(owner, center.f_82479_, center.f_82480_, center.f_82481_, ultimate ? 8.5F : 4.0F, Level.ExplosionInteraction.NONE);
                return true;
            }
            age++;
            return false;
        }
    }

    /**
     * Channel before the 200% purple: holds the owner in place, sends timed lines, and at age 96
     * shows a title and starts the ultimate merge.
     */
    private static final class LimitlessCharge {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int age;

        private LimitlessCharge(ResourceKey<Level> dimension, UUID ownerId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Player player = level.m_46003_(ownerId);
            if (!(player instanceof ServerPlayer owner)) return true;
            // Reapplied every tick with an 8-tick duration, and m_20256_ is given the zero vector
            // each tick, for the whole charge.
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 8, false, false, false));
            owner.m_20256_(Vec3.f_82478_);
            Vec3 center = owner.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
            level.m_8767_(PURPLE, center.f_82479_, center.f_82480_, center.f_82481_, 30, 0.8D + age * 0.015D, 0.9D, 0.8D + age * 0.015D, 0.04D);
            // Lines arrive at ages 24, 48 and 72; the particle spread widens by 0.015 per tick and
            // reaches 2.24 at age 96.
            if (age == 24) owner.m_213846_(Component.m_237113_("Polarized light.").m_130940_(ChatFormatting.LIGHT_PURPLE));
            else if (age == 48) owner.m_213846_(Component.m_237113_("Crow and shomyo.").m_130940_(ChatFormatting.DARK_PURPLE));
            else if (age == 72) owner.m_213846_(Component.m_237113_("The gap between within and without.").m_130940_(ChatFormatting.LIGHT_PURPLE));
            else if (age == 96) {
                // These packets go only to this owner through owner.f_8906_; the animation timings
                // are 5, 36 and 10 ticks.
                owner.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 36, 10));
                owner.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("200%").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)));
                owner.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("Hollow Purple").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD, ChatFormatting.UNDERLINE)));
                // Returning true right after removes the charge; the merge it adds first ticks on
                // the next server tick, because PURPLE_MERGES was ticked before CHARGES.
                hollowPurple(level, owner, true);
                return true;
            }
            age++;
            return age > 110;
        }
    }

    /**
     * A fixed-origin barrage of 14 red shots, fired on even values of shot from 0 to 26, each a
     * hitscan followed by a small red blast at its end.
     */
    private static final class RedVolley {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 originalEye;
        private final Vec3 forward;
        /**
         * Counts ticks, not shots; only even values fire.
         */
        private int shot;

        private RedVolley(ResourceKey<Level> dimension, UUID ownerId, Vec3 originalEye, Vec3 forward) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.originalEye = originalEye;
            this.forward = forward;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Player player = level.m_46003_(ownerId);
            if (!(player instanceof ServerPlayer owner)) return true;

            // Fires every other tick from a 7-wide grid of origins behind the caster
            if (shot % 2 == 0) {
                Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
                if (right.m_82556_() < 0.01D) right = new Vec3(1.0D, 0.0D, 0.0D);
                right = right.m_82541_();
                Vec3 up = right.m_82537_(forward).m_82541_();
                // index counts fired shots, 0 through 13.
                int index = shot / 2;
                // Columns run from -3 to 3 times 0.75: index 0 sits at -2.25, index 3 is centred,
                // index 6 sits at 2.25, and index 7 begins the next row.
                double side = ((index % 7) - 3) * 0.75D;
                // Integer division gives two rows: indexes 0 to 6 at height 0.5 and 7 to 13 at
                // 1.15.
                double height = 0.5D + (index / 7) * 0.65D;
                // Each origin sits 3.0 back from the captured eye along forward, then is offset by
                // the side and height values, so every beam runs parallel to forward.
                Vec3 start = originalEye.m_82546_(forward.m_82490_(3.0D)).m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                Vec3 end = start.m_82549_(forward.m_82490_(34.0D));
                // A direct hit takes 32 damage, and redBlast at the beam end then deals another 20
                // to hittable entities in its 3.2 query box, which can include the same target.
                LivingEntity target = firstTarget(level, owner, start, forward, 34.0D, 1.1D);
                if (target != null) {
                    end = target.m_146892_();
                    target.m_6469_(level.m_269111_().m_269104_(owner, owner), 32.0F);
                }
                drawBeam(level, start, end, RED, 0.7D, 20);
                redBlast(level, owner, end, 3.2D, 20.0F, 1.2D);
                level.m_5594_(null, BlockPos.m_274446_(start), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.55F, 1.25F);
            }
            shot++;
            // shot rises before the check, so the volley ends on the tick where it becomes 28,
            // after 28 ticks in all.
            return shot > 27;
        }
    }
}
