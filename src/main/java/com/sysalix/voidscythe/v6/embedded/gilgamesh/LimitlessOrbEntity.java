/*
 * Runs a thrown orb entity with four variants (red, blue, purple, and a stationary blue) through a
 * phase machine kept in synced entity data. Create places a new orb at the owner's hand. Server
 * ticks then read and bump PHASE_TICK and dispatch on the phase: charge grows the orb in place,
 * launch starts flight, travel ray-casts each step and calls enterFinal on a hit or timeout, and
 * finish runs the lingering effect until the orb removes itself. The stationary blue variant skips
 * this machine entirely. Damage, pulls and particle bursts all go through the shared targets,
 * damage and particle helpers.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.Particles;
import net.quavivel.item.ItemJutsu;

final class LimitlessOrbEntity extends Entity {
    /**
     * Variant codes passed to create; they pick the entity type and every per-variant branch
     * below. Any value other than 0–2 behaves as NORMAL_BLUE.
     */
    static final int RED = 0;
    static final int BLUE = 1;
    static final int PURPLE = 2;
    static final int NORMAL_BLUE = 3;

    /**
     * Phase (0 charge, 1 flight, 2 final), ticks spent in that phase, and render scale live in
     * synced data so the client can draw them. RIGHT_X and RIGHT_Z hold a horizontal right vector
     * and are only written during the purple charge.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(LimitlessOrbEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PHASE_TICK = SynchedEntityData.m_135353_(LimitlessOrbEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(LimitlessOrbEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> RIGHT_X = SynchedEntityData.m_135353_(LimitlessOrbEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> RIGHT_Z = SynchedEntityData.m_135353_(LimitlessOrbEntity.class, EntityDataSerializers.f_135029_);

    /**
     * The variant is neither synced nor saved; it is fixed by the constructor, and create chooses
     * a distinct entity type for each value.
     */
    private final int variant;
    private UUID ownerId;
    /**
     * Counts blue damage pulses already fired; it is saved so a reloaded orb keeps its remaining
     * pulse budget.
     */
    private int pulses;

    LimitlessOrbEntity(EntityType<? extends LimitlessOrbEntity> type, Level level, int variant) {
        super(type, level);
        this.variant = variant;
        this.f_19794_ = true;
    }

    /**
     * Maps the variant to its registered entity type, records only the owner's UUID (resolved
     * again each tick by owner()), and positions the orb at the hand. The caller still has to add
     * the orb to the level.
     */
    static LimitlessOrbEntity create(Level level, LivingEntity owner, int variant) {
        EntityType<? extends LimitlessOrbEntity> type = switch (variant) {
            case RED -> GilgameshExpansionEntities.LIMITLESS_RED.get();
            case BLUE -> GilgameshExpansionEntities.LIMITLESS_BLUE.get();
            case PURPLE -> GilgameshExpansionEntities.LIMITLESS_PURPLE.get();
            default -> GilgameshExpansionEntities.LIMITLESS_BLUE_NORMAL.get();
        };
        LimitlessOrbEntity orb = new LimitlessOrbEntity(type, level, variant);
        orb.ownerId = owner.m_20148_();
        orb.placeAtHand(owner);
        return orb;
    }

    /**
     * Produces a red explosion at an arbitrary point without any charge or flight: the orb is
     * forced straight into phase 2 at explosion scale, added to the level, and detonated
     * immediately with no direct target. The red finish branch then grows it and removes it after
     * 45 ticks.
     */
    static void spawnRedImpact(Level level, LivingEntity owner, Vec3 position) {
        LimitlessOrbEntity orb = create(level, owner, RED);
        orb.m_146884_(position);
        orb.f_19804_.m_135381_(PHASE, 2);
        orb.f_19804_.m_135381_(PHASE_TICK, 0);
        orb.f_19804_.m_135381_(SCALE, 0.8F);
        level.m_7967_(orb);
        orb.redExplosion(owner, null);
    }

    int variant() {
        return this.variant;
    }

    int phase() {
        return this.f_19804_.m_135370_(PHASE);
    }

    int phaseTick() {
        return this.f_19804_.m_135370_(PHASE_TICK);
    }

    float renderScale() {
        return this.f_19804_.m_135370_(SCALE);
    }

    float rightX() {
        return this.f_19804_.m_135370_(RIGHT_X);
    }

    float rightZ() {
        return this.f_19804_.m_135370_(RIGHT_Z);
    }

    /**
     * Jumps a blue orb straight into its lingering phase at the given point with zero motion;
     * unlike enterFinal it plays no burst particles or sound.
     */
    void anchorBlue(Vec3 anchor) {
        this.m_146884_(anchor);
        this.f_19804_.m_135381_(PHASE, 2);
        this.f_19804_.m_135381_(PHASE_TICK, 0);
        this.f_19804_.m_135381_(SCALE, 1.2F);
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Returns null on the client, when no owner was stored, or when the UUID no longer resolves to
     * a living entity on the server. Callers treat null as "ownerless" rather than failing.
     */
    private LivingEntity owner() {
        if (this.ownerId == null) {
            return null;
        }
        if (this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.ownerId) instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /**
     * Right is the look vector turned a quarter turn about the vertical axis, with the vertical
     * part dropped. The orb sits 0.9 ahead along the look, 0.3 to the right (purple stays
     * centred), and 0.25 below eye height, shifted by half the look's vertical part.
     */
    private void placeAtHand(LivingEntity owner) {
        Vec3 look = owner.m_20154_();
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_).m_82541_();
        double side = this.variant == PURPLE ? 0.0D : 0.3D;
        this.m_6034_(owner.m_20185_() + look.f_82479_ * 0.9D + right.f_82479_ * side,
                owner.m_20188_() - 0.25D + look.f_82480_ * 0.5D,
                owner.m_20189_() + look.f_82481_ * 0.9D + right.f_82481_ * side);
    }

    /**
     * Registers the synced defaults. A fresh orb starts charging (phase 0) at a small 0.15 scale.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(PHASE, 0);
        this.f_19804_.m_135372_(PHASE_TICK, 0);
        this.f_19804_.m_135372_(SCALE, 0.15F);
        this.f_19804_.m_135372_(RIGHT_X, 0.0F);
        this.f_19804_.m_135372_(RIGHT_Z, 0.0F);
    }

    /**
     * All logic is server-side; clients only see the synced values.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        LivingEntity owner = owner();
        // pt is this tick's phase tick read before the increment. Because launch and enterFinal
        // reset PHASE_TICK to 0 after the increment has happened, the first tick of each new phase
        // sees pt = 0.
        int pt = phaseTick();
        this.f_19804_.m_135381_(PHASE_TICK, pt + 1);

        // The stationary blue variant returns before the lifetime check below, so only its own
        // 120-tick limit removes it.
        if (this.variant == NORMAL_BLUE) {
            tickNormalBlue(owner, pt);
            return;
        }

        // 0 = charging at the hand, 1 = flying, 2 = final effect
        switch (phase()) {
            case 0 -> charge(owner, pt);
            case 1 -> travel(owner, pt);
            case 2 -> finish(owner, pt);
            default -> {
            }
        }
        // Hard lifetime cap on total ticks alive (300 for blue, 200 for the others) in case a
        // phase never reaches its own end condition.
        if (this.f_19797_ > (this.variant == BLUE ? 300 : 200)) {
            this.m_146870_();
        }
    }

    /**
     * Without a resolvable owner the orb launches at once along its current motion. Otherwise it
     * is held at the hand with zero motion while its scale ramps up. Red ramps over 18 ticks (pt 9
     * gives 0.15 + 0.5 × 0.65 = 0.475). Blue ramps over 12 ticks.
     */
    private void charge(LivingEntity owner, int pt) {
        if (owner == null) {
            launch(null);
            return;
        }
        placeAtHand(owner);
        this.m_20256_(Vec3.f_82478_);

        if (this.variant == RED) {
            this.f_19804_.m_135381_(SCALE, 0.15F + Math.min(1.0F, pt / 18.0F) * 0.65F);
            if (pt >= 18) {
                launch(owner);
            }
        } else if (this.variant == BLUE) {
            this.f_19804_.m_135381_(SCALE, 0.2F + Math.min(1.0F, pt / 12.0F) * 0.5F);
            if (pt >= 12) {
                launch(owner);
            }
        } else {
            // Purple keeps the owner's current right vector in synced data each tick. Its scale
            // stays 0 until progress passes 0.45 (about tick 23), then rises linearly to 0.9 at
            // tick 50. For example, pt 25 gives progress 0.5 and a scale of (0.05 / 0.55) × 0.9 ≈
            // 0.082.
            Vec3 right = new Vec3(-owner.m_20154_().f_82481_, 0.0D, owner.m_20154_().f_82479_).m_82541_();
            this.f_19804_.m_135381_(RIGHT_X, (float) right.f_82479_);
            this.f_19804_.m_135381_(RIGHT_Z, (float) right.f_82481_);
            float progress = Math.min(1.0F, pt / 50.0F);
            this.f_19804_.m_135381_(SCALE, Math.max(0.0F, (progress - 0.45F) / 0.55F) * 0.9F);
            if (pt >= 50) {
                launch(owner);
            }
        }

        // The charge sound plays once, on the second charging tick, with a pitch per variant.
        if (pt == 1) {
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11739_,
                    SoundSource.PLAYERS, 0.8F, this.variant == RED ? 1.3F : this.variant == BLUE ? 0.9F : 1.0F);
        }
    }

    /**
     * Switches to flight and resets the phase tick. Speed is 1.6 for red, 1.4 for blue and 2.0 for
     * purple, along the owner's look direction, or along the existing motion when there is no
     * owner.
     */
    private void launch(LivingEntity owner) {
        this.f_19804_.m_135381_(PHASE, 1);
        this.f_19804_.m_135381_(PHASE_TICK, 0);
        float speed = this.variant == RED ? 1.6F : this.variant == BLUE ? 1.4F : 2.0F;
        this.f_19804_.m_135381_(SCALE, this.variant == PURPLE ? 1.0F : 0.8F);
        Vec3 dir = owner != null ? owner.m_20154_() : this.m_20184_().m_82541_();
        this.m_20256_(dir.m_82490_(speed));
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12558_,
                SoundSource.PLAYERS, this.variant == PURPLE ? 1.4F : 1.0F,
                this.variant == PURPLE ? 0.8F : 1.2F);
    }

    /**
     * Moves by setting the position directly to position plus motion each tick, so the path is a
     * straight line. The segment is checked first, so the orb stops exactly at the hit point
     * instead of passing through it.
     */
    private void travel(LivingEntity owner, int pt) {
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);

        HitResult hit = rayHit(from, to, owner);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            this.m_146884_(hit.m_82450_());
            enterFinal(owner, hit instanceof EntityHitResult entityHit ? entityHit.m_82443_() : null);
            return;
        }

        this.m_146884_(to);
        // Trail particles are spawned on every other flight tick.
        if (pt % 2 == 0) {
            donorTrail();
        }
        // Flight times out after 50 ticks for purple and 60 for the others; enterFinal then fires
        // with no direct target at wherever the orb is.
        int max = this.variant == PURPLE ? 50 : 60;
        if (pt >= max) {
            enterFinal(owner, null);
        }
    }

    /**
     * Finds the first thing hit on the segment from to to. The block clip sets the bar; then each
     * living entity near the swept box (excluding the owner and dead entities) has its slightly
     * inflated box clipped against the segment. A hit is kept only if it is nearer than the best
     * so far, with all distances compared squared. If no entity beats the block, the block result
     * is returned, which may be a MISS.
     */
    private HitResult rayHit(Vec3 from, Vec3 to, LivingEntity owner) {
        BlockHitResult block = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        double best = block.m_6662_() == HitResult.Type.MISS
                ? Double.MAX_VALUE : from.m_82557_(block.m_82450_());
        EntityHitResult chosen = null;
        // nearest living entity along the segment wins over the block hit
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82369_(this.m_20184_()).m_82400_(this.variant == PURPLE ? 0.7D : 0.5D),
                entity -> entity != owner && entity.m_6084_())) {
            Optional<Vec3> optional = target.m_20191_().m_82400_(this.variant == PURPLE ? 0.4D : 0.3D)
                    .m_82371_(from, to);
            if (optional.isPresent()) {
                double distance = from.m_82557_(optional.get());
                if (distance < best) {
                    best = distance;
                    chosen = new EntityHitResult(target, optional.get());
                }
            }
        }
        return chosen != null ? chosen : block;
    }

    /**
     * Stops the orb and enters phase 2. Red detonates immediately. Blue only plays its inward
     * burst, because its damage comes from pulses in finish. Purple deals a single direct hit (750
     * to players, 200 otherwise) only when it struck a living entity, then bursts.
     */
    private void enterFinal(LivingEntity owner, Entity direct) {
        this.f_19804_.m_135381_(PHASE, 2);
        this.f_19804_.m_135381_(PHASE_TICK, 0);
        this.m_20256_(Vec3.f_82478_);

        if (this.variant == RED) {
            this.f_19804_.m_135381_(SCALE, 0.8F);
            redExplosion(owner, direct);
        } else if (this.variant == BLUE) {
            this.f_19804_.m_135381_(SCALE, 1.2F);
            blueAnchorBurst();
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11736_,
                    SoundSource.PLAYERS, 1.4F, 0.7F);
        } else {
            this.f_19804_.m_135381_(SCALE, 5.0F);
            if (direct instanceof LivingEntity target) {
                damage(owner, target, target instanceof Player ? 750.0F : 200.0F);
            }
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 3.0F, 0.45F);
            donorBurst(160, new int[] {0xFFCC66FF, 0xFF9932CC, 0xFF660099}, 3.0D);
        }
    }

    /**
     * A direct living hit takes 603 (players) or 100 and is thrown along the owner's horizontal
     * look at 3 blocks per tick, with 0.7 lift. Other entities within 6 blocks are handled with
     * falloff; d is a squared distance, which is why it is compared with 36.
     */
    private void redExplosion(LivingEntity owner, Entity direct) {
        if (direct instanceof LivingEntity target) {
            damage(owner, target, target instanceof Player ? 603.0F : 100.0F);
            Vec3 look = owner != null ? owner.m_20154_() : Vec3.f_82478_;
            target.m_20334_(look.f_82479_ * 3.0D, 0.7D, look.f_82481_ * 3.0D);
        }
        for (LivingEntity nearby : targets(owner, 6.0D)) {
            if (nearby == direct) {
                continue;
            }
            double d = nearby.m_20238_(this.m_20182_());
            if (d > 36.0D) {
                continue;
            }
            // Falloff is linear in real distance. At 3 blocks (d = 9), falloff is 0.5 and damage
            // is 180.9, capped to 100 for non-players; knockback is 3 × 0.75 = 2.25 outward with
            // 0.7 upward.
            float falloff = (float) (1.0D - Math.sqrt(d) / 6.0D);
            float amount = 361.8F * falloff;
            if (!(nearby instanceof Player)) {
                amount = Math.min(amount, 100.0F);
            }
            damage(owner, nearby, amount);
            Vec3 out = nearby.m_20182_().m_82546_(this.m_20182_());
            // The horizontal length is floored at 0.01, so an entity standing at the centre does
            // not cause a division by zero.
            double h = Math.max(0.01D, Math.sqrt(out.f_82479_ * out.f_82479_ + out.f_82481_ * out.f_82481_));
            double kb = 3.0D * (0.5D + 0.5D * falloff);
            nearby.m_20334_(out.f_82479_ / h * kb, 0.55D + 0.3D * falloff, out.f_82481_ / h * kb);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.8F, 0.65F);
        donorBurst(145, new int[] {0xFFFFDDDD, 0xFFFFAAAA, 0xFFFF2020, 0xFFDD0808, 0xFFA00808}, 2.6D);
    }

    /**
     * Red just grows for visuals: the scale climbs 0.08 every two ticks up to frame 9, giving
     * 1.52, and the orb disappears at tick 45.
     */
    private void finish(LivingEntity owner, int pt) {
        if (this.variant == RED) {
            int frame = Math.min(9, pt / 2);
            this.f_19804_.m_135381_(SCALE, 0.8F + frame * 0.08F);
            if (pt >= 45) {
                this.m_146870_();
            }
        } else if (this.variant == BLUE) {
            // The blue orb drifts toward the owner's aim point every tick while it lingers.
            followAim(owner);
            // pulse strength rises and falls over a 16-tick cycle
            int frame = pt % 16;
            // Strength is a triangle wave: frame 0 gives 0, frame 4 gives 0.5, frame 8 gives 1,
            // and frame 12 gives 0.5 again.
            float strength = frame <= 8 ? frame / 8.0F : (16 - frame) / 8.0F;
            this.f_19804_.m_135381_(SCALE, 1.5F + strength * 2.5F);
            blueAnchorParticles(pt, strength);
            for (LivingEntity target : targets(owner, 14.0D)) {
                // The pull vector points from the target's mid-height to the orb. Scaling it by
                // amount / len makes the velocity added each tick equal amount. At 7 blocks with
                // full strength that is 2.2 × 1 × 0.5 × 0.15 = 0.165.
                Vec3 pull = this.m_20182_().m_82546_(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D));
                double len = pull.m_82553_();
                if (len >= 0.5D && len <= 14.0D) {
                    double amount = 2.2D * strength * (1.0D - len / 14.0D) * 0.15D;
                    target.m_20256_(target.m_20184_().m_82549_(pull.m_82490_(amount / len)));
                    target.f_19789_ = 0.0F;
                }
            }
            // Damage fires on frame 7 of each cycle, just before peak strength. The post-increment
            // allows at most ten pulses over the orb's life, even across reloads.
            if (frame == 7 && pulses++ < 10) {
                for (LivingEntity target : targets(owner, 14.0D)) {
                    double d = target.m_20182_().m_82554_(this.m_20182_());
                    if (d > 14.0D) {
                        continue;
                    }
                    // Linear falloff over 14 blocks: at 7 blocks it deals 260, capped to 150 for
                    // non-players.
                    float amount = 520.0F * (float) (1.0D - d / 14.0D);
                    if (!(target instanceof Player)) {
                        amount = Math.min(amount, 150.0F);
                    }
                    damage(owner, target, amount);
                    target.f_19802_ = 0;
                    blueTargetBeam(target);
                }
                bluePulseVfx();
            }
            if (pt >= 160) {
                this.m_146870_();
            }
        } else {
            // Purple's lingering field strikes every 5 ticks. At 7 blocks it deals 110 (capped to
            // 100 for non-players). The horizontal nudge alternates between 0.15 outward (pt 0,
            // 10, 20…) and 0.10 inward (pt 5, 15…), with a constant 0.08 lift.
            if (pt % 5 == 0) {
                for (LivingEntity target : targets(owner, 14.0D)) {
                    double d = target.m_20182_().m_82554_(this.m_20182_());
                    if (d > 14.0D) {
                        continue;
                    }
                    float amount = 220.0F * (float) (1.0D - d / 14.0D);
                    if (!(target instanceof Player)) {
                        amount = Math.min(amount, 100.0F);
                    }
                    damage(owner, target, amount);
                    target.f_19802_ = 0;
                    Vec3 out = target.m_20182_().m_82546_(this.m_20182_());
                    double h = Math.max(0.01D, Math.sqrt(out.f_82479_ * out.f_82479_ + out.f_82481_ * out.f_82481_));
                    double sign = (pt / 5) % 2 == 0 ? 0.15D : -0.10D;
                    target.m_20256_(target.m_20184_().m_82520_(
                            out.f_82479_ / h * sign, 0.08D, out.f_82481_ / h * sign));
                }
            }
            if (pt % 2 == 0) {
                donorBurst(18, new int[] {0xFFCC66FF, 0xFF9932CC, 0xFF660099}, 0.45D);
            }
            if (pt >= 100) {
                this.m_146870_();
            }
        }
    }

    /**
     * Ray-casts 30 blocks from the owner's eyes. When a block is hit, the target point is pulled
     * back 0.6 along the look so the orb stays in front of the surface; otherwise the target is
     * the far end. The orb steps toward it by at most 1.1 per tick and never overshoots, and it
     * stops moving when it is within 0.1 of the target.
     */
    private void followAim(LivingEntity owner) {
        if (owner == null) {
            return;
        }
        Vec3 eye = owner.m_146892_();
        Vec3 look = owner.m_20154_();
        Vec3 far = eye.m_82549_(look.m_82490_(30.0D));
        BlockHitResult ray = this.m_9236_().m_45547_(new ClipContext(eye, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, owner));
        Vec3 aim = ray.m_6662_() == HitResult.Type.BLOCK
                ? ray.m_82450_().m_82546_(look.m_82490_(0.6D))
                : far;
        Vec3 delta = aim.m_82546_(this.m_20182_());
        if (delta.m_82553_() > 0.1D) {
            this.m_146884_(this.m_20182_().m_82549_(delta.m_82541_()
                    .m_82490_(Math.min(1.1D, delta.m_82553_()))));
        }
    }

    /**
     * The stationary blue orb forces phase 2 every tick so it is always treated as its final
     * stage. Its scale follows a 32-tick sine, reaching 1.45 at cycle 8 and 0.95 at cycle 24.
     */
    private void tickNormalBlue(LivingEntity owner, int pt) {
        this.f_19804_.m_135381_(PHASE, 2);
        int cycle = pt % 32;
        this.f_19804_.m_135381_(SCALE, 1.2F + (float) Math.sin(Math.PI * 2.0D * cycle / 32.0D) * 0.25F);
        for (LivingEntity target : targets(owner, 10.0D)) {
            Vec3 pull = this.m_20182_().m_82546_(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D));
            double len = pull.m_82553_();
            // The pull works like blue's finish pull but weaker: at 5 blocks it adds 1.2 × 0.5 ×
            // 0.1 = 0.06 per tick. Targets closer than 0.5 are not pulled.
            if (len > 0.5D && len <= 10.0D) {
                target.m_20256_(target.m_20184_()
                        .m_82549_(pull.m_82490_(1.2D * (1.0D - len / 10.0D) * 0.1D / len)));
            }
            // Every 20 ticks it deals 45 × (1 − len / 10), for example 22.5 at 5 blocks. The box
            // search can return targets beyond 10 blocks at its corners; they get a negative
            // amount and are skipped.
            if (pt % 20 == 0) {
                float amount = 45.0F * (float) (1.0D - len / 10.0D);
                if (amount > 0.0F) {
                    damage(owner, target, amount);
                }
            }
        }
        if (pt % 2 == 0) {
            donorBurst(8, new int[] {0xFFAADDFF, 0xFF66AAFF, 0xFF3366FF, 0xFF1133CC, 0xFF221199}, 0.25D);
        }
        if (pt >= 120) {
            this.m_146870_();
        }
    }

    /**
     * Picks the palette by variant. Each call spawns three smoke particles at the orb with random
     * colours from that palette, a small spread and no velocity.
     */
    private void donorTrail() {
        int[] colors = this.variant == RED
                ? new int[] {0xFFD41818, 0xFFFFAAAA, 0xFFDD0808}
                : this.variant == BLUE || this.variant == NORMAL_BLUE
                ? new int[] {0xFFAADDFF, 0xFF66AAFF, 0xFF3366FF, 0xFF1133CC, 0xFF221199}
                : new int[] {0xFFCC66FF, 0xFF9932CC, 0xFF660099};
        for (int i = 0; i < 3; i++) {
            int color = colors[this.f_19796_.m_188503_(colors.length)];
            Particles.spawnParticle(this.m_9236_(), Particles.Types.SMOKE, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1, 0.08D, 0.08D, 0.08D, 0.0D, 0.0D, 0.0D, new int[] {color, 10, 12, 240});
        }
    }

    /**
     * Sprays count particles outward from the orb. Theta is uniform and phi is acos(2u − 1), which
     * gives directions spread evenly over the sphere, at speeds from 0.4 to 0.4 plus speed.
     * Colours cycle through the array in order, and every fourth particle also gets a FALLING_DUST
     * copy: 37 of the 145 in the red burst.
     */
    private void donorBurst(int count, int[] colors, double speed) {
        for (int i = 0; i < count; i++) {
            // uniformly distributed direction on the sphere
            double theta = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double phi = Math.acos(2.0D * this.f_19796_.m_188500_() - 1.0D);
            double s = 0.4D + this.f_19796_.m_188500_() * speed;
            double vx = Math.sin(phi) * Math.cos(theta) * s;
            double vy = Math.cos(phi) * s;
            double vz = Math.sin(phi) * Math.sin(theta) * s;
            int color = colors[i % colors.length];
            Particles.spawnParticle(this.m_9236_(), Particles.Types.SMOKE, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1, 0.0D, 0.0D, 0.0D, vx, vy, vz,
                    new int[] {color, 35 + this.f_19796_.m_188503_(16), 18 + this.f_19796_.m_188503_(12), 240});
            if ((i & 3) == 0) {
                Particles.spawnParticle(this.m_9236_(), Particles.Types.FALLING_DUST, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        1, 0.0D, 0.0D, 0.0D, vx, vy, vz, new int[] {color, 240, 24});
            }
        }
    }

    /**
     * Offsets the seed by a random 0–4 and wraps it, so neighbouring seeds still vary in colour.
     */
    private int blueColor(int seed) {
        int[] colors = {0xFFAADDFF, 0xFF66AAFF, 0xFF3366FF, 0xFF1133CC, 0xFF221199};
        return colors[Math.floorMod(seed + this.f_19796_.m_188503_(5), colors.length)];
    }

    private void smoke(double x, double y, double z, double vx, double vy, double vz, int color, int scale, int age) {
        Particles.spawnParticle(this.m_9236_(), Particles.Types.SMOKE, x, y, z, 1, 0.0D, 0.0D, 0.0D, vx, vy, vz,
                new int[] {color, scale, age, 240});
    }

    /**
     * Spawns 80 particles on a shell 10.5–12.5 blocks out, with the vertical axis squashed to 0.6,
     * each moving inward at 1.4–2.2. Two large, short-lived puffs then mark the centre.
     */
    private void blueAnchorBurst() {
        for (int i = 0; i < 80; i++) {
            double theta = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double phi = Math.acos(2.0D * this.f_19796_.m_188500_() - 1.0D);
            double r = 10.5D + this.f_19796_.m_188500_() * 2.0D;
            double px = this.m_20185_() + Math.sin(phi) * Math.cos(theta) * r;
            double py = this.m_20186_() + Math.cos(phi) * r * 0.6D;
            double pz = this.m_20189_() + Math.sin(phi) * Math.sin(theta) * r;
            Vec3 in = new Vec3(this.m_20185_() - px, this.m_20186_() - py, this.m_20189_() - pz)
                    .m_82541_().m_82490_(1.4D + this.f_19796_.m_188500_() * 0.8D);
            smoke(px, py, pz, in.f_82479_, in.f_82480_, in.f_82481_, blueColor(i), 38, 22);
        }
        smoke(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D, 0xFFFFFFFF, 75, 6);
        smoke(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D, 0xF0AADDFF, 60, 10);
    }

    /**
     * Places a particle on a horizontal circle around the orb. Its velocity is 65% inward and 35%
     * tangential, which makes it swirl. The vertical part eases it toward the orb's height, plus a
     * small random jitter.
     */
    private void blueSpiral(double radius, double angle, double yOff, double speed, int color, int scale, int age) {
        double px = this.m_20185_() + Math.cos(angle) * radius;
        double py = this.m_20186_() + yOff;
        double pz = this.m_20189_() + Math.sin(angle) * radius;
        double inX = this.m_20185_() - px;
        double inZ = this.m_20189_() - pz;
        double len = Math.max(0.001D, Math.sqrt(inX * inX + inZ * inZ));
        double s = (0.55D + this.f_19796_.m_188500_() * 0.3D) * speed;
        // mostly inward with a tangential swirl component
        double vx = inX / len * s * 0.65D - inZ / len * s * 0.35D;
        double vz = inZ / len * s * 0.65D + inX / len * s * 0.35D;
        double vy = (this.m_20186_() - py) * 0.05D + (this.f_19796_.m_188500_() - 0.5D) * 0.03D;
        smoke(px, py, pz, vx, vy, vz, color, scale, age);
    }

    /**
     * Layers the lingering visuals at different rates. Every tick, an outer ring of 12 rotates by
     * 0.35 rad per tick, and 4 tight particles circle the core. Every 2 ticks, an inner ring of 10
     * turns the other way; every 3 ticks, 8 drifting motes appear; every 4 ticks, a core puff
     * sized by strength plus 8 shell particles collapse inward. Every 5 ticks, 6 dust particles
     * fall inward.
     */
    private void blueAnchorParticles(int pt, float strength) {
        double base = pt * 0.35D;
        for (int i = 0; i < 12; i++) {
            blueSpiral(10.0D + this.f_19796_.m_188500_() * 1.5D, base + i / 12.0D * Math.PI * 2.0D,
                    (this.f_19796_.m_188500_() - 0.5D) * 4.0D, 1.1D, blueColor(i), 28, 20);
        }
        if (pt % 2 == 0) {
            for (int i = 0; i < 10; i++) {
                blueSpiral(7.5D + this.f_19796_.m_188500_() * 1.5D, -pt * 0.4D + i / 10.0D * Math.PI * 2.0D,
                        (this.f_19796_.m_188500_() - 0.5D) * 3.0D, 0.9D,
                        i % 2 == 0 ? 0xFF1133CC : 0xFF221199, 25, 18);
            }
        }
        if (pt % 3 == 0) {
            for (int i = 0; i < 8; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                double r = 3.0D + this.f_19796_.m_188500_() * 5.0D;
                double px = this.m_20185_() + Math.cos(a) * r;
                double py = this.m_20186_() + (this.f_19796_.m_188500_() - 0.4D) * 4.0D;
                double pz = this.m_20189_() + Math.sin(a) * r;
                double dx = this.m_20185_() - px;
                double dz = this.m_20189_() - pz;
                double len = Math.max(0.001D, Math.sqrt(dx * dx + dz * dz));
                smoke(px, py, pz, dx / len * 0.18D, -0.02D, dz / len * 0.18D, 0xB066AAFF, 22, 30);
            }
        }
        for (int i = 0; i < 4; i++) {
            double a = pt * 0.6D + i / 4.0D * Math.PI * 2.0D;
            double r = 0.6D + this.f_19796_.m_188500_() * 0.8D;
            double px = this.m_20185_() + Math.cos(a) * r;
            double py = this.m_20186_() + (this.f_19796_.m_188500_() - 0.5D);
            double pz = this.m_20189_() + Math.sin(a) * r;
            smoke(px, py, pz, -Math.sin(a) * 0.4D + (this.m_20185_() - px) * 0.3D,
                    (this.m_20186_() - py) * 0.2D, Math.cos(a) * 0.4D + (this.m_20189_() - pz) * 0.3D,
                    i % 2 == 0 ? 0xFFFFFFFF : 0xFFAADDFF, 20, 12);
        }
        if (pt % 4 == 0) {
            smoke(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D, 0xE0AADDFF, 45 + (int) (strength * 40.0F), 10);
            for (int i = 0; i < 8; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                double phi = Math.acos(2.0D * this.f_19796_.m_188500_() - 1.0D);
                double sx = this.m_20185_() + Math.sin(phi) * Math.cos(a) * 2.0D;
                double sy = this.m_20186_() + Math.cos(phi) * 1.4D;
                double sz = this.m_20189_() + Math.sin(phi) * Math.sin(a) * 2.0D;
                smoke(sx, sy, sz, (this.m_20185_() - sx) * 0.8D, (this.m_20186_() - sy) * 0.8D, (this.m_20189_() - sz) * 0.8D,
                        0xE066AAFF, 22, 10);
            }
        }
        if (pt % 5 == 0) {
            for (int i = 0; i < 6; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                double r = 5.0D + this.f_19796_.m_188500_() * 5.0D;
                double px = this.m_20185_() + Math.cos(a) * r;
                double py = this.m_20186_() + 1.0D + this.f_19796_.m_188500_() * 3.5D;
                double pz = this.m_20189_() + Math.sin(a) * r;
                double dx = this.m_20185_() - px;
                double dz = this.m_20189_() - pz;
                double len = Math.max(0.001D, Math.sqrt(dx * dx + dz * dz));
                Particles.spawnParticle(this.m_9236_(), Particles.Types.FALLING_DUST, px, py, pz, 1,
                        0.0D, 0.0D, 0.0D, dx / len * 0.25D, -0.05D, dz / len * 0.25D,
                        new int[] {i % 2 == 0 ? 0xFFAADDFF : 0xFF3366FF, 240, 22});
            }
        }
    }

    /**
     * Draws 22 particles along the line from the target's mid-height toward the orb, for t = 0 to
     * 21/22, so the last one stops short of the orb. Each moves 15% of its remaining distance
     * toward the orb.
     */
    private void blueTargetBeam(LivingEntity target) {
        Vec3 from = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        for (int i = 0; i < 22; i++) {
            double t = i / 22.0D;
            Vec3 p = from.m_165921_(this.m_20182_(), t);
            Vec3 v = this.m_20182_().m_82546_(p).m_82490_(0.15D);
            smoke(p.f_82479_, p.f_82480_, p.f_82481_, v.f_82479_, v.f_82480_, v.f_82481_,
                    i % 3 == 0 ? 0xFFFFFFFF : i % 3 == 1 ? 0xFFAADDFF : 0xFF66AAFF, 22, 12);
        }
    }

    /**
     * The pulse effect is an 80-particle shell 11–12.5 blocks out collapsing inward at 2.2–3.2,
     * three stacked centre puffs, 40 outward sparks, and a sound.
     */
    private void bluePulseVfx() {
        for (int i = 0; i < 80; i++) {
            double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double phi = Math.acos(2.0D * this.f_19796_.m_188500_() - 1.0D);
            double r = 11.0D + this.f_19796_.m_188500_() * 1.5D;
            double px = this.m_20185_() + Math.sin(phi) * Math.cos(a) * r;
            double py = this.m_20186_() + Math.cos(phi) * r * 0.7D;
            double pz = this.m_20189_() + Math.sin(phi) * Math.sin(a) * r;
            Vec3 in = new Vec3(this.m_20185_() - px, this.m_20186_() - py, this.m_20189_() - pz)
                    .m_82541_().m_82490_(2.2D + this.f_19796_.m_188500_());
            smoke(px, py, pz, in.f_82479_, in.f_82480_, in.f_82481_, blueColor(i), 32, 15);
        }
        smoke(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D, 0xFFFFFFFF, 110, 8);
        smoke(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D, 0xF0CCEEFF, 85, 12);
        smoke(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D, 0xE03366FF, 65, 18);
        for (int i = 0; i < 40; i++) {
            double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double phi = Math.acos(2.0D * this.f_19796_.m_188500_() - 1.0D);
            double s = 0.8D + this.f_19796_.m_188500_() * 0.5D;
            smoke(this.m_20185_(), this.m_20186_(), this.m_20189_(), Math.sin(phi) * Math.cos(a) * s,
                    Math.cos(phi) * s, Math.sin(phi) * Math.sin(a) * s,
                    i % 3 == 0 ? 0xC0AADDFF : i % 3 == 1 ? 0xC03366FF : 0xC01133CC, 25, 16);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.5F);
    }

    /**
     * The search area is a box inflated by radius, so callers that need a true sphere check the
     * distance again. The owner and dead entities are excluded.
     */
    private List<LivingEntity> targets(LivingEntity owner, double radius) {
        return this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius),
                entity -> entity != owner && entity.m_6084_());
    }

    /**
     * Zero or negative amounts are dropped. With an owner, the damage source comes from
     * ItemJutsu.causeJutsuDamage; without one, it falls back to a source from the level's own
     * damage sources.
     */
    private void damage(LivingEntity owner, LivingEntity target, float amount) {
        if (amount <= 0.0F) {
            return;
        }
        target.m_6469_(owner != null
                ? ItemJutsu.causeJutsuDamage(this, owner)
                : this.m_269291_().m_269425_(), amount);
    }

    /**
     * Restores the owner, the pulse count, the phase, the phase tick and the scale. Any missing
     * key reads as zero, so an old save resumes at phase 0 with a scale of 0 rather than the 0.15
     * default.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.ownerId = tag.m_128342_("Owner");
        }
        this.pulses = tag.m_128451_("Pulses");
        this.f_19804_.m_135381_(PHASE, tag.m_128451_("Phase"));
        this.f_19804_.m_135381_(PHASE_TICK, tag.m_128451_("PhaseTick"));
        this.f_19804_.m_135381_(SCALE, tag.m_128457_("Scale"));
    }

    /**
     * Only state that can change is written; the variant comes back from the entity type through
     * the constructor.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.m_128362_("Owner", this.ownerId);
        }
        tag.m_128405_("Pulses", this.pulses);
        tag.m_128405_("Phase", phase());
        tag.m_128405_("PhaseTick", phaseTick());
        tag.m_128350_("Scale", renderScale());
    }

    /**
     * Uses Forge's spawn packet so a custom entity class like this one spawns on the client.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
