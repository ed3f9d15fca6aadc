/*
 * Counts repeated hits per attacker–target pair in a shared concurrent map and turns the count
 * into shrinking damage, knockback and stun multipliers. scaleHit updates the entry and computes
 * the scaling, while tickCleanup removes expired entries only on ticks that are multiples of 40.
 */
package net.quavivel.combat.attack;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Tracks short-lived server-side repeated-hit pressure between an attacker and target. */
public final class CombatPressureTracker {

    private static final Map<Key, Pressure> PRESSURE = new ConcurrentHashMap<>();

    public static CombatHitScaling scaleHit(ServerPlayer attacker,
                                            LivingEntity target,
                                            CombatAttack attack) {
        if (attacker == null || target == null || attack == null) {
            return CombatHitScaling.FULL;
        }
        long now = attacker.m_9236_().m_46467_();
        Key key = new Key(attacker.m_20148_(), target.m_20148_());
        Pressure previous = PRESSURE.get(key);
        Pressure next;
        // The first hit, or any hit after the window has expired, resets the count to 0, which
        // gives full scaling. Later hits add 2 for a dash and 1 otherwise, capped at 6. Every hit
        // extends the window by 30 ticks for players and 24 ticks for other targets.
        if (previous == null || now > previous.expiresAt()) {
            next = new Pressure(0, now + windowTicks(target));
        } else {
            int increment = attack.dashImpulse() > 0.0 ? 2 : 1;
            next = new Pressure(Math.min(6, previous.count() + increment), now + windowTicks(target));
        }
        PRESSURE.put(key, next);

        boolean player = target instanceof Player;
        float count = next.count();
        float damagePerHit = player ? 0.075F : 0.055F;
        float knockbackPerHit = player ? 0.170F : 0.125F;
        float stunPerHit = player ? 0.160F : 0.115F;
        if (attack.dashImpulse() > 0.0) {
            knockbackPerHit += 0.055F;
            stunPerHit += 0.045F;
        }

        // For example, a player target at count 4 without a dash gets 1 − 0.3 = 0.70 damage, 1 −
        // 0.68 = 0.32 knockback and 1 − 0.64 = 0.36 stun. At count 6, damage would fall to 0.55
        // but is held at the 0.58 floor.
        return new CombatHitScaling(
                clamp(1.0F - count * damagePerHit, player ? 0.58F : 0.68F, 1.0F),
                clamp(1.0F - count * knockbackPerHit, player ? 0.24F : 0.34F, 1.0F),
                clamp(1.0F - count * stunPerHit, player ? 0.32F : 0.42F, 1.0F)
        );
    }

    public static void tickCleanup(long gameTime) {
        // The comparison is strict, so an entry expiring exactly on the current tick is kept until
        // a later pass.
        if (PRESSURE.isEmpty() || gameTime % 40L != 0L) {
            return;
        }
        Iterator<Map.Entry<Key, Pressure>> iterator = PRESSURE.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().expiresAt() < gameTime) {
                iterator.remove();
            }
        }
    }

    private static long windowTicks(LivingEntity target) {
        return target instanceof Player ? 30L : 24L;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private record Key(UUID attacker, UUID target) {}

    private record Pressure(int count, long expiresAt) {}

    private CombatPressureTracker() {
    }
}
