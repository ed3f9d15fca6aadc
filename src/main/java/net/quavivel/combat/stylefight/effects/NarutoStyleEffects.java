/*
 * Applies Naruto-style on-hit bonuses for clean hits by a player whose selected style is "naruto".
 * A base impact burst comes first, then independent skill-gated extras that restore stamina on the
 * NYCombatState, give short MobEffectInstances to the target or the player, move the target on
 * dash hits and raise the guard meter for multi-target attacks. No state is kept between calls, so
 * each hit is judged only on its own arguments and the player's current values.
 */
package net.quavivel.combat.stylefight.effects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatAuthoredActionTags;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.init.ModParticleTypes;

public final class NarutoStyleEffects {
    public static void applyHit(ServerPlayer player, NYCombatState state, CombatActionKind kind, CombatAttack attack, LivingEntity target, boolean cleanHit) {
        // Every extra below needs this gate, so a hit that is not clean, or a different style,
        // gets no particles or bonuses at all.
        if (player == null || state == null || attack == null || target == null || !cleanHit || !"naruto".equals(NYCombatProgression.selectedStyle(player))) {
            return;
        }
        // Heavy attacks give 7 impact particles and all others 4.
        spawnImpact(player, target, attack.heavy() ? 7 : 4);
        // Foundation restores 2 on heavy attacks and 1 otherwise; extras stack, so a heavy
        // barrage-tagged hit with foundation, barrage and overwhelm at maxTargets 3 restores 2 + 2
        // + 2 = 6.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_FOUNDATION.id())) state.restoreStamina(attack.heavy() ? 2 : 1);
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_CENTERLINE.id()) && CombatAuthoredActionTags.isLight(kind)) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 0, false, false, true));
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_BARRAGE.id()) && CombatAuthoredActionTags.isNarutoBarrage(attack.id())) {
            state.restoreStamina(2);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 14, 0, false, false, true));
            spawnBarrage(player, target);
        }
        // Guts applies when m_21223_ is at or below half of m_21233_, so 10 against 20 qualifies
        // and 10.5 does not.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_GUTS.id()) && player.m_21223_() <= player.m_21233_() * 0.5F) {
            state.restoreStamina(1);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 16, 0, false, false, true));
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH.id()) && CombatAuthoredActionTags.isDash(kind)) {
            // This is the flat direction from the player to the target, scaled by 0.24 with a
            // fixed 0.10 vertical part; if both share a horizontal spot, only the vertical part
            // remains.
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.24, 0.10, dir.f_82481_ * 0.24);
            target.f_19864_ = true;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, 0, false, false, true));
            spawnRush(player, target);
        }
        // Fires for any attack whose maxTargets is above 1; if applyHit runs once per target
        // struck, three targets give 6 stamina and 6 guard meter.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_OVERWHELM.id()) && attack.maxTargets() > 1) {
            state.restoreStamina(2);
            // No clamping is done here; the sum goes straight to setGuardMeter.
            state.setGuardMeter(state.getGuardMeter() + 2);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 0, false, false, true));
        }
    }

    public static void tickAura(ServerPlayer player, NYCombatState state) {
        // This style has no passive aura.
    }

    private static void spawnImpact(ServerPlayer player, LivingEntity target, int count) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), target.m_20185_(), target.m_20227_(0.52), target.m_20189_(), count, 0.18, 0.14, 0.18, 0.022);
            // Strike particles number half the impact count, but never fewer than 2: a count of 7
            // gives 3, and 4 gives 2.
            level.m_8767_(ModParticleTypes.NYCOMBAT_NARUTO_STRIKE.get(), target.m_20185_(), target.m_20227_(0.58), target.m_20189_(), Math.max(2, count / 2), 0.12, 0.10, 0.12, 0.018);
        }
    }

    private static void spawnBarrage(ServerPlayer player, LivingEntity target) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_NARUTO_STRIKE.get(), target.m_20185_(), target.m_20227_(0.68), target.m_20189_(), 16, 0.26, 0.20, 0.26, 0.038);
            level.m_8767_(ModParticleTypes.NYCOMBAT_PARRY.get(), target.m_20185_(), target.m_20227_(0.62), target.m_20189_(), 6, 0.18, 0.14, 0.18, 0.022);
        }
    }

    private static void spawnRush(ServerPlayer player, LivingEntity target) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_NARUTO_STRIKE.get(), target.m_20185_(), target.m_20227_(0.56), target.m_20189_(), 10, 0.24, 0.08, 0.24, 0.020);
            level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), target.m_20185_(), target.m_20227_(0.40), target.m_20189_(), 4, 0.12, 0.08, 0.12, 0.020);
        }
    }

    /**
     * Drops y, then either normalises with m_82541_ or, when the result is below the m_82556_
     * threshold, returns Vec3.f_82478_.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    private NarutoStyleEffects() {
    }
}
