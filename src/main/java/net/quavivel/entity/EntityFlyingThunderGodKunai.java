/*
 * A thrown projectile built on AbstractArrow that moves its throwing player to the place it
 * strikes. On the server, each m_8119_ first sweeps this tick's motion with findSweptImpact. A hit
 * from that sweep, or from the inherited m_5790_ and m_8060_ callbacks, goes to resolveImpact, and
 * the resolvedImpact flag lets it act only once. resolveImpact picks a spot beside the struck
 * entity or block face and searches nearby for room the player fits in, using
 * findSafeTeleportPosition and isTeleportPositionSafe. It then plays effects at both ends and
 * discards the projectile. A projectile whose owner is not a ServerPlayer, or that outlives
 * MAX_LIFE ticks, is discarded without effect.
 */
package net.quavivel.entity;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityFlyingThunderGodKunai extends AbstractArrow implements ItemJutsu.IJutsu {
    /**
     * Age limit in ticks, compared with f_19797_; once past it, the projectile is discarded on the
     * server without moving anyone.
     */
    private static final int MAX_LIFE = 80;
    /**
     * Set by the first resolveImpact call, so the swept check and the inherited hit callbacks
     * cannot move the owner twice.
     */
    private boolean resolvedImpact;

    public EntityFlyingThunderGodKunai(EntityType<? extends EntityFlyingThunderGodKunai> type, Level level) {
        super(type, level);
        // Both constructors disallow pickup and pass true to m_20242_; m_8119_ passes it again on
        // every tick, so the flag stays set even if something else clears it.
        this.f_36705_ = Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    public EntityFlyingThunderGodKunai(LivingEntity shooter, Level level) {
        super(ModEntities.FLYING_THUNDER_GOD_KUNAI_PROJECTILE.get(), shooter, level);
        this.f_36705_ = Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.NINJUTSU;
    }

    /**
     * The item this projectile stands for; getRenderItem exposes it publicly, because this method
     * is protected.
     */
    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(ModItems.KUNAI_HIRAISHIN.get());
    }

    public ItemStack getRenderItem() {
        return this.m_7941_();
    }

    /**
     * Adds an owner exclusion on top of the superclass rules; findSweptImpact applies the same
     * exclusion in its own filter.
     */
    @Override
    protected boolean m_5603_(Entity entity) {
        Entity owner = this.m_19749_();
        return entity != owner && super.m_5603_(entity);
    }

    @Override
    public void m_8119_() {
        this.m_20242_(true);

        // On the server, before any impact is resolved, a lost ServerPlayer owner or too great an
        // age ends the projectile at once. A hit found along this tick's motion is acted on here,
        // and the return skips the inherited movement step for that tick.
        if (!this.m_9236_().m_5776_() && !this.resolvedImpact) {
            if (!(this.m_19749_() instanceof ServerPlayer) || this.f_19797_ > MAX_LIFE) {
                this.m_146870_();
                return;
            }

            HitResult precise = this.findSweptImpact();
            if (precise != null && precise.m_6662_() != HitResult.Type.MISS) {
                this.resolveImpact(precise);
                return;
            }
        }

        // Reached on the client, after an impact was resolved, or when the sweep found no hit.
        super.m_8119_();

        // The age check is repeated after the inherited step, so a server-side projectile that
        // reached this point is still removed once f_19797_ exceeds MAX_LIFE.
        if (!this.m_9236_().m_5776_() && this.f_19797_ > MAX_LIFE) {
            this.m_146870_();
        }
    }

    /**
     * Both inherited hit callbacks defer to resolveImpact, which ignores every call after the
     * first.
     */
    @Override
    protected void m_5790_(EntityHitResult result) {
        this.resolveImpact(result);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        this.resolveImpact(result);
    }

    // Finds the nearest block or entity hit along this tick's motion.
    @Nullable
    private HitResult findSweptImpact() {
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        // A squared speed under 1.0E-7 counts as standing still; null then makes m_8119_ fall
        // through to the inherited step.
        if (motion.m_82556_() < 1.0E-7D) {
            return null;
        }

        Vec3 to = from.m_82549_(motion);
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Squared distance to the block hit, or Double.MAX_VALUE on a miss, so any entity hit
        // beats having no block hit.
        double nearest = blockHit.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : from.m_82557_(blockHit.m_82450_());
        HitResult best = blockHit.m_6662_() == HitResult.Type.MISS ? null : blockHit;

        Entity owner = this.m_19749_();
        // Broad pass: the projectile's box is stretched by this tick's motion and grown 0.75 each
        // way before each candidate is clipped exactly.
        AABB swept = this.m_20191_().m_82369_(motion).m_82400_(0.75D);
        for (Entity candidate : this.m_9236_().m_6249_(this, swept, entity ->
                entity != owner && entity.m_6084_() && !entity.m_5833_() && (entity.m_6087_() || entity instanceof LivingEntity))) {
            // Each candidate box is grown by 0.45 before the from-to segment is clipped against
            // it. If the clip yields nothing but the segment starts inside the box, the start
            // point is used, which gives distance zero.
            AABB box = candidate.m_20191_().m_82400_(0.45D);
            Optional<Vec3> clip = box.m_82371_(from, to);
            if (clip.isEmpty() && box.m_82390_(from)) {
                clip = Optional.of(from);
            }

            if (clip.isPresent()) {
                double distance = from.m_82557_(clip.get());
                // Strict less-than keeps the block hit on a tie, and the first entity found at
                // equal distance. For example, a block at squared distance 4.0 and an entity at
                // 2.25: the entity wins.
                if (distance < nearest) {
                    nearest = distance;
                    best = new EntityHitResult(candidate, clip.get());
                }
            }
        }

        return best;
    }

    /**
     * Runs only on the server and acts only once: the flag is set before the move, so later
     * callbacks return early. The projectile is discarded even when the owner is no longer a
     * ServerPlayer.
     */
    private void resolveImpact(HitResult result) {
        if (this.resolvedImpact || this.m_9236_().m_5776_()) {
            return;
        }

        this.resolvedImpact = true;
        if (this.m_19749_() instanceof ServerPlayer player) {
            ServerLevel level = player.m_284548_();
            Vec3 preferred = this.preferredTeleportPosition(player, result);
            // If no nearby free space is found, the unchecked preferred spot is used anyway.
            Vec3 destination = this.findSafeTeleportPosition(player, preferred).orElse(preferred);

            // Effects play at the start before the move and at the destination after it. f_19789_
            // is zeroed before m_9774_ moves the player, which keeps the current yaw and pitch.
            this.playTeleportEffects(level, player.m_20182_(), player);
            ProcedureUtils.setUntargetable(player, 5);
            player.f_19789_ = 0.0F;
            player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), player.m_146909_());
            this.playTeleportEffects(level, destination, player);
        }

        this.m_146870_();
    }

    /**
     * For an entity hit, the player is placed on the horizontal line from the target toward the
     * player, at the target's feet height. The distance is half of both widths plus 0.35, but at
     * least 0.9; for example, two 0.6-wide bodies give 0.3 + 0.3 + 0.35 = 0.95.
     */
    private Vec3 preferredTeleportPosition(ServerPlayer player, HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            Entity target = entityHit.m_82443_();
            Vec3 away = player.m_20182_().m_82546_(target.m_20182_());
            // When player and target almost share a horizontal position the direction is
            // undefined, so the reverse of the player's look vector is used instead.
            if (away.m_165925_() < 1.0E-5D) {
                away = player.m_20154_().m_82490_(-1.0D);
            }

            away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
            double distance = Math.max(0.9D, target.m_20205_() * 0.5D + player.m_20205_() * 0.5D + 0.35D);
            return new Vec3(target.m_20185_() + away.f_82479_ * distance, target.m_20186_(), target.m_20189_() + away.f_82481_ * distance);
        }

        // Top face: stand 0.05 above the hit point. Bottom face: place the feet the full body
        // height plus 0.05 below it. Side face: step out along the face normal by half the width
        // plus 0.22, for example 0.52 for a 0.6-wide player.
        if (result instanceof BlockHitResult blockHit) {
            Direction direction = blockHit.m_82434_();
            Vec3 normal = Vec3.m_82528_(direction.m_122436_());
            double sideOffset = player.m_20205_() * 0.5D + 0.22D;
            Vec3 hit = blockHit.m_82450_();
            if (direction == Direction.UP) {
                return new Vec3(hit.f_82479_, hit.f_82480_ + 0.05D, hit.f_82481_);
            }
            if (direction == Direction.DOWN) {
                return new Vec3(hit.f_82479_, hit.f_82480_ - player.m_20206_() - 0.05D, hit.f_82481_);
            }
            return hit.m_82549_(normal.m_82490_(sideOffset));
        }

        // Any other hit type falls back to its raw location.
        return result.m_82450_();
    }

    // Searches height offsets and rings of eight points around the preferred spot for a free space.
    private Optional<Vec3> findSafeTeleportPosition(ServerPlayer player, Vec3 preferred) {
        // Heights are tried in the listed order, so a level spot beats a raised one. At each
        // height the centre is tried first, then rings of growing radius with eight points 45
        // degrees apart. The first safe point wins, after at most 8 × (1 + 4 × 8) = 264 checks.
        double[] yOffsets = new double[] {0.0D, 0.5D, 1.0D, -0.5D, -1.0D, 1.5D, -1.5D, 2.0D};
        double[] radii = new double[] {0.0D, 0.45D, 0.9D, 1.35D, 1.8D};

        for (double yOffset : yOffsets) {
            for (double radius : radii) {
                if (radius == 0.0D) {
                    Vec3 pos = new Vec3(preferred.f_82479_, preferred.f_82480_ + yOffset, preferred.f_82481_);
                    if (this.isTeleportPositionSafe(player, pos)) {
                        return Optional.of(pos);
                    }
                    continue;
                }
                for (int i = 0; i < 8; i++) {
                    double angle = (Math.PI * 0.25D) * i;
                    Vec3 pos = new Vec3(
                            preferred.f_82479_ + Mth.m_14089_((float) angle) * radius,
                            preferred.f_82480_ + yOffset,
                            preferred.f_82481_ + Mth.m_14031_((float) angle) * radius);
                    if (this.isTeleportPositionSafe(player, pos)) {
                        return Optional.of(pos);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Accepted only when feet and head stay between m_141937_ and m_151558_, the block at pos lies
     * within m_6857_, and a box of the player's height, at least 0.6 wide and centred on pos,
     * passes m_45756_.
     */
    private boolean isTeleportPositionSafe(ServerPlayer player, Vec3 pos) {
        ServerLevel level = player.m_284548_();
        if (pos.f_82480_ < level.m_141937_() || pos.f_82480_ > level.m_151558_() - player.m_20206_()) {
            return false;
        }

        BlockPos blockPos = BlockPos.m_274446_(pos);
        if (!level.m_6857_().m_61937_(blockPos)) {
            return false;
        }

        double halfWidth = Math.max(0.3D, player.m_20205_() * 0.5D);
        AABB box = new AABB(
                pos.f_82479_ - halfWidth, pos.f_82480_, pos.f_82481_ - halfWidth,
                pos.f_82479_ + halfWidth, pos.f_82480_ + player.m_20206_(), pos.f_82481_ + halfWidth);
        return level.m_45756_(player, box);
    }

    /**
     * Plays the sound at pos, plus bursts of 36 and 18 particles centred 1.0 and 0.8 above it.
     */
    private void playTeleportEffects(ServerLevel level, Vec3 pos, ServerPlayer player) {
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.FLYING_THUNDER_GOD.get(), SoundSource.PLAYERS, 0.42F, 1.0F);
        level.m_8767_(ParticleTypes.f_123760_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 36, 0.35D, 0.55D, 0.35D, 0.08D);
        level.m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, 18, 0.25D, 0.35D, 0.25D, 0.02D);
    }

    /**
     * Uses the Forge spawning packet, so clients create this entity type.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
