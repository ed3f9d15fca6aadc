/*
 * Adds state, danger and weapon rows about the target for observers that PlayerTracker reports as
 * ninja. The state row comes from a first-match chain that runs from status effects through
 * aggression to movement, so exactly one state row is added. The danger row compares a threat
 * score of the target against the observer's. The weapon row names the main-hand item. An Uchiha
 * observer below two tomoe gets only the state row.
 */
package net.quavivel.inspect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.PlayerTracker;
import net.quavivel.init.ModEffects;
import net.quavivel.system.NydoBlindness;

public final class NinjaInspectProvider implements InspectProvider {

    public static final String KEY_STATE = "hud.quavivel.inspect.state";
    public static final String KEY_DANGER = "hud.quavivel.inspect.danger";
    public static final String KEY_WEAPON = "hud.quavivel.inspect.weapon";

    private static final String STATE_PARALYZED = "hud.quavivel.inspect.state.paralyzed";
    private static final String STATE_GENJUTSU = "hud.quavivel.inspect.state.genjutsu";
    private static final String STATE_BURNING = "hud.quavivel.inspect.state.burning";
    private static final String STATE_WEAKENED = "hud.quavivel.inspect.state.weakened";
    private static final String STATE_CHARGING = "hud.quavivel.inspect.state.charging";
    private static final String STATE_ATTACKING_YOU = "hud.quavivel.inspect.state.attacking_you";
    private static final String STATE_FIGHTING = "hud.quavivel.inspect.state.fighting";
    private static final String STATE_RUNNING = "hud.quavivel.inspect.state.running";
    private static final String STATE_MOVING = "hud.quavivel.inspect.state.moving";
    private static final String STATE_IDLE = "hud.quavivel.inspect.state.idle";

    private static final String DANGER_LOW = "hud.quavivel.inspect.danger.low";
    private static final String DANGER_MEDIUM = "hud.quavivel.inspect.danger.medium";
    private static final String DANGER_HIGH = "hud.quavivel.inspect.danger.high";
    private static final String WEAPON_NONE = "hud.quavivel.inspect.weapon.none";

    private static final int COLOR_NEUTRAL = 0xFFD8E4EA;
    private static final int COLOR_ALERT = 0xFFE0674F;
    private static final int COLOR_WARN = 0xFFE7C877;
    private static final int COLOR_CALM = 0xFF8FD6A6;

    /**
     * Compared directly with the squared value from m_165925_, so no square root is taken. The
     * linear equivalent is about 0.063.
     */
    private static final double MOVING_SQR = 0.004;

    @Override
    public int priority() {
        // Lower than Sharingan (20) and Ketsuryugan (25), so these rows are added before theirs.
        return 10;
    }

    @Override
    public boolean appliesTo(ServerPlayer observer, LivingEntity target) {
        return PlayerTracker.isNinja(observer);
    }

    @Override
    public void contribute(ServerPlayer observer, LivingEntity target, InspectBuild out) {
        addState(observer, target, out);
        // Учиха с менее чем двумя томоэ видит только состояние, без опасности и оружия
        if (DojutsuEye.of(observer).isUchiha() && DojutsuEye.tomoe(observer) < 2) return;
        addDanger(observer, target, out);
        addWeapon(target, out);
    }

