/*
 * Kinds of event a CombatTimelineEvent can carry, from ANIMATION_START through hit, transition and
 * grapple windows to RECOVERY_START and ACTION_END.
 */
package net.quavivel.combat.action;

public enum CombatTimelineEventType {
    ANIMATION_START,
    RESOURCE_CONSUME,
    SOUND,
    MOTION,
    ROTATION_POLICY,
    POISE_START,
    HIT_GROUP_OPEN,
    FEEDBACK,
    HIT_GROUP_CLOSE,
    POISE_END,
    TRANSITION_OPEN,
    TRANSITION_CLOSE,
    GRAPPLE_CAPTURE_OPEN,
    GRAPPLE_CAPTURE_CLOSE,
    THROW,
    LAUNCH,
    SLAM,
    GROUND_BOUNCE,
    WALL_BOUNCE,
    RECOVERY_START,
    ACTION_END
}
