/*
 * Sanitized client combat intent. The compact constructor replaces a null type and direction with
 * LIGHT and NEUTRAL, keeps only the three modifier bits, clamps the target id to zero or more, and
 * reduces the predicted action id to a restricted path-like string or empty.
 */
package net.quavivel.combat.input;

public record CombatInputIntent(
        long sequenceId,
        int clientTick,
        CombatIntentType type,
        boolean pressed,
        CombatInputDirection direction,
        int flags,
        String predictedActionId,
        int predictedTargetId) {
    /**
     * Bit values are SHIFT 1, SPRINT 2 and GUARD_HELD 4, so flags 13 (8|4|1) are stored as 5.
     */
    public static final int FLAG_SHIFT = 1;
    public static final int FLAG_SPRINT = 1 << 1;
    public static final int FLAG_GUARD_HELD = 1 << 2;
    public static final int MAX_PREDICTED_ID_LENGTH = 64;

    public CombatInputIntent {
        type = type == null ? CombatIntentType.LIGHT : type;
        direction = direction == null ? CombatInputDirection.NEUTRAL : direction;
        predictedActionId = normalizePredictedId(predictedActionId);
        // 只保留已知的三个修饰键位，其余位一律丢弃。
        flags = flags & (FLAG_SHIFT | FLAG_SPRINT | FLAG_GUARD_HELD);
        predictedTargetId = Math.max(0, predictedTargetId);
    }

    /**
     * The shorter form leaves the predicted target id at 0.
     */
    public CombatInputIntent(long sequenceId, int clientTick, CombatIntentType type, boolean pressed,
                             CombatInputDirection direction, int flags, String predictedActionId) {
        this(sequenceId, clientTick, type, pressed, direction, flags, predictedActionId, 0);
    }

    public boolean guardHeldFlag() {
        return (flags & FLAG_GUARD_HELD) != 0;
    }

    private static String normalizePredictedId(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String trimmed = value.trim();
        // More than 64 characters, a leading slash, any ".." or any backslash all yield empty
        // rather than a truncated id.
        if (trimmed.length() > MAX_PREDICTED_ID_LENGTH
                || trimmed.startsWith("/")
                || trimmed.contains("..")
                || trimmed.contains("\\")) {
            return "";
        }
        // 只允许小写字母、数字以及 _ / - . 这些安全路径字符。
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if ((c < 'a' || c > 'z') && (c < '0' || c > '9')
                    && c != '_' && c != '/' && c != '-' && c != '.') {
                return "";
            }
        }
        return trimmed;
    }
}
