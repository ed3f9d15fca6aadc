/*
 * A staff item with five selectable moves: three queue a delayed area blast at the aimed point,
 * and two fire repeatedly while the use is held. Crouched use, the secondary call and the swap
 * call cycle a move index stored in the stack's tag, and the held cast checks access plus a
 * cooldown keyed by move name. Queued blasts sit in one static list shared by every staff, which
 * the server-tick handler counts down and drains. Seals and sky beams are visual packets sent to
 * players tracking the chunk and to the caster.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.network.MagicSealEffectPacket;
import com.sysalix.voidscythe.network.MagicSkyBeamEffectPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ExplosionCondensationStaffItem extends Item implements LegendaryAbilityItem {
    /**
     * Tag key holding the selected move index; it is read only through selectedIndex, which wraps
     * any stored value into range.
     */
    private static final String MOVE_TAG = "ExplosionCondensationMove";

    /**
     * Packed 0xRRGGBB colours for the effect packets: GOLD for the wielder's seal and the
     * after-blast seal, ORANGE for the target seal, CRIMSON for the sky beam.
     */
    private static final int GOLD = 0xFFD447;
    private static final int ORANGE = 0xFF8F1F;
    private static final int CRIMSON = 0xFF1717;
    /**
     * Red dust at scale 1.75, shared by beam particles, bullet trails and bullet impacts.
     */
    private static final DustParticleOptions RED_MAGIC_DUST = new DustParticleOptions(
            new Vector3f(1.0F, 0.04F, 0.02F), 1.75F);
    /**
     * Entries are added only by usePrimary and removed only inside onServerTick through its
     * iterator.
     */
    private static final List<QueuedExplosion> QUEUED_EXPLOSIONS = new ArrayList<>();
    /**
     * The array position is the value stored under MOVE_TAG, so reordering entries changes what
     * existing stacks have selected. Fields run name, mode, chargeTicks, cooldownTicks, radius,
     * damage, explosionPower, range. Held moves have zero charge because they act per tick instead
     * of through the queue. The name doubles as the cooldown key and as the "Bakuretsu" test in
     * several helpers.
     */
    private static final StaffMove[] MOVES = new StaffMove[] {
            new StaffMove("Explosion", Mode.SKY_EXPLOSION, 52, 360, 6.2D, 132.0F, 4.0F, 36.0D),
            new StaffMove("Condensed Explosion", Mode.SKY_EXPLOSION, 76, 600, 8.4D, 205.0F, 6.0F, 44.0D),
            new StaffMove("Bakuretsu", Mode.SKY_EXPLOSION, 112, 1160, 12.0D, 340.0F, 8.5F, 58.0D),
            new StaffMove("Explosion Ray", Mode.HELD_BEAM, 0, 200, 2.2D, 18.0F, 1.3F, 48.0D),
            new StaffMove("Explosion Bullets", Mode.HELD_BULLETS, 0, 240, 3.4D, 42.0F, 1.8F, 42.0D)
    };

    public ExplosionCondensationStaffItem(Properties properties) {
        super(properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    // The client starts the use animation for held moves; the server then handles held moves through onUseTick.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        StaffMove move = selectedMove(stack);

        // On the client only the held-move use is started so its animation runs locally;
        // cooldowns, access and casting are all left to the server branch.
        if (level.f_46443_) {
            if (move.held()) {
                player.m_6672_(hand);
            }
            return InteractionResultHolder.m_19090_(stack);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // When this flag is set the call only cycles the move through useSecondary and casts
        // nothing.
        if (serverPlayer.m_6144_()) {
            return useSecondary(serverPlayer, hand, stack)
                    ? InteractionResultHolder.m_19090_(stack)
                    : InteractionResultHolder.m_19100_(stack);
        }

        return usePrimary(serverPlayer, hand, stack)
                ? InteractionResultHolder.m_19096_(stack)
                : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // A refused player gets whatever denyWithMessage returns, and nothing is queued or cooled
        // down.
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        StaffMove move = selectedMove(stack);
        // Cooldowns are per stack and per move name, so switching to another move can bypass one
        // move's cooldown but not its own.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name())) {
            return false;
        }

        // For held moves the cooldown starts when the hold begins; the actual shots come later
        // from the per-tick handler for as long as the use lasts.
        if (move.held()) {
            player.m_6672_(hand);
            AbilityCooldowns.start(player, stack, move.name(), move.cooldownTicks());
            player.m_5661_(Component.m_237113_(move.name()).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.8F, 0.95F);
            return true;
        }

        ServerLevel level = player.m_284548_();
        Vec3 impact = targetPoint(player, move.range());
        // The entry stores the dimension key and player UUID rather than the objects, and resolves
        // them again on detonation. Its countdown is chargeTicks: for Explosion, 52 ticking calls
        // bring it to zero and the 53rd detonates.
        QUEUED_EXPLOSIONS.add(new QueuedExplosion(level.m_46472_(), player.m_20148_(), impact, move.chargeTicks(), move));
        AbilityCooldowns.start(player, stack, move.name(), move.cooldownTicks());
        player.m_5661_(Component.m_237113_(move.name()).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 0.72F);

        // Two separate seals: one at the wielder, the other marks the exact target spot.
        sendSeal(level, player, player.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), (float) (move.radius() * 0.72D), GOLD, move.chargeTicks() + 12);
        // The target seal lasts chargeTicks + 18, so for Explosion 70 ticks, a little past the
        // 53-tick detonation.
        sendSeal(level, player, impact.m_82520_(0.0D, 0.08D, 0.0D), (float) move.radius(), ORANGE, move.chargeTicks() + 18);
        // For Explosion this gives radius 1.35 + 6.2 × 0.12 ≈ 2.09 and duration 52 + 38 = 90
        // ticks.
        sendSkyBeam(level, player, impact, skyBeamRadius(move), 30.0F, CRIMSON, skyBeamDuration(move));
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 60, 0.55D, 0.65D, 0.55D, 0.05D);
        return true;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        // Cycles through the moves and wraps: from index 4 the next is (4 + 1) % 5 = 0.
        int next = (selectedIndex(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MOVE_TAG, next);
        player.m_5661_(Component.m_237113_("Explosion Staff: " + MOVES[next].name()).m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    @Override
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return useSecondary(player, hand, stack);
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An index outside the array yields an empty string instead of throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name() : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return selectedIndex(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        // An out-of-range index is rejected before the stack is written, leaving the selection
        // unchanged.
        if (index < 0 || index >= MOVES.length) {
            return false;
        }
        stack.m_41784_().m_128405_(MOVE_TAG, index);
        player.m_5661_(Component.m_237113_("Explosion Staff: " + MOVES[index].name()).m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A Mahou-style staff that condenses mana into one catastrophic blast.").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Move: " + selectedMove(stack).name()).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Primary: charge and fire. Secondary/R: switch explosion.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static int selectedIndex(ItemStack stack) {
        // floorMod keeps any stored value in range, including negative or oversized ones: -1 maps
        // to 4 and 7 maps to 2.
        return Math.floorMod(stack.m_41784_().m_128451_(MOVE_TAG), MOVES.length);
    }

    private static StaffMove selectedMove(ItemStack stack) {
        return MOVES[selectedIndex(stack)];
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
        // Access is rechecked every tick, so a player who loses access stops firing mid-hold.
        // Sky-explosion moves fall through both mode branches and do nothing here.
        if (level.f_46443_ || !(entity instanceof ServerPlayer player) || !LegendaryAccess.isAllowed(player)) {
            return;
        }
        StaffMove move = selectedMove(stack);
        // Use duration minus remaining ticks gives how long the hold has lasted; it rises by one
        // per call and drives the beam and bullet cadences.
        int usedTicks = m_8105_(stack) - remainingTicks;
        if (move.mode() == Mode.HELD_BEAM) {
            fireHeldBeam(player.m_284548_(), player, move, usedTicks);
        } else if (move.mode() == Mode.HELD_BULLETS) {
            fireHeldBullets(player.m_284548_(), player, move, usedTicks);
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Held moves get a very long use duration so the hold lasts until released; sky moves get
        // zero, so no use continues.
        return selectedMove(stack).held() ? 72000 : 0;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return selectedMove(stack).held() ? UseAnim.BOW : UseAnim.NONE;
    }

    private static Vec3 targetPoint(ServerPlayer player, double range) {
        // Casts from the eye along the view for range blocks against block colliders only,
        // ignoring fluids and entities. On a miss the full-range end point is returned, so a blast
        // can be centred in mid-air.
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(range));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    private static void fireHeldBeam(ServerLevel level, ServerPlayer caster, StaffMove move, int usedTicks) {
        // Cadence: particles on even ticks, damage every fourth tick, sound every twelfth. The
        // 18-damage beam therefore hits on used ticks 0, 4, 8 and so on.
        if (usedTicks % 2 != 0) {
            return;
        }
        // Starting 0.65 ahead of the eye keeps the drawn beam clear of the caster's face.
        Vec3 start = caster.m_146892_().m_82549_(caster.m_20252_(1.0F).m_82490_(0.65D));
        Vec3 end = targetPoint(caster, move.range());
        drawBeamParticles(level, start, end, 26, 0.04D);
        if (usedTicks % 4 == 0) {
            damageLine(level, caster, start, end, move.radius(), move.damage(), 0.65D);
        }
        if (usedTicks % 12 == 0) {
            level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11737_, SoundSource.PLAYERS, 0.42F, 1.85F);
        }
    }

    /**
     * Explosion Bullets: small red magic bursts. Each shot travels to the first block/mob it hits, then
     * creates a small explosion.
     */
    private static void fireHeldBullets(ServerLevel level, ServerPlayer caster, StaffMove move, int usedTicks) {
        // The first shot comes on used tick 3, then one every three ticks, so shot counts up 1, 2,
        // 3 and picks the muzzle offset.
        if (usedTicks < 3 || usedTicks % 3 != 0) {
            return;
        }

        int shot = usedTicks / 3;
        Vec3 forward = caster.m_20252_(1.0F).m_82541_();
        // Crossing forward with world up gives a sideways axis; looking straight up or down makes
        // that cross product nearly zero, so a fixed x axis stands in to avoid normalising a zero
        // vector.
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 0.0001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }
        Vec3 up = right.m_82537_(forward).m_82541_();

        // Alternates muzzles left and right over six shots: shot 1 gives +0.34, shot 2 gives
        // -0.18, shot 6 gives -0.34.
        double side = switch (shot % 6) {
            case 0 -> -0.34D;
            case 1 -> 0.34D;
            case 2 -> -0.18D;
            case 3 -> 0.18D;
            case 4 -> -0.46D;
            default -> 0.46D;
        };
        // Height cycles over four shots: shot % 4 of 0, 1, 2, 3 gives -0.09, -0.01, 0.07, 0.15,
        // then lowered by 0.18 at the start point.
        double lift = 0.03D + (shot % 4 - 1.5D) * 0.08D;
        Vec3 start = caster.m_146892_().m_82549_(forward.m_82490_(0.72D)).m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(lift - 0.18D));
        // Deterministic jitter from sin and cos of the shot number, at most 0.045 sideways and
        // 0.035 up before normalising, so the same shot number always gets the same spread.
        Vec3 spread = right.m_82490_(Math.sin(shot * 1.71D) * 0.045D).m_82549_(up.m_82490_(Math.cos(shot * 1.27D) * 0.035D));
        Vec3 direction = forward.m_82549_(spread).m_82541_();
        Vec3 impact = bulletImpact(level, caster, start, direction, move.range());

        drawBulletTrail(level, start, impact);
        smallBulletImpact(level, caster, impact, move);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.36F, 1.35F + (shot % 5) * 0.08F);
    }

    private static Vec3 bulletImpact(ServerLevel level, ServerPlayer caster, Vec3 start, Vec3 direction, double range) {
        // The segment is first clipped at the first block, then checked for living entities near
        // it. Each candidate centre is projected onto the segment with t clamped to 0..1, and it
        // counts if it lies within half its width plus 0.34. The smallest t wins, so the nearest
        // entity along the path stops the bullet. The returned point lies on the line, not at the
        // entity.
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        HitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        Vec3 clippedEnd = blockHit.m_6662_() == HitResult.Type.MISS ? end : blockHit.m_82450_();
        Vec3 line = clippedEnd.m_82546_(start);
        // The floor on squared length avoids dividing by zero when the clip lands on the start
        // point.
        double lengthSqr = Math.max(1.0E-4D, line.m_82556_());
        double closestT = 1.0D;
        Vec3 hit = clippedEnd;
        boolean pvp = level.m_7654_().m_129799_();

        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(start, clippedEnd).m_82400_(0.75D), LivingEntity::m_6084_)) {
            // Skips the caster, any target whose m_7307_ check with the caster is true, and
            // players while the server's pvp flag is off.
            if (target == caster || target.m_7307_(caster) || (target instanceof Player && !pvp)) continue;
            Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            double t = Mth.m_14008_(center.m_82546_(start).m_82526_(line) / lengthSqr, 0.0D, 1.0D);
            Vec3 closest = start.m_82549_(line.m_82490_(t));
            double allowed = target.m_20205_() * 0.5D + 0.34D;
            if (center.m_82557_(closest) <= allowed * allowed && t < closestT) {
                closestT = t;
                hit = closest;
            }
        }
        return hit;
    }

    private static void drawBulletTrail(ServerLevel level, Vec3 start, Vec3 end) {
        // Uses one step per two blocks, clamped to 4..12: a 10-block shot gets 5 steps, so 6
        // points, and the endpoint gets a heavier 5-particle puff.
        int steps = Math.max(4, Math.min(12, (int) (start.m_82554_(end) * 0.5D)));
        level.m_8767_(RED_MAGIC_DUST, start.f_82479_, start.f_82480_, start.f_82481_, 10, 0.055D, 0.055D, 0.055D, 0.055D);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_165921_(end, i / (double) steps);
            level.m_8767_(RED_MAGIC_DUST, point.f_82479_, point.f_82480_, point.f_82481_, i == steps ? 5 : 2, 0.026D, 0.026D, 0.026D, 0.025D);
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123815_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.006D, 0.006D, 0.006D, 0.025D);
            }
        }
    }

    private static void drawBeamParticles(ServerLevel level, Vec3 start, Vec3 end, int steps, double speed) {
        // A fixed steps + 1 points along the line regardless of length, with an extra particle on
        // every fifth point.
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_165921_(end, i / (double) steps);
            level.m_8767_(RED_MAGIC_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.035D, 0.035D, 0.035D, speed);
            if (i % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.018D, 0.018D, 0.018D, 0.008D);
            }
        }
    }

    private static void damageLine(ServerLevel level, ServerPlayer caster, Vec3 start, Vec3 end, double width, float damage, double knockback) {
        // The width both pads the search box and sets the capsule radius: a target is hit when its
        // mid-height centre lies within width plus half its own width of the segment. Every
        // accepted target takes full damage with no falloff and is pushed along the beam direction
        // with a fixed 0.08 upward component.
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269104_(caster, caster);
        AABB box = new AABB(start, end).m_82400_(width);
        Vec3 line = end.m_82546_(start);
        double lengthSqr = Math.max(1.0E-4D, line.m_82556_());
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (target == caster || target.m_7307_(caster) || (target instanceof Player && !pvp)) continue;
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            double t = Mth.m_14008_(targetCenter.m_82546_(start).m_82526_(line) / lengthSqr, 0.0D, 1.0D);
            Vec3 closest = start.m_82549_(line.m_82490_(t));
            double allowed = width + target.m_20205_() * 0.5D;
            if (targetCenter.m_82557_(closest) <= allowed * allowed) {
                LegendaryTrueDamageEvents.hurt(caster, target, source, damage);
                Vec3 push = end.m_82546_(start).m_82541_().m_82490_(knockback);
                target.m_5997_(push.f_82479_, 0.08D, push.f_82481_);
            }
        }
    }

    private static void smallBulletImpact(ServerLevel level, ServerPlayer caster, Vec3 center, StaffMove move) {
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269104_(caster, caster);
        // The search region is a cube, so targets near its corners are farther than radius and
        // fall to the 0.35 floor.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(move.radius()), LivingEntity::m_6084_)) {
            if (target == caster || target.m_7307_(caster) || (target instanceof Player && !pvp)) continue;
            // Falloff uses squared distance over squared radius: with radius 3.4, a target 2
            // blocks away gives 1 - 4 / 11.56 ≈ 0.65, about 27 of the 42 damage.
            double falloff = Math.max(0.35D, 1.0D - target.m_20238_(center) / (move.radius() * move.radius()));
            LegendaryTrueDamageEvents.hurt(caster, target, source, (float) (move.damage() * falloff));
        }
        // The explosion uses interaction NONE, so the blast leaves blocks intact.
        level.m_254849_(caster, center.f_82479_, center.f_82480_, center.f_82481_, move.explosionPower(), Level.ExplosionInteraction.NONE);
        level.m_8767_(RED_MAGIC_DUST, center.f_82479_, center.f_82480_ + 0.1D, center.f_82481_, 34, move.radius() * 0.14D, move.radius() * 0.08D, move.radius() * 0.14D, 0.04D);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_ + 0.1D, center.f_82481_, 18, move.radius() * 0.12D, move.radius() * 0.06D, move.radius() * 0.12D, 0.035D);
    }

    private static void detonate(ServerLevel level, ServerPlayer caster, Vec3 center, StaffMove blast) {
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269104_(caster, caster);
        // The box is flattened to 0.65 of the radius vertically, so blasts reach less far up and
        // down than sideways.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(blast.radius(), blast.radius() * 0.65D, blast.radius()), LivingEntity::m_6084_)) {
            if (target == caster || target.m_7307_(caster) || (target instanceof Player && !pvp)) continue;
            double distance = Math.max(0.0D, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82554_(center));
            // Linear falloff from the target's mid-height with a 0.22 floor: with Bakuretsu's
            // radius 12, a target 6 blocks away gets 0.5 of 340 = 170 damage.
            double falloff = Math.max(0.22D, 1.0D - distance / blast.radius());
            LegendaryTrueDamageEvents.hurt(caster, target, source, (float) (blast.damage() * falloff));
            // Bakuretsu passes 8 here and the other blasts pass 4.
            target.m_20254_("Bakuretsu".equals(blast.name()) ? 8 : 4);
            Vec3 knock = target.m_20182_().m_82546_(center);
            // A target standing exactly at the centre gets no knockback, since normalising a zero
            // vector has no direction.
            if (knock.m_82556_() > 1.0E-4D) {
                Vec3 normal = knock.m_82541_();
                target.m_5997_(normal.f_82479_ * (0.8D + falloff), 0.28D + falloff * 0.35D, normal.f_82481_ * (0.8D + falloff));
            }
        }

        // No block damage.
        level.m_254849_(caster, center.f_82479_, center.f_82480_, center.f_82481_, blast.explosionPower(), Level.ExplosionInteraction.NONE);
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 0.4D, center.f_82481_, "Bakuretsu".equals(blast.name()) ? 5 : 2, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_ + 0.6D, center.f_82481_, 180, blast.radius() * 0.35D, blast.radius() * 0.18D, blast.radius() * 0.35D, 0.16D);
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 0.8D, center.f_82481_, 110, blast.radius() * 0.28D, blast.radius() * 0.16D, blast.radius() * 0.28D, 0.12D);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5F, 0.62F);
        // The after-blast seal is 1.15 times the blast radius and lasts 42 ticks.
        sendSeal(level, caster, center.m_82520_(0.0D, 0.08D, 0.0D), (float) (blast.radius() * 1.15D), GOLD, 42);
    }

    private static void sendSeal(ServerLevel level, ServerPlayer caster, Vec3 center, float radius, int color, int duration) {
        // The same packet goes to everyone tracking the chunk at the centre and, separately, to
        // the caster, so the caster sees it even when the target chunk is far away; a caster who
        // also tracks that chunk is sent it twice.
        MagicSealEffectPacket packet = new MagicSealEffectPacket(center.f_82479_, center.f_82480_, center.f_82481_, radius, color, duration);
        VoidScytheMod.NETWORK.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(BlockPos.m_274446_(center))), packet);
        VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> caster), packet);
    }

    private static void sendSkyBeam(ServerLevel level, ServerPlayer caster, Vec3 base, float radius, float height, int color, int duration) {
        MagicSkyBeamEffectPacket packet = new MagicSkyBeamEffectPacket(base.f_82479_, base.f_82480_, base.f_82481_, radius, height, color, duration);
        VoidScytheMod.NETWORK.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(BlockPos.m_274446_(base))), packet);
        VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> caster), packet);
    }

    private static float skyBeamRadius(StaffMove move) {
        // Bakuretsu gets a fixed 2.75; the others scale with radius, e.g. Condensed Explosion 1.35
        // + 8.4 × 0.12 ≈ 2.36.
        return "Bakuretsu".equals(move.name()) ? 2.75F : 1.35F + (float) move.radius() * 0.12F;
    }

    private static int skyBeamDuration(StaffMove move) {
        // The beam outlives the charge: 112 + 90 = 202 ticks for Bakuretsu, 76 + 38 = 114 for
        // Condensed Explosion.
        return move.chargeTicks() + ("Bakuretsu".equals(move.name()) ? 90 : 38);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick on the END phase only, so each queued entry advances exactly
        // one tick per server tick.
        if (event.phase != TickEvent.Phase.END || QUEUED_EXPLOSIONS.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        // Removal goes through the iterator because removing from the list inside a for-each over
        // it would throw ConcurrentModificationException.
        Iterator<QueuedExplosion> iterator = QUEUED_EXPLOSIONS.iterator();
        while (iterator.hasNext()) {
            QueuedExplosion queued = iterator.next();
            if (queued.tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * SKY_EXPLOSION moves go through the queue; the two HELD modes fire from the per-tick use
     * handler.
     */
    private enum Mode { SKY_EXPLOSION, HELD_BEAM, HELD_BULLETS }

    private record StaffMove(String name, Mode mode, int chargeTicks, int cooldownTicks,
                             double radius, float damage, float explosionPower, double range) {
        /**
         * Decides the use duration, the use animation and whether usePrimary starts a hold or
         * queues a blast.
         */
        private boolean held() {
            return mode == Mode.HELD_BEAM || mode == Mode.HELD_BULLETS;
        }
    }

    /**
     * Holds a pending blast by dimension key and caster UUID, so nothing keeps the level or player
     * alive while it waits.
     */
    private static final class QueuedExplosion {
        private final ResourceKey<Level> dimension;
        private final UUID casterId;
        private final Vec3 center;
        private final StaffMove blast;
        private int ticksLeft;

        private QueuedExplosion(ResourceKey<Level> dimension, UUID casterId, Vec3 center, int ticksLeft, StaffMove blast) {
            this.dimension = dimension;
            this.casterId = casterId;
            this.center = center;
            this.ticksLeft = ticksLeft;
            this.blast = blast;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // If the dimension is no longer loaded, returning true drops the entry with no blast.
            if (level == null) {
                return true;
            }
            if (ticksLeft > 0) {
                // Every tenth remaining tick shows particles and a sound whose pitch falls as the
                // countdown runs: 0.55 + 110 × 0.004 = 0.99 early in a Bakuretsu charge, 0.59 at
                // 10 ticks left.
                if (ticksLeft % 10 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 0.45D, center.f_82481_, 18, blast.radius() * 0.12D, 0.12D, blast.radius() * 0.12D, 0.03D);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.55F, 0.55F + ticksLeft * 0.004F);
                }
                ticksLeft--;
                return false;
            }
            // The caster is looked up in the stored dimension only; if they are dead or not found
            // there, the entry is still removed and the blast never happens.
            Entity entity = level.m_8791_(casterId);
            if (entity instanceof ServerPlayer caster && caster.m_6084_()) {
                detonate(level, caster, center, blast);
            }
            return true;
        }
    }
}
