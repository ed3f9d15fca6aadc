/*
 * Applies Tenketsu sealing when an attack lands cleanly. TenketsuSystem picks a point from the
 * attacker's aim, and the target loses chakra scaled by how many points are closed. A fully sealed
 * network triggers a paralysing lockdown, rate-limited by a tick value stored in the target's
 * persistent data.
 */
package net.quavivel.combat.style;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.tenketsu.TenketsuPoint;
import net.quavivel.combat.tenketsu.TenketsuSystem;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.init.ModSounds;

public final class HyugaTenketsuSeal {
    public static final String STACKS_KEY = "NYHyugaTenketsuStacks";
    public static final String SEAL_UNTIL_KEY = "NYHyugaTenketsuSealUntil";
    /**
     * Persistent-data key for the tick before which another lockdown is refused.
     */
    private static final String LOCK_COOLDOWN_KEY = "NYTenketsuLockCooldown";
    /** Ticks of lockdown once the last point closes. */
    private static final int LOCK_TICKS = 180;
    /** Recovery cooldown so a sealed victim cannot be instantly reclosed. */
    private static final int LOCK_COOLDOWN_TICKS = 400;

    private HyugaTenketsuSeal() {
    }

    public static void apply(ServerPlayer player, LivingEntity target, CombatAttack attack, boolean cleanHit) {
        // Only clean hits count, and the attacker, target and attack must all be non-null. The
        // target must also pass its own level and entity checks.
        if (player == null || target == null || attack == null || !cleanHit || target.m_9236_().m_5776_() || !target.m_6084_()) {
            return;
        }

        // Precision grows with the Tenketsu strike skill and the player's trained multiplier.
        double precision = (NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_TENKETSU_STRIKE.id()) ? 1.35D : 1.0D)
                * NYCombatProgression.tenketsuPrecisionMultiplier(player);
        // A point stays sealed for 160 ticks, or 220 with HYUGA_CHAKRA_SEAL.
        int sealTicks = 160 + (NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_CHAKRA_SEAL.id()) ? 60 : 0);
        // Counted before the strike, so a hit on an already closed point can be told apart from a
        // new closure.
        int before = TenketsuSystem.sealedCount(target);
        // Example: with the strike skill and a trained multiplier of 1.2, precision is 1.35 × 1.2
        // = 1.62.
        TenketsuPoint sealed = TenketsuSystem.strikeFromAim(player, target, sealTicks, precision);

        if (sealed == null) {
            // A missed aim still drains a little chakra.
            Chakra.pathway(target).consume(attack.heavy() ? 2.5D : 1.0D);
            return;
        }

        int closed = TenketsuSystem.sealedCount(target);
        // The drain grows with the total closed after this hit. A light hit that leaves 3 points
        // closed drains 3 + 3 × 1.5 = 7.5.
        Chakra.pathway(target).consume((attack.heavy() ? 6.0D : 3.0D) + closed * 1.5D);

        // Short debuff on every hit that lands on a point.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, false, true));

        // Feedback appears only when this strike raised the count, so repeated hits on a sealed
        // point stay silent.
        if (closed > before) {
            feedback(player, target, sealed, closed);
        }

        // This check runs on every point hit while the target stays fully sealed; the cooldown in
        // lockDown is what stops a lockdown on each one.
        if (TenketsuSystem.isFullySealed(target)) {
            lockDown(player, target);
        }
    }

    private static void lockDown(ServerPlayer player, LivingEntity target) {
        long now = target.m_9236_().m_46467_();
        // Lockdown is refused until the stored tick has passed. The 400-tick cooldown outlasts the
        // 180-tick lock, leaving 220 ticks after paralysis ends before it can recur.
        if (now < target.getPersistentData().m_128454_(LOCK_COOLDOWN_KEY)) {
            return;
        }
        // The cooldown is written before the effects apply, so the next qualifying hit is already
        // blocked.
        target.getPersistentData().m_128356_(LOCK_COOLDOWN_KEY, now + LOCK_COOLDOWN_TICKS);
        target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), LOCK_TICKS, 0, false, false, true));
        // Paralysis and the point hold both use LOCK_TICKS, so they last equally long.
        TenketsuSystem.holdAll(target, LOCK_TICKS);
        Chakra.pathway(target).consume(20.0D);

        player.m_5661_(Component.m_237115_("chattext.quavivel.tenketsu.network_closed"), true);
        if (target instanceof ServerPlayer victim) {
            victim.m_5661_(Component.m_237115_("chattext.quavivel.tenketsu.sealed_self"), true);
        }
        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ModSounds.SKILL_PURCHASE.get(), SoundSource.PLAYERS, 0.7F, 0.7F);
    }

    private static void feedback(ServerPlayer player, LivingEntity target, TenketsuPoint point, int closed) {
        // Shows the point's name and the progress as closed out of all points.
        player.m_5661_(Component.m_237110_("chattext.quavivel.tenketsu.point_closed",
                Component.m_237115_(point.translationKey()), closed, TenketsuPoint.ALL.length), true);
        if (target.m_9236_() instanceof ServerLevel level) {
            Vec3 at = point.worldPosition(target);
            level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(),
                    at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.04D, 0.04D, 0.04D, 0.01D);
        }
    }

    public static boolean isSealed(LivingEntity entity) {
        return TenketsuSystem.isFullySealed(entity);
    }
}
