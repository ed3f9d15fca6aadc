/*
 * Launches a small projectile that can lock onto a living target picked at cast time, curve toward
 * it, then deal damage and explode on impact. findLockTarget picks the target: first whatever the
 * shooter looks straight at, otherwise the best-scoring valid entity inside a cone along the look
 * that is not hidden behind the first block. isValidLockTarget screens out the shooter, allies,
 * and clones or golems the shooter summoned. The lock is kept both as a reference and as a UUID,
 * so getTarget can recover it after saved data is read. On the server, each m_8119_ call steers
 * before moving, and the orb removes itself once ticksInAir passes 100.
 */
package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityTenseiganOrbs extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
    private static final String TARGET_UUID_KEY = "TenseiganOrbTargetUUID";
    /**
     * The search reaches 64 blocks from the eye. LOCK_INFLATE widens the direct-look test and the
     * search box by 2.5 and sets the smallest cone half-width.
     */
    private static final double LOCK_RANGE = 64.0D;
    private static final double LOCK_INFLATE = 2.5D;

    /**
     * Only targetUuid is saved. target is a cached reference that getTarget re-checks and
     * re-resolves.
     */
    private UUID targetUuid;
    private LivingEntity target;

    public EntityTenseiganOrbs(EntityType<? extends EntityTenseiganOrbs> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.setOGSize(1.0F, 1.0F);
        this.setEntityScale(0.5F);
        this.maxInGroundTime = 0;
    }

    public EntityTenseiganOrbs(Level level) {
        this(ModEntities.TENSEIGAN_ORBS.get(), level);
    }

    /**
     * Does its own lock search. The Jutsu callback calls findLockTarget itself and uses the
     * two-argument constructor so it can aim at the same target.
     */
    public EntityTenseiganOrbs(LivingEntity shooter) {
        this(shooter, findLockTarget(shooter));
    }

    public EntityTenseiganOrbs(LivingEntity shooter, @Nullable LivingEntity target) {
        this(ModEntities.TENSEIGAN_ORBS.get(), shooter.m_9236_());
        // Must be set before setTarget, because a null shooter makes every target invalid.
        this.shootingEntity = shooter;
        this.setTarget(target);

        // spawn at a random angle within 60 degrees around the look direction
        final Vec3 look = shooter.m_20252_(1.0F).m_82524_((this.f_19796_.m_188501_() - 0.5F) * 1.0471976F);
        // The random factor lies in [-0.5, 0.5), so the offset runs from -30 to just under +30
        // degrees. The unit look vector places the orb about one block out, 1.2 above the
        // shooter's y.
        this.m_7678_(
            shooter.m_20185_() + look.f_82479_,
            shooter.m_20186_() + 1.2D + look.f_82480_,
            shooter.m_20189_() + look.f_82481_,
            shooter.m_146908_(),
            shooter.m_146909_());
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.TENSEIGAN;
    }

    /**
     * Keeps a target only if it passes isValidLockTarget now; otherwise both fields are cleared,
     * so an invalid target is never saved.
     */
    private void setTarget(@Nullable LivingEntity target) {
        if (isValidLockTarget(this.shootingEntity, target)) {
            this.target = target;
            this.targetUuid = target.m_20148_();
        }
        else {
            this.target = null;
            this.targetUuid = null;
        }
    }

    /**
     * Returns the cached target while it is still valid; otherwise drops it and looks the UUID up,
     * caching the entity if it is valid. The UUID stays even when the lookup fails, so a target
     * that reappears in the level can be picked up again.
     */
    @Nullable
    private LivingEntity getTarget() {
        if (isValidLockTarget(this.shootingEntity, this.target))
            return this.target;

        this.target = null;
        if (this.targetUuid != null) {
            final Entity entity = ProcedureUtils.getEntityFromUUID(this.m_9236_(), this.targetUuid);
            if (entity instanceof LivingEntity living && isValidLockTarget(this.shootingEntity, living)) {
                this.target = living;
                return living;
            }
        }
        return null;
    }

    /**
     * Rejects a null shooter or target, the shooter itself, anything ItemJutsu.canTarget refuses,
     * and allied pairs checked both ways. An EntityKageBunshin.EC or EntityEarthGolem.EC is
     * refused only when its summoner is the shooter; one with no summoner stays valid.
     */
    private static boolean isValidLockTarget(@Nullable LivingEntity shooter, @Nullable LivingEntity target) {
        if (shooter == null || target == null || target == shooter || !ItemJutsu.canTarget(target))
            return false;
        if (target.m_7307_(shooter) || shooter.m_7307_(target))
            return false;

        if (target instanceof EntityKageBunshin.EC clone) {
            final LivingEntity owner = clone.getSummoner();
            return owner == null || !owner.equals(shooter);
        }
        if (target instanceof EntityEarthGolem.EC golem) {
            final LivingEntity owner = golem.getSummoner();
            return owner == null || !owner.equals(shooter);
        }
        return true;
    }

    /**
     * Clips a ray up to 64 blocks against block colliders to learn how far the shooter can see. A
     * miss gives a squared limit of 64² = 4096; a hit 10 blocks away gives 100 + 1 = 101. A valid
     * direct look target within that limit wins. Otherwise every valid living entity in the
     * shooter's box, swept 64 blocks along the look and grown by 2.5, is scored.
     */
    @Nullable
    private static LivingEntity findLockTarget(LivingEntity shooter) {
        final Vec3 eye = shooter.m_20299_(1.0F);
        final Vec3 look = shooter.m_20252_(1.0F).m_82541_();
        final Vec3 end = eye.m_82549_(look.m_82490_(LOCK_RANGE));
        final HitResult blockHit = shooter.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        final double maxVisibleDistanceSqr = blockHit.m_6662_() == HitResult.Type.MISS ? LOCK_RANGE * LOCK_RANGE : eye.m_82557_(blockHit.m_82450_()) + 1.0D;

        final LivingEntity direct = ProcedureUtils.livingEntityLookingAt(shooter, LOCK_RANGE, LOCK_INFLATE, EntityTenseiganOrbs.class);
        if (isValidLockTarget(shooter, direct) && isVisibleBeforeBlock(eye, direct, maxVisibleDistanceSqr))
            return direct;

        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (final LivingEntity living : shooter.m_9236_().m_6443_(LivingEntity.class, shooter.m_20191_().m_82369_(look.m_82490_(LOCK_RANGE)).m_82400_(LOCK_INFLATE),
                target -> isValidLockTarget(shooter, target))) {
            if (!isVisibleBeforeBlock(eye, living, maxVisibleDistanceSqr))
                continue;

            final Vec3 center = living.m_20299_(1.0F);
            final Vec3 toTarget = center.m_82546_(eye);
            final double distance = toTarget.m_82553_();
            if (distance <= 0.001D || distance > LOCK_RANGE)
                continue;

            final double dot = look.m_82526_(toTarget.m_82541_());
            // The cone half-angle is atan(max(2.5, 0.6 × width) / distance), so a normal-width
            // target 10 blocks away may sit about 14° off the look (cos ≈ 0.970), and the cone
            // narrows with distance.
            final double allowed = Math.cos(Math.atan2(Math.max(LOCK_INFLATE, living.m_20205_() * 0.6D), distance));
            if (dot < allowed)
                continue;

            // prefer near targets close to the look direction
            final double score = distance * (1.0D + (1.0D - dot) * 12.0D);
            // A target 20 blocks out dead ahead scores 20, while one 10 blocks out with dot 0.97
            // scores 10 × 1.36 = 13.6 and wins.
            if (score < bestScore) {
                bestScore = score;
                best = living;
            }
        }
        return best;
    }

    /**
     * A target counts as visible when its eye point is within the block limit, or when the ray
     * from the eye to that point enters its box, grown by 0.35, before the limit, so a target
     * partly behind the hit block can still lock. If the ray never meets the box, the eye-point
     * distance decides.
     */
    private static boolean isVisibleBeforeBlock(Vec3 eye, LivingEntity target, double maxVisibleDistanceSqr) {
        final AABB box = target.m_20191_().m_82400_(0.35D);
        final Vec3 center = target.m_20299_(1.0F);
        final double distanceSqr = eye.m_82557_(center);
        if (distanceSqr <= maxVisibleDistanceSqr)
            return true;

        return box.m_82371_(eye, center).map(eye::m_82557_).orElse(distanceSqr) <= maxVisibleDistanceSqr;
    }

    /**
     * Blends 60% of the current heading with 40% of the direction toward the target's eye point,
     * measured from the orb's mid-height, and reshoots at 0.95, so the orb turns gradually. With
     * no motion it aims straight at the target. It does nothing without a valid target or when the
     * orb already sits on the target point.
     */
    private void steerTowardTarget() {
        final LivingEntity locked = this.getTarget();
        if (locked == null)
            return;

        final Vec3 from = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        final Vec3 to = locked.m_20299_(1.0F).m_82546_(from);
        if (to.m_82556_() <= 1.0E-6D)
            return;

        Vec3 desired = to.m_82541_();
        final Vec3 current = this.m_20184_();
        if (current.m_82556_() > 1.0E-6D) {
            desired = current.m_82541_().m_82490_(0.6D).m_82549_(desired.m_82490_(0.4D)).m_82541_();
        }
        this.shootPrecise(desired.f_82479_, desired.f_82480_, desired.f_82481_, 0.95F);
    }

    /**
     * Runs on the server only. Hits on the shooter or another orb are ignored, so a volley does
     * not set itself off. A living direct hit loses 1 chakra and takes 30 jutsu damage. Then comes
     * an explosion of strength 5 at the hit point, and 30 damage to each living entity in the
     * size-6 box around it, except the shooter and the direct target, so nobody is hit twice.
     * f_19802_ is zeroed before each damage call.
     */
    @Override
    protected void onImpact(HitResult result) {
        if (this.m_9236_().m_5776_())
            return;

        final Entity direct = result instanceof EntityHitResult e ? e.m_82443_() : null;
        if (direct != null && (direct == this.shootingEntity || direct instanceof EntityTenseiganOrbs))
            return;

        final Vec3 hit = result.m_82450_();
        if (direct instanceof LivingEntity living) {
            Chakra.pathway(living).consume(1.0F);
            living.f_19802_ = 0;
            living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 30.0F);
        }

        this.m_9236_().m_255391_(this.shootingEntity, hit.f_82479_, hit.f_82480_, hit.f_82481_, 5.0F, false,
            ProcedureUtils.jutsuExplosionInteraction(this.m_9236_(), this.shootingEntity));

        final AABB aoe = AABB.m_165882_(hit, 6.0D, 6.0D, 6.0D);
        for (final LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, aoe,
                target -> target.m_6084_() && target != this.shootingEntity && target != direct)) {
            victim.f_19802_ = 0;
            victim.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 30.0F);
        }

        this.m_146870_();
    }

    @Override
    public void renderParticles() {
    }

    @Override
    public void m_8119_() {
        // Steering runs on the server only and comes before super.m_8119_.
        if (!this.m_9236_().m_5776_())
            this.steerTowardTarget();

        super.m_8119_();

        // Plays the throw sound once, when f_19797_ is 5, at volume 0.1 and a random pitch from
        // 0.5 up to 1.1.
        if (this.f_19797_ == 5) {
            final SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:throwpunch"));
            if (s != null)
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), s, SoundSource.NEUTRAL, 0.1F, this.f_19796_.m_188501_() * 0.6F + 0.5F);
        }

        if (!this.m_9236_().m_5776_() && this.ticksInAir > 100)
            this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        // Only the UUID is restored here; target stays null until getTarget resolves it.
        super.m_7378_(compound);
        if (compound.m_128403_(TARGET_UUID_KEY))
            this.targetUuid = compound.m_128342_(TARGET_UUID_KEY);
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        if (this.targetUuid != null)
            compound.m_128362_(TARGET_UUID_KEY, this.targetUuid);
    }

    /**
     * Finds the lock target once and hands it to the orb, then aims from the orb's mid-height at
     * the target's eye point. It falls back to the caster's look when there is no target or the
     * two points coincide, and shoots at speed 0.95 with no inaccuracy.
     */
    public static class Jutsu implements ItemJutsu.IJutsuCallback {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            final LivingEntity target = EntityTenseiganOrbs.findLockTarget(entity);
            final EntityTenseiganOrbs orb = new EntityTenseiganOrbs(entity, target);
            Vec3 direction = entity.m_20252_(1.0F);
            if (target != null) {
                final Vec3 toTarget = target.m_20299_(1.0F).m_82546_(orb.m_20182_().m_82520_(0.0D, orb.m_20206_() * 0.5D, 0.0D));
                if (toTarget.m_82556_() > 1.0E-6D)
                    direction = toTarget.m_82541_();
            }
            orb.shoot(direction.f_82479_, direction.f_82480_, direction.f_82481_, 0.95F, 0.0F, true);
            entity.m_9236_().m_7967_(orb);
            return true;
        }
    }
}