    private void addState(ServerPlayer observer, LivingEntity target, InspectBuild out) {
        // Branch order sets precedence: a target that is both paralyzed and burning reports only
        // paralyzed. Each isPresent check keeps get from being called for an effect that is
        // absent.
        if (ModEffects.PARALYSIS.isPresent()
                && target.m_21023_(ModEffects.PARALYSIS.get())) {
            out.add(InspectRow.translated(KEY_STATE, STATE_PARALYZED, COLOR_WARN));
            return;
        }
        if (ModEffects.AMATERASU_FLAME.isPresent()
                && target.m_21023_(ModEffects.AMATERASU_FLAME.get())) {
            out.add(InspectRow.translated(KEY_STATE, STATE_BURNING, COLOR_ALERT));
            return;
        }
        // Either of the two vanilla effects, or NydoBlindness on a player target, reads as
        // genjutsu.
        if (target.m_21023_(MobEffects.f_19604_)
                || target.m_21023_(MobEffects.f_19610_)
                || (target instanceof Player playerTarget && NydoBlindness.isActive(playerTarget))) {
            out.add(InspectRow.translated(KEY_STATE, STATE_GENJUTSU, COLOR_WARN));
            return;
        }
        // Checked before weakness and aggression, so a target charging while it attacks the
        // observer still reads as charging.
        if (target.m_6117_()) {
            out.add(InspectRow.translated(KEY_STATE, STATE_CHARGING, COLOR_ALERT));
            return;
        }
        if (target.m_21023_(MobEffects.f_19613_)
                || target.m_21023_(MobEffects.f_19597_)
                || (ModEffects.HEAVINESS.isPresent()
                        && target.m_21023_(ModEffects.HEAVINESS.get()))) {
            out.add(InspectRow.translated(KEY_STATE, STATE_WEAKENED, COLOR_WARN));
            return;
        }

        if (target instanceof Mob mob) {
            LivingEntity aggro = mob.m_5448_();
            // Targeting the observer outranks fighting someone else. A null target, or one failing
            // m_6084_, falls through to the movement checks.
            if (aggro == observer) {
                out.add(InspectRow.translated(KEY_STATE, STATE_ATTACKING_YOU, COLOR_ALERT));
                return;
            }
            if (aggro != null && aggro.m_6084_()) {
                out.add(InspectRow.translated(KEY_STATE, STATE_FIGHTING, COLOR_WARN));
                return;
            }
        }

        if (target.m_20142_()) {
            out.add(InspectRow.translated(KEY_STATE, STATE_RUNNING, COLOR_WARN));
            return;
        }
        // Any target that is not running and is at or below the threshold reads as idle.
        boolean moving = target.m_20184_().m_165925_() > MOVING_SQR;
        out.add(InspectRow.translated(KEY_STATE, moving ? STATE_MOVING : STATE_IDLE, COLOR_NEUTRAL));
    }

    private void addDanger(ServerPlayer observer, LivingEntity target, InspectBuild out) {
        // Соотношение угрозы цели к угрозе наблюдателя
        double theirs = threat(target);
        // The observer's score is floored at 1, so the divisor is never zero. For example, 40/20 =
        // 2.0 is high, 16/20 = 0.8 is medium and 15/20 = 0.75 is low.
        double mine = Math.max(1.0, threat(observer));
        double ratio = theirs / mine;
        if (ratio >= 1.6) {
            out.add(InspectRow.translated(KEY_DANGER, DANGER_HIGH, COLOR_ALERT));
        } else if (ratio >= 0.8) {
            out.add(InspectRow.translated(KEY_DANGER, DANGER_MEDIUM, COLOR_WARN));
        } else {
            out.add(InspectRow.translated(KEY_DANGER, DANGER_LOW, COLOR_CALM));
        }
    }

    /**
     * Score = maximum health + 6 × the f_22281_ attribute value + 2 × ninja level for players. A
     * player with 20 health, attribute 1 and level 5 scores 20 + 6 + 10 = 36.
     */
    private static double threat(LivingEntity entity) {
        double score = entity.m_21233_();
        // The attribute term is added only when the entity has that attribute instance.
        if (entity.m_21051_(Attributes.f_22281_) != null) {
            score += entity.m_21133_(Attributes.f_22281_) * 6.0;
        }
        if (entity instanceof Player player) {
            score += PlayerTracker.getNinjaLevel(player) * 2.0;
        }
        return score;
    }

    private void addWeapon(LivingEntity target, InspectBuild out) {
        ItemStack main = target.m_21205_();
        // An empty main hand gives a translated none value. Otherwise the item's name string is
        // sent as literal text, not as a key.
        if (main.m_41619_()) {
            out.add(InspectRow.translated(KEY_WEAPON, WEAPON_NONE, COLOR_NEUTRAL));
            return;
        }
        out.add(InspectRow.literal(KEY_WEAPON, main.m_41786_().getString(), COLOR_NEUTRAL));
    }
}
