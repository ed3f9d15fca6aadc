package net.quavivel.combat.tenketsu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Seal state lives in the entity's persistent NBT as absolute game-time expiries, so it needs no
 * per-tick countdown.
 */
public final class TenketsuSystem {
    private static final String UNTIL_KEY = "NYTenketsuUntil";
    private static final String ANY_UNTIL_KEY = "NYTenketsuAnyUntil";
    private static final String SEAL_COOLDOWN_KEY = "NYTenketsuSealCooldown";
    // Hit radius at a reference entity height of 1.8; scales up with the target.
    private static final double PRECISION_RADIUS = 0.22D;
    private static final double REFERENCE_HEIGHT = 1.8D;
    public static final double AIM_REACH = 6.0D;
    public static final int DEFAULT_SEAL_TICKS = 160;
    // Minimum ticks between two newly sealed points.
    public static final int SEAL_COOLDOWN_TICKS = 20;

    private TenketsuSystem() {
    }

    /**
     * Resolves the tenketsu the striker's aim passed closest to, measured on the
     * plane perpendicular to the aim.
     *
     * @param precisionScale relative hit radius, clamped to [0.5, 1.6].
     */
    public static TenketsuPoint resolve(LivingEntity target, Vec3 hitPos, Vec3 aimDir, double precisionScale) {
        if (target == null || hitPos == null || aimDir == null) {
            return null;
        }
        // Radius grows with target height but never below half; a 3.6-tall target at scale 1 gets
        // 0.44.
        double radius = PRECISION_RADIUS * Math.max(0.5D, target.m_20206_() / REFERENCE_HEIGHT)
                * Math.max(0.5D, Math.min(1.6D, precisionScale));
        // Starting best at the radius squared means a point outside the radius is never chosen.
        double bestSqr = radius * radius;
        TenketsuPoint best = null;
        Vec3 axis = aimDir.m_82541_();
        for (TenketsuPoint point : TenketsuPoint.ALL) {
            Vec3 delta = hitPos.m_82546_(point.worldPosition(target));
            // Removes the component along the aim so only sideways miss distance counts, not depth
            // into the body.
            Vec3 planar = delta.m_82546_(axis.m_82490_(delta.m_82526_(axis)));
            double distSqr = planar.m_82556_();
            // Using <= lets a later point in ALL win an exact tie.
            if (distSqr <= bestSqr) {
                bestSqr = distSqr;
                best = point;
            }
        }
        return best;
    }

    /**
     * Applies a tenketsu strike and reports which (if any) point took it. Obeys the
     * global seal cooldown: while it is running no new point can be sealed, and a
     * strike on a point that is already sealed needs no cooldown of its own.
     */
    public static TenketsuPoint strike(LivingEntity target, Vec3 hitPos, Vec3 aimDir, int sealTicks,
            double precisionScale) {
        TenketsuPoint point = resolve(target, hitPos, aimDir, precisionScale);
        if (point == null) {
            return null;
        }
        boolean alreadyClosed = isSealed(target, point);
        // A point that is already sealed may be refreshed even during the cooldown.
        if (!alreadyClosed && isOnSealCooldown(target)) {
            return null;
        }
        seal(target, point, sealTicks);
        if (!alreadyClosed) {
            // Only a newly sealed point starts the cooldown, so refreshing cannot extend it.
            target.getPersistentData().m_128356_(SEAL_COOLDOWN_KEY,
                    target.m_9236_().m_46467_() + SEAL_COOLDOWN_TICKS);
        }
        return point;
    }

    /** True while the global cooldown between newly sealed points is running. */
    public static boolean isOnSealCooldown(LivingEntity target) {
        return target != null
                && target.m_9236_().m_46467_() < target.getPersistentData().m_128454_(SEAL_COOLDOWN_KEY);
    }

    /** Holds every tenketsu closed for {@code ticks}. */
    public static void holdAll(LivingEntity target, int ticks) {
        if (target == null || ticks <= 0) {
            return;
        }
        for (TenketsuPoint point : TenketsuPoint.ALL) {
            seal(target, point, ticks);
        }
    }

