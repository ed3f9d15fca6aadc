/*
 * A charged ninjutsu projectile that runs in two phases. For its first 20 updates it stays beside
 * the owner's hand. It then launches along the owner's look direction and moves by its own
 * velocity, checking each update for a hit. On a hit it freezes at the hit point and counts IMPACT
 * upward. Every third count the server damages and knocks back nearby living entities and breaks a
 * growing sphere of blocks, and the entity is discarded at count 24. The synced DAI flag selects
 * the larger variant throughout, and both values plus the impact point are kept in save data.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.system.NarutoAdminSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.item.ItemJutsu;

public final class MenmaRasenringuEntity extends Projectile implements ItemJutsu.IJutsu
{
    /**
     * Both values are synced so that either side can compute scale(). An IMPACT of 0 means the
     * projectile has not hit anything yet.
     */
    private static final EntityDataAccessor<Boolean> DAI = SynchedEntityData.m_135353_(MenmaRasenringuEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> IMPACT = SynchedEntityData.m_135353_(MenmaRasenringuEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Centre for block breaking. It stays null until a hit and is not synced, so it exists only on
     * the side that detected the hit or after a load.
     */
    private Vec3 impact;

    public MenmaRasenringuEntity(EntityType<? extends MenmaRasenringuEntity> type, Level level)
    {
        super(type, level);
        this.f_19794_ = true;
    }

    public MenmaRasenringuEntity(Level level, LivingEntity owner, boolean dai)
    {
        this(V6Entities.MENMA_RASENRINGU.get(), level);
        this.m_5602_(owner);
        this.f_19804_.m_135381_(DAI, dai);
        this.placeAtHand(owner);
    }

    public boolean dai()
    {
        return this.f_19804_.m_135370_(DAI);
    }

    public int impactTicks()
    {
        return this.f_19804_.m_135370_(IMPACT);
    }

    /**
     * Before impact the size grows over the first 20 updates: a normal ring at f_19797_ 9 gives
     * 1.45 * 10/20 = 0.725. After impact it grows by up to 150%: at count 12 it is 1.45 * 2 = 2.9,
     * and from count 18 on it stays at 1.45 * 2.5 = 3.625.
     */
    public float scale()
    {
        float base = this.dai() ? 3.6F : 1.45F;
        return this.impactTicks() > 0 ? base * (1.0F + Math.min(1.5F, this.impactTicks() / 12.0F)) : base * Math.min(1.0F, (this.f_19797_ + 1) / 20.0F);
    }

    protected void m_8097_()
    {
        this.f_19804_.m_135372_(DAI, false);
        this.f_19804_.m_135372_(IMPACT, 0);
    }

    public ItemJutsu.JutsuEnum.Type getJutsuType()
    {
        return ItemJutsu.JutsuEnum.Type.NINJUTSU;
    }

    private void placeAtHand(LivingEntity owner)
    {
        Vec3 look = owner.m_20154_();
        // Horizontal vector perpendicular to the look direction. For example, looking along +x
        // gives (0, 0, 1), which shifts the spawn 0.35 blocks to that side.
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_).m_82541_();
        this.m_6034_(owner.m_20185_() + look.f_82479_ * 0.8D + right.f_82479_ * 0.35D, owner.m_20188_() - 0.3D + look.f_82480_ * 0.45D, owner.m_20189_() + look.f_82481_ * 0.8D + right.f_82481_ * 0.35D);
    }

    public void m_8119_()
    {
        super.m_8119_();
        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;

        if (this.impactTicks() > 0)
        {
            this.m_20256_(Vec3.f_82478_);

            if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel server)
            {
                // Only the server advances the count; clients read the synced value.
                int next = this.impactTicks() + 1;
                this.f_19804_.m_135381_(IMPACT, next);

                // Counts 3, 6, ..., 24 give eight pulses, and the last one still fires before the
                // discard below. The break radius grows per pulse: a normal ring uses 1.5 + 0.25 *
                // 3 = 2.25 at count 3 and reaches its cap of 6 at count 18, while the larger
                // variant reaches its cap of 12 at count 18.
                if (next % 3 == 0)
                {
                    this.damage(server, owner);
                    breakSphere(server, this.impact, this.dai() ? Math.min(12.0D, 3.0D + next * 0.5D) : Math.min(6.0D, 1.5D + next * 0.25D), owner);
                }

                if (next >= 24)
                {
                    this.m_146870_();
                }
            }

            return;
        }

        // A projectile without a living owner is removed on the server; clients just stop updating
        // it.
        if (owner == null || !owner.m_6084_())
        {
            if (!this.m_9236_().f_46443_)
            {
                this.m_146870_();
            }

            return;
        }

        // Charging phase: the entity is pinned to the hand with zero velocity, and particles are
        // sent every other update.
        if (this.f_19797_ < 20)
        {
            this.placeAtHand(owner);
            this.m_20256_(Vec3.f_82478_);

            if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel server && this.f_19797_ % 2 == 0)
            {
                server.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.dai() ? 18 : 8, this.scale(), 0.08D, this.scale(), 0.02D);
            }

            return;
        }

        // Velocity is set only once. Nothing below changes it, so the projectile keeps a constant
        // speed of 0.95, or 0.72 for the larger variant.
        if (this.f_19797_ == 20)
        {
            this.m_20256_(owner.m_20154_().m_82490_(this.dai() ? 0.72D : 0.95D));
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, this.dai() ? 2.0F : 1.2F, 0.65F);
        }

        // The hit test excludes the owner and dead entities and uses the current velocity as the
        // sweep.
        HitResult hit = ProjectileUtil.m_278158_(this, entity -> entity != owner && entity.m_6084_());
        if (hit.m_6662_() != HitResult.Type.MISS)
        {
            this.impact = hit.m_82450_();
            this.m_146884_(this.impact);
            // Setting IMPACT to 1 makes the next update take the explosion branch, which freezes
            // the entity at the hit point.
            this.f_19804_.m_135381_(IMPACT, 1);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, this.dai() ? 3.0F : 1.5F, 0.6F);
            return;
        }

        this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));

        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel server)
        {
            server.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.dai() ? 14 : 6, this.scale() * 0.8D, 0.08D, this.scale() * 0.8D, 0.01D);

            // If nothing is hit, the projectile is discarded once f_19797_ passes 140, that is,
            // about 120 updates after launch.
            if (this.f_19797_ > 140)
            {
                this.m_146870_();
            }
        }
    }

    private void damage(ServerLevel server, LivingEntity owner)
    {
        double radius = this.dai() ? 10.0D : 4.5D;
        float amount = this.dai() ? 95.0F : 38.0F;

        // Targets are all living entities in the bounding box inflated by the radius, minus the
        // owner and any entity that ItemJutsu.canTarget rejects.
        for (LivingEntity target : server.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius), entity -> entity != owner && entity.m_6084_() && ItemJutsu.canTarget(entity)))
        {
            target.f_19802_ = 0;
            // With no owner, the damage falls back to a source that is not tied to an entity.
            target.m_6469_(owner != null ? ItemJutsu.causeJutsuDamage(this, owner) : this.m_269291_().m_269425_(), amount);
            Vec3 push = target.m_20182_().m_82546_(this.m_20182_());

            // Targets within 0.1 blocks of the centre (squared length 0.01) get no push, which
            // avoids normalizing a near-zero vector. Other targets are pushed outward and lifted
            // by 0.25.
            if (push.m_82556_() > 0.01D)
            {
                target.m_20256_(push.m_82541_().m_82490_(this.dai() ? 1.8D : 0.9D).m_82520_(0.0D, 0.25D, 0.0D));
            }
        }

        server.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.dai() ? 90 : 35, radius * 0.4D, radius * 0.18D, radius * 0.4D, 0.15D);
        server.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.dai() ? 50 : 18, radius * 0.35D, radius * 0.2D, radius * 0.35D, 0.08D);
    }

    private static void breakSphere(ServerLevel level, Vec3 center, double radius, LivingEntity owner)
    {
        // Without an impact point, or when NarutoAdminSystem has world damage disabled, no blocks
        // are touched.
        if (center == null || !NarutoAdminSystem.worldDamageEnabled(level))
        {
            return;
        }

        int ceil = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.m_274446_(center);

        // The loop scans the enclosing cube and keeps only cells within the radius. With a radius
        // of 2.25, ceil gives 3, so 343 positions are checked and those with a squared distance of
        // at most 5.0625 remain.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-ceil, -ceil, -ceil), origin.m_7918_(ceil, ceil, ceil)))
        {
            if (pos.m_123331_(origin) > radius * radius)
            {
                continue;
            }

            BlockState state = level.m_8055_(pos);
            float hardness = state.m_60800_(level, pos);

            // Air, one specific block, unbreakable blocks (negative hardness) and blocks harder
            // than 5 are left in place.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50375_) || hardness < 0.0F || hardness > 5.0F)
            {
                continue;
            }

            // When there is an owner, each block needs Forge's permission check for that owner;
            // ownerless impacts skip the check.
            if (owner == null || ForgeHooks.canEntityDestroy(level, pos, owner))
            {
                level.m_46953_(pos, false, owner);
            }
        }
    }

    protected boolean m_5603_(Entity entity)
    {
        // Keeps the projectile from registering a hit on its own owner.
        return entity != this.m_19749_() && super.m_5603_(entity);
    }

    protected void m_7380_(CompoundTag compound)
    {
        super.m_7380_(compound);
        compound.m_128379_("Dai", this.dai());
        compound.m_128405_("Impact", this.impactTicks());

        // The impact point is written only after a hit, so projectiles still in flight save no
        // coordinates.
        if (this.impact != null)
        {
            compound.m_128347_("IX", this.impact.f_82479_);
            compound.m_128347_("IY", this.impact.f_82480_);
            compound.m_128347_("IZ", this.impact.f_82481_);
        }
    }

    protected void m_7378_(CompoundTag compound)
    {
        super.m_7378_(compound);
        this.f_19804_.m_135381_(DAI, compound.m_128471_("Dai"));
        this.f_19804_.m_135381_(IMPACT, compound.m_128451_("Impact"));

        // The impact point is restored only for saves taken after a hit, which matches when it was
        // written.
        if (this.impactTicks() > 0)
        {
            this.impact = new Vec3(compound.m_128459_("IX"), compound.m_128459_("IY"), compound.m_128459_("IZ"));
        }
    }

    public Packet<ClientGamePacketListener> m_5654_()
    {
        // Uses Forge's spawning packet for this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
