/*
 * Applies the extra effects of an attack that has connected, chosen by style id. apply first
 * offers the hit to StyleFightEffects and stops if that handles it. Otherwise it routes toad_sage
 * and hyuga to their own classes and handles basic_taijutsu and rock_lee here, gating each bonus
 * on unlocked TaijutsuSkill entries. Whether the guard result counts as a clean hit decides most
 * of those bonuses.
 */
package net.quavivel.combat.style;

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
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.stylefight.effects.StyleFightEffects;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.system.sage.SageModeCombatRules;

public final class CombatStyleHitEffects {
    private CombatStyleHitEffects() {
    }

    public static void apply(ServerPlayer player, NYCombatState state, String styleId, CombatActionKind kind,
                             CombatAttack attack, LivingEntity target, GuardResult guard) {
        // styleId is the only argument allowed to be null; it is defaulted below.
        if (player == null || state == null || attack == null || target == null || guard == null) {
            return;
        }

        String safeStyle = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
        // A blocked hit still counts as clean when the block was broken: blocked and broken gives
        // true, blocked and not broken gives false.
        boolean cleanHit = !guard.blocked() || guard.broken();
        // A true result means the hit was handled there, and none of the branches below run.
        if (StyleFightEffects.applyHit(player, state, kind, attack, target, guard, safeStyle, cleanHit)) {
            return;
        }

        // An id that matches none of the four branches gets no extra effect.
        if ("toad_sage".equals(safeStyle)) {
            SageModeCombatRules.applyToadStyleHit(player, attack, target, guard);
        } else if ("rock_lee".equals(safeStyle)) {
            applyRockLee(player, state, kind, attack, target, cleanHit);
        } else if ("hyuga".equals(safeStyle)) {
            HyugaTenketsuSeal.apply(player, target, attack, cleanHit);
        } else if ("basic_taijutsu".equals(safeStyle)) {
            applyBasic(player, state, kind, attack, target, cleanHit);
        }
    }

    private static void applyBasic(ServerPlayer player, NYCombatState state, CombatActionKind kind,
                                   CombatAttack attack, LivingEntity target, boolean cleanHit) {
        // Every basic bonus needs a clean hit; FOUNDATION and COMBO_FLOW stack, so a clean light
        // hit with both skills restores 2 stamina.
        if (cleanHit && NYCombatProgression.hasSkill(player, TaijutsuSkill.FOUNDATION.id())) {
            state.restoreStamina(1);
        }
        if (cleanHit && CombatAuthoredActionTags.isLight(kind) && NYCombatProgression.hasSkill(player, TaijutsuSkill.COMBO_FLOW.id())) {
            state.restoreStamina(1);
        }
        if (cleanHit && NYCombatProgression.hasSkill(player, TaijutsuSkill.IRON_BODY.id())) {
            // Raises the guard meter by 5 on heavy attacks and 3 otherwise, with no cap applied in
            // this method.
            state.setGuardMeter(state.getGuardMeter() + (attack.heavy() ? 5 : 3));
        }
        if (cleanHit && attack.heavy() && NYCombatProgression.hasSkill(player, TaijutsuSkill.POWER_STRIKES.id())) {
            // Direction from player to target with height removed, scaled by 0.12 horizontally
            // with a fixed 0.04 vertical component.
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.12, 0.04, dir.f_82481_ * 0.12);
            target.f_19864_ = true;
        }
        if (cleanHit && NYCombatProgression.hasSkill(player, TaijutsuSkill.PRECISION_STANCE.id())) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 0, false, false, true));
        }
    }

    private static void applyRockLee(ServerPlayer player, NYCombatState state, CombatActionKind kind,
                                     CombatAttack attack, LivingEntity target, boolean cleanHit) {
        // Unlike the basic style, this restore also fires on blocked hits: 2 stamina when clean, 1
        // otherwise.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_FOUNDATION.id())) {
            state.restoreStamina(cleanHit ? 2 : 1);
        }
        // Matched by attack id rather than input kind, and runs whether or not the hit is clean;
        // only the vertical part, 0.18 against 0.08, and the added effect depend on it.
        if (CombatAuthoredActionTags.isRockLeeLeafHurricane(attack.id()) && NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_LEAF_HURRICANE.id())) {
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.22, cleanHit ? 0.18 : 0.08, dir.f_82481_ * 0.22);
            target.f_19864_ = true;
            if (cleanHit) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 0, false, false, true));
            }
            spawnSweep(player, target, 2);
        }
        if (CombatAuthoredActionTags.isRockLeeDynamicEntry(attack.id()) && NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_DYNAMIC_ENTRY.id())) {
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.34, cleanHit ? 0.20 : 0.08, dir.f_82481_ * 0.34);
            target.f_19864_ = true;
            // Clean hits give duration 14 at amplifier 1, other hits duration 7 at amplifier 0.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, cleanHit ? 14 : 7, cleanHit ? 1 : 0, false, false, true));
            spawnBurst(player, target);
        }
        if (cleanHit && CombatAuthoredActionTags.isLight(kind) && NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_RELENTLESS_COMBO.id())) {
            state.restoreStamina(3);
            // Applies MobEffects.f_19596_ to the attacker rather than the target.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 18, 0, false, false, true));
        }
    }

    private static void spawnSweep(ServerPlayer player, LivingEntity target, int count) {
        // Particles are only sent when the player's level is a ServerLevel; count sets how many
        // per call, 2 from the leaf hurricane.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_SLASH_LEE.get(), target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(), count, 0.18D, 0.08D, 0.18D, 0.015D);
        }
    }

    private static void spawnBurst(ServerPlayer player, LivingEntity target) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), target.m_20185_(), target.m_20227_(0.40D), target.m_20189_(), 6, 0.18D, 0.12D, 0.18D, 0.025D);
            level.m_8767_(ModParticleTypes.NYCOMBAT_SLASH_LEE.get(), target.m_20185_(), target.m_20227_(0.65D), target.m_20189_(), 2, 0.14D, 0.10D, 0.14D, 0.02D);
        }
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        // Drops the y component; below 0.0001 on m_82556_ it returns Vec3.f_82478_ rather than
        // calling m_82541_ on a near-zero vector.
        return horizontal.m_82556_() < 0.0001D ? Vec3.f_82478_ : horizontal.m_82541_();
    }
}
