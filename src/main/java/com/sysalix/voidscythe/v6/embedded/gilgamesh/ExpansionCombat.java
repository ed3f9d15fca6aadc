/*
 * Static helpers for caster-based attacks that share one filter: living, alive, not the caster and
 * accepted by ItemJutsu.canTarget. targets() gathers entities around a point, lookedAt() picks one
 * along the caster's view, and beam() walks the view line, calling both particles() and targets()
 * at each step.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.item.ItemJutsu;

final class ExpansionCombat {
  private ExpansionCombat() {}

  /**
   * The query is a cube with half-size radius around the point, not a sphere, so its corners reach
   * about 1.73 times the radius.
   */
  static List<LivingEntity> targets(LivingEntity caster, Vec3 center, double radius) {
    return caster.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
        entity -> entity != caster && entity.m_6084_() && ItemJutsu.canTarget(entity));
  }

  static LivingEntity lookedAt(LivingEntity caster, double range, double inflate) {
    Vec3 start = caster.m_146892_();
    Vec3 end = start.m_82549_(caster.m_20154_().m_82541_().m_82490_(range));
    // Casts from the eye along the normalised view for range blocks, searching the caster's box
    // stretched along the view and then inflated; returns null when nothing qualifies.
    EntityHitResult hit = ProjectileUtil.m_37304_(caster.m_9236_(), caster, start, end,
        caster.m_20191_().m_82369_(caster.m_20154_().m_82490_(range)).m_82400_(inflate),
        entity -> entity instanceof LivingEntity living && living != caster && living.m_6084_()
            && ItemJutsu.canTarget(living));
    return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
  }

  static void particles(ServerLevel level, ParticleOptions type, Vec3 position, int count, double spread) {
    level.m_8767_(type, position.f_82479_, position.f_82480_, position.f_82481_, count, spread, spread, spread, 0.08D);
  }

  static void beam(ServerLevel level, LivingEntity caster, double range, double width, float damage,
                   ParticleOptions particle) {
    Vec3 start = caster.m_146892_();
    Vec3 look = caster.m_20154_().m_82541_();
    final HashSet<Integer> hit = new HashSet<>();
    // Samples every 0.75 blocks, e.g. 8 points for range 6. The sample cubes overlap, so the id
    // set keeps each entity to one hit per beam.
    for (double distance = 0.75D; distance <= range; distance += 0.75D) {
      Vec3 point = start.m_82549_(look.m_82490_(distance));
      particles(level, particle, point, 3, width * 0.22D);
      for (LivingEntity target : targets(caster, point, width)) {
        // Damage of 0 or less draws the particles only.
        if (damage > 0F && hit.add(target.m_19879_())) {
          target.m_6469_(ItemJutsu.causeJutsuDamage(caster, caster), damage);
        }
      }
    }
  }
}
