/*
 * Implements four ally-support techniques: a timed shield, a targeted heal, a piercing strike and
 * a one-shot counter. use dispatches by index and reports whether the technique took effect. The
 * shield and counter store an expiry game time in the persistent data of the entities they cover.
 * onAttack reads those times to cancel or reflect attacks, and playerTick redraws the matching
 * effect every five ticks while it lasts. Targeting picks the nearest living entity in a narrow
 * cone along the player's look, and all visuals are gold dust drawn as lines, spheres or
 * triangles.
 */
package com.sysalix.voidscythe.v6.system;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

/** Four Orihime techniques selected by index: shield dome, heal, piercing strike and counter. */
public final class OrihimePowerSystem {
    /**
     * Holds the last game tick, inclusive, at which attacks on the entity are blocked.
     */
    private static final String SHIELD_UNTIL = "voidscythe:orihime_shield_until";
    /**
     * Holds the last game tick, inclusive, at which the next attack is cancelled and reflected.
     */
    private static final String COUNTER_UNTIL = "voidscythe:orihime_counter_until";
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.12F), 1.25F);

    /**
     * Indexes outside 0 to 3 return false without doing anything.
     */
    public static boolean use(ServerPlayer player, int selected) {
        return switch (selected) {
            case 0 -> santen(player);
            case 1 -> soten(player);
            case 2 -> koten(player);
            case 3 -> shiten(player);
            default -> false;
        };
    }

    private static boolean santen(ServerPlayer player) {
        // The shield lasts 160 ticks from now, and the caster and every covered entity get the
        // same expiry.
        long until = player.m_284548_().m_46467_() + 160L;
        player.getPersistentData().m_128356_(SHIELD_UNTIL, until);
        // Scans the caster's box grown by 4.5 blocks in every direction; only the caster, its
        // allies and tamed animals it owns receive the shield.
        for (LivingEntity ally : player.m_284548_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(4.5))) {
            if (ally == player || player.m_7307_(ally) || (ally instanceof TamableAnimal tame && tame.m_21830_(player))) {
                ally.getPersistentData().m_128356_(SHIELD_UNTIL, until);
            }
        }
        dome(player.m_284548_(), player.m_20182_().m_82520_(0, 1.0, 0), 3.2D, 80);
        return true;
    }

    private static boolean soten(ServerPlayer player) {
        // Aims at a friendly entity in the look cone within 24 blocks and falls back to healing
        // the caster when none is found.
        LivingEntity target = target(player, 24.0, e -> e == player || player.m_7307_(e)
                || (e instanceof TamableAnimal tame && tame.m_21830_(player))).orElse(player);
        // Heals 45% of max health with a floor of 10. A max health of 20 gives 9, which is raised
        // to 10, while 40 gives 18.
        target.m_5634_(Math.max(10.0F, target.m_21233_() * 0.45F));
        target.m_21195_(MobEffects.f_19614_);
        target.m_21195_(MobEffects.f_19615_);
        target.m_21195_(MobEffects.f_19613_);
        target.m_21195_(MobEffects.f_19597_);
        dome(player.m_284548_(), target.m_20182_().m_82520_(0, 0.8, 0), 2.0D, 60);
        return true;
    }

    private static boolean koten(ServerPlayer player) {
        // Any living entity other than the caster and its allies can be struck; with none in the
        // cone the strike fails and returns false.
        Optional<LivingEntity> target = target(player, 32.0, e -> e != player && !player.m_7307_(e));
        if (target.isEmpty()) return false;
        LivingEntity victim = target.get();
        trail(player.m_284548_(), player.m_146892_(), victim.m_146892_(), 36);
        // Deals a flat 18 damage, attributed to the caster as a player attack.
        victim.m_6469_(player.m_269291_().m_269075_(player), 18.0F);
        return true;
    }

    private static boolean shiten(ServerPlayer player) {
        // Arms the counter for 100 ticks; it is spent on the first attack that lands within that
        // window.
        player.getPersistentData().m_128356_(COUNTER_UNTIL, player.m_284548_().m_46467_() + 100L);
        triangle(player.m_284548_(), player.m_20182_().m_82549_(player.m_20154_().m_82490_(1.7D)).m_82520_(0, 1.1D, 0),
                player.m_20154_(), 34);
        return true;
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        long counter = victim.getPersistentData().m_128454_(COUNTER_UNTIL);
        long shield = victim.getPersistentData().m_128454_(SHIELD_UNTIL);
        // The counter is checked before the shield, so an entity holding both spends the counter
        // first and the shield covers only later attacks.
        if (counter >= now) {
            event.setCanceled(true);
            // Removing the tag makes the counter one-shot.
            victim.getPersistentData().m_128473_(COUNTER_UNTIL);
            Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof LivingEntity living && attacker != victim) {
                // Reflects 1.5 times the blocked damage with a floor of 12: a 10-damage hit
                // returns 15 and a 4-damage hit returns 12.
                living.m_6469_(victim.m_269291_().m_269425_(), Math.max(12.0F, event.getAmount() * 1.5F));
                trail(level, victim.m_146892_(), living.m_146892_(), 24);
            }
            triangle(level, victim.m_20182_().m_82520_(0, 1.1D, 0), victim.m_20154_(), 42);
        } else if (shield >= now && isExternal(event.getSource(), victim)) {
            // The shield cancels every attack not caused by the victim itself and, unlike the
            // counter, stays active until its time runs out.
            event.setCanceled(true);
            dome(level, victim.m_20182_().m_82520_(0, 1.0D, 0), 2.2D, 34);
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs every fifth tick at the end phase of a server player's tick. Only players get this
        // ongoing visual, so shielded non-player allies show a dome only when they are hit.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 5 != 0) return;
        long now = player.m_284548_().m_46467_();
        // The counter triangle takes priority over the shield dome when both are active.
        if (player.getPersistentData().m_128454_(COUNTER_UNTIL) >= now) {
            triangle(player.m_284548_(), player.m_20182_().m_82549_(player.m_20154_().m_82490_(1.7D)).m_82520_(0, 1.1D, 0),
                    player.m_20154_(), 10);
        } else if (player.getPersistentData().m_128454_(SHIELD_UNTIL) >= now) {
            dome(player.m_284548_(), player.m_20182_().m_82520_(0, 1.0D, 0), 2.2D, 10);
        }
    }

    private static boolean isExternal(DamageSource source, LivingEntity victim) {
        // A source with no causing entity also counts as external, since null never equals the
        // victim.
        return source.m_7639_() != victim;
    }

    private static Optional<LivingEntity> target(ServerPlayer player, double range) {
        return target(player, range, e -> true);
    }

    /**
     * The search box is the player's bounds stretched along the look by range blocks and padded by
     * 2. Each candidate's center must then lie within range of the eye and within about 15 degrees
     * of the look, since the cosine must exceed 0.965. The nearest survivor wins.
     */
    private static Optional<LivingEntity> target(ServerPlayer player, double range, Predicate<LivingEntity> accept) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.0D);
        return player.m_284548_().m_6443_(LivingEntity.class, search, e -> e.m_6084_() && e != player)
                .stream().filter(accept).filter(e -> {
                    Vec3 delta = e.m_20191_().m_82399_().m_82546_(eye);
                    return delta.m_82556_() <= range * range && delta.m_82541_().m_82526_(look) > 0.965D;
                }).min(Comparator.comparingDouble(player::m_20280_));
    }

    private static void trail(ServerLevel level, Vec3 from, Vec3 to, int count) {
        // Divides the line into count equal steps; the max guards against a zero count.
        Vec3 step = to.m_82546_(from).m_82490_(1.0D / Math.max(1, count));
        // The inclusive loop draws count+1 gold points covering both ends, with an extra particle
        // on every fourth step. For example, 36 steps give 37 gold points and 10 extras.
        for (int i = 0; i <= count; ++i) {
            Vec3 p = from.m_82549_(step.m_82490_(i));
            level.m_8767_(GOLD, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
            if (i % 4 == 0) level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    private static void dome(ServerLevel level, Vec3 center, double radius, int count) {
        for (int i = 0; i < count; ++i) {
            double a = Math.PI * 2 * i / count;
            // Heights follow a sine over 12 repeating steps, rising from 0 to the full radius at
            // step 6 and falling back. Meanwhile the angle spreads all the points once around the
            // circle.
            double y = Math.sin(Math.PI * (i % 12) / 12.0D) * radius;
            // Shrinking the ring radius as height grows keeps each point on the sphere's surface;
            // the max keeps rounding from producing a negative root argument.
            double ring = Math.sqrt(Math.max(0.0D, radius * radius - y * y));
            level.m_8767_(GOLD, center.f_82479_ + Math.cos(a) * ring, center.f_82480_ + y, center.f_82481_ + Math.sin(a) * ring,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static void triangle(ServerLevel level, Vec3 center, Vec3 facing, int count) {
        // Rotating the facing 90 degrees in the horizontal plane gives a sideways axis. Looking
        // straight up or down leaves it near zero, so the x axis is used instead.
        Vec3 right = new Vec3(-facing.f_82481_, 0, facing.f_82479_);
        if (right.m_82556_() < 0.0001D) right = new Vec3(1, 0, 0);
        else right = right.m_82541_();
        // The apex sits 1.5 above the center, and the base corners sit 1.5 to each side and 1
        // below.
        Vec3[] points = {
                center.m_82520_(0, 1.5D, 0),
                center.m_82549_(right.m_82490_(-1.5D)).m_82520_(0, -1.0D, 0),
                center.m_82549_(right.m_82490_(1.5D)).m_82520_(0, -1.0D, 0)
        };
        for (int edge = 0; edge < 3; ++edge) {
            // Each edge gets a third of the count, with at least 4 steps: 34 gives 11 per edge and
            // 10 gives 4.
            trail(level, points[edge], points[(edge + 1) % 3], Math.max(4, count / 3));
        }
    }

    private OrihimePowerSystem() {}
}
