/*
 * Moves a wave along its motion vector each update, stopping at the first block collider in its
 * path, and strikes living entities inside a capsule swept ahead of it while scattering
 * short-lived ShrineSlashEntity visuals. A single power value sets every tuning field through
 * configure, which both the casting constructor and the load method call, so saved data holds only
 * the caster id and power. The caster is looked up by UUID from the server level on every update.
 * If that lookup fails, the caster fails m_6084_ or the wave outlives maxLife, the wave removes
 * itself. hitTicks limits each target to one strike per game time value.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.item.ItemJutsu;

final class ShrineDismantleWaveEntity extends Entity {
    private UUID casterId;
    /**
     * These defaults equal configure(1): damage (4 + 1.2) * 1.6 = 8.32, radius 1.06, length 3.72,
     * maxLife 28 + 3 = 31, visualScale 1.12, density 0.88.
     */
    private float power = 1F;
    private float damage = 8.32F;
    private float radius = 1.06F;
    private float length = 3.72F;
    private float visualScale = 1.12F;
    private float density = 0.88F;
    private int maxLife = 31;
    /**
     * Maps a target's m_19879_ value to the game time of its last strike.
     */
    private final Map<Integer, Long> hitTicks = new HashMap<>();

    ShrineDismantleWaveEntity(EntityType<? extends ShrineDismantleWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Stores only the caster's UUID, so the owner is resolved again on each update. Position and
     * motion are not set here, and a zero motion vector means the wave never strikes.
     */
    ShrineDismantleWaveEntity(Level level, LivingEntity caster, float power) {
        this(GilgameshExpansionEntities.SHRINE_DISMANTLE_WAVE.get(), level);
        this.casterId = caster.m_20148_();
        configure(power);
    }

    /**
     * Every value is linear in power. For example, power 2 gives damage (4 + 2.4) * 1.6 = 10.24,
     * radius 1.22, length 4.04, maxLife 28 + floor(6) = 34, visualScale 1.34 and density 0.96.
     */
    void configure(float power) {
        this.power = power;
        this.damage = (4F + power * 1.20F) * 1.60F;
        this.radius = 0.90F + power * 0.16F;
        this.length = 3.40F + power * 0.32F;
        this.maxLife = 28 + (int) Math.floor(power * 3F);
        this.visualScale = 0.90F + power * 0.22F;
        this.density = 0.80F + power * 0.08F;
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Yields null unless the level is a ServerLevel, an id is set and the entity found for that id
     * is a LivingEntity.
     */
    private LivingEntity caster() {
        return this.m_9236_() instanceof ServerLevel serverLevel && casterId != null
                && serverLevel.m_8791_(casterId) instanceof LivingEntity living
                        ? living
                        : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The ServerLevel casts further down depend on owner being non-null, which caster() only
        // allows on a ServerLevel.
        if (m_9236_().f_46443_) {
            return;
        }

        LivingEntity owner = caster();

        // Removal waits until the counter exceeds maxLife, so with maxLife 31 the wave still acts
        // at counter value 31.
        if (owner == null
                || !owner.m_6084_()
                || f_19797_ > maxLife) {
            m_146870_();
            return;
        }

        Vec3 start = m_20182_();
        Vec3 end = start.m_82549_(m_20184_());

        // Traces from the current position to the next one against block collision shapes,
        // ignoring fluids. On a hit, the wave snaps to the hit point and removes itself without
        // striking on that update.
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));

        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_146884_(hit.m_82450_());
            m_146870_();
            return;
        }

        // Position advances before hit(), so the strike sweep starts from the new position.
        m_146884_(end);

        hit(owner);
        visuals();

        // At counter value 1 the SHRINE_DISMANTLE sound plays at full volume. After that, every
        // fourth value plays f_12317_ at volume 0.3 with pitch 0.9 to 1.1.
        if (f_19797_ == 1) {
            ((ServerLevel) m_9236_()).m_5594_(
                    null,
                    m_20183_(),
                    GilgameshExpansionSounds.SHRINE_DISMANTLE.get(),
                    SoundSource.PLAYERS,
                    1F,
                    1F);
        } else if (f_19797_ % 4 == 0) {
            ((ServerLevel) m_9236_()).m_5594_(
                    null,
                    m_20183_(),
                    SoundEvents.f_12317_,
                    SoundSource.PLAYERS,
                    0.3F,
                    0.9F + f_19796_.m_188501_() * 0.2F);
        }
    }

    private void hit(LivingEntity owner) {
        Vec3 motion = m_20184_();

        // A near-zero motion has no direction to normalise, so nothing is struck.
        if (motion.m_82556_() < 0.0001) {
            return;
        }

        Vec3 dir = motion.m_82541_();
        // The sweep runs from mid-height of the wave to length blocks along the motion direction.
        Vec3 from = m_20182_().m_82520_(0, m_20206_() * 0.5, 0);
        Vec3 to = from.m_82549_(dir.m_82490_(length));

        // Inflating by radius and then expanding by dir * length gives a coarse box around the
        // whole sweep. The precise distance test below filters the candidates.
        AABB box = m_20191_()
                .m_82400_(radius)
                .m_82369_(dir.m_82490_(length));

        long now = m_9236_().m_46467_();

        for (LivingEntity living : m_9236_().m_6443_(
                LivingEntity.class,
                box,
                entity -> entity != owner
                        && entity.m_6084_()
                        && ItemJutsu.canTarget(entity))) {

            Vec3 point = living.m_20191_().m_82399_();
            Vec3 axis = to.m_82546_(from);

            // Project the target centre onto the sweep segment, slightly overshooting both ends
            double distance = point.m_82546_(from).m_82526_(axis)
                    / axis.m_82556_();

            distance = Math.max(-0.10, Math.min(1.10, distance));

            // Example: with length 3.72, a target centre 5 blocks ahead projects to about 1.34, is
            // clamped to 1.10, and is compared against the point about 4.09 blocks ahead.
            Vec3 closest = from.m_82549_(axis.m_82490_(distance));
            // Reach adds 0.6 of the target's m_20205_ to radius, so radius 1.06 and width 0.6 give
            // 1.42. Squared distances are compared, which avoids a square root.
            double reach = radius + living.m_20205_() * 0.60;

            if (!(point.m_82557_(closest) <= reach * reach)) {
                continue;
            }

            // At most one hit per target per game tick
            if (hitTicks.getOrDefault(
                    living.m_19879_(),
                    -1L) == now) {
                continue;
            }

            // The time is recorded before damage is applied, so a second overlapping sweep in the
            // same tick skips this target.
            hitTicks.put(living.m_19879_(), now);

            // Players take the full damage while all other targets are capped at 20. For example,
            // power 10 gives (4 + 12) * 1.6 = 25.6, but a non-player takes 20.
            float amount = living instanceof Player ? damage : Math.min(damage, 20F);

            living.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), amount);

            living.f_19802_ = 0;
        }
    }

    private void visuals() {
        Vec3 forward = m_20184_().m_82541_();
        // Builds a frame from forward, side and up. When motion is vertical the cross product with
        // world up vanishes, so the x axis is used as side instead.
        Vec3 side = forward.m_82537_(new Vec3(0, 1, 0));

        if (side.m_82556_() < 0.0001) {
            side = new Vec3(1, 0, 0);
        } else {
            side = side.m_82541_();
        }

        Vec3 up = side.m_82537_(forward).m_82541_();
        // Density 0.88 gives 4 + floor(2.64) = 6 slashes per update.
        int slashCount = 4 + (int) Math.floor(density * 3F);

        for (int i = 0; i < slashCount; i++) {
            // About one slash in three uses the star style with frames 0 to 5. The rest use frames
            // 0 to 6.
            boolean star = f_19796_.m_188503_(3) == 0;
            int frame = f_19796_.m_188503_(star ? 6 : 7);

            // Star quads are roughly square at 0.9 to 1.7 times visualScale. The others are strips
            // 2.0 to 4.4 wide and 0.18 to 0.48 tall.
            float width = visualScale * (star ? 0.90F + f_19796_.m_188501_() * 0.80F : 2.00F + f_19796_.m_188501_() * 2.40F);

            float height = visualScale * (star ? 0.90F + f_19796_.m_188501_() * 0.80F : 0.18F + f_19796_.m_188501_() * 0.30F);

            // The offset spreads up to 1.2 * radius to each side and from -0.455 to +0.845 times
            // radius vertically, which biases it upward. It also reaches anywhere from 0 to length
            // ahead.
            Vec3 offset = side.m_82490_((f_19796_.m_188500_() - 0.5) * radius * 2.40)
                    .m_82549_(up.m_82490_((f_19796_.m_188500_() - 0.35) * radius * 1.30))
                    .m_82549_(forward.m_82490_(f_19796_.m_188500_() * length));

            // Dismantle slashes always pass cleave false, a random roll from 0 to 360 and a
            // lifetime of 5 to 8.
            ShrineSlashEntity slash = new ShrineSlashEntity(
                    m_9236_(),
                    false,
                    frame,
                    star ? 1 : 0,
                    width,
                    height,
                    f_19796_.m_188501_() * 360F,
                    5 + f_19796_.m_188503_(4));

            slash.m_146884_(
                    m_20182_()
                            .m_82520_(0, 0.20, 0)
                            .m_82549_(offset));

            // Gives a slow drift of mostly 0.025 per update forward, with a small sideways and
            // vertical jitter.
            slash.m_20256_(
                    forward.m_82490_(0.025)
                            .m_82549_(side.m_82490_((f_19796_.m_188500_() - 0.5) * 0.025))
                            .m_82549_(up.m_82490_((f_19796_.m_188500_() - 0.5) * 0.015)));

            m_9236_().m_7967_(slash);
        }
    }

    /**
     * Only caster and power are written, because load rebuilds every other field through
     * configure.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        if (casterId != null) {
            tag.m_128362_("Caster", casterId);
        }

        tag.m_128350_("Power", power);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Caster")) {
            casterId = tag.m_128342_("Caster");
        }

        // A stored power that reads as 0 yields base values: damage 6.4, radius 0.9, length 3.4
        // and maxLife 28.
        configure(tag.m_128457_("Power"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
