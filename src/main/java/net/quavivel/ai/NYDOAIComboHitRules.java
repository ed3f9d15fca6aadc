package net.quavivel.ai;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.LivingEntity;

/** Applies intentional combination hits, optionally bypassing the target's post-hit invulnerability. */
public final class NYDOAIComboHitRules {
    private NYDOAIComboHitRules() {}

    /** Runs the strike without bypassing invulnerability. */
    public static boolean tryStrike(LivingEntity target, BooleanSupplier strike) {
        return tryStrike(target, false, strike);
    }

    /** Runs the strike, optionally clearing Minecraft's post-hit invulnerability window first; restores it on a miss. */
    public static boolean tryStrike(LivingEntity target, boolean bypassInvulnerability, BooleanSupplier strike) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(strike, "strike");
        if (!bypassInvulnerability) return strike.getAsBoolean();
        int previousInvulnerability = target.f_19802_;
        target.f_19802_ = 0;
        boolean hit = strike.getAsBoolean();
        if (!hit) target.f_19802_ = previousInvulnerability;
        return hit;
    }
}
