/*
 * Runs a set of teleport-and-strike abilities for a server player, driven by an item that can also
 * carry a saved location. One-shot actions act at once: striking from behind the nearest aimed-at
 * target, saving a marker into the item's tag and returning to it, possibly in another dimension.
 * Combos, barrages and the yellow-flash finisher are only queued by their start methods into three
 * static lists, which onServerTick advances once per server tick until each sequence reports it is
 * done. Target picking, safe landing spots, damage and the particle and sound effects are shared
 * helpers that every action reuses.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlyingThunderGodSystem {
    /**
     * Key under which the marker compound is stored in the item stack's tag; placeMarker, marker
     * and showHeldMarker all use it.
     */
    private static final String MARKER_TAG = "FlyingThunderGodMarker";
    /**
     * Dust colours reused by all the effect helpers; the last constructor argument is the particle
     * scale.
     */
    private static final DustParticleOptions YELLOW = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.08F), 1.25F);
    private static final DustParticleOptions PALE_YELLOW = new DustParticleOptions(new Vector3f(1.0F, 0.98F, 0.5F), 0.95F);
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.1F, 0.55F, 1.0F), 1.35F);
    private static final DustParticleOptions PALE_BLUE = new DustParticleOptions(new Vector3f(0.62F, 0.9F, 1.0F), 1.0F);
    /**
     * Active multi-tick sequences shared by all players; start methods append to them and
     * onServerTick is the only place that advances and removes entries.
     */
    private static final List<ComboSequence> COMBOS = new ArrayList<>();
    private static final List<BarrageSequence> BARRAGES = new ArrayList<>();
    private static final List<YellowFlashSequence> YELLOW_FLASHES = new ArrayList<>();

    /**
     * Finds the nearest target within 32 blocks along the look ray, snaps to a safe spot 1.65
     * blocks behind it facing it, then hits it for 36 and launches it; returns false when no
     * target is found.
     */
    public static boolean strikeBehindTarget(ServerPlayer player) {
        LivingEntity target = findTarget(player, 32.0D, 4.0D);
        if (target == null) return false;
        Vec3 old = player.m_20182_();
        // The landing spot is behind the target's own facing, not the player's, so the player ends
        // up on whichever side the target is looking away from.
        Vec3 destination = behindTarget(player.m_284548_(), target, 1.65D);
        if (!teleportPlayer(player, player.m_284548_(), destination, lookYaw(destination, target.m_20182_()), 0.0F)) return false;

        afterimage(player.m_284548_(), old);
        teleportFlash(player.m_284548_(), old);
        teleportFlash(player.m_284548_(), player.m_20182_());
        rasengan(player.m_284548_(), player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.75D)), 1.15D, 4);
        // Computed after the teleport, so the launch points from the player's new spot through the
        // target: unit direction times 2, plus 0.45 upward.
        Vec3 launch = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(2.0D).m_82520_(0.0D, 0.45D, 0.0D);
        damageAndLaunch(player, target, 36.0F, launch);
        // The player gets 70% of the same push so they follow the launched target.
        player.m_20256_(launch.m_82490_(0.7D));
        player.f_19864_ = true;
        player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.FTG_RASENGAN_START.get(), SoundSource.PLAYERS, 1.1F, 1.05F);
        return true;
    }

    /**
     * Stores the dimension id and exact position as doubles in the stack's tag, replacing any
     * earlier marker, and always succeeds.
     */
    public static boolean placeMarker(ServerPlayer player, ItemStack stack) {
        Vec3 pos = player.m_20182_();
        CompoundTag marker = new CompoundTag();
        marker.m_128359_("dimension", player.m_9236_().m_46472_().m_135782_().toString());
        marker.m_128347_("x", pos.f_82479_);
        marker.m_128347_("y", pos.f_82480_);
        marker.m_128347_("z", pos.f_82481_);
        stack.m_41784_().m_128365_(MARKER_TAG, marker);
        drawSeal(player.m_284548_(), pos, 2.1D, 3);
        teleportFlash(player.m_284548_(), pos);
        player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.FTG_TELEPORT.get(), SoundSource.PLAYERS, 0.9F, 1.25F);
        return true;
    }

    /**
     * Reads the saved marker, resolves its dimension on the server and teleports there; fails when
     * the stack has no marker, the player has no server, or the server has no level under that
     * key.
     */
    public static boolean returnToMarker(ServerPlayer player, ItemStack stack) {
        CompoundTag marker = marker(stack);
        if (marker == null) return false;
        ResourceKey<Level> dimension = markerDimension(marker);
        ServerLevel targetLevel = player.m_20194_() == null ? null : player.m_20194_().m_129880_(dimension);
        if (targetLevel == null) return false;
        Vec3 old = player.m_20182_();
        Vec3 marked = new Vec3(marker.m_128459_("x"), marker.m_128459_("y"), marker.m_128459_("z"));
        // The stored spot may have been built over since it was saved, so it is re-checked with a
        // search radius of 8 blocks; the player's current rotation is kept.
        Vec3 safe = safeTeleportPosition(targetLevel, marked, 8);
        if (!teleportPlayer(player, targetLevel, safe, player.m_146908_(), player.m_146909_())) return false;

        afterimage(player.m_284548_(), old);
        teleportFlash(player.m_284548_(), old);
        // Effects are split: the flash at the old spot plays in the player's level, read before
        // the teleport, while the arrival effects use the target level.
        teleportFlash(targetLevel, safe);
        shockwave(targetLevel, safe, 3.0D);
        targetLevel.m_5594_(null, BlockPos.m_274446_(safe), ModSounds.FTG_TELEPORT.get(), SoundSource.PLAYERS, 1.1F, 1.0F);
        return true;
    }

    /**
     * Only records the player, target and dimension; the seven blinks and the finisher happen
     * later in ComboSequence.tick.
     */
    public static boolean startCombo(ServerPlayer player) {
        LivingEntity target = findTarget(player, 30.0D, 4.5D);
        if (target == null) return false;
        COMBOS.add(new ComboSequence(player.m_9236_().m_46472_(), player.m_20148_(), target.m_20148_()));
        player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.FTG_TELEPORT.get(), SoundSource.PLAYERS, 1.0F, 1.25F);
        return true;
    }

    /**
     * Aims at a target within 34 blocks or, without one, at the first block hit along the look
     * ray, and lays 10 anchor points spread around that centre.
     */
    public static boolean startBarrage(ServerPlayer player) {
        LivingEntity target = findTarget(player, 34.0D, 5.0D);
        Vec3 center = target == null ? rayImpact(player, 34.0D) : target.m_20182_();
        List<Vec3> anchors = kunaiAnchors(player.m_284548_(), center, player.m_20154_().m_82541_(), 10, 9.0D);
        if (anchors.isEmpty()) return false;
        // The target id may be null; the sequence then cycles the fixed anchors instead of
        // orbiting a live entity.
        BARRAGES.add(new BarrageSequence(player.m_9236_().m_46472_(), player.m_20148_(), target == null ? null : target.m_20148_(), center, anchors));
        drawKunaiThrows(player.m_284548_(), player.m_146892_(), anchors);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.6F);
        return true;
    }

    /**
     * Same setup as startBarrage but wider: 42 block reach and 26 anchors spread over 18 blocks.
     */
    public static boolean startYellowFlash(ServerPlayer player) {
        LivingEntity target = findTarget(player, 42.0D, 6.0D);
        Vec3 center = target == null ? rayImpact(player, 42.0D) : target.m_20182_();
        List<Vec3> anchors = kunaiAnchors(player.m_284548_(), center, player.m_20154_().m_82541_(), 26, 18.0D);
        if (anchors.size() < 8) return false;
        YELLOW_FLASHES.add(new YellowFlashSequence(player.m_9236_().m_46472_(), player.m_20148_(), target == null ? null : target.m_20148_(), center, anchors));
        drawKunaiThrows(player.m_284548_(), player.m_146892_(), anchors);
        // Grants an effect for 120 ticks at amplifier 4, passed as ambient, without particles but
        // with an icon.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 120, 4, true, false, true));
        player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.FTG_TELEPORT.get(), SoundSource.PLAYERS, 1.6F, 0.85F);
        return true;
    }

    /**
     * Meant to be called repeatedly; it always puts three yellow particles around the player's
     * torso and adds one extra particle only when the player's tick counter is a multiple of 36.
     */
    public static void passiveFlash(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_().m_82520_(0.0D, 0.9D, 0.0D);
        level.m_8767_(YELLOW, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.35D, 0.5D, 0.35D, 0.0D);
        if ((player.f_19797_ % 36) == 0) level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.25D, 0.35D, 0.25D, 0.01D);
    }

    public static void showHeldMarker(ServerPlayer player, ItemStack stack) {
        CompoundTag marker = marker(stack);
        // Draws nothing unless a marker exists and its stored dimension string equals the player's
        // current dimension id.
        if (marker == null || !marker.m_128461_("dimension").equals(player.m_9236_().m_46472_().m_135782_().toString())) return;
        Vec3 pos = new Vec3(marker.m_128459_("x"), marker.m_128459_("y"), marker.m_128459_("z"));
        // Squared distance is compared with 96 squared, 9216, so the seal only shows within 96
        // blocks.
        if (player.m_20238_(pos) <= 96.0D * 96.0D) drawSeal(player.m_284548_(), pos, 1.7D, 1);
    }

    public static void normalHitFlash(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        // Effects are centred at half the target's height rather than at its feet.
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        level.m_8767_(YELLOW, center.f_82479_, center.f_82480_, center.f_82481_, 12, 0.35D, 0.45D, 0.35D, 0.02D);
        level.m_8767_(PALE_BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.25D, 0.3D, 0.25D, 0.01D);
    }

    /**
     * Sequences advance only in the END phase; each tick method returns true when finished or when
     * its level, player or target is gone, and the iterator removes it during the loop.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        MinecraftServer server = event.getServer();
        Iterator<ComboSequence> comboIterator = COMBOS.iterator();
        while (comboIterator.hasNext()) if (comboIterator.next().tick(server)) comboIterator.remove();
        Iterator<BarrageSequence> barrageIterator = BARRAGES.iterator();
        while (barrageIterator.hasNext()) if (barrageIterator.next().tick(server)) barrageIterator.remove();
        Iterator<YellowFlashSequence> flashIterator = YELLOW_FLASHES.iterator();
        while (flashIterator.hasNext()) if (flashIterator.next().tick(server)) flashIterator.remove();
    }

    /**
     * Returns the nearest living entity inside a cylinder of the given radius around the look ray,
     * out to range blocks, or null.
     */
    public static LivingEntity findTarget(ServerPlayer player, double range, double radius) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // The box is the player's box stretched along the look vector and then grown by radius, a
        // coarse prefilter before the exact ray test below.
        AABB area = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(radius);
        LivingEntity bestTarget = null;
        double bestDistance = range * range;
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, area, entity -> canDamage(player, entity))) {
            Vec3 toTarget = target.m_146892_().m_82546_(start);
            // Dot product with the unit look vector gives the distance along the ray; negative
            // means behind the player.
            double along = toTarget.m_82526_(look);
            if (along < 0.0D || along > range) continue;
            // Skip entities too far to the side of the look ray.
            if (toTarget.m_82546_(look.m_82490_(along)).m_82553_() > radius + target.m_20205_()) continue;
            // Squared distances are compared, which is why the bound starts at range squared.
            double distance = target.m_20280_(player);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestTarget = target;
            }
        }
        return bestTarget;
    }

    /**
     * Returns wanted itself if it is already clear; otherwise the first clear block found,
     * converted to a point at that block, searching outward and then upward, and finally wanted
     * unchanged if nothing is clear.
     */
    public static Vec3 safeTeleportPosition(ServerLevel level, Vec3 wanted, int searchRadius) {
        BlockPos origin = BlockPos.m_274446_(wanted);
        if (isSafeFeet(level, origin)) return wanted;
        // Search square rings of growing radius around the wanted spot, then straight upwards.
        for (int radius = 0; radius <= searchRadius; radius++) {
            // Within each ring, heights from 3 below to 4 above are tried from lowest up, so lower
            // spots win at the same ring distance.
            for (int y = -3; y <= 4; y++) {
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        // Keeps only cells on the ring's border, where the larger of |x| and |z|
                        // equals radius; ring 2 has 16 cells per layer and ring 0 only the centre
                        // column.
                        if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                        BlockPos feet = origin.m_7918_(x, y, z);
                        if (isSafeFeet(level, feet)) return Vec3.m_82539_(feet);
                    }
                }
            }
        }
        // Last resort: the column straight above the origin, up to just below the level's upper
        // bound.
        for (int y = origin.m_123342_() + 1; y < level.m_151558_() - 1; y++) {
            BlockPos feet = new BlockPos(origin.m_123341_(), y, origin.m_123343_());
            if (isSafeFeet(level, feet)) return Vec3.m_82539_(feet);
        }
        return wanted;
    }

    public static boolean teleportBehindTarget(ServerPlayer player, LivingEntity target) {
        Vec3 destination = behindTarget(player.m_284548_(), target, 1.6D);
        return teleportPlayer(player, player.m_284548_(), destination, lookYaw(destination, target.m_20182_()), player.m_146909_());
    }

    /**
     * Moves the player with the given rotation, clears fall distance and velocity, and reports
     * success to its callers.
     */
    private static boolean teleportPlayer(ServerPlayer player, ServerLevel level, Vec3 destination, float yRot, float xRot) {
        player.m_8999_(level, destination.f_82479_, destination.f_82480_, destination.f_82481_, yRot, xRot);
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        return true;
    }

    /**
     * Offsets the target's position backwards along its own look vector, then snaps to a clear
     * spot within 4 blocks.
     */
    private static Vec3 behindTarget(ServerLevel level, LivingEntity target, double distance) {
        Vec3 backward = target.m_20154_().m_82541_().m_82490_(-distance);
        // Guards against a near-zero look vector so the offset never collapses onto the target; it
        // falls back to negative Z.
        if (backward.m_82556_() < 0.01D) backward = new Vec3(0.0D, 0.0D, -distance);
        return safeTeleportPosition(level, target.m_20182_().m_82549_(backward), 4);
    }

    /**
     * Point number step of totalSteps evenly spaced on a horizontal circle around the target.
     * Example: step 4 of 16 gives an angle of π/2, straight toward +Z. Math.max keeps a total of
     * zero from dividing by zero.
     */
    private static Vec3 orbitTarget(ServerLevel level, LivingEntity target, int step, int totalSteps, double radius) {
        double angle = Math.PI * 2.0D * step / Math.max(1, totalSteps);
        Vec3 wanted = target.m_20182_().m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        return safeTeleportPosition(level, wanted, 4);
    }

    /**
     * Deals damage credited to the player, replaces the target's velocity with launch and marks
     * the target so the new motion is applied.
     */
    private static void damageAndLaunch(ServerPlayer player, LivingEntity target, float damage, Vec3 launch) {
        target.m_6469_(player.m_269291_().m_269075_(player), damage);
        target.m_20256_(launch);
        target.f_19864_ = true;
    }

    /**
     * Hits every valid entity in an axis-aligned cube of half-size radius, not a sphere, so
     * corners reach farther than radius.
     */
    private static void damageArea(ServerLevel level, ServerPlayer player, Vec3 center, double radius, float damage, double lift) {
        AABB area = new AABB(center, center).m_82400_(radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity -> canDamage(player, entity))) {
            Vec3 away = target.m_20182_().m_82546_(center);
            // An entity sitting at the centre has no away direction, so the player's look is used
            // instead to avoid normalizing a zero vector.
            if (away.m_82556_() < 0.01D) away = player.m_20154_();
            target.m_6469_(player.m_269291_().m_269075_(player), damage);
            // Knockback is 0.65 along the away direction plus a fixed upward lift.
            target.m_20256_(away.m_82541_().m_82490_(0.65D).m_82520_(0.0D, lift, 0.0D));
            target.f_19864_ = true;
        }
    }

    /**
     * Excludes the user and dead entities; other players count only when a flag read from the
     * player's server is true.
     */
    private static boolean canDamage(ServerPlayer player, LivingEntity target) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || player.m_20194_().m_129799_());
    }

    private static Vec3 rayImpact(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82541_().m_82490_(range));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a miss the full-range end point is used, so untargeted abilities still have a centre
        // in open air.
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Builds count points on a tilted ellipse around center, across the view plane, and snaps each
     * one to a clear spot within 7 blocks, so the list always has count entries.
     */
    private static List<Vec3> kunaiAnchors(ServerLevel level, Vec3 center, Vec3 forward, int count, double spread) {
        List<Vec3> anchors = new ArrayList<>();
        Vec3 right = stableRight(forward);
        // Crossing right with forward gives an up axis perpendicular to both, so the ring faces
        // the player.
        Vec3 up = right.m_82537_(forward).m_82541_();
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            double wave = Math.sin(i * 1.7D) * 0.45D;
            // Radius cycles through four bands by i mod 4; with spread 9 they are 4.05, 5.49, 6.93
            // and 8.37.
            double radius = spread * (0.45D + (i % 4) * 0.16D);
            // Height varies by 1 plus twice the wave, from 0.1 to 1.9, and the forward depth is
            // squashed to 45% of the radius.
            Vec3 raw = center
                    .m_82549_(right.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(up.m_82490_(1.0D + wave * 2.0D))
                    .m_82549_(forward.m_82490_(Math.sin(angle) * radius * 0.45D));
            anchors.add(safeTeleportPosition(level, raw, 7));
        }
        return anchors;
    }

    /**
     * Traces a dotted line of yellow dust from the thrower to each anchor and marks the anchor
     * with a small seal.
     */
    private static void drawKunaiThrows(ServerLevel level, Vec3 from, List<Vec3> anchors) {
        for (Vec3 anchor : anchors) {
            Vec3 direction = anchor.m_82546_(from);
            // About one particle per 2.5 blocks with at least 6 segments; a 20 block throw gives 8
            // segments, so 9 points including both ends.
            int steps = Math.max(6, (int) (direction.m_82553_() / 2.5D));
            for (int i = 0; i <= steps; i++) {
                Vec3 pos = from.m_165921_(anchor, (double) i / steps);
                level.m_8767_(YELLOW, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.04D, 0.04D, 0.04D, 0.0D);
            }
            drawSeal(level, anchor, 0.8D, 1);
        }
    }

    /**
     * Layered burst of dust and two particle types at staggered heights, plus the teleport sound
     * at the same spot.
     */
    private static void teleportFlash(ServerLevel level, Vec3 pos) {
        level.m_8767_(YELLOW, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 32, 0.55D, 0.75D, 0.55D, 0.05D);
        level.m_8767_(PALE_YELLOW, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, 18, 0.45D, 0.55D, 0.45D, 0.02D);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.25D, pos.f_82481_, 12, 0.45D, 0.08D, 0.45D, 0.02D);
        level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 6, 0.35D, 0.45D, 0.35D, 0.03D);
        level.m_5594_(null, BlockPos.m_274446_(pos), ModSounds.FTG_TELEPORT.get(), SoundSource.PLAYERS, 0.85F, 1.2F);
    }

    /**
     * Nine stacked puffs 0.22 blocks apart, from 0.2 to 1.96 above the feet, roughly the height of
     * a standing player.
     */
    private static void afterimage(ServerLevel level, Vec3 pos) {
        for (int y = 0; y < 9; y++) level.m_8767_(PALE_YELLOW, pos.f_82479_, pos.f_82480_ + 0.2D + y * 0.22D, pos.f_82481_, 2, 0.22D, 0.02D, 0.22D, 0.0D);
    }

    /**
     * A dense dust core plus turns rings of 24 points each; every fourth point uses the pale
     * colour.
     */
    private static void rasengan(ServerLevel level, Vec3 center, double radius, int turns) {
        level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 32, radius * 0.35D, radius * 0.35D, radius * 0.35D, 0.04D);
        level.m_8767_(PALE_BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 16, radius * 0.2D, radius * 0.2D, radius * 0.2D, 0.02D);
        for (int ring = 0; ring < turns; ring++) {
            // Each ring is tilted by a further fraction of π, squashing its x extent by the
            // cosine, so the rings cross at different angles.
            double pitch = Math.PI * ring / Math.max(1, turns);
            for (int i = 0; i < 24; i++) {
                double angle = Math.PI * 2.0D * i / 24.0D + ring * 0.65D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius * Math.cos(pitch), Math.sin(angle + ring) * radius * 0.45D, Math.sin(angle) * radius);
                // With a count of 0 the offsets act as the particle's velocity.
                Vec3 velocity = center.m_82546_(pos).m_82541_().m_82490_(-0.08D);
                level.m_8767_(i % 4 == 0 ? PALE_BLUE : BLUE, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
            }
        }
    }

    /**
     * Flat circle of 48 yellow points just above the ground at the given radius.
     */
    private static void shockwave(ServerLevel level, Vec3 center, double radius) {
        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2.0D * i / 48.0D;
            Vec3 pos = center.m_82520_(Math.cos(angle) * radius, 0.08D, Math.sin(angle) * radius);
            level.m_8767_(YELLOW, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.03D, 0.02D, 0.03D, 0.0D);
        }
    }

    /**
     * Concentric rings of 44 points each, every fifth one pale, plus four straight arms at right
     * angles.
     */
    private static void drawSeal(ServerLevel level, Vec3 center, double radius, int rings) {
        Vec3 base = new Vec3(center.f_82479_, center.f_82480_ + 0.08D, center.f_82481_);
        for (int ring = 1; ring <= rings; ring++) {
            // Rings are spaced evenly out to radius; radius 2.1 with 3 rings gives 0.7, 1.4 and
            // 2.1.
            double r = radius * ring / rings;
            for (int i = 0; i < 44; i++) {
                double angle = Math.PI * 2.0D * i / 44.0D;
                Vec3 pos = base.m_82520_(Math.cos(angle) * r, 0.0D, Math.sin(angle) * r);
                level.m_8767_(i % 5 == 0 ? PALE_YELLOW : YELLOW, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        // Arm points run from the centre up to nine tenths of the radius, so they stop short of
        // the outer ring.
        for (int arm = 0; arm < 4; arm++) {
            double angle = arm * Math.PI / 2.0D;
            for (int i = 0; i < 10; i++) {
                double d = radius * i / 10.0D;
                Vec3 pos = base.m_82520_(Math.cos(angle) * d, 0.0D, Math.sin(angle) * d);
                level.m_8767_(PALE_YELLOW, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Crossing forward with world up degenerates when forward is nearly vertical (|y| over 0.9),
     * so +Z is used as the reference axis then.
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 up = Math.abs(forward.f_82480_) > 0.9D ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        return forward.m_82537_(up).m_82541_();
    }

    private static float lookYaw(Vec3 from, Vec3 to) {
        Vec3 direction = to.m_82546_(from);
        // atan2 of dz and dx in degrees, minus 90, gives the facing angle. Example: looking toward
        // +Z gives atan2(1, 0) = 90, minus 90 = 0.
        return (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0D / Math.PI)) - 90.0F;
    }

    /**
     * A spot is clear only when both the feet block and the block above have empty collision
     * shapes.
     */
    private static boolean isSafeFeet(ServerLevel level, BlockPos feet) {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        return feetState.m_60812_(level, feet).m_83281_() && headState.m_60812_(level, feet.m_7494_()).m_83281_();
    }

    /**
     * Returns the stored marker compound, or null when the stack has no tag or no marker key.
     */
    private static CompoundTag marker(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(MARKER_TAG) ? stack.m_41783_().m_128469_(MARKER_TAG) : null;
    }

    private static ResourceKey<Level> markerDimension(CompoundTag marker) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(marker.m_128461_("dimension")));
    }

    /**
     * Seven-blink combo: every 4 ticks the player jumps to the next of seven points on a 2 block
     * circle around the target for an 11 damage hit; step 7 (age 28) ends it with a 30 damage
     * upward launch from behind.
     */
    private static final class ComboSequence {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final UUID targetId;
        /**
         * Ticks since the sequence started; it is only advanced at the end of tick.
         */
        private int age;

        private ComboSequence(ResourceKey<Level> dimension, UUID playerId, UUID targetId) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.targetId = targetId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity playerEntity = level.m_8791_(playerId);
            Entity targetEntity = level.m_8791_(targetId);
            // Entities are looked up only in the stored level, so the sequence ends once either
            // side changes dimension or the target dies.
            if (!(playerEntity instanceof ServerPlayer player) || !(targetEntity instanceof LivingEntity target) || !target.m_6084_()) return true;
            if (age % 4 == 0) {
                int step = age / 4;
                Vec3 old = player.m_20182_();
                if (step >= 7) {
                    Vec3 destination = behindTarget(level, target, 1.4D);
                    teleportPlayer(player, level, destination, lookYaw(destination, target.m_20182_()), -12.0F);
                    rasengan(level, target.m_146892_(), 1.45D, 5);
                    damageAndLaunch(player, target, 30.0F, new Vec3(0.0D, 1.7D, 0.0D));
                    level.m_5594_(null, target.m_20183_(), ModSounds.FTG_RASENGAN_START.get(), SoundSource.PLAYERS, 1.15F, 0.95F);
                    return true;
                }
                // Angle 2π·step/7, so steps 0 to 6 cover the whole circle once.
                double angle = Math.PI * 2.0D * step / 7.0D;
                Vec3 destination = safeTeleportPosition(level, target.m_20182_().m_82520_(Math.cos(angle) * 2.0D, 0.0D, Math.sin(angle) * 2.0D), 4);
                teleportPlayer(player, level, destination, lookYaw(destination, target.m_20182_()), player.m_146909_());
                afterimage(level, old);
                teleportFlash(level, destination);
                damageAndLaunch(player, target, 11.0F, target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(0.7D).m_82520_(0.0D, 0.12D, 0.0D));
            }
            age++;
            return age > 36;
        }
    }

    /**
     * Sixteen blinks, one every 3 ticks (ages 0 to 45), each hitting a 3.2 block area for 8, then
     * a pause and, at age 54, a finisher that lands behind the target or at the stored centre.
     */
    private static final class BarrageSequence {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final UUID targetId;
        private final Vec3 center;
        /**
         * Fixed anchor points chosen at start, used only when no live target exists.
         */
        private final List<Vec3> anchors;
        private int age;

        private BarrageSequence(ResourceKey<Level> dimension, UUID playerId, UUID targetId, Vec3 center, List<Vec3> anchors) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.targetId = targetId;
            this.center = center;
            this.anchors = anchors;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;
            LivingEntity target = target(level);
            // Follows the live target when one exists, else the fixed centre chosen at start.
            Vec3 activeCenter = target == null ? center : target.m_20182_();
            if (age < 48 && age % 3 == 0) {
                Vec3 old = player.m_20182_();
                int step = age / 3;
                // Without a target the 10 anchors are reused in order; steps 10 to 15 land on
                // anchors 0 to 5 again.
                Vec3 anchor = target == null
                        ? anchors.get(step % anchors.size())
                        : orbitTarget(level, target, step, 16, 2.35D);
                // With no target to face, yaw turns 145 degrees per blink so each jump faces a new
                // way.
                teleportPlayer(player, level, anchor, target == null ? player.m_146908_() + 145.0F : lookYaw(anchor, target.m_20182_()), player.m_146909_());
                afterimage(level, old);
                teleportFlash(level, anchor);
                drawSeal(level, anchor, 0.95D, 1);
                damageArea(level, player, target == null ? anchor.m_82520_(0.0D, 0.7D, 0.0D) : target.m_146892_(), 3.2D, 8.0F, 0.16D);
            }
            if (age == 54) {
                Vec3 impact = target == null ? activeCenter : target.m_20182_();
                Vec3 safe = target == null ? safeTeleportPosition(level, impact, 7) : behindTarget(level, target, 1.55D);
                teleportPlayer(player, level, safe, target == null ? player.m_146908_() : lookYaw(safe, target.m_20182_()), player.m_146909_());
                rasengan(level, impact.m_82520_(0.0D, 1.2D, 0.0D), 2.5D, 7);
                shockwave(level, impact, 5.0D);
                damageArea(level, player, impact, 5.8D, 42.0F, 0.75D);
                // Explosion of strength 2.4 credited to the player with no block interaction.
                level.m_254849_(player, impact.f_82479_, impact.f_82480_ + 0.4D, impact.f_82481_, 2.4F, Level.ExplosionInteraction.NONE);
                level.m_5594_(null, BlockPos.m_274446_(impact), ModSounds.FTG_RASENGAN_START.get(), SoundSource.PLAYERS, 1.4F, 0.75F);
                return true;
            }
            age++;
            return age > 58;
        }

        /**
         * Returns the target only while it exists in this level and is alive; a dead target makes
         * the sequence fall back to the fixed centre.
         */
        private LivingEntity target(ServerLevel level) {
            if (targetId == null) return null;
            Entity entity = level.m_8791_(targetId);
            return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
        }
    }

    /**
     * Thirty-one blinks on even ticks (ages 0 to 60) hitting a 4.2 block area for 14, a leap 13
     * blocks above at age 64, a charge from 65 to 77, and a final slam at 78.
     */
    private static final class YellowFlashSequence {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final UUID targetId;
        private final Vec3 center;
        private final List<Vec3> anchors;
        private int age;

        private YellowFlashSequence(ResourceKey<Level> dimension, UUID playerId, UUID targetId, Vec3 center, List<Vec3> anchors) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.targetId = targetId;
            this.center = center;
            this.anchors = anchors;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;
            LivingEntity target = target(level);
            Vec3 activeCenter = target == null ? center : target.m_20182_();
            // Steps 0 to 30 match the 31 points passed to orbitTarget, so the orbit closes exactly
            // once.
            if (age < 62 && age % 2 == 0) {
                Vec3 old = player.m_20182_();
                int step = age / 2;
                Vec3 anchor = target == null
                        ? anchors.get(step % anchors.size())
                        : orbitTarget(level, target, step, 31, 2.8D);
                teleportPlayer(player, level, anchor, target == null ? player.m_146908_() + 90.0F : lookYaw(anchor, target.m_20182_()), player.m_146909_());
                afterimage(level, old);
                teleportFlash(level, anchor);
                damageArea(level, player, target == null ? anchor.m_82520_(0.0D, 0.8D, 0.0D) : target.m_146892_(), 4.2D, 14.0F, 0.18D);
                // A larger seal on every fourth blink (ages 0, 8, …, 56).
                if (age % 8 == 0) drawSeal(level, anchor, 1.2D, 2);
            } else if (age == 64) {
                Vec3 above = activeCenter.m_82520_(0.0D, 13.0D, 0.0D);
                teleportPlayer(player, level, above, target == null ? player.m_146908_() : lookYaw(above, activeCenter), 75.0F);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 80, 0, true, false, true));
                rasengan(level, above.m_82520_(0.0D, -1.0D, 0.0D), 4.0D, 9);
                level.m_5594_(null, BlockPos.m_274446_(above), ModSounds.FTG_RASENGAN_DURING.get(), SoundSource.PLAYERS, 1.6F, 0.8F);
            } else if (age > 64 && age < 78) {
                rasengan(level, player.m_20182_().m_82520_(0.0D, -0.3D, 0.0D), 4.2D, 9);
                level.m_8767_(YELLOW, activeCenter.f_82479_, activeCenter.f_82480_ + 1.0D, activeCenter.f_82481_, 28, 12.0D, 3.0D, 12.0D, 0.05D);
            } else if (age == 78) {
                // activeCenter follows a live target, so the slam lands wherever the target is at
                // this tick.
                Vec3 impact = activeCenter;
                Vec3 safe = target == null ? safeTeleportPosition(level, impact, 8) : behindTarget(level, target, 1.6D);
                teleportPlayer(player, level, safe, target == null ? player.m_146908_() : lookYaw(safe, impact), player.m_146909_());
                rasengan(level, impact.m_82520_(0.0D, 1.0D, 0.0D), 5.0D, 10);
                drawSeal(level, impact, 7.5D, 4);
                shockwave(level, impact, 8.5D);
                damageArea(level, player, impact, 9.5D, 78.0F, 1.2D);
                level.m_254849_(player, impact.f_82479_, impact.f_82480_ + 0.5D, impact.f_82481_, 5.2F, Level.ExplosionInteraction.NONE);
                level.m_8767_(ParticleTypes.f_123812_, impact.f_82479_, impact.f_82480_ + 0.5D, impact.f_82481_, 2, 0.0D, 0.0D, 0.0D, 0.0D);
                level.m_5594_(null, BlockPos.m_274446_(impact), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.8F, 0.85F);
                return true;
            }
            age++;
            return age > 84;
        }

        private LivingEntity target(ServerLevel level) {
            if (targetId == null) return null;
            Entity entity = level.m_8791_(targetId);
            return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
        }
    }

    /**
     * Only static members are used, so no instance is ever needed.
     */
    private FlyingThunderGodSystem() {
    }
}