    /** Combat helper: strike at where the attacker is actually aiming. */
    public static TenketsuPoint strikeFromAim(LivingEntity attacker, LivingEntity target, int sealTicks,
            double precisionScale) {
        if (attacker == null || target == null) {
            return null;
        }
        Vec3 aim = attacker.m_20154_();
        // No box intersection within reach means no strike at all.
        Vec3 impact = aimImpact(attacker, target, AIM_REACH);
        if (impact == null) {
            return null;
        }
        return strike(target, impact, aim, sealTicks, precisionScale);
    }

    public static void seal(LivingEntity target, TenketsuPoint point, int sealTicks) {
        if (target == null || point == null || sealTicks <= 0) {
            return;
        }
        long[] until = readUntil(target);
        long expiry = target.m_9236_().m_46467_() + sealTicks;
        // Only extends an expiry; a shorter seal never cuts an existing one short.
        if (expiry > until[point.ordinal()]) {
            until[point.ordinal()] = expiry;
            target.getPersistentData().m_128388_(UNTIL_KEY, until);
        }
        CompoundTag data = target.getPersistentData();
        // Keeps the any-seal expiry at the latest point expiry so isAnySealed stays a single read.
        if (expiry > data.m_128454_(ANY_UNTIL_KEY)) {
            data.m_128356_(ANY_UNTIL_KEY, expiry);
        }
    }

    /** Whether any tenketsu is currently sealed at all — a cheap boolean gate. */
    public static boolean isAnySealed(LivingEntity target) {
        return target != null
                && target.m_9236_().m_46467_() < target.getPersistentData().m_128454_(ANY_UNTIL_KEY);
    }

    public static boolean isSealed(LivingEntity target, TenketsuPoint point) {
        if (target == null || point == null) {
            return false;
        }
        long[] until = readUntil(target);
        return target.m_9236_().m_46467_() < until[point.ordinal()];
    }

    public static int sealedMask(LivingEntity target) {
        if (target == null) {
            return 0;
        }
        long[] until = readUntil(target);
        long now = target.m_9236_().m_46467_();
        int mask = 0;
        for (TenketsuPoint point : TenketsuPoint.ALL) {
            if (now < until[point.ordinal()]) {
                mask |= point.bit();
            }
        }
        return mask;
    }

    public static int sealedCount(LivingEntity target) {
        return Integer.bitCount(sealedMask(target));
    }

    public static boolean isFullySealed(LivingEntity target) {
        // Uses >= so a count beyond the point total still reads as fully sealed.
        return sealedCount(target) >= TenketsuPoint.ALL.length;
    }

    /** Each sealed point makes the victim's jutsu more expensive in chakra. */
    public static double chakraCostMultiplier(LivingEntity target) {
        int sealed = sealedCount(target);
        if (sealed <= 0) {
            return 1.0D;
        }
        // Seven sealed points give 1 + 7 * 0.35 = 3.45.
        return 1.0D + sealed * 0.35D;
    }

    public static void clear(LivingEntity target) {
        if (target != null) {
            target.getPersistentData().m_128473_(UNTIL_KEY);
            target.getPersistentData().m_128473_(ANY_UNTIL_KEY);
            target.getPersistentData().m_128473_(SEAL_COOLDOWN_KEY);
        }
    }

    /** Point a straight attacker look ray meets the target's bounding box, within reach. */
    public static Vec3 aimImpact(LivingEntity attacker, LivingEntity target, double reach) {
        if (attacker == null || target == null) {
            return null;
        }
        Vec3 eye = attacker.m_146892_();
        Vec3 end = eye.m_82549_(attacker.m_20154_().m_82490_(reach));
        // Box is inflated by 0.12 so rays grazing the edge still land.
        return target.m_20191_().m_82400_(0.12D).m_82371_(eye, end).orElse(null);
    }

    private static long[] readUntil(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        long[] stored = data.m_128467_(UNTIL_KEY);
        // A stored array of another length is padded or truncated to the point count; missing
        // entries read as 0, which is never after the current time.
        if (stored.length == TenketsuPoint.ALL.length) {
            return stored;
        }
        long[] grown = new long[TenketsuPoint.ALL.length];
        System.arraycopy(stored, 0, grown, 0, Math.min(stored.length, grown.length));
        return grown;
    }
}
