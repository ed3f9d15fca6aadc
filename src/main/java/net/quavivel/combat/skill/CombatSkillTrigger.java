/*
 * Names the combat moments at which skill effects are consulted; effects compare context.trigger()
 * against these, for example AIR_CHASE or AIR_TECH.
 */
package net.quavivel.combat.skill;

public enum CombatSkillTrigger {
    ACTION_REQUESTED, ACTION_START, ACTION_EVENT, ACTION_CONTACT, ACTION_OUTCOME,
    ACTION_INTERRUPTED, DAMAGE_TAKEN, COUNTER_HIT, PERFECT_GUARD, PARRY,
    GUARD_BREAK, LAUNCHER_CONFIRMED, AIR_CHASE, AIR_HIT, GROUND_BOUNCE,
    WALL_BOUNCE, AIR_TECH, GRAB_ATTEMPT, GRAB_CONFIRMED, GRAB_WHIFF, THROW
}
