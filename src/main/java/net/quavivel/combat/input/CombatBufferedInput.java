/*
 * Immutable record of one buffered combat intent; null type, direction and predicted id become
 * LIGHT, NEUTRAL and empty, so readers never see null.
 */
package net.quavivel.combat.input;

public record CombatBufferedInput(
        long sequenceId,
        CombatIntentType type,
        int clientTick,
        long receivedTick,
        CombatInputDirection direction,
        boolean pressed,
        long expiresAt,
        long sourceActionInstanceId,
        String predictedActionId) {
    public CombatBufferedInput {
        type = type == null ? CombatIntentType.LIGHT : type;
        direction = direction == null ? CombatInputDirection.NEUTRAL : direction;
        predictedActionId = predictedActionId == null ? "" : predictedActionId;
    }

    /**
     * Usable only while still pressed, up to and including expiresAt, and only for the given
     * action instance id.
     */
    public boolean isValidFor(long gameTime, long actionInstanceId) {
        return pressed && gameTime <= expiresAt && sourceActionInstanceId == actionInstanceId;
    }
}
