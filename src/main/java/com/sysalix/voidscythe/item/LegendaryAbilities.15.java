package com.sysalix.voidscythe.item;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions DARK_RED_DUST = new DustParticleOptions(new Vector3f(0.32F, 0.0F, 0.0F), 1.4F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final java.util.Random RANDOM = new java.util.Random();

    private static final class GetsugaProjectile {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private Vec3 position;
        private final Vec3 velocity;
        private final GetsugaProfile profile;
        private final Set<UUID> hitEntities = new HashSet<>();
        private int age;
        private int delayTicks;
        private final double visualScale;
        private final double damageScale;
        private final double rollRadians;

        private GetsugaProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 direction, GetsugaProfile profile) {
            this(dimension, ownerId, position, direction, profile, 0, 1.0D, 1.0D);
        }

        private GetsugaProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 direction, GetsugaProfile profile, int delayTicks, double visualScale, double damageScale) {
            this(dimension, ownerId, position, direction, profile, delayTicks, visualScale, damageScale, 0.0D);
        }

        private GetsugaProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 direction, GetsugaProfile profile, int delayTicks, double visualScale, double damageScale, double rollRadians) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = direction.m_82541_().m_82490_(profile.speed);
            this.profile = profile;
            this.delayTicks = delayTicks;
            this.visualScale = visualScale;
            this.damageScale = damageScale;
            this.rollRadians = rollRadians;
        }

        /**
         * Runs once per server tick. Returning true means this projectile is finished and should
         * be discarded; false keeps it for the next tick.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // An unloaded or missing dimension ends the projectile instead of leaving it waiting.
            if (level == null) return true;

            Entity ownerEntity = level.m_8791_(ownerId);
            // The owner must still be a player in the same dimension; if they log out or change
            // dimension, the projectile ends silently with no impact.
            if (!(ownerEntity instanceof ServerPlayer owner)) return true;

            // Delayed projectiles hold still and only puff particles every second tick, so
            // staggered members of a burst appear one after another before moving.
            if (delayTicks > 0) {
                delayTicks--;
                if (delayTicks % 2 == 0) {
                    level.m_8767_(profile.primary, position.f_82479_, position.f_82480_, position.f_82481_, 8, scaledRadius() * 0.25D, scaledRadius() * 0.18D, scaledRadius() * 0.25D, 0.025D);
                }
                return false;
            }

            // The next position is computed first, because path carving, block checks and the
            // entity sweep all use it; position only advances after those checks pass.
            Vec3 next = position.m_82549_(velocity);
            carvePath(level, next, velocity.m_82541_());
            // A blocking hit ends the projectile with a full impact at the point it would have
            // reached, not at its last position.
            if (hitSolidBlock(level, owner, next)) {
                impact(level, owner, next, true);
                return true;
            }

            hitEntities(level, owner, next);
            spawnFlight(level, next);

            position = next;
            age++;
            // Reaching maxAge also triggers a block-style impact, so a projectile that hits
            // nothing still detonates at the end of its range.
            if (age >= profile.maxAge) {
                impact(level, owner, position, true);
                return true;
            }
            return false;
        }

        /**
         * Returns true only when flight must stop: an unloaded chunk, a protected block, or one
         * with negative hardness. Any other solid block is cleared around the hit point and flight
         * goes on.
         */
        private boolean hitSolidBlock(ServerLevel level, ServerPlayer owner, Vec3 next) {
            BlockPos pos = BlockPos.m_274446_(next);
            if (!level.m_46749_(pos)) return true;
            BlockState state = level.m_8055_(pos);
            // Air, leaves and blocks with an empty collision shape never block the projectile.
            boolean blocks = !state.m_60795_() && !state.m_204336_(BlockTags.f_13035_) && !state.m_60812_(level, pos).m_83281_();
            if (!blocks) return false;
            if (isProtectedBlock(state) || state.m_60800_(level, pos) < 0.0F) return true;

            // Clearing radius is 4 for profiles with an area impact, 2 for dark ones and 1
            // otherwise, raised to fit large blades. For example, a scaled radius of 5 gives
            // ceil(3.25) = 4.
            int radius = profile.impactRadius > 0.0D ? 4 : (profile.dark ? 2 : 1);
            radius = Math.max(radius, (int) Math.ceil(scaledRadius() * 0.65D));
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        // Scans a full cube of side 2r+1, so a radius of 4 tests 9×9×9 = 729
                        // positions.
                        tryVaporizeBreakable(level, pos.m_7918_(x, y, z));
                    }
                }
            }
            return false;
        }

        /**
         * Cuts a roughly circular disc across the direction of travel, tilted by the same roll as
         * the visible blade, so the tunnel matches the slash's shape.
         */
        private void carvePath(ServerLevel level, Vec3 center, Vec3 forward) {
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 rolledRight = right.m_82490_(Math.cos(rollRadians)).m_82549_(up.m_82490_(Math.sin(rollRadians))).m_82541_();
            Vec3 rolledUp = up.m_82490_(Math.cos(rollRadians)).m_82546_(right.m_82490_(Math.sin(rollRadians))).m_82541_();
            // The disc radius is capped at 6 for area-impact profiles and 4 for the rest, and is
            // never below 2, which bounds the cost per tick.
            int radius = Math.max(2, (int) Math.ceil(Math.min(scaledRadius(), profile.impactRadius > 0.0D ? 6.0D : 4.0D)));
            for (int side = -radius; side <= radius; side++) {
                for (int height = -radius; height <= radius; height++) {
                    double dist = (double) (side * side + height * height) / (double) (radius * radius);
                    // The 1.05 threshold keeps the rim cells, which would otherwise drop out
                    // because of integer rounding.
                    if (dist > 1.05D) continue;
                    // A 0.9 step between samples is finer than one block, so neighbouring samples
                    // leave no gaps in the tunnel.
                    BlockPos pos = BlockPos.m_274446_(center.m_82549_(rolledRight.m_82490_(side * 0.9D)).m_82549_(rolledUp.m_82490_(height * 0.9D)));
                    tryVaporizeBreakable(level, pos);
                }
            }
        }

        private void hitEntities(ServerLevel level, ServerPlayer owner, Vec3 next) {
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(owner);
            double radius = scaledRadius();
            // The search box covers the whole segment from the old to the new position, so fast
            // projectiles still catch targets they pass between ticks.
            AABB box = new AABB(position, next).m_82400_(radius + 0.8D);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
                // Each target is damaged at most once per projectile, tracked by UUID, even though
                // it may stay inside the box for several ticks.
                if (!canDamageWielderTarget(owner, target, pvp) || hitEntities.contains(target.m_20148_())) continue;
                Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                double d = center.m_82546_(next).m_82553_();
                // The distance is measured from the target's mid-height to the new position, with
                // the target's width added, so larger mobs are easier to hit.
                if (d > radius + target.m_20205_()) continue;
                hitEntities.add(target.m_20148_());
                target.m_6469_(source, boostDamage((float) (profile.damage * damageScale)));
                // Knockback follows the projectile's travel direction, plus a small fixed lift.
                target.m_20256_(target.m_20184_().m_82549_(velocity.m_82541_().m_82490_(profile.knockback)).m_82520_(0.0D, 0.18D, 0.0D));
                target.f_19864_ = true;
                impact(level, owner, center, false);
            }
        }

        /**
         * Draws the crescent as several stacked layers of particle points. Layer scale shrinks by
         * 11% per step and layers are pushed backwards, which gives the blade depth.
         */
        private void spawnFlight(ServerLevel level, Vec3 next) {
            Vec3 forward = velocity.m_82541_();
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 rolledRight = right.m_82490_(Math.cos(rollRadians)).m_82549_(up.m_82490_(Math.sin(rollRadians))).m_82541_();
            Vec3 rolledUp = up.m_82490_(Math.cos(rollRadians)).m_82546_(right.m_82490_(Math.sin(rollRadians))).m_82541_();
            double radius = scaledRadius();
            double wave = Math.sin(age * 0.30D) * 0.18D;
            double height = radius * (profile.impactRadius > 0.0D ? 8.4D : (profile.dark ? 7.4D : 6.6D));
            double width = radius * (profile.impactRadius > 0.0D ? 1.95D : (profile.dark ? 1.55D : 1.35D));
            int verticalPoints = profile.impactRadius > 0.0D ? 96 : (profile.dark ? 72 : 64);
            int layers = profile.impactRadius > 0.0D ? 5 : 4;
            for (int layer = 0; layer < layers; layer++) {
                double layerScale = 1.0D - layer * 0.11D;
                double layerForward = -layer * radius * 0.28D;
                double layerOffset = (layer - (layers - 1) * 0.5D) * width * 0.12D;
                for (int i = 0; i < verticalPoints; i++) {
                    // t runs from 0 to 1 along the blade. The sine bend peaks at both ends with
                    // opposite signs, curving the blade into an arc.
                    double t = i / (double) (verticalPoints - 1);
                    double vertical = (t - 0.5D) * height * layerScale;
                    double bend = Math.sin((t - 0.5D) * Math.PI) * width * 0.38D * layerScale;
                    double lean = ((t - 0.5D) * width * 0.52D);
                    double shimmer = Math.sin((age * 0.42D) + (i * 0.55D) + layer) * width * 0.08D;
                    Vec3 point = next.m_82549_(forward.m_82490_(layerForward)).m_82549_(rolledRight.m_82490_(bend + lean + layerOffset + shimmer)).m_82549_(rolledUp.m_82490_(vertical + wave));
                    vaporizeGetsugaParticleBlock(level, point, profile.dark || profile.impactRadius > 0.0D);
                    DustParticleOptions dustKind = ((i + age + layer) % 5 == 0) ? profile.accent : profile.primary;
                    level.m_8767_(dustKind, point.f_82479_, point.f_82480_, point.f_82481_, profile.impactRadius > 0.0D ? 3 : 2, 0.07D, 0.08D, 0.07D, 0.000D);
                    if ((i + age + layer) % 6 == 0) {
                        level.m_8767_(profile.dark ? ParticleTypes.f_123762_ : ParticleTypes.f_123796_, point.f_82479_, point.f_82480_, point.f_82481_, profile.impactRadius > 0.0D ? 2 : 1, 0.06D, 0.07D, 0.06D, 0.012D);
                    }
                    if ((i + age * 2 + layer) % 13 == 0) {
                        // The arc velocity's side sign follows the point's lateral offset; the
                        // 0.001 bias keeps the sign defined at the exact centre.
                        Vec3 arc = rolledRight.m_82490_(Math.copySign(0.12D + radius * 0.018D, bend + lean + 0.001D)).m_82549_(rolledUp.m_82490_((RANDOM.nextDouble() - 0.5D) * 0.08D)).m_82549_(forward.m_82490_(-0.04D));
                        // Count 0 makes the particle use the offset as a single directed velocity
                        // instead of a random spread.
                        level.m_8767_(((i + layer) % 2 == 0) ? profile.accent : profile.primary, point.f_82479_, point.f_82480_, point.f_82481_, 0, arc.f_82479_, arc.f_82480_, arc.f_82481_, 1.0D);
                    }
                    if ((i + age + layer) % 17 == 0) {
                        level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.03D);
                    }
                }
            }

            // Widening ribbon of particles trailing behind the blade.
            Vec3 trail = next.m_82546_(forward.m_82490_(0.9D));
            // Six ribbon samples stretch back by 0.38 × radius each, and their widths grow from
            // 0.28 to 0.58 × radius.
            for (int depth = 1; depth <= 6; depth++) {
                Vec3 ribbon = next.m_82546_(forward.m_82490_(depth * radius * 0.38D));
                double ribbonWidth = radius * (0.22D + depth * 0.06D);
                vaporizeGetsugaParticleBlock(level, ribbon, profile.impactRadius > 0.0D);
                level.m_8767_(depth % 2 == 0 ? profile.accent : profile.primary, ribbon.f_82479_, ribbon.f_82480_, ribbon.f_82481_, profile.dark ? 12 : 8, ribbonWidth, ribbonWidth * 1.25D, ribbonWidth, 0.030D);
                if (depth % 2 == 1) {
                    level.m_8767_(profile.dark ? ParticleTypes.f_123755_ : ParticleTypes.f_123796_, ribbon.f_82479_, ribbon.f_82480_, ribbon.f_82481_, profile.dark ? 3 : 2, ribbonWidth * 0.55D, ribbonWidth * 0.75D, ribbonWidth * 0.55D, 0.018D);
                }
            }
            vaporizeGetsugaParticleBlock(level, trail, profile.dark || profile.impactRadius > 0.0D);
            level.m_8767_(profile.primary, trail.f_82479_, trail.f_82480_, trail.f_82481_, profile.dark ? 16 : 12, radius * 0.28D, radius * 0.45D, radius * 0.28D, 0.030D);
            if (profile.dark) {
                level.m_8767_(ParticleTypes.f_123762_, trail.f_82479_, trail.f_82480_, trail.f_82481_, profile.impactRadius > 0.0D ? 22 : 9, radius * 0.28D, radius * 0.42D, radius * 0.28D, 0.030D);
                if (profile.impactRadius > 0.0D && age % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123755_, trail.f_82479_, trail.f_82480_, trail.f_82481_, 8, radius * 0.26D, radius * 0.34D, radius * 0.26D, 0.025D);
                    level.m_8767_(ParticleTypes.f_123789_, trail.f_82479_, trail.f_82480_, trail.f_82481_, 9, radius * 0.22D, radius * 0.26D, radius * 0.22D, 0.045D);
                }
            }
            if (profile.moon && age % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, trail.f_82479_, trail.f_82480_, trail.f_82481_, 2, 0.15D, 0.15D, 0.15D, 0.01D);
            }
            if (profile.lightning && age % 4 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, next.f_82479_, next.f_82480_, next.f_82481_, 5, radius * 0.30D, radius * 0.15D, radius * 0.30D, 0.05D);
            }
        }

        /**
         * block marks a terrain or range-end impact, which is heavier than an entity hit: 120
         * particles against 56.
         */
        private void impact(ServerLevel level, ServerPlayer owner, Vec3 pos, boolean block) {
            int count = block ? 120 : 56;
            double impactRadius = scaledRadius();
            level.m_8767_(profile.primary, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, impactRadius * 0.45D, impactRadius * 0.25D, impactRadius * 0.45D, 0.10D);
            level.m_8767_(profile.accent, pos.f_82479_, pos.f_82480_, pos.f_82481_, count / 2, impactRadius * 0.35D, impactRadius * 0.20D, impactRadius * 0.35D, 0.08D);
            if (profile.dark) {
                level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_, pos.f_82481_, block ? 28 : 10, impactRadius * 0.35D, impactRadius * 0.25D, impactRadius * 0.35D, 0.04D);
            }
            // Explosions and the area impact are skipped for reduced-damage copies (damageScale
            // below 0.95), so only the main blade of a burst detonates. The explosion uses
            // ExplosionInteraction.NONE, so it never destroys blocks itself.
            if (profile.explosive && block && damageScale >= 0.95D) {
                level.m_254849_(owner, pos.f_82479_, pos.f_82480_, pos.f_82481_, profile.dark ? 3.2F : 2.2F, Level.ExplosionInteraction.NONE);
            }
            if (block && profile.impactRadius > 0.0D && damageScale >= 0.95D) {
                damageImpact(level, owner, pos);
                for (int ring = 0; ring < 4; ring++) {
                    double r = 2.0D + ring * 2.4D;
                    // Steps by 2 over 72 divisions, which gives 36 points per ring. The four rings
                    // have radii 2.0, 4.4, 6.8 and 9.2.
                    for (int i = 0; i < 72; i += 2) {
                        double a = i * Math.PI * 2.0D / 72.0D;
                        Vec3 c = pos.m_82520_(Math.cos(a) * r, 0.05D + ring * 0.08D, Math.sin(a) * r);
                        level.m_8767_(BLACK_DUST, c.f_82479_, c.f_82480_, c.f_82481_, 0, Math.cos(a) * 0.28D, 0.04D, Math.sin(a) * 0.28D, 1.0D);
                    }
                }
            }
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, profile.dark ? SoundEvents.f_11913_ : SoundEvents.f_12313_, SoundSource.PLAYERS, block ? 1.1F : 0.7F, profile.dark ? 0.55F : 1.15F);
        }

        private void damageImpact(ServerLevel level, ServerPlayer owner, Vec3 center) {
            DamageSource source = level.m_269111_().m_269104_(owner, owner);
            boolean pvp = level.m_7654_().m_129799_();
            // A box is used for the broad search, followed by an exact spherical distance check.
            AABB area = new AABB(center, center).m_82400_(profile.impactRadius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_);
            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(owner, target, pvp)) continue;
                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                double distance = targetCenter.m_82554_(center);
                if (distance > profile.impactRadius) continue;
                // Damage scales from 100% at the centre down to 55% at the edge. Dividing by at
                // least 1 avoids blowing up for tiny radii.
                double falloff = 1.0D - (distance / Math.max(1.0D, profile.impactRadius));
                target.m_6469_(source, boostDamage(profile.impactDamage * (0.55D + falloff * 0.45D)));
                Vec3 away = target.m_20182_().m_82546_(center);
                // Targets at the exact centre get no push, since normalizing a zero vector has no
                // direction.
                if (away.m_82556_() > 0.001D) {
                    target.m_20256_(target.m_20184_().m_82549_(away.m_82541_().m_82490_(2.4D)).m_82520_(0.0D, 0.55D, 0.0D));
                    target.f_19864_ = true;
                }
            }
        }

        private double scaledRadius() {
            return profile.radius * visualScale;
        }
    }

    /**
     * A windup lasting CHARGE_TICKS (40) ticks that locks the player in place and then fires the
     * maximum-output burst. Death or leaving the dimension during the windup cancels it without
     * firing.
     */
    private static final class MaximumGetsugaCharge {
        private static final int CHARGE_TICKS = 40;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private MaximumGetsugaCharge(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;

            if (age < CHARGE_TICKS) {
                lockPlayerBrief(player, 4);
                // The effect lasts 8 ticks and is reapplied every tick, so it ends shortly after
                // the charge is cancelled.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 9, false, false, false));
                spawnCharge(level, player);
                // Sounds play at tick 0 and again at tick 25, with the second one pitched lower.
                if (age == 0 || age == 25) level.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.35F, age == 0 ? 0.50F : 0.35F);
                age++;
                return false;
            }

            release(level, player);
            return true;
        }

        private void spawnCharge(ServerLevel level, ServerPlayer player) {
            Vec3 center = player.m_20182_().m_82520_(0.0D, 1.15D, 0.0D);
            Vec3 blade = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(0.85D)).m_82520_(0.0D, 0.95D, 0.0D);
            // charge rises from 0 to 0.975 over the windup and drives the growth of every radius
            // in the effect.
            double charge = age / (double) CHARGE_TICKS;
            level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.7D + charge, 1.2D + charge * 1.4D, 0.7D + charge, 0.04D);
            level.m_8767_(BLACK_DUST, blade.f_82479_, blade.f_82480_, blade.f_82481_, 14, 0.35D + charge * 0.45D, 0.35D + charge * 0.45D, 0.35D + charge * 0.45D, 0.04D);
            level.m_8767_(DARK_RED_DUST, blade.f_82479_, blade.f_82480_, blade.f_82481_, 10, 0.28D + charge * 0.40D, 0.28D + charge * 0.40D, 0.28D + charge * 0.40D, 0.06D);
            int points = 36;
            for (int i = 0; i < points; i++) {
                double a = i * Math.PI * 2.0D / points + age * 0.18D;
                double radius = 0.7D + charge * 1.8D;
                Vec3 p = blade.m_82520_(Math.cos(a) * radius, Math.sin(a * 1.7D) * (0.45D + charge * 0.60D), Math.sin(a) * radius);
                // Each ring particle moves toward the blade point, giving the look of energy being
                // drawn inwards.
                Vec3 pull = blade.m_82546_(p).m_82541_().m_82490_(0.12D + charge * 0.12D);
                level.m_8767_(i % 4 == 0 ? DARK_RED_DUST : BLACK_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
            if (age > 28) {
                level.m_8767_(ParticleTypes.f_175830_, blade.f_82479_, blade.f_82480_, blade.f_82481_, 8, 0.75D, 0.55D, 0.75D, 0.07D);
            }
        }

        private void release(ServerLevel level, ServerPlayer player) {
            // The burst starts 1.9 blocks in front of the eyes, so the player's own position is
            // not the first point carved or swept.
            Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(1.9D));
            Vec3 direction = player.m_20252_(1.0F).m_82541_();
            queueGetsugaBurst(level, player, start, direction, GetsugaProfile.maximumOutput());
            drawVerticalGetsugaSlash(level, start, direction, 5.8D, true);
            level.m_8767_(ParticleTypes.f_235902_, start.f_82479_ + direction.f_82479_ * 2.0D, start.f_82480_ + direction.f_82480_ * 2.0D, start.f_82481_ + direction.f_82481_ * 2.0D, 1, direction.f_82479_, direction.f_82480_, direction.f_82481_, 0.0D);
            level.m_8767_(BLACK_DUST, start.f_82479_, start.f_82480_, start.f_82481_, 120, 2.0D, 1.4D, 2.0D, 0.15D);
            level.m_8767_(DARK_RED_DUST, start.f_82479_, start.f_82480_, start.f_82481_, 80, 1.6D, 1.1D, 1.6D, 0.12D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.8F, 0.42F);
        }
    }
}
