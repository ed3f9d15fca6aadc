/*
 * Applies the uchiha style's on-hit bonuses. Every core hit spawns particles, then each unlocked
 * taijutsu skill adds its own effect. Each skill is checked on its own, so several can stack on a
 * single hit. Depending on the skill, an effect restores stamina or raises the guard meter on the
 * shared combat state, applies a timed mob effect to the target or the player, moves the target on
 * dash hits, or spawns particles on the server level. The aura tick has no behaviour for this
 * style.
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

public final class UchihaStyleEffects {
    private UchihaStyleEffects() {
    }

    public static void applyHit(ServerPlayer player, NYCombatState state, CombatActionKind action,
                                CombatAttack attack, LivingEntity target, boolean coreHit) {
        // Reads the selected style from progression again instead of trusting the caller's string.
        // Non-core hits are ignored entirely, so they fire neither particles nor skills.
        if (player == null || state == null || attack == null || target == null || !coreHit || !"uchiha".equals(NYCombatProgression.selectedStyle(player))) {
            return;
        }
        spawnInsight(player, target, attack.heavy() ? 8 : 4);
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_INSIGHT.id())) {
            state.restoreStamina(1);
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_PREDICTION.id())) {
            // The MobEffectInstance duration is in ticks: 16 for heavy attacks and 9 otherwise, at
            // amplifier 0. The trailing flags hide particles but show the icon.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, attack.heavy() ? 16 : 9, 0, false, false, true));
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_INTERCEPT.id()) && CombatAuthoredActionTags.isDash(action)) {
            // The direction is the flattened, normalized difference between the two m_20182_
            // vectors. If both entities share the same X/Z, the direction is zero and the call
            // below receives only the 0.08 Y value.
            Vec3 direction = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(direction.f_82479_ * 0.24D, 0.08D, direction.f_82481_ * 0.24D);
            target.f_19864_ = true;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 14, 0, false, false, true));
            spawnIntercept(player, target);
        }
        // This test keys on the attack id rather than the action kind, so it applies to whichever
        // attacks CombatAuthoredActionTags marks as lion combo.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_LION_COMBO.id()) && CombatAuthoredActionTags.isUchihaLionCombo(attack.id())) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 18, 0, false, false, true));
            spawnLaunch(player, target);
        }
        // Combined with UCHIHA_INSIGHT above, a light core hit restores 2 stamina in total.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_COPY_FLOW.id()) && CombatAuthoredActionTags.isLight(action)) {
            state.restoreStamina(1);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 10, 0, false, false, true));
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_SHARINGAN_PRESSURE.id())) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 12, 0, false, false, true));
            // Only heavy hits add 3 to the guard meter. No clamp is applied here, so any bound
            // rests with setGuardMeter.
            if (attack.heavy()) {
                state.setGuardMeter(state.getGuardMeter() + 3);
            }
        }
    }

    /**
     * Does nothing, yet StyleFightEffects.tick still calls it every tick for uchiha players.
     */
    public static void tickAura(ServerPlayer player, NYCombatState state) {
    }

    /**
     * Spawns two bursts at the target, at m_20227_ heights 0.62 and 0.66. The first has count
     * sparks and the second max(2, count / 2) parry particles, so 4 gives 4 and 2, and 8 gives 8
     * and 4. Nothing spawns if the level is not a ServerLevel.
     */
    private static void spawnInsight(ServerPlayer player, LivingEntity target, int count) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.m_8767_(ModParticleTypes.NYCOMBAT_UCHIHA_SPARK.get(),
                target.m_20185_(), target.m_20227_(0.62D), target.m_20189_(),
                count, 0.18D, 0.16D, 0.18D, 0.018D);
        serverLevel.m_8767_(ModParticleTypes.NYCOMBAT_PARRY.get(),
                target.m_20185_(), target.m_20227_(0.66D), target.m_20189_(),
                Math.max(2, count / 2), 0.12D, 0.10D, 0.12D, 0.014D);
    }

    private static void spawnIntercept(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.m_8767_(ModParticleTypes.NYCOMBAT_UCHIHA_SPARK.get(),
                target.m_20185_(), target.m_20227_(0.45D), target.m_20189_(),
                10, 0.22D, 0.12D, 0.22D, 0.018D);
        serverLevel.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(),
                target.m_20185_(), target.m_20227_(0.58D), target.m_20189_(),
                6, 0.14D, 0.12D, 0.14D, 0.02D);
    }

    private static void spawnLaunch(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.m_8767_(ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get(),
                target.m_20185_(), target.m_20227_(0.42D), target.m_20189_(),
                10, 0.22D, 0.20D, 0.22D, 0.035D);
        serverLevel.m_8767_(ModParticleTypes.NYCOMBAT_UCHIHA_SPARK.get(),
                target.m_20185_(), target.m_20227_(0.88D), target.m_20189_(),
                14, 0.18D, 0.24D, 0.18D, 0.04D);
    }

    /**
     * Drops the Y component and normalizes. If the squared length is below 0.0001 it returns the
     * zero constant instead, so a near-zero vector is never normalized.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return horizontal.m_82556_() < 0.0001D ? Vec3.f_82478_ : horizontal.m_82541_();
    }
}
