// Stand-in for net.minecraft.world.entity.projectile.Projectile (Minecraft 1.20.1): an entity with an owner that is shot and reports what it hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            cachedOwner = server.m_8791_(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275D * inaccuracy;
        Vec3 dir = new Vec3(x, y, z).m_82541_().m_82520_(triangle(spread), triangle(spread), triangle(spread)).m_82490_(velocity);
        m_20256_(dir);
        double h = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        m_146922_((float) (Math.atan2(dir.f_82479_, dir.f_82481_) * 180.0D / Math.PI));
        m_146926_((float) (Math.atan2(dir.f_82480_, h) * 180.0D / Math.PI));
        this.f_19859_ = m_146908_();
        this.f_19860_ = m_146909_();
    }

    private double triangle(double spread) { return spread * (this.f_19796_.m_188500_() - this.f_19796_.m_188500_()); }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float x = -(float) Math.sin(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        float y = -(float) Math.sin(Math.toRadians(xRot + roll));
        float z = (float) Math.cos(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 sm = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(sm.f_82479_, shooter.m_20096_() ? 0.0D : sm.f_82480_, sm.f_82481_));
    }

    protected boolean m_5603_(Entity target) {
        if (!target.m_5833_() && target.m_6084_() && target.m_6087_()) {
            Entity owner = m_19749_();
            // Minecraft also allows the hit once the projectile has left its owner; this stub
            // keeps no such state.
            return owner == null || !owner.m_20365_(target);
        }
        return false;
    }

    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }

    protected void m_5790_(EntityHitResult result) { }
    /**
     * Empty here, whereas Minecraft's version tells the struck block state about the hit.
     */
    protected void m_8060_(BlockHitResult result) { }

    /** What this tick's motion hits: an entity, else a solid block at the end point, else a miss. */
    protected HitResult hitThisTick() {
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) return hit;
        // Only the end-point block is tested, after entities and always with face UP; Minecraft
        // clips the whole move against block shapes first and looks for entities only up to that
        // block.
        Vec3 end = m_20182_().m_82549_(m_20184_());
        BlockPos pos = BlockPos.m_274446_(end);
        if (!m_9236_().m_8055_(pos).m_60795_()) return new BlockHitResult(end, net.minecraft.core.Direction.UP, pos, false);
        return hit;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) { this.ownerUUID = tag.m_128342_("Owner"); this.cachedOwner = null; }
    }
}
