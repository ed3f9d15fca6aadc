/*
 * Runs a gold-themed held item with thirteen selectable moves. The selected index is an int kept
 * under MODE_TAG in the stack's tag; currentMode reads it, and cycleMove or selectAbility writes
 * it. usePrimary sends that index through a switch to a local move method or to a call on another
 * class. It starts that move's cooldown only when the call reports success. The m_7203_ override,
 * usePrimary and useSecondary all use m_6144_ to choose between cycling (or, in useSecondary,
 * swapping the item) and acting. The local moves share findTarget and canHit to pick victims,
 * boostDamage for damage, and goldenBeam and goldenRing for particles.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Golden key with a selectable set of moves: gate projectiles, Enkidu chains,
 * golden slashes, armor manifests and atomic specials.
 */
public class GateKeyItem extends Item implements LegendaryAbilityItem {
    /**
     * Key for the stored move index. Because currentMode wraps the value, a missing or stale entry
     * still maps to a valid move.
     */
    private static final String MODE_TAG = "GateKeyMode";
    /**
     * Dust colour is an RGB triple with a size scale; this brighter, larger dust is the main
     * particle in beams and rings.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.08f), 1.25f);
    /**
     * Paler, smaller dust that goldenRing uses for every fifth point on each ring.
     */
    private static final DustParticleOptions PALE_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.95f, 0.38f), 1.05f);

    /**
     * Array position is the move index, so the order must match the case labels in usePrimary's
     * switch. Each name is both the cooldown key and the action-bar text. Cooldowns are in ticks,
     * for example 20 * 75 = 1500, and 391 + 150 = 541.
     */
    private static final Move[] MOVES = new Move[] {
            new Move("Gate Linear Shot", 60),
            new Move("Gate Barrage", 140),
            new Move("Gate Dome", 240),
            new Move("Enkidu, Chains of Heaven", 320),
            new Move("Golden Dash Slash", 150),
            new Move("Golden Cut Field", 250),
            new Move("Golden Iaido Chain", 270),
            new Move("Golden Sever", 320),
            new Move("Golden Armor Manifest", 300),
            new Move("Blessed By The Sparks Of Black", 300),
            new Move("Golden I Am Atomic", 20 * 75),
            new Move("Golden I Am The All Range Atomic", 391 + 150),
            new Move("Golden I Am Atomic (Fakeout)", 431 + 150)
    };

    public GateKeyItem(Properties properties) {
        super(properties);
    }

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
        return usePrimary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        if (player.m_6144_()) {
            cycleMove(player, stack);
            return true;
        }

        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // Cooldowns are keyed by the move name on this stack, so each move has its own timer
        // rather than one shared timer.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        // Any case label with no matching move gives false, which skips the cooldown. Since
        // currentMode is wrapped to 0..12, each value it can return has a case.
        boolean used = switch (mode) {
            case 0 -> FateGateProjectileSystem.linear(level, player);
            case 1 -> FateGateProjectileSystem.barrage(level, player);
            case 2 -> FateGateProjectileSystem.dome(level, player);
            case 3 -> LegendaryAbilities.startEnkiduChains(level, player);
            case 4 -> goldenDashSlash(level, player);
            case 5 -> goldenCutField(level, player);
            case 6 -> goldenIaidoChain(level, player);
            case 7 -> goldenSever(level, player);
            case 8 -> goldenArmorManifest(level, player);
            case 9 -> yujiArmorManifest(level, player);
            case 10 -> LegendaryAbilities.startGoldenIAmAtomic(level, player);
            case 11 -> LegendaryAbilities.startAllRangeAtomic(level, player, true);
            case 12 -> LegendaryAbilities.startAtomicFakeout(level, player, true);
            default -> false;
        };

        // A move that returns false, such as an armor manifest while armors are disabled, starts
        // no cooldown and shows no name.
        if (used) {
            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        if (player.m_6144_()) {
            return transformToEa(player, hand, stack);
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
        // An index outside 0..MOVES.length-1 yields an empty string instead of an array exception.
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
        if (index < 0 || index >= MOVES.length) {
            return false;
        }
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Gate Key: " + MOVES[index].name).m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.key_to_gate_of_babylon.tooltip").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("item.voidscythe.key_to_gate_of_babylon.tooltip_2").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("item.voidscythe.key_to_gate_of_babylon.tooltip_3").m_130940_(ChatFormatting.GOLD));
    }

    private static int currentMode(ItemStack stack) {
        // floorMod keeps the result in 0..12 even for negative or oversized stored values. For
        // example, -1 becomes 12 and 13 becomes 0.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        // Wraps from the last move back to the first, so 12 becomes 0.
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Gate Key: " + MOVES[next].name).m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * The replacement gets the old stack's tag when there is one, so the stored move index and any
     * cooldown data in that tag move over with it. Unbreakable is set after that tag is applied,
     * so the copied tag cannot drop it.
     */
    private static boolean transformToEa(ServerPlayer player, InteractionHand hand, ItemStack oldStack) {
        ItemStack replacement = new ItemStack(ModItems.EA.get());
        CompoundTag oldTag = oldStack.m_41783_();
        if (oldTag != null) {
            replacement.m_41751_(oldTag.m_6426_());
        }
        replacement.m_41784_().m_128379_("Unbreakable", true);
        player.m_21008_(hand, replacement);
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.EA_TRANSFORM.get(), SoundSource.PLAYERS, 1.0f, 1.18f);
        LegendaryAbilities.spawnTransformBurst(player.m_284548_(), player.m_20182_().m_82520_(0.0, 1.0, 0.0), true);
        return true;
    }

    private static boolean goldenDashSlash(ServerLevel level, ServerPlayer player) {
        // The dash covers 8 blocks along the normalised look vector, measured from the feet
        // position.
        Vec3 start = player.m_20182_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(8.0));
        // The player is moved only when the level check on the player's box shifted by the dash
        // vector passes. Either way, the hit box still spans start to end, so enemies along the
        // path are struck even if the player is blocked.
        if (level.m_45756_(player, player.m_20191_().m_82383_(end.m_82546_(start)))) {
            player.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
        }

        DamageSource source = level.m_269111_().m_269075_(player);
        boolean canPvp = level.m_7654_().m_129799_();
        // The query box covers the line from start to end, grown by 2.3 sideways and 1.5
        // vertically. The query also filters by m_6084_.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(start, end).m_82377_(2.3, 1.5, 2.3), LivingEntity::m_6084_)) {
            if (!canHit(player, target, canPvp)) {
                continue;
            }
            // Base 12 becomes 22 after boostDamage. The effect and push below are applied whether
            // or not the damage call succeeds.
            target.m_6469_(source, boostDamage(12.0f));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 0, false, true, true));
            // Adds half the look vector plus 0.14 upward to the target's current velocity.
            // f_19864_ is set right after that change.
            target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(0.5)).m_82520_(0.0, 0.14, 0.0));
            target.f_19864_ = true;
        }

        goldenBeam(level, start.m_82520_(0.0, 1.0, 0.0), end.m_82520_(0.0, 1.0, 0.0), 1.0);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.95f, 1.20f);
        return true;
    }

    private static boolean goldenCutField(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(player);
        boolean canPvp = level.m_7654_().m_129799_();

        // The box reaches 7.5 blocks sideways and 1.5 vertically around the player, which matches
        // the 7.5 radius passed to goldenRing.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(7.5, 1.5, 7.5), LivingEntity::m_6084_)) {
            if (!canHit(player, target, canPvp)) {
                continue;
            }
            // Skip targets clearly behind the player
            Vec3 toTarget = target.m_20182_().m_82546_(player.m_20182_());
            // The length guard keeps a target at the player's exact position from being
            // normalised. A dot product below -0.2 means more than about 101.5 degrees off the
            // look direction, so targets to the side are still hit.
            if (toTarget.m_82556_() > 0.001 && toTarget.m_82541_().m_82526_(look) < -0.2) {
                continue;
            }
            target.m_6469_(source, boostDamage(13.0f));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 1, false, true, true));
            target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(0.45)).m_82520_(0.0, 0.18, 0.0));
            target.f_19864_ = true;
        }

        goldenRing(level, center, 7.5);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.9f, 1.35f);
        return true;
    }

    private static boolean goldenIaidoChain(ServerLevel level, ServerPlayer player) {
        // A miss is allowed: with no target, the beam runs 13 blocks from the eye along the look
        // vector. The method still returns true, so the cooldown starts anyway.
        LivingEntity target = findTarget(level, player, 13.0, 2.5);
        Vec3 end = target == null
                ? player.m_146892_().m_82549_(player.m_20252_(1.0f).m_82541_().m_82490_(13.0))
                : target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        if (target != null) {
            // 24 base becomes 34. The source passes the player as both arguments.
            target.m_6469_(level.m_269111_().m_269104_(player, player), boostDamage(24.0f));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 0, false, true, true));
        }
        goldenBeam(level, player.m_146892_(), end, 0.85);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 0.9f, 1.5f);
        return true;
    }

    private static boolean goldenSever(ServerLevel level, ServerPlayer player) {
        // Same pattern as goldenIaidoChain with a longer reach (30) and a wider lane (3.2). Damage
        // is 17 + 10 = 27, and two effects are applied instead of one.
        LivingEntity target = findTarget(level, player, 30.0, 3.2);
        Vec3 end = target == null
                ? player.m_146892_().m_82549_(player.m_20252_(1.0f).m_82541_().m_82490_(30.0))
                : target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        if (target != null) {
            target.m_6469_(level.m_269111_().m_269104_(player, player), boostDamage(17.0f));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true, true));
        }
        goldenBeam(level, player.m_146892_(), end, 1.4);
        level.m_8767_(ParticleTypes.f_123747_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.8f, 1.35f);
        return true;
    }

    private static boolean goldenArmorManifest(ServerLevel level, ServerPlayer player) {
        // Returning false here is what stops usePrimary from starting the cooldown when armors are
        // disabled.
        if (!ModItems.armorsEnabled()) {
            return false;
        }

        // 20 * 60 * 30 = 36000 ticks. Each effect uses ambient true, visible false, icon true,
        // with amplifiers 1 or 0.
        int duration = 20 * 60 * 30;
        equipArmor(player, EquipmentSlot.HEAD, ModItems.GILGAMESH_ARMOR_HELMET.get());
        equipArmor(player, EquipmentSlot.CHEST, ModItems.GILGAMESH_ARMOR_CHESTPLATE.get());
        equipArmor(player, EquipmentSlot.LEGS, ModItems.GILGAMESH_ARMOR_LEGGINGS.get());
        equipArmor(player, EquipmentSlot.FEET, ModItems.GILGAMESH_ARMOR_BOOTS.get());
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration, 1, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, duration, 1, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, duration, 0, true, false, true));
        goldenRing(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), 3.5);
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 36, 0.6, 0.9, 0.6, 0.04);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 1.25f);
        return true;
    }

    private static boolean yujiArmorManifest(ServerLevel level, ServerPlayer player) {
        // Same guard and duration as goldenArmorManifest. It uses a different armor set, a
        // different group of effects (one at amplifier 2), and more particle bursts.
        if (!ModItems.armorsEnabled()) {
            return false;
        }

        int duration = 20 * 60 * 30;
        equipArmor(player, EquipmentSlot.HEAD, ModItems.YUJI_ITADORI_HELMET.get());
        equipArmor(player, EquipmentSlot.CHEST, ModItems.YUJI_ITADORI_CHESTPLATE.get());
        equipArmor(player, EquipmentSlot.LEGS, ModItems.YUJI_ITADORI_LEGGINGS.get());
        equipArmor(player, EquipmentSlot.FEET, ModItems.YUJI_ITADORI_BOOTS.get());
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration, 2, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration, 0, true, false, true));
        goldenRing(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), 3.0);
        level.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(GOLD_DUST, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 42, 0.65, 0.9, 0.65, 0.08);
        level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 34, 0.45, 0.7, 0.45, 0.06);
        level.m_8767_(ParticleTypes.f_123808_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 28, 0.55, 0.8, 0.55, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11679_, SoundSource.PLAYERS, 1.0f, 1.15f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.6f, 1.7f);
        return true;
    }

    private static void equipArmor(ServerPlayer player, EquipmentSlot slot, Item item) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128379_("Unbreakable", true);
        // The previous piece goes back to the inventory, or is dropped if the inventory is full.
        ItemStack previous = player.m_6844_(slot).m_41777_();
        player.m_8061_(slot, stack);
        if (!previous.m_41619_() && !player.m_150109_().m_36054_(previous)) {
            player.m_36176_(previous, false);
        }
    }

    /**
     * Returns the living, hittable entity whose aim point, at 55% of its height, is in front of
     * the eye within range and inside the lane width plus the entity's own m_20205_ value. It
     * returns null when none qualifies.
     */
    private static LivingEntity findTarget(ServerLevel level, ServerPlayer player, double range, double width) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        boolean canPvp = level.m_7654_().m_129799_();
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(width + 1.5), LivingEntity::m_6084_)) {
            if (!canHit(player, target, canPvp)) {
                continue;
            }
            Vec3 point = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
            Vec3 toPoint = point.m_82546_(eye);
            double forward = toPoint.m_82526_(look);
            // A forward value of zero or less means the aim point is level with or behind the eye.
            // Values beyond range are outside the query's intended reach even if the box caught
            // them.
            if (forward <= 0.0 || forward > range) {
                continue;
            }
            // Prefer targets closest to the view line, then nearest along it
            double sideDistance = toPoint.m_82546_(look.m_82490_(forward)).m_82553_();
            // Side offset dominates the score. For example, side 1 and forward 10 score 10.5,
            // while side 0.5 and forward 20 score 6, so the second target wins.
            double score = sideDistance * 10.0 + forward * 0.05;
            if (sideDistance <= width + target.m_20205_() && score < bestScore) {
                best = target;
                bestScore = score;
            }
        }
        return best;
    }

    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean canPvp) {
        // Rules out the user, non-living targets, and players unless the server flag read into
        // canPvp allows them.
        return target != player && target.m_6084_() && (!(target instanceof Player) || canPvp);
    }

    private static float boostDamage(float damage) {
        // A flat +10 is added to every local move, so 12 becomes 22 and 17 becomes 27.
        return damage + 10.0f;
    }

    private static void goldenBeam(ServerLevel level, Vec3 start, Vec3 end, double thickness) {
        double distance = start.m_82554_(end);
        // There is one sample per 0.75 blocks with a floor of 4 steps. A 13-block beam gets 17
        // steps (18 points); a 2-block beam still gets 4 steps (5 points).
        int steps = Math.max(4, (int) (distance / 0.75));
        for (int i = 0; i <= steps; i++) {
            double progress = i / (double) steps;
            Vec3 point = start.m_165921_(end, progress);
            level.m_8767_(GOLD_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 2, thickness * 0.15, thickness * 0.15, thickness * 0.15, 0.0);
            // Every third sample also gets one extra particle, with spread at 0.08 × thickness
            // instead of 0.15.
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, thickness * 0.08, thickness * 0.08, thickness * 0.08, 0.01);
            }
        }
    }

    private static void goldenRing(ServerLevel level, Vec3 center, double radius) {
        for (int ring = 0; ring < 3; ring++) {
            // Three rings at 0.45, 0.73 and 1.01 times the radius. For radius 7.5 that gives about
            // 3.38, 5.48 and 7.58.
            double currentRadius = radius * (0.45 + ring * 0.28);
            int points = 48;
            for (int i = 0; i < points; i++) {
                // Each ring is rotated by 0.3 radians per ring index and raised 0.18 per ring, so
                // the points on one ring do not line up with the next.
                double angle = i * Math.PI * 2.0 / points + ring * 0.3;
                Vec3 point = center.m_82520_(Math.cos(angle) * currentRadius, ring * 0.18, Math.sin(angle) * currentRadius);
                // Count is 0, and the offset arguments carry the outward cos/sin direction with
                // speed 1.0, instead of a random spread.
                level.m_8767_(i % 5 == 0 ? PALE_GOLD_DUST : GOLD_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 0, Math.cos(angle) * 0.12, 0.04, Math.sin(angle) * 0.12, 1.0);
            }
        }
    }

    /**
     * Holds one move's display name and cooldown length; the name is also passed to
     * AbilityCooldowns as the key.
     */
    private record Move(String name, int cooldownTicks) {
    }
}
