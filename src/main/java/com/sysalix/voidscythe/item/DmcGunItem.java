/*
 * Hitscan gun items whose behaviour comes entirely from a GunStyle constant. A use on the server
 * is gated by legendary access and a per-style cooldown, then plays the shot sound and casts one
 * ray per shot from just below the eye. Each ray stops at the first solid block, picks the nearest
 * living target within the style's hit radius, and deals damage through LegendaryTrueDamageEvents
 * with a flat bonus. It then pushes the target and may ignite it, and draws a dust tracer plus
 * either an impact puff or an explosion. Primary and secondary use share one firing path.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

public class DmcGunItem extends Item implements LegendaryAbilityItem {
    /**
     * Tracer colours as RGB components in the 0..1 range plus a particle scale; drawTracer picks
     * one per style.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.75F, 0.1F), 0.9F);
    private static final DustParticleOptions BLUE_DUST = new DustParticleOptions(new Vector3f(0.35F, 0.65F, 1.0F), 0.9F);
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.08F, 0.02F), 1.05F);

    private final GunStyle style;
    private final RegistryObject<SoundEvent> shotSound;

    public DmcGunItem(GunStyle style, RegistryObject<SoundEvent> shotSound) {
        super(new Properties().m_41487_(1).m_41486_().m_41497_(style.rarity));
        this.style = style;
        this.shotSound = shotSound;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the use is only acknowledged; all firing, damage and cooldowns run on the
        // server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }

            boolean used = usePrimary(serverPlayer, hand, stack);
            // A cooldown refusal gives a failed result, so the stack is not treated as used.
            return used ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
        }

        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        // The style name is the cooldown key, so each gun style tracks its own timer.
        if (AbilityCooldowns.isOnCooldown(player, stack, style.name())) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        player.m_21011_(hand, true);
        fire(level, player);
        // The cooldown starts only after the shot has fired; for example, KALINA_ANN_II then
        // refuses use for 120 ticks.
        AbilityCooldowns.start(player, stack, style.name(), style.cooldownTicks);
        return true;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return usePrimary(player, hand, stack);
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Glint shows only on the explosive styles (the two KALINA_ANN entries) and on BLUE_ROSE.
        return style.explosionRadius > 0.0F || style == GunStyle.BLUE_ROSE;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.dmc_gun.tooltip").m_130940_(style.color));
        tooltip.add(Component.m_237115_(style.tooltipKey).m_130940_(ChatFormatting.GRAY));
    }

    private void fire(ServerLevel level, ServerPlayer player) {
        level.m_5594_(null, player.m_20183_(), shotSound.get(), SoundSource.PLAYERS, style.volume, style.pitch);

        // Builds a right/up frame around the look direction so spread can shift each shot sideways
        // and vertically.
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();

        for (int i = 0; i < style.shots; i++) {
            Vec3 direction = forward;
            if (style.spread > 0.0) {
                // Each offset is uniform in [-spread/2, spread/2); COYOTE_A's 0.22 shifts each of
                // its 8 pellets by up to 0.11 on each axis before the direction is normalised
                // again.
                double side = (level.f_46441_.m_188500_() - 0.5) * style.spread;
                double height = (level.f_46441_.m_188500_() - 0.5) * style.spread;
                direction = forward.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height)).m_82541_();
            }
            // The shot index is passed on so tracers of several pellets put their dust on
            // alternating points.
            rayShot(level, player, direction, i);
        }
    }

    private void rayShot(ServerLevel level, ServerPlayer player, Vec3 direction, int shotIndex) {
        Vec3 start = player.m_146892_().m_82520_(0.0, -0.08, 0.0);
        Vec3 maxEnd = start.m_82549_(direction.m_82490_(style.range));
        // Only block collision shapes stop the ray; fluids are ignored.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                start,
                maxEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));

        double maxDistance = style.range;
        Vec3 impact = maxEnd;
        // A block hit shortens the reach, so targets behind walls are skipped; a wall 10 blocks
        // away cuts EBONY's 36-block range to 10.
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            impact = blockHit.m_82450_();
            maxDistance = start.m_82554_(impact);
        }

        // Nearest living entity whose body lies within the hit radius of the ray.
        LivingEntity target = null;
        double targetDistance = maxDistance;
        // The search box along the ray is widened by the hit radius plus 1, so bodies that are
        // near the line but off it are still candidates.
        AABB area = new AABB(start, start.m_82549_(direction.m_82490_(maxDistance))).m_82400_(style.hitRadius + 1.0);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            if (!canDamage(player, living)) {
                continue;
            }

            // Aim point is 55% of the entity's height above its position.
            Vec3 center = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0);
            Vec3 toTarget = center.m_82546_(start);
            // Dotting with the unit direction gives the distance along the ray; points behind the
            // muzzle or beyond the block hit are skipped.
            double along = toTarget.m_82526_(direction);
            if (along < 0.0 || along > maxDistance) {
                continue;
            }

            // Perpendicular distance from the ray must fit within hitRadius plus half the body
            // width; EBONY against a 0.6-wide mob allows 0.35 + 0.3 = 0.65, and the closest such
            // target along the ray wins.
            double side = toTarget.m_82546_(direction.m_82490_(along)).m_82553_();
            if (side <= style.hitRadius + living.m_20205_() * 0.5 && along < targetDistance) {
                targetDistance = along;
                target = living;
                // The impact point moves onto the ray at the chosen target, so the tracer ends
                // there instead of at the wall.
                impact = start.m_82549_(direction.m_82490_(along));
            }
        }

        if (target != null) {
            DamageSource source = level.m_269111_().m_269075_(player);
            // Damage is the style value plus the flat bonus; EBONY's 10 becomes 20.
            LegendaryTrueDamageEvents.hurt(player, target, source, boostDamage(style.damage));
            // Knockback is added along the shot direction with a small 0.06 lift, and the entity
            // is flagged so the new velocity is sent to clients.
            target.m_20256_(target.m_20184_().m_82549_(direction.m_82490_(style.knockback)).m_82520_(0.0, 0.06, 0.0));
            target.f_19864_ = true;
            if (style.ignites) {
                // Sets the target burning for 5 seconds.
                target.m_20254_(5);
            }
        }

        drawTracer(level, start, impact, shotIndex);
        impact(level, player, impact, target != null);
    }

    private void drawTracer(ServerLevel level, Vec3 start, Vec3 end, int shotIndex) {
        DustParticleOptions dust = switch (style) {
            case BLUE_ROSE -> BLUE_DUST;
            case KALINA_ANN_I, KALINA_ANN_II -> RED_DUST;
            default -> GOLD_DUST;
        };

        double distance = start.m_82554_(end);
        // One segment per 1.5 blocks with a floor of 3; a 36-block tracer gives 24 segments and 25
        // points.
        int points = Math.max(3, (int) (distance / 1.5));
        for (int i = 0; i <= points; i++) {
            Vec3 pos = start.m_165921_(end, (double) i / points);
            // Dust goes on every other point, shifted by shot index so parallel pellet tracers
            // interleave.
            if ((i + shotIndex) % 2 == 0) {
                level.m_8767_(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.025, 0.025, 0.025, 0.0);
            }
            // Explosive styles add an extra particle on every third point.
            if (style.explosionRadius > 0.0F && i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.03, 0.03, 0.03, 0.01);
            }
        }
    }

    private void impact(ServerLevel level, ServerPlayer player, Vec3 impact, boolean hitEntity) {
        if (style.explosionRadius > 0.0F) {
            // The explosion uses interaction NONE, so no blocks are broken; the early return skips
            // the small impact particles.
            level.m_254849_(player, impact.f_82479_, impact.f_82480_, impact.f_82481_, style.explosionRadius, Level.ExplosionInteraction.NONE);
            level.m_8767_(ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 4, 0.7, 0.5, 0.7, 0.03);
            return;
        }

        // Different particles mark a hit on an entity and a miss.
        level.m_8767_(hitEntity ? ParticleTypes.f_123797_ : ParticleTypes.f_123762_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 8, 0.18, 0.18, 0.18, 0.04);
    }

    private static Vec3 stableRight(Vec3 forward) {
        // Crossing with world up fails when looking almost straight up or down, so a fixed x axis
        // is used instead of normalising a near-zero vector.
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (right.m_82556_() < 0.001) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        return right.m_82541_();
    }

    private static boolean canDamage(ServerPlayer player, LivingEntity target) {
        if (target == player || !target.m_6084_()) {
            return false;
        }
        // Other players are hit only when the server allows PvP; any other living entity except
        // the shooter qualifies.
        return !(target instanceof Player) || player.f_8924_.m_129799_();
    }

    private static float boostDamage(float damage) {
        return damage + 10.0F;
    }

    /**
     * Per-weapon tuning, in constructor order: shots per use, range in blocks, base damage, hit
     * radius, spread, knockback, explosion radius (0 for none), ignite flag, cooldown in ticks,
     * sound volume and pitch, rarity, tooltip colour and tooltip key.
     */
    public enum GunStyle {
        EBONY(1, 36.0, 10.0F, 0.35, 0.04, 0.25, 0.0F, false, 12, 1.0F, 1.0F, Rarity.UNCOMMON, ChatFormatting.DARK_GRAY, "item.voidscythe.ebony.tooltip"),
        IVORY(1, 36.0, 10.0F, 0.35, 0.04, 0.25, 0.0F, false, 12, 1.0F, 1.08F, Rarity.UNCOMMON, ChatFormatting.WHITE, "item.voidscythe.ivory.tooltip"),
        BLUE_ROSE(2, 38.0, 14.0F, 0.45, 0.03, 0.35, 0.0F, false, 24, 1.1F, 0.92F, Rarity.RARE, ChatFormatting.AQUA, "item.voidscythe.blue_rose.tooltip"),
        COYOTE_A(8, 23.0, 7.0F, 0.85, 0.22, 0.45, 0.0F, false, 32, 1.2F, 0.78F, Rarity.RARE, ChatFormatting.GOLD, "item.voidscythe.coyote_a.tooltip"),
        KALINA_ANN_I(1, 52.0, 36.0F, 1.1, 0.02, 0.8, 3.2F, true, 100, 1.4F, 0.85F, Rarity.EPIC, ChatFormatting.RED, "item.voidscythe.kalina_ann_i.tooltip"),
        KALINA_ANN_II(1, 58.0, 42.0F, 1.15, 0.02, 0.9, 3.8F, true, 120, 1.5F, 0.78F, Rarity.EPIC, ChatFormatting.DARK_RED, "item.voidscythe.kalina_ann_ii.tooltip");

        private final int shots;
        private final double range;
        private final float damage;
        private final double hitRadius;
        private final double spread;
        private final double knockback;
        private final float explosionRadius;
        private final boolean ignites;
        private final int cooldownTicks;
        private final float volume;
        private final float pitch;
        private final Rarity rarity;
        private final ChatFormatting color;
        private final String tooltipKey;

        GunStyle(int shots, double range, float damage, double hitRadius, double spread, double knockback,
                 float explosionRadius, boolean ignites, int cooldownTicks, float volume, float pitch,
                 Rarity rarity, ChatFormatting color, String tooltipKey) {
            this.shots = shots;
            this.range = range;
            this.damage = damage;
            this.hitRadius = hitRadius;
            this.spread = spread;
            this.knockback = knockback;
            this.explosionRadius = explosionRadius;
            this.ignites = ignites;
            this.cooldownTicks = cooldownTicks;
            this.volume = volume;
            this.pitch = pitch;
            this.rarity = rarity;
            this.color = color;
            this.tooltipKey = tooltipKey;
        }
    }
}
